/*
 * Shows the signed-in user's name, email and phone, all read from the shared static
 * AppConstants.appConfig. On creation it treats a null config or an empty userId as signed out and
 * shows a message. Otherwise, when the network is up, it sends a user_profile request through
 * ProfileFetchTask, and on a success reply it fills the views from appConfig rather than from the
 * reply text. The edit menu item opens ProfileEditActivity, which sets AppConstants.profileEdited
 * after a save so that onResume repeats the fill once.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.quotes.ProfileFetchTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;

public class ProfileActivity extends AppCompatActivity {

    ApiHelper helper;
    Toolbar toolbar;
    TextView notLoggedView;
    LinearLayout phoneLayout;

    TextView nameView;
    TextView mobileView;
    TextView emailView;

    View phoneDivider;

    ProgressDialog progressDialog;

    /**
     * The not-logged label is reused for any failure text. A true status shows the given message;
     * false hides the label and ignores the message.
     */
    public void showNotLoggedMessage(Boolean status, String message) {
        if (status) {
            notLoggedView.setText(message);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the values from AppConstants.appConfig. The phone row and its divider are made visible
     * only when phone is not blank.
     */
    public void populateProfile() {
        nameView.setText(AppConstants.appConfig.name);
        mobileView.setText(AppConstants.appConfig.phone);
        emailView.setText(AppConstants.appConfig.email);
        String phone = AppConstants.appConfig.phone;
        // phone must be non-null here. Nothing in this method hides the row or its divider, so
        // with a blank phone they keep whatever visibility the layout or an earlier call gave
        // them.
        if (!phone.trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }

        notLoggedView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar_pro);
        toolbar.setTitle(getResources().getString(R.string.profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new ApiHelper(this);
        helper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());

        // The dialog is non-cancelable, so the user cannot dismiss it while the request runs; only
        // onResult closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameView = (TextView) findViewById(R.id.tv_prof_fname);
        emailView = (TextView) findViewById(R.id.tv_prof_email);
        mobileView = (TextView) findViewById(R.id.tv_prof_mobile);
        notLoggedView = (TextView) findViewById(R.id.textView_notlog);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_adView);
        helper.showBannerAd(mLinearLayout);

        // A null config or an empty userId counts as not logged in, and no request is sent then.
        if (AppConstants.appConfig == null || AppConstants.appConfig.userId.equals("")) {
            showNotLoggedMessage(true, getString(R.string.not_log));
        } else {
            if (helper.isNetworkAvailable()) {
                // Only the userId is filled in; every other field of the request is empty.
                String data = helper.buildRequestData("user_profile", 0, "", "", "", "", "",
                        "", "", "", "", "",
                        AppConstants.appConfig.userId,
                        "", null);
                ProfileFetchTask mAuthTask = new ProfileFetchTask(new SimpleResultCallback() {

                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onResult(String result, String actionStatus, String message) {
                        // The dialog is dismissed first, so it closes on every outcome. A result
                        // of 1 leads to the actionStatus check, and any other result gives the
                        // generic server error toast. An actionStatus of 1 fills the views; any
                        // other value shows the reply's message in the not-logged label.
                        progressDialog.dismiss();
                        if (result.equals("1")) {
                            if (actionStatus.equals("1")) {
                                populateProfile();
                            } else {
                                showNotLoggedMessage(true, message);
                            }
                        } else {
                            Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, data);
                // The request body goes in through the constructor, so execute is given an empty
                // argument array.
                mAuthTask.execute(new String[0]);
            } else {
                showNotLoggedMessage(true, getString(R.string.err_internet_not_conn));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        MenuItem item;
        boolean b;
        // This is the same signed-out test as in onCreate, applied when the menu is built: the
        // edit item is hidden for a null config or an empty userId and shown otherwise.
        if (AppConstants.appConfig == null || AppConstants.appConfig.userId.equals("")) {
            item = menu.findItem(R.id.item_profile_edit);
            b = false;
        } else {
            item = menu.findItem(R.id.item_profile_edit);
            b = true;
        }
        item.setVisible(b);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.item_profile_edit) {
            // The test runs again on selection, so a signed-out state the menu does not reflect
            // still gets a toast instead of opening the editor.
            if (AppConstants.appConfig == null || AppConstants.appConfig.userId.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(this, ProfileEditActivity.class);
                startActivity(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Refresh the shown data once after the profile was edited
        if (AppConstants.profileEdited) {
            // The flag is cleared before the refresh, so a later resume without a new edit does
            // not repeat the fill.
            AppConstants.profileEdited = false;
            populateProfile();
        }
        super.onResume();
    }
}
