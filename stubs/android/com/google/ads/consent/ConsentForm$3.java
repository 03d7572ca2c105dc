package com.google.ads.consent;

import android.content.DialogInterface;

/**
 * Stand-in for the consent SDK's show listener of the form's dialog. The real one starts the
 * form's web page; the stand-in's form is already built, so there is nothing to do.
 */
public final class ConsentForm$3 implements DialogInterface.OnShowListener {

    private final ConsentForm form;

    public ConsentForm$3(ConsentForm form) {
        this.form = form;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
