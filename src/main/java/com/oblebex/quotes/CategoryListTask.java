/*
 * Sorts the category entries of one response into two lists and passes both, with the status, to
 * the listener. An entry that has "success" counts only as status. Other entries go to the text
 * list when cat_type is exactly "text" and to the image list otherwise, including when cat_type is
 * missing.
 */
package com.oblebex.quotes;

import com.oblebex.callbacks.DetailResultCallback;
import com.oblebex.model.Category;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the category list, split by each entry's "cat_type" into image and text categories.
 */
public final class CategoryListTask extends ApiTask {
    private DetailResultCallback listener;
    private ArrayList<Category> imageCategories = new ArrayList<>();
    private ArrayList<Category> textCategories = new ArrayList<>();

    public CategoryListTask(DetailResultCallback listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    void read(JSONObject object) throws JSONException {
        if (object.has("success")) {
            readStatus(object);
        } else if (object.optString("cat_type").equals("text")) {
            // Uses CategoryTask's parser, so both tasks read the same keys.
            textCategories.add(CategoryTask.parseCategory(object));
        } else {
            imageCategories.add(CategoryTask.parseCategory(object));
        }
    }

    @Override
    void start() {
        listener.onStart();
    }

    @Override
    void finish(String status) {
        listener.onResult(status, resultCode, resultMessage, imageCategories, textCategories);
    }
}
