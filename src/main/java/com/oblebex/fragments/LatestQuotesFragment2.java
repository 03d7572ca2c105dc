/*
 * Shows the latest quotes from the server as a list that keeps loading more pages while the user
 * scrolls. A "someInt" argument of 0 gives image quotes in a two-column grid and any other value
 * gives text quotes in a single column. An EndlessScrollListener triggers onLoadMore, which waits
 * 500 ms, sets loadingMore and calls loadQuotes; loadQuotes sends the current page to
 * FetchQuotesTask, whose callback appends the results, advances page and either attaches a new
 * adapter or notifies the existing one. An empty page sets endReached, after which scrolling only
 * hides the adapter's progress row. showState switches between the list and an empty layout with a
 * retry button, and the options menu hosts a search view that opens SearchQuotes.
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

import java.util.ArrayList;

import okhttp3.RequestBody;

public final class LatestQuotesFragment2 extends Fragment {

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton emptyRetryButton;
    CircularProgressBar progressBar;

    ApiHelper quotesApi;
    /**
     * 0 selects image quotes in a grid and any other value selects text quotes in a list.
     */
    int contentType = 0;

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;

    /**
     * endReached is set when a page comes back empty and stops further loads from scrolling.
     * loadingMore is set by onLoadMore so the result handler notifies the existing adapter instead
     * of building a new one.
     */
    Boolean endReached=Boolean.FALSE;
    Boolean loadingMore=Boolean.FALSE;

    ArrayList<Quote> quotes;
    QuotesAdapter2 textAdapter;
    ProgressQuotesAdapter imageAdapter;

    /**
     * The next page to request; it only advances after a non-empty page arrives, so a failed,
     * unauthorised or empty reply leaves the same page to be requested again.
     */
    int page=1;

    /**
     * The value is stored under "someInt", which onCreateView reads into contentType.
     */
    public static LatestQuotesFragment2 newInstance(int someInt) {
        LatestQuotesFragment2 myFragment = new LatestQuotesFragment2();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_latest, viewGroup, false);

        quotesApi = new ApiHelper(getActivity());
        // getArguments() must be non-null here, so the fragment is meant to be built through
        // newInstance; a missing key falls back to 0, the image grid.
        contentType = getArguments().getInt("someInt", 0);

        quotes = new ArrayList<>();
        // A rebuilt view starts its paging over with the new list.
        page = 1; endReached = Boolean.FALSE; loadingMore = Boolean.FALSE;

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        emptyRetryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Progress items take the whole row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup is consulted only during layout of items, which exist only after
                    // imageAdapter has been assigned and attached. The position for which
                    // isLastPosition is true spans the full 2 columns and every other item takes
                    // 1.
                    return imageAdapter.isLastPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!endReached) {
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        loadingMore = Boolean.TRUE;
                                        loadQuotes();
                                    }
                                },
                                500
                        );
                    } else {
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
                    // Same flow as the grid, but the text adapter's static hideProgressBar is used
                    // once the end is reached.
                    if (!endReached) {
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        loadingMore = Boolean.TRUE;
                                        loadQuotes();
                                    }
                                },
                                500
                        );
                    } else {
                        QuotesAdapter2.hideProgressBar();
                    }
                }
            });
        }

        // Retry calls loadQuotes with the current page, so it resumes after the last page that
        // loaded.
        emptyRetryButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        loadQuotes();
                    }
                }
        );

        // page is 1 at this point, so the first request fetches page 1.
        loadQuotes();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Without a network connection no request is made: err_internet_not_conn is shown in the empty
     * layout and the spinner is hidden. Otherwise the request for the current page goes to
     * FetchQuotesTask, whose callback handles both the loading view and the reply.
     */
    private void loadQuotes() {
        if (quotesApi.isNetworkAvailable()) {
            RequestBody call = null;

            // The two requests differ only in the action name; page and user id fill the second
            // and third arguments and the rest are empty strings with a trailing null.
            if (this.contentType == 0) {
                ApiHelper apiHelper = this.quotesApi;
                String userId = apiHelper.getUserId();
                final RequestBody imageRequest = apiHelper.buildRequest(
                        "image_quotes_latest",
                        this.page,
                        userId,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        null
                );

                call = imageRequest;
            } else {
                ApiHelper apiHelper2 = this.quotesApi;
                String userId = apiHelper2.getUserId();
                call = apiHelper2.buildRequest(
                        "text_quotes_latest",
                        this.page, userId, "", "", "", "",
                        "", "", "", "", "", "",
                        "", null
                );
            }
            new FetchQuotesTask(
                    new ContactListCallback() {
                        public void onResult(String status, String code, String message, ArrayList<Quote> list) {
                            // The whole result is dropped when getActivity() returns null, so no view is
                            // touched after that point.
                            if (LatestQuotesFragment2.this.getActivity() != null) {
                                int err_server = R.string.err_server;
                                int err_no_quotes_found = R.string.err_no_quotes_found;
                                // A status of "1" with a second field of "-1" is reported through
                                // the unauthorised-access dialog together with message. Quotes and
                                // page are left unchanged.
                                if (status.equals("1")) {
                                    if (code.equals("-1")) {
                                        LatestQuotesFragment2.this.quotesApi.showErrorDialog(LatestQuotesFragment2.this.getString(R.string.error_unauth_access), message);
                                    } else if (list.size() != 0) {
                                        LatestQuotesFragment2.this.page++;
                                        LatestQuotesFragment2.this.quotes.addAll(list);
                                        if (!LatestQuotesFragment2.this.loadingMore) {
                                            if (LatestQuotesFragment2.this.contentType == 0) {
                                                LatestQuotesFragment2 latestQuotesFragment2 = LatestQuotesFragment2.this;
                                                latestQuotesFragment2.imageAdapter = new ProgressQuotesAdapter(latestQuotesFragment2.getActivity(), LatestQuotesFragment2.this.quotes);
                                                LatestQuotesFragment2.this.recyclerView.setAdapter(LatestQuotesFragment2.this.imageAdapter);
                                            } else {
                                                LatestQuotesFragment2 latestQuotesFragment22 = LatestQuotesFragment2.this;
                                                latestQuotesFragment22.textAdapter = new QuotesAdapter2(latestQuotesFragment22.getActivity(), LatestQuotesFragment2.this.quotes);
                                                LatestQuotesFragment2.this.recyclerView.setAdapter(LatestQuotesFragment2.this.textAdapter);
                                            }
                                        } else {
                                            RecyclerView.Adapter adapter = LatestQuotesFragment2.this.contentType == 0 ? imageAdapter : textAdapter;
                                            adapter.notifyDataSetChanged();
                                        }
                                        // hasItems is TRUE and quotes is non-empty here, so
                                        // showState shows the list and the no-quotes text is not
                                        // displayed.
                                        LatestQuotesFragment2.this.showState(Boolean.TRUE, LatestQuotesFragment2.this.getString(err_no_quotes_found));
                                    } else {
                                        // Any exception thrown by the static progress hiding is
                                        // printed and ignored, so the state update below still
                                        // runs.
                                        LatestQuotesFragment2.this.endReached = Boolean.TRUE;
                                        try {
                                            if (LatestQuotesFragment2.this.contentType == 0) {
                                                ProgressQuotesAdapter.hideProgress();
                                            } else {
                                                QuotesAdapter2.hideProgressBar();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // If even the first page was empty, quotes is empty and
                                        // the no-quotes message appears; otherwise the list
                                        // already loaded stays visible.
                                        LatestQuotesFragment2.this.showState(Boolean.TRUE, LatestQuotesFragment2.this.getString(err_no_quotes_found));
                                    }
                                } else {
                                    // Any status other than "1" passes hasItems FALSE, so the
                                    // empty layout with err_server replaces the list even when
                                    // earlier pages had loaded.
                                    LatestQuotesFragment2.this.showState(Boolean.FALSE, LatestQuotesFragment2.this.getString(err_server));
                                }
                                // Runs for every reply handled while attached, including the
                                // unauthorised case.
                                LatestQuotesFragment2.this.progressBar.setVisibility(8);
                            }
                        }

                        public void onStart() {
                            // The full-screen spinner appears only for a first load; later pages
                            // rely on the adapter's own progress row.
                            if (LatestQuotesFragment2.this.quotes.size() == 0) {
                                LatestQuotesFragment2.this.quotes.clear();
                                LatestQuotesFragment2.this.recyclerView.setVisibility(8);
                                LatestQuotesFragment2.this.emptyLayout.setVisibility(8);
                                LatestQuotesFragment2.this.progressBar.setVisibility(0);
                            }
                        }
                    },
                    call
            ).execute(
                    new String[0]
            );
        } else {
            showState(Boolean.FALSE, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(8);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first removes items already in the menu before menu_search is inflated.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the action bar when there is room and its search view collapses
        // back into the icon.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        doSearch(searchView);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void doSearch(SearchView searchView) {
        searchView.setOnQueryTextListener(
                this.searchListener
        );
    }

    /**
     * onQueryTextChange ignores the text and returns false. onQueryTextSubmit opens SearchQuotes with
     * the query under "search" and contentType under "pos", then returns true.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String str) {
            return false;
        }

        public boolean onQueryTextSubmit(String str) {
            Intent intent = new Intent(LatestQuotesFragment2.this.getActivity(), SearchQuotes.class);
            intent.putExtra("search", str);
            intent.putExtra("pos", LatestQuotesFragment2.this.contentType);
            LatestQuotesFragment2.this.startActivity(intent);
            return true;
        }
    };

    /**
     * The empty layout with emptyText is shown when hasItems is FALSE or quotes is empty, so
     * showState(TRUE, msg) with no quotes still shows msg; only TRUE with at least one quote shows
     * the list.
     */
    private void showState(Boolean hasItems, String emptyText) {
        if (!hasItems || LatestQuotesFragment2.this.quotes.size() <= 0 ) {
            LatestQuotesFragment2.this.emptyText.setText(emptyText);
            LatestQuotesFragment2.this.emptyLayout.setVisibility(View.VISIBLE);
            LatestQuotesFragment2.this.recyclerView.setVisibility(View.GONE);
        }
        else
        {
            LatestQuotesFragment2.this.emptyLayout.setVisibility(View.GONE);
            LatestQuotesFragment2.this.recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
