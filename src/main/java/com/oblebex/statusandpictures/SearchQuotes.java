/*
 * Shows search results for a query in one of two lists, an image grid or a text list, and loads
 * further pages as the user scrolls. The query and the list type come from the starting intent,
 * and the user can change them later through the toolbar search view or the filter dialog. Both of
 * those paths reset the paging state and call loadQuotes. loadQuotes requests the current page for
 * the current type and query, and its callback appends results to the shared quotes list, creates
 * or refreshes the adapter, and advances page. endReached, loadingMore and page are shared by the
 * scroll listeners, the reset paths and the callback, so a new search must reset all three and
 * both scroll listeners before it loads.
 */
package com.oblebex.statusandpictures;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblebex.adapters.ProgressQuotesAdapter;
import com.oblebex.adapters.QuotesAdapter2;
import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class SearchQuotes extends AppCompatActivity {

    /**
     * Created in onCreate before loadQuotes first runs; it is used for the network check, request
     * building, ads and dialogs.
     */
    ApiHelper appHelper;

    Toolbar toolbar;

    AppCompatButton retryButton;
    RecyclerView imageList, textList;

    /**
     * Both adapters wrap the same quotes list. A fresh load replaces the one for the current type,
     * and an appended page only notifies it.
     */
    QuotesAdapter2 textAdapter;
    ProgressQuotesAdapter imageAdapter;

    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * The current search text. It becomes the toolbar title at start and is replaced when the user
     * submits a new search.
     */
    String query;

    /**
     * The only backing list for whichever adapter is current. onStart clears it for a fresh load,
     * and so does the filter dialog before reloading.
     */
    ArrayList<Quote> quotes;

    /**
     * endReached is set when a page comes back empty and stops any further page requests.
     * loadingMore tells the callback whether to append to the list or treat the result as a fresh
     * load.
     */
    Boolean endReached = false, loadingMore = false;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    EndlessScrollListener imageScrollListener, textScrollListener;

    // 0 = imageQuotes, 1 = textQuotes
    int quoteType = 0;

    /**
     * The next page to request. It starts at 1 and advances only when a page returns quotes, so
     * after two non-empty pages it is 3.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        query = getIntent().getStringExtra("search");
        // With no "pos" extra the type defaults to 0, the image grid.
        quoteType = getIntent().getIntExtra("pos", 0);

        // Setup Action Bar

        toolbar = findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);
        // Safe to dereference because the toolbar was just set as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(query);

        // Setup basic things
        appHelper = new ApiHelper(this);
        appHelper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());

        quotes = new ArrayList<>();

        progressBar = findViewById(R.id.pb_search);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);

        imageList = findViewById(R.id.rv_search_image);
        imageList.setHasFixedSize(true);

        textList = findViewById(R.id.rv_search_text);
        textList.setHasFixedSize(true);

        LinearLayout adLayout = findViewById(R.id.ll_adView);
        appHelper.showBannerAd(adLayout);

        // The image grid uses two columns.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The item the adapter reports as last spans the whole row (2 spans) and every
                // other item takes one column. imageAdapter is assigned before it is set on the
                // grid, so it is not null when the grid asks for span sizes.
                return imageAdapter.isLastPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        imageList.setLayoutManager(gridLayoutManager);
        imageList.addOnScrollListener(imageScrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore() {
                // The load is posted 500 ms later on the main thread. loadingMore is set inside
                // the runnable, so the callback appends instead of clearing. Once endReached is
                // set, no request is made and only QuotesAdapter2.hideProgressBar is called.
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    QuotesAdapter2.hideProgressBar();
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        // The text list is a single vertical column that pages the same way as the grid.
        textList.setLayoutManager(linearLayoutManager);
        textList.addOnScrollListener(textScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                if (!endReached) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same delayed append as the grid: loadingMore is set just before the
                            // request.
                            loadingMore = true;
                            loadQuotes();
                        }
                    }, 500);
                } else {
                    QuotesAdapter2.hideProgressBar();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs loadQuotes again with the current query, type, page and loadingMore,
                // leaving all of them as they are.
                loadQuotes();
            }
        });

        // The first load runs with loadingMore false, so onStart clears the list and shows the
        // progress bar.
        loadQuotes();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Set the Query Handler for Search in Menu
        menu.findItem(R.id.menu_filter).setVisible(true);
        // The search item shows in the bar when there is room, and its search view collapses back
        // into the icon.
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // Submitting a search goes through queryListener, which resets paging before loading.
        search.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            // The toolbar's up arrow behaves like the back button.
            onBackPressed();

        } else if (itemId == R.id.menu_filter) {

            // A dialog with no title in which the user picks between image and text results.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_quote_chooser);

            ImageView close = dialog.findViewById(R.id.iv_rate_close);

            final RadioButton imageButton = dialog.findViewById(R.id.rb_image);
            final RadioButton textButton = dialog.findViewById(R.id.rb_text);

            AppCompatButton select = dialog.findViewById(R.id.button_select_type);

            // The radio button for the current type is pre-checked, so pressing select without a
            // change reloads the same type.
            if (quoteType == 0) {
                imageButton.setChecked(true);
            } else if (quoteType == 1) {
                textButton.setChecked(true);
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // If neither radio button is checked, quoteType stays as it was.
                    if (imageButton.isChecked()) {
                        quoteType = 0;
                    } else if (textButton.isChecked()) {
                        quoteType = 1;
                    }

                    // Clearing the list and resetting the page, both flags and both scroll
                    // listeners makes the reload behave like a first search.
                    quotes.clear();

                    loadingMore = false;
                    endReached = false;
                    page = 1;
                    imageScrollListener.resetState();
                    textScrollListener.resetState();
                    loadQuotes();

                    dialog.dismiss();
                }
            });

            // The window background is made transparent so the layout's own background shows, and
            // the animation is set before show() so it is used when the dialog opens.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
            // The width is set after show() so the dialog fills the screen width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Submitting replaces the query and resets paging before loading page 1. Returning false
     * leaves the SearchView to apply its own default submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String q) {

            query = q;

            loadingMore = false;
            endReached = false;
            page = 1;
            imageScrollListener.resetState();
            textScrollListener.resetState();
            loadQuotes();

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning true means nothing happens while typing; only a submit starts a search.
            return true;
        }
    };

    /**
     * Shows the current type's list only if showList is true and a quote is loaded. Otherwise the
     * message is shown and both lists are hidden. The other list isn't hidden here, because
     * onStart already hides both for a fresh load.
     */
    private void showState(Boolean showList, String message) {
        // An empty list still counts as "no list" even when showList is true. That is how an empty
        // first page ends up showing the "no quotes found" message.
        if (showList && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if (quoteType == 0) {
                imageList.setVisibility(View.VISIBLE);
            } else {
                textList.setVisibility(View.VISIBLE);
            }
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
            textList.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network no task is started: the error text is shown and the progress bar is hidden
     * at once.
     */
    final void loadQuotes() {

        if (appHelper.isNetworkAvailable()) {

            RequestBody request;

            if (quoteType == 0) {
                // The action name picks image or text search. The request carries the page, the
                // user id and the query, and the remaining arguments are empty.
                request = appHelper.buildRequest("search_image_quotes", page, appHelper.getUserId(), "", query, "", "", "", "", "", "", "", "", "", null);
            } else {
                request = appHelper.buildRequest("search_text_quotes", page, appHelper.getUserId(), "", query, "", "", "", "", "", "", "", "", "", null);
            }

            FetchQuotesTask task = new FetchQuotesTask(new ContactListCallback() {

                @Override
                public void onStart() {
                    // Only a fresh load clears the list and hides everything behind the progress
                    // bar. An appended page keeps the current list on screen.
                    if (!loadingMore) {
                        quotes.clear();
                        textList.setVisibility(View.GONE);
                        imageList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String resultCode, String message, ArrayList<Quote> resultQuotes) {

                    if (status.equals("1")) {

                        if (resultCode.equals("-1")) {
                            // Result code "-1" shows the unauthorized-access dialog and leaves the
                            // lists as they are.
                            appHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else {

                            if (resultQuotes.size() != 0) {

                                // page advances only here, so an empty or failed response requests
                                // the same page again on the next load.
                                page++;
                                quotes.addAll(resultQuotes);

                                // A fresh load creates a new adapter over quotes and sets it on
                                // the list for the current type. An appended page only notifies
                                // the existing adapter, which already wraps the same list.
                                if (!loadingMore) {
                                    if (quoteType == 0) {
                                        imageAdapter = new ProgressQuotesAdapter(SearchQuotes.this, quotes);
                                        imageList.setAdapter(imageAdapter);
                                    } else {
                                        textAdapter = new QuotesAdapter2(SearchQuotes.this, quotes);
                                        textList.setAdapter(textAdapter);
                                    }
                                } else {
                                    if (quoteType == 0) {
                                        imageAdapter.notifyDataSetChanged();
                                    } else {
                                        textAdapter.notifyDataSetChanged();
                                    }
                                }

                                showState(true, getString(R.string.err_no_quotes_found));

                            } else {
                                // An empty page marks the end, so further scrolling requests
                                // nothing more. Both adapters' progress hiding is called inside a
                                // try, so an exception there is caught and printed. After an empty
                                // first page quotes is empty, so showState shows the "no quotes
                                // found" message.
                                endReached = true;
                                try {
                                    if (quoteType == 0) {
                                        ProgressQuotesAdapter.hideProgress();
                                    } else {
                                        QuotesAdapter2.hideProgressBar();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showState(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else {
                        // A status other than "1" shows the server error and hides both lists.
                        showState(false, getString(R.string.err_server));
                    }

                    // Runs for every result, so the progress bar is always hidden once a response
                    // arrives.
                    progressBar.setVisibility(View.GONE);
                }

            }, request);
            task.execute();

        } else {
            showState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }

    }

}
