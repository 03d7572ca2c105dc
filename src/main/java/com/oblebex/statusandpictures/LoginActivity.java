/*
 * Login screen. It checks the email and password locally and sends a user_login request through
 * LoginTask. On success it fills the shared AppConstants.appConfig and AppConstants.loggedIn. If
 * "remember me" is ticked, it stores encrypted credentials in UserSessionStore. The skip, sign-up
 * and forgot-password controls only start other activities. At the end of onCreate, stored
 * credentials are copied back into the fields when the remember flag was saved, so the form opens
 * pre-filled.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.oblebex.callbacks.ExtendedResultCallback;
import com.oblebex.model.UserProfile;
import com.oblebex.quotes.LoginTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.UserSessionStore;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set from the "from" intent extra; the value "app" makes a successful login just finish, and
     * any other value opens MainActivity.
     */
    String fromScreen = "";
    EditText emailInput, passwordInput;
    Button loginButton, skipButton;
    TextView forgotPasswordText, signupText;
    ApiHelper connectionHelper;
    ProgressDialog progressDialog;
    UserSessionStore prefsStore;
    LinearLayout checkboxLayout;
    SmoothCheckBox rememberMeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        fromScreen = getIntent().getStringExtra("from");

        prefsStore = new UserSessionStore(this);
        connectionHelper = new ApiHelper(LoginActivity.this);
        connectionHelper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until onResult dismisses it.
        progressDialog.setCancelable(false);

        checkboxLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberMeCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        emailInput = (EditText) findViewById(R.id.et_login_email);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signupText = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpass);
        TextView title = (TextView) findViewById(R.id.tv);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signupText.setTypeface(signupText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // The whole row toggles the checkbox, not only the small box itself.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });

        // Skipping goes to MainActivity without logging in; CLEAR_TOP with SINGLE_TOP reuses an
        // existing MainActivity in the task, and finish removes this screen.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }
        });

        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // CLEAR_TOP is set alone, and this activity is not finished, so back from
                // registration returns here.
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(registerIntent);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPassIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotPassIntent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionHelper.isNetworkAvailable()) {
                    // Clears errors from the previous attempt before the checks below set new
                    // ones.
                    emailInput.setError(null);
                    passwordInput.setError(null);

                    String email = emailInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // Every failing check sets its error, and the last one assigned sets
                    // focusView; the email checks come last, so an empty email together with a bad
                    // password focuses the email field.
                    boolean cancel = false;
                    View focusView = null;

                    // Both halves test the same thing, so the condition is true only for an empty
                    // password; any non-empty password passes this check.
                    if (TextUtils.isEmpty(password) && !(password.length() > 0)) {
                        passwordInput.setError(getString(R.string.error_password_sort));
                        focusView = passwordInput;
                        cancel = true;
                    }

                    // A trailing space is rejected: "abc " fails, while " abc" passes this check.
                    if (passwordInput.getText().toString().endsWith(" ")) {
                        passwordInput.setError(getString(R.string.pass_end_space));
                        focusView = passwordInput;
                        cancel = true;
                    }

                    if (TextUtils.isEmpty(email)) {
                        emailInput.setError(getString(R.string.cannot_empty));
                        focusView = emailInput;
                        cancel = true;
                    } else if (!email.contains("@") || email.contains(" ")) {
                        emailInput.setError(getString(R.string.error_invalid_email));
                        focusView = emailInput;
                        cancel = true;
                    }

                    if (cancel) {
                        // There was an error; don't attempt login and focus the first
                        // form field with an error.
                        focusView.requestFocus();
                    } else {
                        // The fields are read again here; the values are the same as email and
                        // password above, since nothing runs between the checks and this point.
                        final String email_id = emailInput.getText().toString();
                        final String pass = passwordInput.getText().toString();

                        ExtendedResultCallback callback = new ExtendedResultCallback() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onResult(String status, String result, String msg, String uid, String name) {
                                progressDialog.dismiss();
                                // Status "1" means a usable reply; result "1" is a successful
                                // login, "-1" brings up the unauthorized dialog, and any other
                                // result shows the server message as a toast.
                                if (status.equals("1")) {
                                    if (result.equals("1")) {
                                        // The profile takes id and name from the reply, the email
                                        // from the field as typed, and an empty phone.
                                        AppConstants.appConfig = new UserProfile(uid, name, emailInput.getText().toString(), "");

                                        // When ticked, the remember flag and every profile field
                                        // are written through session.cipher, and the plain
                                        // password is encrypted the same way. All the puts share
                                        // prefsEditor and are applied together by the final apply
                                        // call, so the empty phone is stored encrypted too.
                                        if (rememberMeCheckBox.isChecked()) {
                                            UserSessionStore session = prefsStore;
                                            UserProfile userProfile = AppConstants.appConfig;
                                            Boolean rememberMe = Boolean.TRUE;
                                            String password = passwordInput.getText().toString();

                                            session.prefsEditor.putBoolean(UserSessionStore.rememberKey, rememberMe);
                                            session.prefsEditor.putString(UserSessionStore.uidKey,
                                                    session.cipher.encrypt(userProfile.userId));
                                            session.prefsEditor.putString(UserSessionStore.nameKey,
                                                    session.cipher.encrypt(userProfile.name));
                                            session.prefsEditor.putString(UserSessionStore.mobileKey,
                                                    session.cipher.encrypt(userProfile.phone));
                                            session.prefsEditor.putString(UserSessionStore.emailKey,
                                                    session.cipher.encrypt(userProfile.email));
                                            session.prefsEditor.putString(UserSessionStore.passwordKey,
                                                    session.cipher.encrypt(password));
                                            session.prefsEditor.apply();
                                        } else {
                                            // Unticked only clears the remember flag through
                                            // setRemember; any values stored earlier are not
                                            // removed here.
                                            prefsStore.setRemember(Boolean.FALSE);
                                        }

                                        // Auto-login is set on every successful login, whether or
                                        // not "remember me" was ticked.
                                        prefsStore.setAutoLogin(Boolean.TRUE);
                                        AppConstants.loggedIn = Boolean.TRUE;
                                        connectionHelper.showToast(getString(R.string.login_success));
                                        if (fromScreen.equals("app")) {
                                            finish();
                                        } else {
                                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(mainIntent);
                                            finish();
                                        }
                                    } else {
                                        if (result.equals("-1"))
                                            connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                        else
                                            connectionHelper.showToast(msg);
                                    }
                                } else {
                                    // Any status other than "1" shows the generic server-error
                                    // toast and ignores result and msg.
                                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // The email and password fill the seventh and eighth string slots of the
                        // user_login request.
                        LoginTask loginTask = new LoginTask(callback,
                                connectionHelper.buildRequest("user_login", 0, "", "", "", "", "", "",
                                        email_id, pass, "", "", "", "", null));
                        loginTask.execute();
                    }
                } else {
                    connectionHelper.showToast(getString(R.string.err_internet_not_conn));
                }
            }
        });

        // This runs once, after all the listeners are set, and pre-fills the form only when the
        // remember flag was saved as true; the stored values come back through prefsStore.getEmail
        // and getPassword.
        if (prefsStore.prefs.getBoolean(UserSessionStore.rememberKey, false)) {
            emailInput.setText(prefsStore.getEmail());
            passwordInput.setText(prefsStore.getPassword());
        }
    }
}
