/*
 * Lets the user ask the server to reset a password by email. onCreate sets up the toolbar, window
 * styling and a progress dialog, then binds the send button. On click, the button checks the
 * network first and then checks that the email is not blank. Only then does it run a
 * QuotesDiaryTask with a forgot_pass request. The callback shows the dialog while the task runs
 * and turns the server reply into a toast.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.utils.ApiHelper;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button sendButton;
    EditText emailInput;
    ApiHelper connectionHelper;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);

        toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);

        connectionHelper = new ApiHelper(ForgotPasswordActivity.this);
        connectionHelper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());

        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cancelable flag is left unset here, unlike the login and about screens, so this
        // dialog keeps its default.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        TextView tv = (TextView) findViewById(R.id.tv);
        TextView tv1 = (TextView) findViewById(R.id.tv1);

        sendButton = (Button) findViewById(R.id.button_forgot_send);
        emailInput = (EditText) findViewById(R.id.et_forgot_email);

        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so an empty email while offline reports the
                // missing connection rather than the missing email.
                if (connectionHelper.isNetworkAvailable()) {
                    if (!emailInput.getText().toString().trim().isEmpty()) {
                        final String email = emailInput.getText().toString();

                        SimpleResultCallback callback = new SimpleResultCallback() {

                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onResult(String status, String code, String msg) {
                                progressDialog.dismiss();
                                // Status "1" shows the server's own message as a toast, success or
                                // refusal alike; any other status shows the generic server-error
                                // string.
                                if (status.equals("1")) {
                                    connectionHelper.showToast(msg);
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                        // The email fills the seventh string slot of buildRequest, the same slot
                        // LoginActivity uses for its email.
                        QuotesDiaryTask sendButtonTask = new QuotesDiaryTask(callback,
                                connectionHelper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", email,
                                        "", "", "", "", "", null));
                        sendButtonTask.execute();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
