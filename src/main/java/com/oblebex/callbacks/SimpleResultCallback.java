/*
 * Same shape as ProgressResultCallback: a start hook and a three-string result hook.
 */
package com.oblebex.callbacks;

public interface SimpleResultCallback {
    void onStart();
    void onResult(String status, String code, String message);
}
