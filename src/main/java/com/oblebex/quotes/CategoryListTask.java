package com.oblebex.quotes;

import android.os.AsyncTask;

import com.oblebex.callbacks.DetailResultCallback;
import com.oblebex.model.Category;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the category list, split by each entry's "cat_type" into image and text categories. The
 * result string is "1" when the response parsed and "0" on any exception.
 */
public final class CategoryListTask extends AsyncTask {
    private DetailResultCallback listener;
    private RequestBody request;
    private String resultCode = "0";
    private String resultMessage = "";
    private ArrayList<Category> imageCategories = new ArrayList<>();
    private ArrayList<Category> textCategories = new ArrayList<>();

    public CategoryListTask(DetailResultCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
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
                } else if (object.optString("cat_type").equals("text")) {
                    textCategories.add(CategoryTask.parseCategory(object));
                } else {
                    imageCategories.add(CategoryTask.parseCategory(object));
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
        listener.onResult(str, resultCode, resultMessage, imageCategories, textCategories);
        super.onPostExecute(str);
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
