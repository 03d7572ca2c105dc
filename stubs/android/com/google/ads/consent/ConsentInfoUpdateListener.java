package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's update listener: told the consent status once it is known.
 */
public interface ConsentInfoUpdateListener {
    /**
     * Lacks the SDK's onFailedToUpdateConsentInfo failure callback.
     */
    void onConsentInfoUpdated(ConsentStatus consentStatus);
}
