package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's update listener (a = consent info updated).
 */
public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);
}
