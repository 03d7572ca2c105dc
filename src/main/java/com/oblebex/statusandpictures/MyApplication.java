/*
 * Runs once per process start, before any activity. It starts push notifications, installs a
 * StrictMode VM policy, makes sure the quotes database tables exist, and starts crash reporting.
 */
package com.oblebex.statusandpictures;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.oblebex.utils.QuotesDbHelper;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Pushes received while the app is open are shown as system notifications; init applies
        // the builder's settings, so it comes after them.
        OneSignal.Builder oneSignal = OneSignal.startInit(this);
        oneSignal.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignal.init();

        // the policy is installed before detection is enabled on the builder;
        // detectFileUriExposure only exists from API 24 on
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            builder.detectFileUriExposure();
        } else {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // getWritableDatabase opens or creates the database file, and calling onCreate directly
        // reruns the helper's table setup on every launch, not only on first creation.
        QuotesDbHelper dbHelper = new QuotesDbHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        dbHelper.onCreate(db);
        Fabric.with(this, new Crashlytics());
    }
}
