package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts one request for a page of quotes and reports to the listener on the UI thread. The result
 * string is "1" when the response parsed and "0" on any exception. An entry that carries "success"
 * sets resultCode and resultMessage; every other entry is a quote.
 */
public final class FetchQuotesTask extends AsyncTask {
    private ContactListCallback listener;
    private RequestBody request;
    private String resultCode = "0";
    private String resultMessage = "";
    private ArrayList<Quote> quotes = new ArrayList<>();

    public FetchQuotesTask(ContactListCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    static Quote parseQuote(JSONObject object) {
        return new Quote(object.optString("id"), object.optString("cat_id"), object.optString("category_name"),
                object.has("quote_image") ? object.optString("quote_image") : null,
                object.has("quote_thumb") ? object.optString("quote_thumb") : null,
                object.optString("quote_text"), object.optString("total_likes", "0"),
                object.optBoolean("is_liked"), object.optString("total_downloads", "0"),
                object.optString("total_views", "0"));
    }

    private String loadQuotes() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                if (object.has("success")) {
                    resultCode = object.getString("success");
                    resultMessage = object.optString("msg");
                } else {
                    quotes.add(parseQuote(object));
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadQuotes();
    }

    @Override
    protected final void onPostExecute(Object r) {
        String str = (String) r;
        listener.onResult(str, resultCode, resultMessage, quotes);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
