/*
 * Stores login session settings in a private SharedPreferences file named "setting". The email and
 * password getters pass the stored strings through ApiHelper's decrypt. The setters write through
 * one shared editor and call apply, which commits asynchronously.
 */
package com.oblebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSessionStore
{
    public static String uidKey = "uid";
    public static String nameKey = "name";
    public static String emailKey = "email";
    public static String mobileKey = "mobile";
    public static String rememberKey = "rem";
    public static String passwordKey = "pass";
    public static String autoLoginKey = "autologin";

    public ApiHelper cipher;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public UserSessionStore(Context context)
    {
        cipher = new ApiHelper(context);
        // MODE_PRIVATE keeps the file private to the app. One editor is shared by every setter.
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public final Boolean isFirstOpen()
    {
        // Returns true when the "firstopen" flag has never been written.
        return prefs.getBoolean("firstopen", true);
    }

    public final void setRemember(Boolean remember)
    {
        prefsEditor.putBoolean(rememberKey, remember);
        // Changing the remember choice also replaces any saved password with an empty string.
        prefsEditor.putString(passwordKey, "");
        prefsEditor.apply();
    }

    public final String getEmail()
    {
        // A missing email key passes an empty string to decrypt.
        return cipher.decrypt(prefs.getString(emailKey, ""));
    }

    public final void setAutoLogin(Boolean login)
    {
        prefsEditor.putBoolean(autoLoginKey, login);
        prefsEditor.apply();
    }

    public final String getPassword()
    {
        return cipher.decrypt(prefs.getString(passwordKey, ""));
    }
}
