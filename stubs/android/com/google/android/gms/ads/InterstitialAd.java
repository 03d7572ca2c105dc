package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads interstitial: show() opens a plain dialog labelled "Ad";
 * nothing is loaded from the network.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Shows even though no ad was loaded; the SDK's show() does nothing until an ad has loaded.
     */
    public void show() {
        TextView view = new TextView(context);
        view.setText("Ad");
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.show();
    }
}
