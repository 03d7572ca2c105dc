/*
 * Produces a salt and an MD5-based sign that Gson writes under the keys "salt" and "sign"; each
 * new instance draws a fresh salt.
 */
package com.oblebex.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * - Generates a random salt and generates a signature from it
 * - returns the secure object to be sent through api requests
 */
public final class RequestSigner {

    @Expose
    @SerializedName("salt")
    private String salt;
    @Expose
    @SerializedName("sign")
    private String sign;


    public RequestSigner() {
        // nextInt(900) yields 0 to 899, so the salt is a one- to three-digit decimal string such
        // as "42"; sign is the MD5 hex of a fixed key string followed by that salt.
        salt = "" + new SecureRandom().nextInt(900);
        sign = md5Hex("YOUR_API_SIGN_KEY" + salt);
    }

    /**
     * @param originalInput - string value to be encoded
     * @return - returns encoded string
     */
    public static String encodeBase64(String originalInput) {
        byte[] originalBytes = originalInput.getBytes();
        // Base64.DEFAULT wraps long output and ends it with a newline; getBytes uses the platform
        // default charset.
        byte[] encodedBytes = Base64.encode(originalBytes, Base64.DEFAULT);
        return new String(encodedBytes);
    }

    /**
     * @param message - string value to be hashed
     * @return - returns hashed string
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints two lowercase hex digits, treating negative bytes as
                // unsigned, so the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
