package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's ConsentInformation: answers at once from the status kept in the
 * app's preferences (UNKNOWN until the form is answered); no network. a(context) = getInstance,
 * a(ids, listener) = requestConsentInfoUpdate, b() = tagged under age (kept as
 * "under_age"), d() = in the EEA or unknown.
 */
public final class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", 0);
    }

    public static ConsentInformation a(Context context) {
        return new ConsentInformation(context);
    }

    public void a(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.a(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public boolean b() {
        return prefs.getBoolean("under_age", false);
    }

    public boolean d() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
