/*
 * Shows a paged list of quotes for one category: image quotes in a two-column grid when the "pos"
 * extra is 0, and text quotes in a single column otherwise. onCreate reads the extras, sets the
 * matching layout manager and an endless scroll listener, then calls loadQuotes for the first
 * page. Each fetch result is appended to the shared quotes list. The first successful batch
 * creates the adapter, and later scroll-triggered batches only notify it. The scroll listener, the
 * retry button and the fetch callback all share page, reachedEnd and loadingMore.
 */
package com.oblebex.statusandpictures;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblebex.adapters.ProgressQuotesAdapter;
import com.oblebex.adapters.QuotesAdapter2;
import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/*
 * It will show quotes with specific category id
 * One recycler view is used here for both images and text
 * As per picked position, the respective layout manager & adapter will be used
 * */

public class QuotesByCategory extends AppCompatActivity{

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    Toolbar toolbar;
    CircularProgressBar progressBar;
    /**
     * page starts at 1 and only grows after a non-empty result, so a failed or empty fetch asks
     * for the same page again. position 0 selects image mode, and any other value selects text
     * mode.
     */
    int page = 1, position;
    /**
     * reachedEnd is set once a fetch returns an empty list and is never cleared here, which stops
     * further scroll loads. loadingMore tells the callback whether to create a new adapter (false)
     * or refresh the existing one (true).
     */
    Boolean reachedEnd = false, loadingMore = false;
    ArrayList<Quote> quotes;
    ApiHelper apiHelper;
    String categoryId, categoryName;
    QuotesAdapter2 textAdapter;
    ProgressQuotesAdapter imageAdapter;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;

    @Override
    public void onBackPressed() {
        // With the adFree flag set, back clears the flag, resets selectedTypeId to "0", opens
        // MainActivity and finishes this screen instead of doing a normal back.
        if(AppConstants.adFree) {
            AppConstants.adFree = false;
            AppConstants.selectedTypeId = "0";
            Intent intent = new Intent(QuotesByCategory.this, MainActivity.class);
            QuotesByCategory.this.startActivity(intent);
            this.finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quotes_by_cat);

        // getExtras() must be non-null here. A missing "pos" reads as 0, which means image mode. A
        // missing "cname" falls back to an empty toolbar title.
        position = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");
        if(categoryName == null)
            categoryName = "";

        toolbar = findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(categoryName);

        apiHelper = new ApiHelper(this);
        apiHelper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());
        quotes = new ArrayList<>();

