/*
 * Collects sign-up details on a form and, when the register button is tapped, checks them in a
 * fixed order and sends a "user_register" request through a QuotesDiaryTask. The click handler
 * stops at the first failing check, marks that field with an error and focuses it, and builds a
 * request only when every check passes. The task's callback shows a non-cancelable progress dialog
 * when it starts and dismisses it on result. It then opens LoginActivity, shows an error dialog,
 * marks the email field, or shows a toast, chosen by status, result code and the server's message.
 * The sign-in link only finishes this screen.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.utils.ApiHelper;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any listener is attached, so it is ready whenever the click
     * handler uses it for the network check, request building, dialogs and toasts.
     */
    ApiHelper appHelper;

    EditText nameField, emailField, passwordField, confirmPasswordField, phoneField;
    Button registerButton;
    TextView signInLink;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        appHelper = new ApiHelper(this);
        ApiHelper.applyWindowFlags(getWindow());
        appHelper.applyWindowStyle(getWindow());

        // Not cancelable, so the user can't dismiss it while a request is running; the task's
        // onStart shows it and onResult dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        signInLink = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);

        nameField = findViewById(R.id.et_regis_name);
        emailField = findViewById(R.id.et_regis_email);
        passwordField = findViewById(R.id.et_regis_password);
        confirmPasswordField = findViewById(R.id.et_regis_cpassword);
        phoneField = findViewById(R.id.et_regis_phone);

        TextView title = findViewById(R.id.tv);

        // Passing the view's current typeface together with BOLD keeps the font family and only
        // adds bold.
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // v holds the field that failed a check, or null when none failed. cancel becomes
                // true only when every check passes, so here it means "go ahead with sign-up".
                EditText v = null;
                boolean cancel = false;

                // Check for Name
                if (nameField.getText().toString().trim().isEmpty()) {
                    // The name is trimmed first, so a name of only spaces counts as empty.
                    nameField.setError(getResources().getString(R.string.enter_name));
                    v = nameField;
                }

                // Check for Email
                else if (emailField.getText().toString().trim().isEmpty()) {
                    emailField.setError(getResources().getString(R.string.enter_email));
                    v = emailField;
                }

                // Check for Valid Email
                else {
                    String em = emailField.getText().toString();
                    if (!em.contains("@") || em.contains(" ")) {
                        emailField.setError(getString(R.string.error_invalid_email));
                        v = emailField;
                    }

                    // Check Password
                    else if (passwordField.getText().toString().isEmpty()) {
                        // The password is not trimmed, so "   " is not empty; it gets past this
                        // check and fails on the trailing-space check below.
                        passwordField.setError(getResources().getString(R.string.enter_password));
                        v = passwordField;
                    }

                    // Check Password Trailing Space
                    else if (passwordField.getText().toString().endsWith(" ")) {
                        passwordField.setError(getResources().getString(R.string.pass_end_space));
                        v = passwordField;
                    }

                    // Check Confirm Password
                    else if (confirmPasswordField.getText().toString().isEmpty()) {
                        confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
                        v = confirmPasswordField;
                    }

                    // Password Match
                    else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                        // The comparison is exact: case-sensitive and untrimmed, so "abc" and "abc
                        // " do not match.
                        confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
                        v = confirmPasswordField;
                    }

                    // Phone
                    else if (phoneField.getText().toString().trim().isEmpty()) {
                        phoneField.setError(getResources().getString(R.string.enter_phone));
                        v = phoneField;
                    } else {
                        // Reached only when all seven checks pass.
                        cancel = true;
                    }
                }

                // Only the first failing field gets focus, which brings its error message into
                // view.
                if (v != null) {
                    v.requestFocus();
                }

                if (cancel) {

                    // Perform Signup
                    if (appHelper.isNetworkAvailable()) {

                        if (appHelper.isNetworkAvailable()) {

                            // The request is built from the untrimmed email, password, name and
                            // phone text as it stands when the click is handled, with action
                            // "user_register" and page 0.
                            QuotesDiaryTask task = new QuotesDiaryTask(new SimpleResultCallback() {
                                @Override
                                public void onStart() {
                                    progressDialog.show();
                                }

                                @Override
                                public void onResult(String status, String resultCode, String message) {

                                    progressDialog.dismiss();
                                    // Any status other than "1" ignores the result code and shows
                                    // only the generic server error toast.
                                    if (status.equals("1")) {

                                        switch (resultCode) {

                                            // Result code "1" counts as success: the server's
                                            // message is shown and the user goes to the login
                                            // screen.
                                            case "1":
                                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();

                                                Intent gotoLogin = new Intent(RegisterActivity.this, LoginActivity.class);
                                                // With CLEAR_TOP, if LoginActivity is already in the
                                                // back stack, the screens above it are removed and
                                                // that instance is brought to the front; finish()
                                                // then takes this screen off the stack.
                                                gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                gotoLogin.putExtra("from", "");
                                                startActivity(gotoLogin);
                                                finish();
                                                break;

                                            case "-1":
                                                // Result code "-1" shows an unauthorized-access
                                                // dialog that carries the server's message.
                                                appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                                break;

                                            default:
                                                // This relies on the server's message wording. A
                                                // message containing "already" is shown on the email
                                                // field as already registered, and one containing
                                                // "Invalid email format" as invalid. Every other
                                                // message goes to a generic error.
                                                if (message.contains("already")) {
                                                    emailField.setError(getResources().getString(R.string.email_already_regis));
                                                    emailField.requestFocus();
                                                } else if (message.contains("Invalid email format")) {
                                                    emailField.setError(getResources().getString(R.string.error_invalid_email));
                                                    emailField.requestFocus();
                                                } else {
                                                    appHelper.showToast(message);
                                                }
                                                break;
                                        }

                                    } else {
                                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, appHelper.buildRequest("user_register", 0, "", "", "", "", "", "",
                                    emailField.getText().toString(),
                                    passwordField.getText().toString(),
                                    nameField.getText().toString(),
                                    phoneField.getText().toString(),
                                    "", "", null));
                            // The request body was built in the constructor call, so later edits
                            // to the form do not change what is sent.
                            task.execute();

                        } else {
                            // Reached only if the network check gives a different answer the
                            // second time.
                            appHelper.showToast(getString(R.string.err_internet_not_conn));
                        }

                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });

    }
}
