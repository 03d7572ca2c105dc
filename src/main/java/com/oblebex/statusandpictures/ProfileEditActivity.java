/*
 * Lets the signed-in user change their name, email, phone and, optionally, password. The form is
 * prefilled from AppConstants.appConfig. The save button validates the fields, then sends a
 * user_profile_update request through ProfileUpdateTask with the raw field texts and the stored
 * userId. On a success reply, the new name, email and phone are copied from the form into
 * appConfig, AppConstants.profileEdited is set so ProfileActivity refreshes on resume, and the
 * screen closes. On failure the reply message is shown, or it is placed on the email field for a
 * duplicate address.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.quotes.ProfileUpdateTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.UserSessionStore;

public class ProfileEditActivity extends AppCompatActivity {

    ApiHelper helper;
    /**
     * Used only to call setRemember(false) after a save that sends a non-empty password.
     */
    UserSessionStore profileSaver;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    EditText nameField;
    EditText emailField;
    EditText phoneField;
    EditText passwordField;
    private EditText confirmPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        profileSaver = new UserSessionStore(this);
        helper = new ApiHelper(this);
        helper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton btnSave = (AppCompatButton) findViewById(R.id.button_prof_update);

        nameField = (EditText) findViewById(R.id.editText_profedit_name);
        emailField = (EditText) findViewById(R.id.editText_profedit_email);
        phoneField = (EditText) findViewById(R.id.editText_profedit_phone);
        passwordField = (EditText) findViewById(R.id.editText_profedit_password);
        confirmPasswordField = (EditText) findViewById(R.id.editText_profedit_cpassword);

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_adView);
        helper.showBannerAd(mLinearLayout);

        // AppConstants.appConfig must already be set here; ProfileActivity opens this screen only
        // after its null and userId checks.
        nameField.setText(AppConstants.appConfig.name);
        phoneField.setText(AppConstants.appConfig.phone);
        emailField.setText(AppConstants.appConfig.email);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Holds the first field that failed. The checks form an if-else chain, so only one
                // problem is reported per tap, in the order name, email, password ending, password
                // match.
                View focusView = null;
                nameField.setError(null);
                emailField.setError(null);
                confirmPasswordField.setError(null);

                if (nameField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
                    nameField.setError(getString(R.string.cannot_empty));
                    focusView = nameField;
                } else if (emailField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
                    emailField.setError(getString(R.string.cannot_empty));
                    focusView = emailField;
                } else if (passwordField.getText().toString().endsWith(" ")) {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.pass_end_space), Toast.LENGTH_SHORT).show();
                    passwordField.setError(getString(R.string.pass_end_space));
                    focusView = passwordField;
                } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.pass_nomatch), Toast.LENGTH_SHORT).show();
                    confirmPasswordField.setError(getString(R.string.pass_nomatch));
                    focusView = confirmPasswordField;
                }

                // Focus moves to the failing field, and no request is sent.
                if (focusView != null) {
                    focusView.requestFocus();
                    return;
                }

                String data;
                if (helper.isNetworkAvailable()) {
                    // The texts are sent as typed, untrimmed, even though the emptiness checks
                    // above trimmed them. Phone goes through without any check.
                    data = helper.buildRequestData("user_profile_update", 0, "", "", "", "", "",
                            "", emailField.getText().toString(),
                            passwordField.getText().toString(),
                            nameField.getText().toString(),
                            phoneField.getText().toString(), AppConstants.appConfig.userId, "", null);
                    ProfileUpdateTask mAuthTask = new ProfileUpdateTask(new SimpleResultCallback() {

                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onResult(String result, String actionStatus, String message) {
                            // The dialog is dismissed before any branch, so it closes on every
                            // outcome. A result other than 1 gives the generic server error toast,
                            // and an actionStatus other than 1 leads to the message handling
                            // below.
                            progressDialog.dismiss();

                            if (result.equals("1")) {
                                if (actionStatus.equals("1")) {
                                    // The shared config is updated from the form, not from the
                                    // reply, so ProfileActivity will show exactly what was typed.
                                    AppConstants.appConfig.name = nameField.getText().toString();
                                    AppConstants.appConfig.email = emailField.getText().toString();
                                    AppConstants.appConfig.phone = phoneField.getText().toString();
                                    // Any non-empty password in the form turns off the remember
                                    // setting of UserSessionStore.
                                    if (!passwordField.getText().toString().equals("")) {
                                        profileSaver.setRemember(false);
                                    }
                                    AppConstants.profileEdited = true;
                                    finish();
                                    helper.showToast(message);
                                } else {
                                    // The duplicate-email case is recognised only by this
                                    // substring of the server's message text. Any other wording
                                    // falls through to a plain toast.
                                    if (message.contains("Email address already used")) {
                                        emailField.setError(getString(R.string.email_already_regis));
                                        emailField.requestFocus();
                                    } else {
                                        helper.showToast(message);
                                    }
                                }
                            } else {
                                Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, data);
                    // The request data goes in through the constructor, so execute gets an empty
                    // array. onStart then shows the non-cancelable dialog until onResult closes
                    // it.
                    mAuthTask.execute(new String[0]);
                } else {
                    Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
