/*
 * An interface here, so each method must be implemented; the SDK's listener is an abstract class
 * with empty defaults.
 */
package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's form listener: told when the form is loaded, when it is closed
 * with a choice, and of an error.
 */
public interface ConsentFormListener {
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormLoaded();

    void onConsentFormError(String errorDescription);
}
