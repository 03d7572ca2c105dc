/*
 * Start and result hooks with three result strings; AcitivityAbout shows its progress dialog in
 * onStart and dismisses it in onResult.
 */
package com.oblebex.callbacks;

public interface ProgressResultCallback {
    void onStart();
    void onResult(String status, String code, String message);
}
