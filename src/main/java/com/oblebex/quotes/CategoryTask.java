/*
 * Collects every non-status entry of the response as a Category, in server order, and passes the
 * list with the code and message to the listener. parseCategory is shared with CategoryListTask.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.ListResultCallback;
import com.oblebex.model.Category;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the categories a user may upload to.
 */
public final class CategoryTask extends ApiTask {
    private ListResultCallback listener;
    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryTask(ListResultCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    /**
     * Uses optString, so a missing key gives an empty string rather than an exception, and even a
     * malformed entry still becomes a Category.
     */
    static Category parseCategory(JSONObject object) {
        return new Category(object.optString("cid"), object.optString("category_name"),
                object.optString("category_image"));
    }

    @Override
    void read(JSONObject object) throws JSONException {
        if (object.has("success")) {
            readStatus(object);
        } else {
            categories.add(parseCategory(object));
        }
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, resultCode, resultMessage, categories);
    }
}
