/*
 * Lets a logged-in user type a quote, pick a category fetched from the server and submit it.
 * onCreateView starts a CategoryTask whose callback fills the parallel categoryNames and
 * categoryIds lists behind the spinner, then wires the submit button and the spinner listener.
 * Submit sends the typed text with selectedCategoryId through a QuotesDiaryFallbackTask built with
 * the "text_quotes" action and no file. One loadingDialog covers both the category fetch and the
 * upload.
 */
package com.oblebex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.oblebex.callbacks.ListResultCallback;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Category;
import com.oblebex.quotes.CategoryTask;
import com.oblebex.quotes.QuotesDiaryFallbackTask;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;

import java.util.ArrayList;

public final class TextUploadFragment extends Fragment {
    int mode;
    EditText quoteText;
    AppCompatButton submitButton;
    Spinner categorySpinner;
    ArrayList<String> categoryNames;
    /**
     * Appended in step with categoryNames, so a spinner index picks the matching id.
     */
    ArrayList<String> categoryIds;
    /**
     * Null until categories load, then the first id, and later whatever the spinner selects; sent
     * as the quote's category.
     */
    String selectedCategoryId;
    ApiHelper appHelper;
    String emptyText = "";
    /**
     * Non-cancelable, so it stays up until a task callback dismisses it.
     */
    ProgressDialog loadingDialog;

    /**
     * Android re-creates fragments through this public no-argument constructor, so state has to
     * come from the arguments set in newInstance.
     */
    public TextUploadFragment() {
    }

    /**
     * Stores mode under "someInt", the key onCreateView reads back with a default of 0.
     */
    public static TextUploadFragment newInstance(int mode) {
        TextUploadFragment myFragment = new TextUploadFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", mode);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_uploads_text, container, false);
        mode = getArguments().getInt("someInt", 0);
        appHelper = new ApiHelper(getActivity());

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_text_submit);
        quoteText = (EditText) rootView.findViewById(R.id.editText_upload_text);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_textcat);

        // Without a network only a toast is shown, leaving the spinner empty and
        // selectedCategoryId null.
        if (appHelper.isNetworkAvailable())
            new CategoryTask(new ListResultCallback() {
                @Override
                public void onResult(final String status, String statusNoAuth, String message,
                                     ArrayList<Category> list) {
                    // Stops when getActivity() is null, since every later step passes it into UI calls.
                    if (getActivity() == null) return;
                    loadingDialog.dismiss();
                    // Example: status "1" with statusNoAuth other than "-1" fills the spinner;
                    // status "1" with "-1" shows the unauthorized dialog; any other status just
                    // dismisses the progress dialog.
                    if (status.equals("1") && !statusNoAuth.equals("-1")) {
                        for (int i = 0; i < list.size(); i++) {
                            Category current = list.get(i);
                            categoryNames.add(current.name);
                            categoryIds.add(current.id);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.layout_spinner, categoryNames);
                        categorySpinner.setAdapter(adapter);

                        if (categoryIds.size() > 0) {  //If categories are available for user
                            selectedCategoryId = categoryIds.get(0);
                        }
                    } else {
                        if (status.equals("1") && statusNoAuth.equals("-1")) {
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    }
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }
            }, appHelper.buildRequest("get_category_users", 0,
                        "", "", "", "", "", "",
                        "", "", "",
                        "", "", "",
                        null)).
                    execute();
        else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, network, then non-empty text; a signed-out user gets
                // appHelper.showNoInternetDialog() and nothing is sent.
                if (AppConstants.loggedIn) {
                    if (appHelper.isNetworkAvailable()) {
                        // Trimming makes input of only spaces or line breaks count as empty,
                        // though the untrimmed text is what gets sent.
                        if (quoteText.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_quote), Toast.LENGTH_SHORT).show();
                        } else {
                            new QuotesDiaryFallbackTask(new SimpleResultCallback() {
                                @Override
                                public void onResult(final String status, final String result, String message) {
                                    if (getActivity() == null) return;
                                    Toast toast;
                                    // Example: status "1" with result "1" clears the text and
                                    // shows a success dialog; status "1" with another result
                                    // toasts the server's message; any other status toasts a
                                    // generic server error.
                                    if (status.equals("1")) {
                                        if (result.equals("1")) {
                                            // Clearing the field means a further submit needs new
                                            // text.
                                            quoteText.setText("");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                                            builder.setTitle(getString(R.string.upload_success));
                                            builder.setMessage(getString(R.string.upload_success_message));
                                            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            builder.show();

                                        } else {

                                            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    } else {
                                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                    // Runs after every branch unless the early return fired
                                    // because the activity is gone.
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onStart() {
                                    loadingDialog.show();
                                }
                            }, appHelper.buildRequest("text_quotes", 0,
                                        "", "",
                                        quoteText.getText().toString(),
                                        "", selectedCategoryId, "",
                                        "", "", "", "",
                                        AppConstants.appConfig.userId,
                                        "", null)).
                                    execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    appHelper.showNoInternetDialog();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // An index outside categoryIds is caught and logged, leaving selectedCategoryId as
                // it was.
                try {
                    selectedCategoryId = categoryIds.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        return rootView;
    }
}
