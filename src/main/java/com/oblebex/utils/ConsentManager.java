package com.oblebex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.WindowManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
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
        ConsentInformation consentInformation = ConsentInformation.a(context);
        String[] publisherIds = {AppConstants.adPublisherId};
        consentInformation.a(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public final void a(ConsentStatus consentStatus) {

                Log.d("consentStatus", consentStatus.toString());

                switch (consentStatus) {
                    case PERSONALIZED:
                        callback.onStart();
                        break;
                    case NON_PERSONALIZED:
                        callback.onStart();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.a(context).d()) {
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
        builder.listener = new ConsentFormListener() {

            @Override
            public final void a(ConsentStatus consentStatus) {
                // Consent form was closed.
                Log.d("consentStatus_form", consentStatus.toString());
                callback.onStart();
            }

            @Override
            public final void a() {
                // Consent form was loaded; display it if it is ready and the user is not tagged as under age.
                if (consentForm != null) {
                    ConsentForm form = consentForm;
                    if (form.loadState != ConsentForm.LoadState.LOADED) {
                        form.listener.a("Consent form is not ready to be displayed.");
                    } else if (ConsentInformation.a(form.context).b()) {
                        form.listener.a("Error: tagged for under age of consent");
                    } else {
                        form.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        form.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        form.dialog.setOnShowListener(new ConsentForm$3(form));
                        form.dialog.show();
                        if (!form.dialog.isShowing()) {
                            form.listener.a("Consent form could not be displayed.");
                        }
                    }
                }
            }

            @Override
            public final void a(String errorDescription) {
                // Consent form had an error; the app goes on without it.
                Log.d("errorDescription", errorDescription);
                callback.onStart();
            }
        };

        // Add personalized and non-personalized ad options.
        builder.personalizedAdsOption = true;
        builder.nonPersonalizedAdsOption = true;
        consentForm = builder.a();
        consentForm.a();

    }
}
