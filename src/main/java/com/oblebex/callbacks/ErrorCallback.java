/*
 * Single-method listener that reports an int position together with an action string.
 */
package com.oblebex.callbacks;

public interface ErrorCallback {
    void onError(int position, String action);
}
