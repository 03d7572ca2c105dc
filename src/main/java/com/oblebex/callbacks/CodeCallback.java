/*
 * Listener with one method, onCode, that receives a single int value.
 */
package com.oblebex.callbacks;

public interface CodeCallback {
    void onCode(int keyboardHeight);
}
