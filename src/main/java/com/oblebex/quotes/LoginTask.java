package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.ExtendedResultCallback;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the login request. The result string is "1" when the response parsed and "0" on any
 * exception; the entry gives the success code, message, user id and name.
 */
public final class LoginTask extends AsyncTask {
    private ExtendedResultCallback listener;
    private RequestBody request;
    private String resultCode = "0";
    private String resultMessage = "";
    private String userId = "";
    private String userName = "";

    public LoginTask(ExtendedResultCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    private String login() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                resultCode = object.getString("success");
                resultMessage = object.optString("msg");
                userId = object.optString("user_id");
                userName = object.optString("name");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return login();
    }

    @Override
    protected final void onPostExecute(Object r) {
        String str = (String) r;
        listener.onResult(str, resultCode, resultMessage, userId, userName);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
