package com.oblebex.callbacks;

import com.oblebex.model.Quote;
import java.util.ArrayList;

public interface MultiListCallback {
    void onStart();
    void onResult(String status, ArrayList<Quote> listHome1, ArrayList<Quote> listHome2, ArrayList<Quote> listHome3);
}
