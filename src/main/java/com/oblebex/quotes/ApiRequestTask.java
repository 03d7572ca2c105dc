/*
 * Runs the app-details request through ApiTask and turns the entry that has app_name into the
 * shared about info and ad settings in AppConstants, which other screens read later. readStatus
 * runs on every entry first, so each entry must contain "success"; otherwise the JSONException
 * ends the task with "0".
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.ProgressResultCallback;
import com.oblebex.model.AboutInfo;
import com.oblebex.utils.AppConstants;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app details: fills AppConstants.aboutInfo and the ad settings from the entry.
 */
public final class ApiRequestTask extends ApiTask {
    private ProgressResultCallback listener;

    public ApiRequestTask(ProgressResultCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) throws JSONException {
        readStatus(object);
        // An entry without app_name only updates the status, and the last entry read decides
        // resultCode and resultMessage.
        if (object.has("app_name")) {
            AppConstants.aboutInfo = new AboutInfo(object.optString("app_name"), object.optString("app_logo"),
                    object.optString("app_description"), object.optString("app_version"),
                    object.optString("app_author"), object.optString("app_contact"),
                    object.optString("app_email"), object.optString("app_website"),
                    object.optString("app_privacy_policy"), object.optString("app_developed_by"));
            AppConstants.adPublisherId = object.optString("publisher_id");
            AppConstants.adBannerId = object.optString("banner_ad_id");
            AppConstants.adInterId = object.optString("interstitial_ad_id");
            // optBoolean gives false for a missing or non-boolean value, so a missing flag turns
            // that ad type off.
            AppConstants.bannerEnabled = object.optBoolean("banner_ad");
            AppConstants.interEnabled = object.optBoolean("interstitial_ad");
            // The current clickLimit is the fallback, so a missing or non-numeric key keeps
            // whatever value was there before.
            AppConstants.clickLimit = object.optInt("interstitial_ad_click", AppConstants.clickLimit);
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
