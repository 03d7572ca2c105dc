/*
 * Sets up the settings layout and its toolbar, then makes the about row start AcitivityAbout on
 * top of this screen. The toolbar's up arrow acts like the Back key.
 */
package com.oblebex.statusandpictures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Settings screen opened from the drawer. Its one entry opens the about screen.
 */
public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView aboutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.menu_settings));
        setSupportActionBar(toolbar);
        // Shows the up arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aboutView = (TextView) findViewById(R.id.tv_setting_about);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AcitivityAbout.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returns true so the home tap counts as handled and is not passed on to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
