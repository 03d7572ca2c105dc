/*
 * Decides whether the ad consent form must be shown before the app starts. requestConsent asks the
 * Consent SDK for the status using the publisher ID held in AppConstants. It then either calls
 * StartCallback.onStart directly or, for an unknown status in the EEA or an unknown location, goes
 * through showConsentForm. Every path of the form listener, closed or failed, also ends in
 * onStart, so the caller continues once the user has answered or the form cannot be shown.
 */
package com.oblebex.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.oblebex.callbacks.StartCallback;
import com.oblebex.statusandpictures.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * - This class queries the consent status from AdMob API
 * - Immediately after querying, the api will indicate the status through a callback
 */
public final class ConsentManager {

    public Context context;
    ConsentForm consentForm;
    StartCallback callback;

    public ConsentManager(Context context, StartCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * - query the server for the consent status.
     */
    public final void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The ID is read at call time, so AppConstants.adPublisherId must already be filled
        // (QuotesDbHelper.loadAbout sets it); with its default the SDK receives an empty string.
        String[] publisherIds = {AppConstants.adPublisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public final void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.d("consentStatus", consentStatus.toString());

                // PERSONALIZED and NON_PERSONALIZED both start the app at once; only UNKNOWN may
                // show the form, and only for users the SDK places in the EEA or cannot locate.
                switch (consentStatus) {
                    case PERSONALIZED:
                        callback.onStart();
                        break;
                    case NON_PERSONALIZED:
                        callback.onStart();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            callback.onStart();
                        }
                        break;
                }
            }
        });
    }

    /**
     * - create a consent form and show it to the user.
     */

    public final void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {

            @Override
            public final void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consent form was closed.
                Log.d("consentStatus_form", consentStatus.toString());
                callback.onStart();
            }

            @Override
            public final void onConsentFormLoaded() {
                // Consent form was loaded; display it if it is ready and the user is not tagged as under age.
                if (consentForm != null) {
                    consentForm.show();
                }
            }

            @Override
            public final void onConsentFormError(String errorDescription) {
                // Consent form had an error; the app goes on without it.
                Log.d("errorDescription", errorDescription);
                callback.onStart();
            }
        });

        // Add personalized and non-personalized ad options.
        builder.withPersonalizedAdsOption();
        // Offering both options lets the user pick personalized or non-personalized ads; the
        // choice reaches onConsentFormClosed as consentStatus.
        builder.withNonPersonalizedAdsOption();
        // consentForm is assigned before load() so that onConsentFormLoaded, which shows the form
        // only when this field is set, finds it non-null.
        consentForm = builder.build();
        consentForm.load();

    }
}
