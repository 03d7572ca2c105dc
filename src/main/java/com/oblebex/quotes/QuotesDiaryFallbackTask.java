/*
 * Posts a prepared request to AppConstants.baseUrl on a background thread and reads the
 * QUOTES_DIARY array from the JSON reply. onPreExecute calls listener.onStart first. onPostExecute
 * then passes the outcome to listener.onResult on the UI thread: "1" if the reply parsed and "0"
 * on any exception, along with the success and msg values it read.
 */
package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuotesDiaryFallbackTask extends AsyncTask {
    private SimpleResultCallback listener;
    private RequestBody request;
    /**
     * These stay "0" and "" when the array is empty. With several entries, the last entry's values
     * win.
     */
    private String resultCode = "0";
    private String resultMessage = "";

    public QuotesDiaryFallbackTask(SimpleResultCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    private String loadQuotes() {
        try {
            JSONArray quotes = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject object = quotes.getJSONObject(i);
                resultCode = object.getString("success");
                resultMessage = object.getString("msg");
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
        listener.onResult(str, resultCode, resultMessage);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
