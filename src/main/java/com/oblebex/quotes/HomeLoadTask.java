package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.MultiListCallback;
import com.oblebex.model.Quote;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the home screen: each quote entry names its "section" (featured, latest or text). The
 * result string is "1" when the response parsed and "0" on any exception.
 */
public final class HomeLoadTask extends AsyncTask {
    private MultiListCallback listener;
    private RequestBody request;
    private ArrayList<Quote> featured = new ArrayList<>();
    private ArrayList<Quote> latest = new ArrayList<>();
    private ArrayList<Quote> text = new ArrayList<>();

    public HomeLoadTask(MultiListCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    private String loadQuotes() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                String section = object.optString("section");
                if (section.equals("featured")) {
                    featured.add(FetchQuotesTask.parseQuote(object));
                } else if (section.equals("latest")) {
                    latest.add(FetchQuotesTask.parseQuote(object));
                } else if (section.equals("text")) {
                    text.add(FetchQuotesTask.parseQuote(object));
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
        listener.onResult(str, featured, latest, text);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
