package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.ProgressResultCallback;
import com.oblebex.model.AboutInfo;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app details: fills AppConstants.aboutInfo and the ad settings from the entry. The
 * result string is "1" when the response parsed and "0" on any exception.
 */
public final class ApiRequestTask extends AsyncTask {
    private ProgressResultCallback listener;
    private RequestBody request;
    private String resultCode = "0";
    private String resultMessage = "";

    public ApiRequestTask(ProgressResultCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    private String loadDetails() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                resultCode = object.getString("success");
                resultMessage = object.optString("msg");
                if (object.has("app_name")) {
                    AppConstants.aboutInfo = new AboutInfo(object.optString("app_name"), object.optString("app_logo"),
                            object.optString("app_description"), object.optString("app_version"),
                            object.optString("app_author"), object.optString("app_contact"),
                            object.optString("app_email"), object.optString("app_website"),
                            object.optString("app_privacy_policy"), object.optString("app_developed_by"));
                    AppConstants.adPublisherId = object.optString("publisher_id");
                    AppConstants.adBannerId = object.optString("banner_ad_id");
                    AppConstants.adInterId = object.optString("interstitial_ad_id");
                    AppConstants.bannerEnabled = object.optBoolean("banner_ad");
                    AppConstants.interEnabled = object.optBoolean("interstitial_ad");
                    AppConstants.clickLimit = object.optInt("interstitial_ad_click", AppConstants.clickLimit);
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
        return loadDetails();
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
