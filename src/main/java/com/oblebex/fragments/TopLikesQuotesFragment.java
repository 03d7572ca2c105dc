/*
 * Shows a paged list of the most-liked quotes, image quotes in a two-column grid for mode 0 and
 * text quotes in a vertical list for any other mode; CategoryFragment2 creates one per pager page
 * with modes 0 and 1. onCreateView sets up the layout manager, scroll paging and retry button,
 * then starts loadQuotes at page 1. Each loadQuotes call requests the current page through
 * FetchQuotesTask. Its callback appends a non-empty batch to quotes, builds the adapter on the
 * first batch or notifies it afterwards, and increments page; an empty batch sets isLastPage. A
 * submitted search is forwarded to SearchQuotes along with the mode.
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
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.statusandpictures.R;
import com.oblebex.statusandpictures.SearchQuotes;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import okhttp3.RequestBody;

public final class TopLikesQuotesFragment extends Fragment {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton tryButton;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared list owned by this fragment and wrapped by the adapter; it is grown with addAll and
     * never reassigned after onCreateView, so the adapter always sees the current contents.
     */
    ArrayList<Quote> quotes;
    /**
     * Becomes true on the first empty batch and stops further requests from onLoadMore.
     */
    Boolean isLastPage = false;
    /**
     * Chooses between building a fresh adapter (false, for the first and retry loads) and
     * notifying the current one (true, set by scroll-triggered loads).
     */
    Boolean isRefreshing = false;
    int mode;
    /**
     * Page number sent with the next request; it rises by one per non-empty batch, so after pages
     * 1 and 2 both return quotes it is 3.
     */
    int page = 1;
    ApiHelper apiHelper;
    QuotesAdapter2 textAdapter;
    ProgressQuotesAdapter imageAdapter;

    public TopLikesQuotesFragment() {

    }

    /**
     * Reveals the list only when flag is true and quotes is non-empty; any other case puts
     * errorMsg in the empty layout and hides the list, so a successful but empty first page shows
     * the "no quotes found" text.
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
     * Carries the mode under "someInt"; onCreateView reads it back with 0 as the default.
     */
    public static TopLikesQuotesFragment newInstance(int num) {
        TopLikesQuotesFragment f = new TopLikesQuotesFragment();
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
            // Two columns for image quotes; the lookup below lets some rows fill the whole width.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Rows for which imageAdapter.isLastPosition returns true span gridLayoutManager.getSpanCount()
            // columns; every other row takes one column. imageAdapter is set on the RecyclerView
            // only after being assigned, so it is present during layout.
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
                    // Delays the next request by 500 ms; isRefreshing is set only when the
                    // runnable runs, so the callback for that load notifies the existing adapter.
                    if (!isLastPage) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Paging has ended, so the image adapter's progress row is hidden instead
                        // of loading.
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
                        // Same end-of-list handling for the text adapter.
                        QuotesAdapter2.hideProgressBar();
                    }
                }
            });
        }

        // Calls loadQuotes again without touching page or the flags, so it repeats the request for
        // the current page.
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // First request, with page 1 and isRefreshing false, so a non-empty reply creates the
        // adapter.
        loadQuotes();
        // Opts this fragment into menu callbacks so onCreateOptionsMenu adds the search item.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadQuotes() {
        if (apiHelper.isNetworkAvailable()) {
            // Endpoint name follows the mode: image top likes for 0, text top likes otherwise.
            String apiName = mode == 0 ? "image_quotes_top_likes" : "text_quotes_top_likes";

            File body = null;
            // Besides endpoint, page and user id, each remaining field is passed as an empty
            // string and the file argument is null.
            RequestBody body2 = apiHelper.buildRequest(apiName, page, apiHelper.getUserId(), "",
                    "", "", "", "",
                    "", "", "", "",
                    "", "", body);
            FetchQuotesTask fetchQuotesTask = new FetchQuotesTask(new ContactListCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the screen only while the list is still empty; later
                    // pages load while the existing list stays visible.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String msg, ArrayList<Quote> quotesArray) {
                    // Skips the update when the fragment is no longer attached, since getString
                    // and creating an adapter need the activity.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Code "-1" under status "1" is passed to showErrorDialog
                            // without changing the list.
                            if (code.equals("-1")) {
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                // Non-empty batch: page moves on and the items join the list, e.g.
                                // 15 quotes from page 1 leave page at 2 and quotes at 15 items.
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
                                    // Empty batch: paging stops, the static hide call removes the
                                    // adapter's progress row, and an exception from it is printed
                                    // so the callback still reaches showContent.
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

                                    // Keeps already loaded quotes on screen, or shows "no quotes
                                    // found" if none were ever loaded.
                                    showContent(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // Any status other than "1" hides the list and shows the server error
                            // text.
                            showContent(false, getString(R.string.err_server));
                        }
                        // Reached for every result while attached, so the spinner never stays
                        // visible after a reply.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, body2);
            fetchQuotesTask.execute();
        } else {
            // No connection means no request; the connection error is shown with the retry button
            // available.
            showContent(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first so only the search menu from this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The search item sits in the action bar when space allows and expands into its
        // SearchView.
        int flags = MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
        searchItem.setShowAsAction(flags);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On submit, SearchQuotes receives the query as "search" and the mode as "pos"; true marks the
     * submit handled, while false from onQueryTextChange keeps the SearchView's own handling of
     * typed text.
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
