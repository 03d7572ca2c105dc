/*
 * Shows a paged list of popular quotes from the server, image quotes in a two-column grid when
 * mode is 0 and text quotes in a single-column list otherwise. onCreateView picks the layout,
 * attaches an endless-scroll listener and a retry button, and calls loadQuotes for page 1.
 * loadQuotes sends a request for the current page through FetchQuotesTask, whose callback appends
 * each non-empty batch to the shared quotes list. The first batch builds the adapter, later
 * batches notify it, page advances, and an empty batch marks the end. page, isLastPage and
 * isRefreshing are the state shared by the scroll listener, the retry button and that callback.
 * Submitting a search opens SearchQuotes with the query and the current mode.
 */
package com.oblebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblebex.adapters.ProgressQuotesAdapter;
import com.oblebex.adapters.QuotesAdapter2;
import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.R;
import com.oblebex.statusandpictures.SearchQuotes;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import okhttp3.RequestBody;

public final class PopularQuotesFragment extends Fragment {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton tryButton;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    /**
     * The one list handed to whichever adapter is built; later batches are appended to it in
     * place, so notifyDataSetChanged on the existing adapter picks them up.
     */
    ArrayList<Quote> quotes;
    /**
     * Set once a page comes back empty; after that onLoadMore only hides the adapter's progress
     * row instead of requesting more.
     */
    Boolean isLastPage = false;
    /**
     * False for the initial and retry loads, so a non-empty result creates a new adapter; set true
     * by scroll-triggered loads, so results only notify the adapter already in place.
     */
    Boolean isRefreshing = false;
    int mode;
    /**
     * Next page to request, starting at 1 and incremented only after a non-empty batch; for
     * example, after two non-empty batches it is 3.
     */
    int page = 1;
    ApiHelper apiHelper;
    QuotesAdapter2 textAdapter;
    ProgressQuotesAdapter imageAdapter;

    public PopularQuotesFragment() {
    }

    /**
     * The list is shown only if flag is true and at least one quote is held; otherwise errorMsg
     * fills the empty layout. For example, showContent(true, ...) after an empty first page still
     * shows the "no quotes found" text because quotes is empty.
     */
    private void showContent(Boolean flag, String errorMsg) {
        if (flag && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(errorMsg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The number is stored under "someInt" and read back as mode in onCreateView.
     */
    public static PopularQuotesFragment newInstance(int num) {
        PopularQuotesFragment f = new PopularQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        apiHelper = new ApiHelper(getActivity());
        // 0 lists image quotes, any other value lists text quotes
        mode = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        // A rebuilt view starts its paging over with the new list.
        page = 1; isLastPage = false; isRefreshing = false;
        progressBar = rootView.findViewById(R.id.pb_latest);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);
        tryButton = rootView.findViewById(R.id.btn_empty_try);
        recyclerView = rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (mode == 0) {
            // Two columns for image quotes.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Positions where imageAdapter.isLastPosition is true span gridLayoutManager.getSpanCount()
            // columns; all others take one of the two. imageAdapter is assigned just before it is
            // set on the RecyclerView, so it exists whenever positions are laid out.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return imageAdapter.isLastPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore() {
                    // Waits 500 ms before loading the next page; isRefreshing is set inside the
                    // runnable so the resulting callback takes the notify branch rather than
                    // replacing the adapter.
                    if (!isLastPage) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // No more pages, so the progress row is hidden instead of waiting for
                        // data.
                        ProgressQuotesAdapter.hideProgress();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!isLastPage) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        QuotesAdapter2.hideProgressBar();
                    }
                }
            });
        }

        // Retries with the current page and flags, so after a failed first load it requests page 1
        // again and a non-empty result builds the adapter.
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // Initial load: page is 1 and isRefreshing is false, so the first non-empty batch creates
        // and sets the adapter.
        loadQuotes();
        // Without this, onCreateOptionsMenu is not called for this fragment and the search item
        // never appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadQuotes() {
        if (apiHelper.isNetworkAvailable()) {
            // Mode picks the popular list the server returns, image for 0 and text otherwise.
            String apiName = mode == 0 ? "image_quotes_popular" : "text_quotes_popular";

            File body = null;
            // Only the endpoint name, page number and user id carry values; every other field is
            // an empty string and the file argument is null.
            RequestBody body2 = apiHelper.buildRequest(apiName, page, apiHelper.getUserId(), "",
                    "", "", "", "",
                    "", "", "", "",
                    "", "", body);
            com.oblebex.quotes.FetchQuotesTask fetchQuotesTask = new com.oblebex.quotes.FetchQuotesTask(new ContactListCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only while nothing is loaded yet, which is
                    // the initial load or a retry after an empty or failed first load; paging
                    // loads leave the visible list in place.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String msg, ArrayList<Quote> quotesArray) {
                    // The result can arrive after the fragment has been detached, when
                    // getActivity() is null and getString or adapter creation would fail, so the
                    // whole update is skipped then.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A code of "-1" with status "1" goes to showErrorDialog and
                            // leaves the list untouched.
                            if (code.equals("-1")) {
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                // A non-empty batch advances the page and is appended; for
                                // example, 20 quotes on page 1 make page 2 and quotes hold 20
                                // items.
                                if (quotesArray.size() != 0) {
                                    page++;
                                    quotes.addAll(quotesArray);
                                    if (!isRefreshing) {
                                        if (mode == 0) {
                                            imageAdapter = new ProgressQuotesAdapter(getActivity(), quotes);
                                            recyclerView.setAdapter(imageAdapter);
                                        } else {
                                            textAdapter = new QuotesAdapter2(getActivity(), quotes);
                                            recyclerView.setAdapter(textAdapter);
                                        }
                                    } else {
                                        if (mode == 0) {
                                            imageAdapter.notifyDataSetChanged();
                                        } else {
                                            textAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    showContent(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    // An empty batch ends paging: the static call hides the
                                    // adapter's progress row, and any exception it throws is
                                    // printed rather than aborting the rest of the update.
                                    isLastPage = true;
                                    try {
                                        if (mode == 0) {
                                            ProgressQuotesAdapter.hideProgress();
                                        } else {
                                            QuotesAdapter2.hideProgressBar();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Leaves earlier pages visible, or shows "no quotes found"
                                    // when nothing was ever loaded.
                                    showContent(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // Any status other than "1" shows the server error. Whenever getActivity()
                            // is non-null, the spinner is hidden below in every branch.
                            showContent(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, body2);
            fetchQuotesTask.execute();
        } else {
            // Without a connection no request is made; the empty layout shows the connection error
            // and the retry button can try again.
            showContent(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating the search menu, so this screen's
        // menu holds only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // Shows the search item in the action bar when there is room and lets it expand into its
        // SearchView and collapse back.
        int flags = MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
        searchItem.setShowAsAction(flags);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submitting a query opens SearchQuotes with the text under "search" and the current mode
     * under "pos"; returning true marks the submit as handled, and returning false from
     * onQueryTextChange leaves typing to the SearchView's default behavior.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", newText);
            intent.putExtra("pos", mode);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };
}
