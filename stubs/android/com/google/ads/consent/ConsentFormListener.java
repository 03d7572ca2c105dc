package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's form listener: a(status) = form closed, a() = form loaded,
 * a(description) = form error.
 */
public interface ConsentFormListener {
    void a(ConsentStatus consentStatus);

    void a();

    void a(String errorDescription);
}
