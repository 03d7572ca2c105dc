/*
 * Lets a logged-in user pick an image from the device, give it one of the categories fetched from
 * the server, and upload it. onCreateView builds the progress dialogs and starts a CategoryTask
 * whose callback fills the parallel categoryNames and categoryIds lists behind the spinner. It
 * also wires the browse, preview and submit clicks. Picking goes through hasStoragePermission and
 * then a chooser, whose result arrives in onActivityResult, which stores selectedImagePath and
 * shows a preview bitmap. Submit hands that path and selectedCategoryId to a
 * QuotesDiaryFallbackTask, and a successful upload clears the path, so a further submit asks for a
 * new image.
 */
package com.oblebex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ImageUploadFragment extends Fragment {
    int mode;
    ImageView imagePreview;
    AppCompatButton submitButton;
    AppCompatButton browseButton;
    Spinner categorySpinner;
    /**
     * Filled in step with categoryIds, one entry per Category in server order, so a spinner
     * position indexes both lists alike.
     */
    ArrayList<String> categoryNames;
    /**
     * Stays null until categories arrive; it is then set to the first id on load and later by the
     * spinner listener, and is sent as the upload's category.
     */
    String selectedCategoryId;
    ArrayList<String> categoryIds;
    ApiHelper appHelper;
    Bitmap selectedBitmap;
    /**
     * An empty string means no image has been picked; onActivityResult fills it, submit checks it
     * against "", and a successful upload resets it to "".
     */
    String selectedImagePath = "";
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so results of other
     * requests are ignored there.
     */
    private int pickImageRequestCode = 1;
    /**
     * uploadDialog is shown for both the category fetch and the upload; being non-cancelable, it
     * stays up until a task callback dismisses it.
     */
    ProgressDialog loadingDialog, uploadDialog;

    /**
     * Android re-creates fragments through this public no-argument constructor, so any state has
     * to come from the arguments set in newInstance.
     */
    public ImageUploadFragment() {
    }

    /**
     * Stores mode under the key "someInt", the same key onCreateView reads back with a default of
     * 0.
     */
    public static ImageUploadFragment newInstance(int mode) {
        ImageUploadFragment myFragment = new ImageUploadFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", mode);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_uploads, container, false);
        mode = getArguments().getInt("someInt", 0);
        appHelper = new ApiHelper(getActivity());

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        browseButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_submit);
        imagePreview = (ImageView) rootView.findViewById(R.id.iv_upload_wall_submit);
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_wallcat);

        // Categories are fetched only when a network is present; otherwise a toast is shown, the
        // spinner stays empty and selectedCategoryId stays null.
        if (appHelper.isNetworkAvailable())
            new CategoryTask(new ListResultCallback() {
                @Override
                public void onResult(final String status, String statusNoAuth, String message,
                                     ArrayList<Category> list) {
                    // Stops when getActivity() is null, since every later step passes it into UI calls.
                    if (getActivity() == null) return;
                    uploadDialog.dismiss();
                    // Example: status "1" with any statusNoAuth other than "-1" fills the spinner;
                    // status "1" with "-1" shows the unauthorized dialog with the server message;
                    // any other status only dismisses the progress dialog.
                    if (status.equals("1") && !statusNoAuth.equals("-1")) {
                        for (int i = 0; i < list.size(); i++) {
                            Category current = list.get(i);
                            categoryNames.add(current.name);
                            categoryIds.add(current.id);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner, categoryNames);
                        categorySpinner.setAdapter(adapter);

                        if (categoryIds.size() > 0) {  //If categories are available for user
                            // Matches the spinner's initial position 0, so submit has a category
                            // even if the user never touches the spinner.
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
                    uploadDialog.show();
                }
            }, appHelper.buildRequest("get_category_users", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).
                    execute();
        else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

        // Browse and a tap on the preview open the same image chooser; when the permission is
        // missing, hasStoragePermission starts a request and this tap does nothing, so the user
        // taps again after granting.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.select_image)), pickImageRequestCode);
                }
            }
        });

        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.select_image)), pickImageRequestCode);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, network, then a picked image; each failing check
                // shows its own message and nothing is sent, and a signed-out user gets
                // appHelper.showNoInternetDialog().
                if (AppConstants.loggedIn) {
                    if (appHelper.isNetworkAvailable()) {
                        if (selectedImagePath.equals("")) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        } else {
                            // Reads the path at submit time; the File built from it below is what
                            // the request carries.
                            String imgPath = selectedImagePath;
                            new QuotesDiaryFallbackTask(new SimpleResultCallback() {
                                @Override
                                public void onResult(final String status, final String result, String message) {
                                    if (getActivity() == null) return;
                                    Toast toast;
                                    // Example: status "1" with result "1" resets the preview to
                                    // the placeholder, clears the path and shows a success dialog;
                                    // status "1" with another result toasts the server's message;
                                    // any other status toasts a generic server error.
                                    if (status.equals("1")) {
                                        if (result.equals("1")) {
                                            imagePreview.setImageResource(R.drawable.placeholder_upload);
                                            selectedImagePath = "";

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                                            builder.setTitle(getString(R.string.upload_success));
                                            builder.setMessage(getString(R.string.upload_success_message));
                                            // The OK button only closes the dialog.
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
                                    // Runs after every branch, but is skipped when the early
                                    // return fires because the activity is gone.
                                    uploadDialog.dismiss();
                                }

                                @Override
                                public void onStart() {
                                    uploadDialog.show();
                                }
                            }, appHelper.buildRequest("image_quotes", 0, "", "", "", "",
                                        selectedCategoryId, "", "", "", "", "",
                                        AppConstants.appConfig.userId, "", new File(imgPath))).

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
                // Positions line up with categoryIds because both lists were appended together
                // from the same category list.
                selectedCategoryId = categoryIds.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a cancelled pick or an empty result leaves the current path
        // and preview untouched.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The path is stored before decoding, so if getBitmap throws IOException the path
            // stays set while the preview keeps its earlier image.
            selectedImagePath = appHelper.getPathFromUri(uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                imagePreview.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 102 is the code hasStoragePermission passes to requestPermissions, so only that request
        // is handled here.
        if (requestCode == 102) {
            final boolean isStorageAllowed;

            // An empty grantResults, as happens when the request is interrupted, counts as denied.
            isStorageAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            // Show permission result to user
            if (!isStorageAllowed) {
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
            if (isStorageAllowed) {
                Toast.makeText(getActivity(), getResources().getString(R.string.done_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted, or on SDKs below M, where
     * runtime requests do not exist. On M and above with the permission missing, it requests it
     * and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public final Boolean hasStoragePermission() {
        int storagePermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Ask the host activity for the permission
                if (getHost() == null) {
                    // Without a host no request can be made, so this throws rather than returning
                    // false.
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                requestPermissions(permissions, 102);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
