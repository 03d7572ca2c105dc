/*
 * Base for the request tasks. onPreExecute calls start on the UI thread, doInBackground posts the
 * request to AppConstants.baseUrl and passes each element of the QUOTES_DIARY array to read in
 * order, and onPostExecute hands the "1" or "0" string to finish. Subclasses collect their results
 * in their own fields during read and pass them on in finish.
 */
package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one request and reports to the listener on the UI thread, as QuotesDiaryTask does. The
 * result string is "1" when the response parsed and "0" on any exception. Each entry of the answer
 * is handed to read; resultCode and resultMessage stay at "0" and "" unless an entry sets them.
 */
abstract class ApiTask extends AsyncTask {
    private RequestBody request;
    String resultCode = "0";
    String resultMessage = "";

    ApiTask(RequestBody request) {
        this.request = request;
    }

    /** Reads one entry of the answer. */
    abstract void read(JSONObject object) throws JSONException;

    /** Tells the listener that the request starts. */
    abstract void start();

    /** Hands the result string and what was read to the listener. */
    abstract void finish(String status);

    /**
     * Throws JSONException when "success" is missing, which ends doInBackground with "0"; a
     * missing msg only gives an empty string.
     */
    final void readStatus(JSONObject object) throws JSONException {
        resultCode = object.getString("success");
        resultMessage = object.optString("msg");
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        try {
            // Any failure here, such as a network error, a body that is not JSON or a missing
            // QUOTES_DIARY array, goes to the catch. Entries read before a later entry fails stay
            // in the subclass fields.
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                read(entries.getJSONObject(i));
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected final void onPostExecute(Object r) {
        // The cast holds because doInBackground only ever returns "1" or "0".
        finish((String) r);
        super.onPostExecute(r);
    }

    @Override
    protected final void onPreExecute() {
        start();
        super.onPreExecute();
    }
}
