/*
 * Posts the given string as the form field "data" and reports only the server's success code and
 * message to the listener; nothing else in the answer is read.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.SimpleResultCallback;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the profile update in the request data.
 */
public final class ProfileUpdateTask extends ApiTask {
    private SimpleResultCallback listener;

    public ProfileUpdateTask(SimpleResultCallback listener, String data) {
        // Wraps the payload in a form body with one field; the caller builds the data string.
        super(new FormBody.Builder().add("data", data).build());
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) throws JSONException {
        readStatus(object);
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, resultCode, resultMessage);
    }
}
