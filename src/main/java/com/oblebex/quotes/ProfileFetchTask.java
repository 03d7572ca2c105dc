/*
 * Posts the given string as the form field "data". When the answer's success code is "1", it
 * stores the returned id, name, email and phone as a UserProfile in AppConstants.appConfig. Any
 * other code leaves appConfig as it was, and the code and message reach the listener in both
 * cases.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.UserProfile;
import com.oblebex.utils.AppConstants;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's profile from the request data and fills AppConstants.appConfig from it.
 */
public final class ProfileFetchTask extends ApiTask {
    private SimpleResultCallback listener;

    public ProfileFetchTask(SimpleResultCallback listener, String data) {
        super(new FormBody.Builder().add("data", data).build());
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) throws JSONException {
        readStatus(object);
        if (resultCode.equals("1")) {
            AppConstants.appConfig = new UserProfile(object.optString("user_id"), object.optString("name"),
                    object.optString("email"), object.optString("phone"));
        }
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
