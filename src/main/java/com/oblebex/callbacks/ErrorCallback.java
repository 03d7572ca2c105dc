package com.oblebex.callbacks;

public interface ErrorCallback {
    void onError(int num, String msg);
}
