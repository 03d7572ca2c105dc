/*
 * Start and result hooks; the result gives one status and three separate lists of Quote items.
 */
package com.oblebex.callbacks;

import com.oblebex.model.Quote;
import java.util.ArrayList;

public interface MultiListCallback {
    void onStart();
    void onResult(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> text);
}
