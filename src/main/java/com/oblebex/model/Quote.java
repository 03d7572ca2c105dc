/*
 * Holds one quote as parsed by FetchQuotesTask.parseQuote. The counts stay strings, and callers
 * parse them as numbers, as the image details pager does when a like changes them.
 */
package com.oblebex.model;

import java.io.Serializable;

public final class Quote implements Serializable {
    public String id;
    public String cid;
    public String cname;
    public String image;
    public String thumb;
    public String textQuote;
    public String likes;
    /**
     * Boxed, so it can be null in principle; parseQuote always fills it through optBoolean, which
     * gives false when the key is missing.
     */
    public Boolean isLiked;
    public String downloads;
    public String views;

    public Quote(String id, String cid, String cname, String image, String thumb, String textQuote,
                 String likes, Boolean isLiked, String downloads, String views) {
        this.id = id;
        this.cid = cid;
        this.cname = cname;
        this.image = image;
        this.thumb = thumb;
        this.textQuote = textQuote;
        this.likes = likes;
        this.isLiked = isLiked;
        this.downloads = downloads;
        this.views = views;
    }
}
