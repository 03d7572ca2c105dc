package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.UserProfile;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's profile from the request data and fills AppConstants.appConfig from it. The
 * result string is "1" when the response parsed and "0" on any exception.
 */
public final class ProfileFetchTask extends AsyncTask {
    private SimpleResultCallback listener;
    private String data;
    private String resultCode = "0";
    private String resultMessage = "";

    public ProfileFetchTask(SimpleResultCallback listener, String data) {
        this.listener = listener;
        this.data = data;
    }

    private String loadProfile() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl,
                    new FormBody.Builder().add("data", data).build())).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                resultCode = object.getString("success");
                resultMessage = object.optString("msg");
                if (resultCode.equals("1")) {
                    AppConstants.appConfig = new UserProfile(object.optString("user_id"), object.optString("name"),
                            object.optString("email"), object.optString("phone"));
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadProfile();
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
