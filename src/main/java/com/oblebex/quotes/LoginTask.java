/*
 * Reads the login answer. Every entry overwrites the status, user id and user name, so the last
 * entry decides what finish passes on. With no entries, the id and name stay empty strings.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.ExtendedResultCallback;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the login request; the entry gives the success code, message, user id and name.
 */
public final class LoginTask extends ApiTask {
    private ExtendedResultCallback listener;
    private String userId = "";
    private String userName = "";

    public LoginTask(ExtendedResultCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) throws JSONException {
        readStatus(object);
        userId = object.optString("user_id");
        userName = object.optString("name");
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, resultCode, resultMessage, userId, userName);
    }
}
