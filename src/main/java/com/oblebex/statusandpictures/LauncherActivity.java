/*
 * Sends each launch on: the first open goes to MainActivityFirstTime and later opens go to
 * MainActivity. The launcher then finishes itself, so Back does not return to it.
 */
package com.oblebex.statusandpictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblebex.utils.UserSessionStore;

/**
 * Start of the app: the first open goes to MainActivityFirstTime (home with the showcase hints) and
 * records that the first open is over; every later open goes to MainActivity.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserSessionStore sessionStore = new UserSessionStore(this);
        Intent intent;
        if (sessionStore.isFirstOpen()) {
            // The flag is cleared before the first-time screen starts, so the next launch goes to
            // MainActivity even if that screen is left early.
            sessionStore.prefsEditor.putBoolean("firstopen", false);
            sessionStore.prefsEditor.apply();
            intent = new Intent(LauncherActivity.this, MainActivityFirstTime.class);
        } else
            intent = new Intent(LauncherActivity.this, MainActivity.class);

        startActivity(intent);
        finish();
    }
}
