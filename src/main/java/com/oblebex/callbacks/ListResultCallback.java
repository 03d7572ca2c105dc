/*
 * Start and result hooks; the result carries status, code, message and a list of Category items.
 */
package com.oblebex.callbacks;

import com.oblebex.model.Category;
import java.util.ArrayList;

public interface ListResultCallback {
    void onStart();
    void onResult(String status, String code, String message, ArrayList<Category> categories);
}
