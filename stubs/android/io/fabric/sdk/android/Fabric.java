package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric: keeps the kits it is started with and makes no network call. */
public final class Fabric {
    public static Object[] kits;

    public static void with(Context context, Object... kits) {
        // Only stores the kits, unlike Fabric, which starts them.
        Fabric.kits = kits;
    }
}
