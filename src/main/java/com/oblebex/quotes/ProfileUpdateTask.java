package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the profile update in the request data. The result string is "1" when the response parsed
 * and "0" on any exception.
 */
public final class ProfileUpdateTask extends AsyncTask {
    private SimpleResultCallback listener;
    private String data;
    private String resultCode = "0";
    private String resultMessage = "";

    public ProfileUpdateTask(SimpleResultCallback listener, String data) {
        this.listener = listener;
        this.data = data;
    }

    private String updateProfile() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl,
                    new FormBody.Builder().add("data", data).build())).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                resultCode = object.getString("success");
                resultMessage = object.optString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return updateProfile();
    }

    @Override
    protected final void onPostExecute(Object r) {
        String str = (String) r;
        listener.onResult(str, resultCode, resultMessage);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
