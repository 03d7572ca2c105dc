package com.crashlytics.android;

/** Stand-in for the Crashlytics kit: reports nothing and makes no network call. */
public final class Crashlytics {
}
