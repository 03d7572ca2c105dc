/*
 * Serializable holder for a user's id, name, email and phone; each SerializedName maps a field to
 * a snake_case JSON key for Gson.
 */
package com.oblebex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class UserProfile implements Serializable {
    @SerializedName("user_id")
    public String userId;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    /**
     * Stores all four values as given; LoginActivity passes an empty phone because the login reply
     * supplies only id and name.
     */
    public UserProfile(String userId, String name, String email, String phone) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
