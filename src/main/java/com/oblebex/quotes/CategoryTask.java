package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.ListResultCallback;
import com.oblebex.model.Category;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the categories a user may upload to. The result string is "1" when the response parsed
 * and "0" on any exception.
 */
public final class CategoryTask extends AsyncTask {
    private ListResultCallback listener;
    private RequestBody request;
    private String resultCode = "0";
    private String resultMessage = "";
    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryTask(ListResultCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    static Category parseCategory(JSONObject object) {
        return new Category(object.optString("cid"), object.optString("category_name"),
                object.optString("category_image"));
    }

    private String loadCategories() {
        try {
            JSONArray entries = new JSONObject(HttpPoster.postRequest(AppConstants.baseUrl, this.request))
                    .getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject object = entries.getJSONObject(i);
                if (object.has("success")) {
                    resultCode = object.getString("success");
                    resultMessage = object.optString("msg");
                } else {
                    categories.add(parseCategory(object));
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
        return loadCategories();
    }

    @Override
    protected final void onPostExecute(Object r) {
        String str = (String) r;
        listener.onResult(str, resultCode, resultMessage, categories);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
