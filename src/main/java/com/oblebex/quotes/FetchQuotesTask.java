/*
 * Turns each non-status entry into a Quote, keeping server order, and passes the list with the
 * status to the listener. parseQuote is also used by HomeLoadTask.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a page of quotes. An entry that carries "success" sets the code and message; every other
 * entry is a quote.
 */
public final class FetchQuotesTask extends ApiTask {
    private ContactListCallback listener;
    private ArrayList<Quote> quotes = new ArrayList<>();

    public FetchQuotesTask(ContactListCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    /**
     * image and thumb become null when their keys are missing. The counts default to "0", so they
     * still parse as numbers, and is_liked defaults to false. Example:
     * {"id":"7","quote_text":"Hi"} gives id "7", image null, likes "0" and isLiked false.
     */
    static Quote parseQuote(JSONObject object) {
        return new Quote(object.optString("id"), object.optString("cat_id"), object.optString("category_name"),
                object.has("quote_image") ? object.optString("quote_image") : null,
                object.has("quote_thumb") ? object.optString("quote_thumb") : null,
                object.optString("quote_text"), object.optString("total_likes", "0"),
                object.optBoolean("is_liked"), object.optString("total_downloads", "0"),
                object.optString("total_views", "0"));
    }

    @Override
    void read(JSONObject object) throws JSONException {
        if (object.has("success")) {
            readStatus(object);
        } else {
            quotes.add(parseQuote(object));
        }
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, resultCode, resultMessage, quotes);
    }
}
