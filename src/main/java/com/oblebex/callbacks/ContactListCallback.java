/*
 * Listener with a start hook and a result hook that delivers status strings and a list of Quote
 * items.
 */
package com.oblebex.callbacks;

import com.oblebex.model.Quote;
import java.util.ArrayList;

public interface ContactListCallback {
    void onStart();
    void onResult(String status, String code, String message, ArrayList<Quote> list);
}
