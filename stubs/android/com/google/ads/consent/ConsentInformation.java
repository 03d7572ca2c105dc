package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's ConsentInformation: answers at once from the status kept in the
 * app's preferences (UNKNOWN until the form is answered); no network. A user is tagged under age
 * through "under_age" in those preferences, and is always taken to be in the EEA or unknown.
 */
public final class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", 0);
    }

    /**
     * Returns a new object each call, unlike the SDK's single shared instance; the state still
     * lives in shared preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        return prefs.getBoolean("under_age", false);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
