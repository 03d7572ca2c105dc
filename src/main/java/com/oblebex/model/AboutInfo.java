/*
 * Holds the app's about details as public strings. ApiRequestTask builds one from the server's app
 * entry and stores it in AppConstants.aboutInfo. It is Serializable, so it can be put into an
 * Intent or Bundle.
 */
package com.oblebex.model;

import java.io.Serializable;

public final class AboutInfo implements Serializable {
    public String name;
    public String logo;
    public String desc;
    public String version;
    public String author;
    public String contact;
    public String email;
    public String website;
    public String privacy;
    public String developed;

    /**
     * Stores each argument as given, with no checks, so any field may end up empty or null.
     */
    public AboutInfo(String name, String logo, String desc, String version, String author, String contact,
                     String email, String website, String privacy, String developed) {
        this.name = name;
        this.logo = logo;
        this.desc = desc;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.developed = developed;
    }
}
