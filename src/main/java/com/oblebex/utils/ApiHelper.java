/*
 * Gathers the helpers the screens share around one Context: request building, connectivity,
 * encryption of cached values, image download and sharing, dialogs, window styling, ads and the
 * login flow. API calls go through buildRequest. It calls buildRequestData to put the signer's
 * exposed fields and the method's fields into one JSON object, Base64-encodes that as the form
 * field data, and adds a multipart image part only when a file is given. Many methods read or
 * write static fields of AppConstants, such as appConfig, loggedIn, the ad switches and the click
 * counter, so their effects are shared by every helper instance. Most instance methods use the
 * context field; buildRequest and the static methods don't.
 */
package com.oblebex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.statusandpictures.LoginActivity;
import com.oblebex.statusandpictures.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * - Shared helper of the screens: builds the signed API requests, checks the connection, and
 *      encrypts the values that are cached on the device
 */
public final class ApiHelper {

    /**
     * Public and mutable; the key that encrypt and decrypt use is derived from this context's
     * package name, so any two helpers in the same app derive the same key.
     */
    public Context context;
    /**
     * Set only by the two-argument constructor; handleItemClick calls it without a null check, so
     * it needs a helper built that way.
     */
    private ErrorCallback itemClickListener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ErrorCallback itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * @return - true when the device has a connected network
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return - id of the logged-in user, or an empty string
     */
    public final String getUserId() {
        // appConfig is null when logged out, as handleLoginClick leaves it, so the empty string
        // stands for no user.
        return AppConstants.appConfig == null ? "" : AppConstants.appConfig.userId;
    }

    /**
     * - Builds the request data: the signer's salt and sign, the method name and its fields,
     *      as JSON encoded in Base64
     */
    public final String buildRequestData(String method, int page, String userId, String quoteId, String searchText,
                                         String like, String catId, String type, String email, String password,
                                         String name, String phone, String accountId, String extra, File file) {
        // Only the fields of a fresh RequestSigner that carry @Expose are serialised; that object
        // becomes the root that the method fields are added to.
        JsonObject data = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
        // Every key is always added, even for a field the caller leaves empty, so the server
        // always sees the same set of keys; page goes in as a JSON number.
        data.addProperty("method_name", method);
        data.addProperty("page", page);
        data.addProperty("user_id", userId);
        data.addProperty("quote_id", quoteId);
        data.addProperty("search_text", searchText);
        data.addProperty("like", like);
        data.addProperty("cat_id", catId);
        data.addProperty("type", type);
        data.addProperty("email", email);
        data.addProperty("password", password);
        data.addProperty("name", name);
        data.addProperty("phone", phone);
        data.addProperty("account_id", accountId);
        data.addProperty("extra", extra);
        // The whole JSON text is encoded through RequestSigner.encodeBase64, and the result is
        // sent as the single data form field.
        return RequestSigner.encodeBase64(data.toString());
    }

