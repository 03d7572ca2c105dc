/*
 * Start and result hooks; LoginActivity treats success and resCode as "1" flags and reads userId
 * and username.
 */
package com.oblebex.callbacks;

public interface ExtendedResultCallback {
    void onStart();
    void onResult(String success, String resCode, String msg, String userId, String username);
}
