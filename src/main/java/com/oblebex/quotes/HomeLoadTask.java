/*
 * Splits the home response into featured, latest and text quote lists by each entry's section and
 * passes all three, with the result string, to the listener. It never calls readStatus, so
 * resultCode and resultMessage keep their defaults and are not passed on.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.MultiListCallback;
import com.oblebex.model.Quote;

import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the home screen: each quote entry names its "section" (featured, latest or text).
 */
public final class HomeLoadTask extends ApiTask {
    private MultiListCallback listener;
    private ArrayList<Quote> featured = new ArrayList<>();
    private ArrayList<Quote> latest = new ArrayList<>();
    private ArrayList<Quote> text = new ArrayList<>();

    public HomeLoadTask(MultiListCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) {
        // Entries with any other section, or none (such as a status entry), are dropped, because
        // optString gives an empty string for a missing key.
        String section = object.optString("section");
        if (section.equals("featured")) {
            featured.add(FetchQuotesTask.parseQuote(object));
        } else if (section.equals("latest")) {
            latest.add(FetchQuotesTask.parseQuote(object));
        } else if (section.equals("text")) {
            text.add(FetchQuotesTask.parseQuote(object));
        }
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, featured, latest, text);
    }
}
