package com.oblebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.oblebex.callbacks.ErrorCallback;

import java.io.File;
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

    public Context context;
    private ErrorCallback errorCallback;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ErrorCallback errorCallback) {
        this.context = context;
        this.errorCallback = errorCallback;
    }

    /**
     * @return - true when the device has a connected network
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return - id of the logged-in user, or an empty string
     */
    public final String getUserId() {
        return AppConstants.appConfig == null ? "" : AppConstants.appConfig.userId;
    }

    /**
     * - Builds the request data: the signer's salt and sign, the method name and its fields,
     *      as JSON encoded in Base64
     */
    public final String buildRequestData(String method, int page, String userId, String quoteId, String searchText,
                                         String like, String catId, String type, String email, String password,
                                         String name, String phone, String accountId, String extra, File file) {
        JsonObject data = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(new RequestSigner()).getAsJsonObject();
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
        if (file == null) {
            return new FormBody.Builder().add("data", data).build();
        }
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", data)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }

    private Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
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
        if (count < 1000) {
            return String.valueOf(count.longValue());
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMBT".charAt(exp - 1));
    }
}
