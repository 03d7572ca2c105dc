package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

/**
 * Stand-in for the consent SDK's form: a plain dialog with the ad choices, ready at once on load();
 * no network. A choice is stored in ConsentInformation and passed to the listener.
 */
public final class ConsentForm {

    private enum LoadState { NOT_READY, LOADED }

    private final Context context;
    private final ConsentFormListener listener;
    private final Dialog dialog;
    private LoadState loadState = LoadState.NOT_READY;

    ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(context);
        text.setText("Can we use your data to show you personalized ads?"
                + (builder.privacyUrl == null ? "" : " " + builder.privacyUrl));
        layout.addView(text);
        if (builder.personalizedAdsOption) {
            layout.addView(choice("Personalized ads", ConsentStatus.PERSONALIZED));
        }
        if (builder.nonPersonalizedAdsOption) {
            layout.addView(choice("Non-personalized ads", ConsentStatus.NON_PERSONALIZED));
        }
        dialog = new Dialog(context);
        dialog.setContentView(layout);
    }

    private Button choice(String label, ConsentStatus status) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new Choice(status));
        return button;
    }

    /**
     * Reports the form loaded at once; the consent SDK loads its form page into a WebView and
     * calls back later.
     */
    public void load() {
        loadState = LoadState.LOADED;
        listener.onConsentFormLoaded();
    }

    /** Shows the loaded form over the whole window, unless the user is tagged as under age. */
    public void show() {
        if (loadState != LoadState.LOADED) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
        } else if (ConsentInformation.getInstance(context).isTaggedForUnderAgeOfConsent()) {
            listener.onConsentFormError("Error: tagged for under age of consent");
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            if (!dialog.isShowing()) {
                listener.onConsentFormError("Consent form could not be displayed.");
            }
        }
    }

    private final class Choice implements View.OnClickListener {
        private final ConsentStatus status;

        Choice(ConsentStatus status) {
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            ConsentInformation.getInstance(context).setConsentStatus(status);
            dialog.dismiss();
            // userPrefersAdFree is always false here, as the stub offers no ad-free choice; the
            // SDK's builder has withAdFreeOption for that.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static final class Builder {
        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener;
        boolean personalizedAdsOption;
        boolean nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