    /**
     * - Builds the POST body of an API call: the request data, and the image file when one is sent
     */
    public final RequestBody buildRequest(String method, int page, String userId, String quoteId, String searchText,
                                          String like, String catId, String type, String email, String password,
                                          String name, String phone, String accountId, String extra, File file) {
        String data = buildRequestData(method, page, userId, quoteId, searchText, like, catId, type, email,
                password, name, phone, accountId, extra, file);
        // Without a file, a plain url-encoded form is enough; with one, the body must be multipart
        // so the image bytes can follow the data part.
        if (file == null) {
            return new FormBody.Builder().add("data", data).build();
        }
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", data)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }

    private Cipher cipher(int mode) throws Exception {
        // MD5 yields 16 bytes, which makes an AES-128 key; because it comes from the package name
        // alone, every call builds the same key, which is what lets decrypt undo encrypt.
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
        // ECB with PKCS5 padding takes no IV, so the Base64 text holds all that decrypt needs.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * @param value - plain text to be cached
     * @return - the value encrypted and encoded in Base64, or an empty string
     */
    public final String encrypt(String value) {
        try {
            // NO_WRAP keeps the Base64 on one line; a null value or any cipher failure lands in
            // the catch and yields an empty string.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param value - a value made by encrypt
     * @return - the plain text, or an empty string when the value can't be read
     */
    public final String decrypt(String value) {
        try {
            // Must use the same NO_WRAP flag as encrypt; input that fails Base64 decoding or
            // cipher padding returns an empty string instead of throwing.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @param count - a like, view or download count
     * @return - the count shortened for display, e.g. 1.2K
     */
    public static String formatCount(Double count) {
        // Below 1000 the count is shown whole, with any fraction dropped: 999.7 gives 999.
        if (count < 1000) {
            return String.valueOf(count.longValue());
        }
        // exp counts whole powers of 1000: for 1234, log(1234)/log(1000) is about 1.03, so exp is
        // 1, the value 1.234 prints as 1.2, and suffix index 0 gives K; 2500000 gives exp 2 and
        // 2.5M.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMBT".charAt(exp - 1));
    }

    /**
     * - Hands an item tap to the ErrorCallback; every clickLimit-th tap first shows an interstitial
     */
    public final void handleItemClick(int position, String tag) {
        // clickCount and clickLimit are static, so taps on every screen share one count; reaching
        // the limit resets it to zero whether or not interstitials are enabled.
        AppConstants.clickCount++;
        if (AppConstants.clickCount >= AppConstants.clickLimit) {
            AppConstants.clickCount = 0;
            if (AppConstants.interEnabled) {
                InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(AppConstants.adInterId);
                interstitialAd.show();
            }
        }
        // The tap always reaches the callback, also after an ad was shown.
        itemClickListener.onError(position, tag);
    }

    /**
     * - Acts on an image quote; "share" downloads the image at url and shares it
     */
    public final void performAction(String action, final String url, final String id) {
        // Only "share" is handled; any other action does nothing.
        if (action.equals("share")) {
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    // Runs on the AsyncTask worker thread because saveImageFromUrl does network
                    // and file I/O; the file name is keyed on the quote id, so sharing the same
                    // quote again overwrites its cached file.
                    return saveImageFromUrl(url, new File(context.getExternalCacheDir(), "quote_" + id + ".jpg"));
                }

                @Override
                protected void onPostExecute(File file) {
                    // onPostExecute runs on the main thread, where the toast and the share chooser
                    // can be started; a null file means the download, decode or write failed.
                    if (file != null) {
                        shareImage(file.getAbsolutePath());
                    } else {
                        showToast(context.getString(R.string.err_server));
                    }
                }
            }.execute();
        }
    }

    /**
     * @param path - path of an image file to share
     */
    public final void shareImage(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    /**
     * @return - the URL of an image for a section; the server lists full URLs
     */
    public final String getImageUrl(String image, String section) {
        return image;
    }

    /**
     * @return - the image at url, or null when it can't be loaded; call off the main thread
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // decodeStream returns null when the bytes aren't an image, and that null becomes this
            // method's result, as does any exception.
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return - the file, holding the image at url as a jpg, or null when either step fails; call off
     *      the main thread
     */
    public static File saveImageFromUrl(String url, File file) {
        Bitmap bitmap = getBitmapFromUrl(url);
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is JPEG's highest setting; an existing file at that path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public final void showErrorDialog(String title, String msg) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * - Lets the window draw the status bar's background
     */
    public static void applyWindowFlags(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android applies setStatusBarColor only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
            // and FLAG_TRANSLUCENT_STATUS cleared, so this belongs before applyWindowStyle; below
            // Lollipop neither method changes anything.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * - Colours the status bar with the app's dark primary colour
     */
    public final void applyWindowStyle(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /**
     * - Adds a banner to the layout when banners are enabled
     */
    public final void showBannerAd(LinearLayout layout) {
        // The banner's unit id comes from AppConstants; when bannerEnabled is false the layout is
        // left untouched.
        if (AppConstants.bannerEnabled) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(AppConstants.adBannerId);
            layout.addView(adView);
        }
    }

    /**
     * - Tells the user that they are not logged in and offers the login screen
     */
    public final void showNoInternetDialog() {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(R.string.not_log)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login button goes through handleLoginClick, so any logged-in state
                        // is cleared before the login screen opens.
                        handleLoginClick();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * - Logs out when logged in, then opens the login screen; the drawer follows on resume
     */
    public final void handleLoginClick() {
        // Clears the in-memory session and records auto-login as off through UserSessionStore;
        // when already logged out, the method only opens the login screen.
        if (AppConstants.loggedIn) {
            AppConstants.loggedIn = false;
            AppConstants.appConfig = null;
            new UserSessionStore(context).setAutoLogin(false);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /**
     * @return - the file path of a picked image, or the URI's own path when the provider has none
     */
    public final String getPathFromUri(Uri uri) {
        String path = uri.getPath();
        // Asks the provider for the DATA column; the URI's own path remains the answer when no
        // cursor comes back, the column is missing, the cursor is empty or the value is null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }
}
