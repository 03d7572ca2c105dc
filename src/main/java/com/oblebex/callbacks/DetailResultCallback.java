/*
 * Listener with a start hook and a result hook that carries status strings plus two separate
 * Category lists.
 */
package com.oblebex.callbacks;

import com.oblebex.model.Category;
import java.util.ArrayList;

public interface DetailResultCallback {
    void onStart();
    void onResult(String status, String code, String message, ArrayList<Category> imageCategories, ArrayList<Category> textCategories);
}