        progressBar = findViewById(R.id.pb_quote_by_cat);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);

        recyclerView = findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);

        LinearLayout adView = findViewById(R.id.ll_adView);
        apiHelper.showBannerAd(adView);

        //As per user's picked item
        if (position == 0){
            // Two columns, so image quotes are laid out two per row.
            gridLayoutManager = new GridLayoutManager(this, 2);

            //Progress items take the full row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // imageAdapter is only assigned after the first successful fetch, and until
                    // then the RecyclerView has no adapter and no items to size. With a span count
                    // of 2, the last position returns 2 so the progress row fills the whole width,
                    // and every other item returns 1.
                    if (imageAdapter.isLastPosition(i))
                        return gridLayoutManager.getSpanCount();
                    return 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            //Scroll listener to load quotes at end of the list
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore() {
                    // The load runs 500 ms after the end of the list is reached. loadingMore is
                    // set first so that the callback refreshes the existing adapter instead of
                    // replacing it.
                    if (!reachedEnd){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    }
                    else
                        QuotesAdapter2.hideProgressBar();
                }
            });
        }
        else {
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            //Scroll listener to load quotes at end of the list
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    // Same paging logic as the grid branch, only driven by the linear layout
                    // manager.
                    if (!reachedEnd){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    }
                    else
                        QuotesAdapter2.hideProgressBar();
                }
            });
        }

        //Retry button listener
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests the current page again and leaves loadingMore as it was.
                loadQuotes();
            }
        });

        loadQuotes();
    }

    /* Method to fetch quotes from ASYNC task */
    private void loadQuotes(){
        //Check network connection
        if (apiHelper.isNetworkAvailable()){
            // The two requests differ only in the action name. Both carry the current page, the
            // user id and categoryId.
            RequestBody requestBody;

            //Check to fill quote request parameters
            //According to picked position
            if (position == 0)
                requestBody = apiHelper.buildRequest("get_image_quotes_cat_id", page, apiHelper.getUserId(), "", "", "", categoryId, "", "", "", "", "", "", "", null);
            else
                requestBody = apiHelper.buildRequest("get_text_quotes_cat_id", page, apiHelper.getUserId(), "", "", "", categoryId, "", "", "", "", "", "", "", null);

            /*
             * Fetch quotes from this request
             * */
            FetchQuotesTask fetchQuotesTask = new FetchQuotesTask(new ContactListCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is still empty. Later
                    // pages rely on the adapter's own progress row instead.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String error_code, String error, ArrayList<Quote> listArrayList) {
                    // A status of "1" is treated as a successful response. An error_code of "-1"
                    // then shows the unauthorized-access dialog and adds nothing to the list.
                    if (status.equals("1")) {
                        if (error_code.equals("-1"))
                            apiHelper.showErrorDialog(getString(R.string.error_unauth_access), error);
                        else {
                            // An empty batch ends paging on any page. showContent then decides
                            // what the user sees. Example: if page 1 returns 0 items, quotes stays
                            // empty and the no-quotes message appears; if page 3 returns 0 after
                            // 40 quotes, the list stays visible.
                            if (listArrayList.size() == 0) {
                            /*
                             * If page count is 1, it means there is no result found
                             * After that, if returns size is zero
                             * It will mean reached end of list
                             * */
                                reachedEnd = true;
                                // The static hide calls match the current mode. Any exception they
                                // throw is printed and otherwise ignored.
                                try {
                                    if (position == 0)
                                        ProgressQuotesAdapter.hideProgress();
                                    else
                                        QuotesAdapter2.hideProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showContent(true, getString(R.string.err_no_quotes_found));
                            } else {
                                // Example: page 1 returns 20 quotes, page becomes 2, and the next
                                // scroll load requests page 2.
                                page++;
                                quotes.addAll(listArrayList);

                                // When loadingMore is false, a new adapter is built over the same
                                // quotes list. A retry after a failed scroll load keeps
                                // loadingMore true, so the existing adapter is only notified.
                                if (!loadingMore){
                                    if (position == 0) {
                                        imageAdapter = new ProgressQuotesAdapter(QuotesByCategory.this, quotes);
                                        recyclerView.setAdapter(imageAdapter);
                                    }
                                    else {
                                        textAdapter = new QuotesAdapter2(QuotesByCategory.this, quotes);
                                        recyclerView.setAdapter(textAdapter);
                                    }
                                }
                                else {
                                    if (position == 0)
                                        imageAdapter.notifyDataSetChanged();
                                    else
                                        textAdapter.notifyDataSetChanged();
                                }

                                showContent(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    }
                    else
                        showContent(false, getString(R.string.err_server));

                    // Reached after every response branch, so the spinner from onStart is always
                    // hidden once a result arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }, requestBody);
            fetchQuotesTask.execute();
        }
        else{
            // With no network, the error message is shown and the list is hidden, even if quotes
            // were already loaded.
            showContent(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /*
     * Method to show errors whenever there isn't any content to show
     * */
    private void showContent(Boolean show, String message){
        // The list is shown only when show is true and at least one quote exists. In every other
        // case the message is shown in the empty layout.
        if (show && quotes.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The shared search menu also holds a filter item, which is hidden on this screen.
        menu.findItem(R.id.menu_filter).setVisible(false);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The query listener only acts on submit. It forwards the typed text together with
        // position so the search screen knows which kind of quotes to look for.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Query Listener for SearchView
     * It will open SearchQuotes Activity from here
     * @Params typed text is there in search params
     * position will help to identify that search will be for quotes or images
     * */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(QuotesByCategory.this, SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", position);
            startActivity(intent);
            // Returning false leaves the SearchView free to run its default submit handling after
            // starting the search screen.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Text changes are reported as handled and do nothing.
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so the adFree handling applies there as
        // well, and the item then still reaches the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
