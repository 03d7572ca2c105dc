/*
 * Shows the latest quotes from the local quote database, either as image quotes in a two-column
 * grid or as text quotes in a one-column list. The mode comes from the int that newInstance stores
 * in the arguments. onCreateView binds the views, picks the layout manager for that mode and
 * starts a LoadQuotesTask, which fills quotes and attaches the matching adapter. Submitting a
 * query in the search menu opens the SearchQuotes activity with the query and the same mode.
 */
package com.oblebex.fragments;

import android.content.Intent;
import android.os.Bundle;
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

import com.oblebex.adapters.QuotesAdapter;
import com.oblebex.adapters.TextQuotesAdapter;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.R;
import com.oblebex.statusandpictures.SearchQuotes;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.QuotesDbHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public final class LatestQuotesFragment extends Fragment {
    /**
     * Stores the value under "someInt", which onCreateView reads back as layoutType:
     * newInstance(0) gives the image grid, and newInstance(1) gives the text list.
     */
    public static LatestQuotesFragment newInstance(final int someInt) {
        LatestQuotesFragment myFragment = new LatestQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Use data list
     */
    ArrayList<Quote> quotes;

    /**
     * Built in onCreateView and read by LoadQuotesTask in its background step to fetch quotes by
     * type.
     */
    QuotesDbHelper quoteLoader;

    /**
     * Use list
     */
    TextQuotesAdapter listAdapter;

    /**
     * Use grid
     */
    QuotesAdapter gridAdapter;

    /**
     * Progressbar
     */
    CircularProgressBar progressBar;

    /**
     * View group empty
     */
    LinearLayout emptyLayout;

    /**
     * Empty text
     */
    TextView emptyText;

    /**
     * Try again button
     */
    AppCompatButton retryButton;

    /**
     * Quote list
     */
    RecyclerView quoteList;

    /**
     * Linear layout manager
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * Grid layout manager
     */
    GridLayoutManager gridLayoutManager;

    ApiHelper apiHelper;

    /**
     * 0 shows image quotes in a grid, anything else text quotes in a list
     */
    int layoutType;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        // Loaders
        this.quoteLoader = new QuotesDbHelper(this.getActivity());
        this.apiHelper = new ApiHelper(this.getActivity());
        // The default 0 applies only when the key is missing. getArguments() returns null if no
        // arguments were set, so this line relies on arguments set as newInstance does.
        this.layoutType = this.getArguments().getInt("someInt", 0);
        // Starts empty and is replaced by LoadQuotesTask; if the task finds no activity, it stays
        // empty.
        this.quotes = new ArrayList<>();

        // Progressbar
        this.progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);

        // Empty message
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) rootView.findViewById(R.id.tv_empty);

        // Try again button
        this.retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Hidden from the start, and no click handler is attached here.
        this.retryButton.setVisibility(View.GONE);

        // Quote list
        this.quoteList = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        // Tells RecyclerView that item changes do not alter the list's own size, so it can skip
        // some layout passes.
        this.quoteList.setHasFixedSize(true);

        // Set layout
        if (this.layoutType == 0) {
            // Use grid
            this.gridLayoutManager = new GridLayoutManager(this.getActivity(), 2);
            this.quoteList.setLayoutManager(this.gridLayoutManager);
        } else {
            // Use list
            this.linearLayoutManager = new LinearLayoutManager(this.getActivity());
            this.quoteList.setLayoutManager(this.linearLayoutManager);
        }

        // Load data
        new LoadQuotesTask(this).execute(new String[0]);

        // Without this, onCreateOptionsMenu is never called and no search item appears.
        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops items already in the menu so that only the search menu from this fragment is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Get the search view and set its query listener
        MenuItem searchViewmenuItem = menu.findItem(R.id.search);
        // Lets the search item sit in the action bar when there is room and expand or collapse its
        // SearchView.
        searchViewmenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchViewAndroidActionBar = (SearchView) searchViewmenuItem.getActionView();
        searchViewAndroidActionBar.setOnQueryTextListener(this.queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * query listener
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Passes layoutType as "pos", so the search screen shows the same kind of quotes as this
        // one. Returning true tells SearchView that the submit was handled.
        @Override
        public final boolean onQueryTextSubmit(final String query) {
            // Open search
            Intent sIntent = new Intent(getActivity(), SearchQuotes.class);
            sIntent.putExtra("search", query);
            sIntent.putExtra("pos", LatestQuotesFragment.this.layoutType);
            LatestQuotesFragment.this.startActivity(sIntent);

            return true;
        }

        @Override
        public final boolean onQueryTextChange(final String newText) {

            // Returns false so SearchView uses its default handling; typing does not filter this
            // list.
            return false;
        }
    };
}
