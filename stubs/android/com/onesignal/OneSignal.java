package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, written from the app's calls: it keeps the settings it is
 * handed and makes no network call.
 */
public final class OneSignal {

    /** The init builder; i is the in-focus display option. */
    public static final class Builder {
        public Context context;
        public int i;
    }

    /** In-focus display options; c shows a notification. */
    public static final class h {
        public static final int a = 0;
        public static final int b = 1;
        public static final int c = 2;
    }

    /** Settings; h_3 turns the in-app alerts on. */
    public static final class Settings {
        public boolean h_3 = true;
    }

    private static final Settings settings = new Settings();
    public static Builder initialized;

    public static Builder startInit(Context context) {
        Builder builder = new Builder();
        builder.context = context;
        return builder;
    }

    public static Settings c() {
        return settings;
    }

    public static void init(Builder builder) {
        initialized = builder;
    }
}
