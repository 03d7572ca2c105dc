package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, written from the app's calls: it keeps the settings it is
 * handed and makes no network call.
 */
public final class OneSignal {

    /** How a notification that arrives while the app is in front is shown. */
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    /** The init builder. */
    public static final class Builder {
        private Context context;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public void init() {
            initialized = this;
        }
    }

    private static Builder initialized;

    public static Builder startInit(Context context) {
        Builder builder = new Builder();
        builder.context = context;
        return builder;
    }
}
