/*
 * Listener with only a start hook and no result method.
 */
package com.oblebex.callbacks;

public interface StartCallback {
    void onStart();
}
