/*
 * Shows one tab's categories in a two-column grid, sorted by name, with a search box in the
 * options menu that filters the adapter as the query changes. Callers create it through
 * newInstance, and onCreateView reads those arguments back. A tap on a grid item is passed to the
 * ApiHelper. The helper is built with an ErrorCallback whose onError opens QuotesByCategory for
 * the category at the given adapter position, using indexOfCategory to map that position to the
 * full list. The search view is assigned only when the options menu is created, and the query
 * listener reads it from the field.
 */
package com.oblebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

import com.oblebex.adapters.CategoryAdapter;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.model.Category;
import com.oblebex.statusandpictures.QuotesByCategory;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.RecyclerTapListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CategoryListFragment extends Fragment {
    CategoryAdapter categoryAdapter;
    /**
     * The full list from the arguments. It is sorted by name in onCreateView and searched by
     * indexOfCategory, while the adapter keeps its own categories list.
     */
    ArrayList<Category> categories;
    RecyclerView categoryRecycler;
    TextView emptyText;
    AppCompatButton emptyRetryButton;
    ApiHelper helper;
    LinearLayout emptyLayout;
    /**
     * Index of this page in its pager, read from the "someInt" argument and sent on as the "pos"
     * extra.
     */
    int position;
    SearchView searchView;
    /**
     * Filters only while the search view is expanded. Returning false on submit lets the
     * SearchView run its default submit handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public final boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public final boolean onQueryTextChange(String query) {
            if (!CategoryListFragment.this.searchView.isIconified()) {
                CategoryAdapter adapter = CategoryListFragment.this.categoryAdapter;
                // The filter is created on first use and reused for later queries.
                if (adapter.categoryFilter == null) {
                    adapter.categoryFilter = adapter.new CategoryFilter();
                }
                adapter.categoryFilter.filter(query);
                // notifies the adapter's observers that the data changed
                CategoryListFragment.this.categoryAdapter.notifyDataSetChanged();
            }
            // True marks every query change as handled, including the ones ignored while the view
            // is iconified.
            return true;
        }
    };

    /**
     * Puts the page index under "someInt" and the list as a Serializable under "array".
     * onCreateView reads these same keys, so they must stay in step.
     */
    public static CategoryListFragment newInstance(int i, ArrayList<Category> array) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", i);
        args.putSerializable("array", array);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        // Falls back to 0 if the argument is missing.
        this.position = this.getArguments().getInt("someInt", 0);
        this.categories = (ArrayList) this.getArguments().getSerializable("array");
        this.helper = new ApiHelper(getActivity(), new ErrorCallback() {
            @Override
            public final void onError(int position, String tag) {
                // Sends the category id, name and this page's index to QuotesByCategory.
                Intent intent = new Intent(CategoryListFragment.this.getActivity(), QuotesByCategory.class);
                // position indexes the adapter's possibly filtered list. It is mapped
                // back by id to an index in the full list. The id must parse as an int.
                int catId = Integer.parseInt(CategoryListFragment.this.categoryAdapter.categories.get(position).id);
                // Example: the filtered adapter list shows id "12" at position 0, and "12" sits at
                // index 4 of the full list, so the extras come from index 4.
                int index = CategoryListFragment.this.indexOfCategory(catId);
                intent.putExtra("cid", CategoryListFragment.this.categories.get(index).id);
                intent.putExtra("cname", CategoryListFragment.this.categories.get(index).name);
                intent.putExtra("pos", CategoryListFragment.this.position);
                CategoryListFragment.this.startActivity(intent);
            }
        });
        this.categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_category);
        this.categoryAdapter = new CategoryAdapter(getActivity(), this.categories);
        // Two columns per row.
        this.categoryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        this.categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        this.categoryRecycler.setHasFixedSize(true);
        // enables stable ids on the adapter
        RecyclerView.Adapter adapter = this.categoryAdapter;
        // Stable ids can only be set before setAdapter registers observers, so this must stay
        // ahead of the setAdapter call below.
        if (adapter.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        adapter.setHasStableIds(true);
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        this.emptyRetryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Each tap passes the adapter position and an empty tag to the helper.
        this.categoryRecycler.addOnItemTouchListener(new RecyclerTapListener(getActivity(), new RecyclerTapListener.OnItemTapListener() {
            @Override
            public final void onItemTap(int pos) {
                CategoryListFragment.this.helper.handleItemClick(pos, "");
            }
        }));
        // Sorts by name ignoring case, so "apple" and "Banana" order as apple, Banana. This runs
        // before setAdapter below.
        Collections.sort(this.categories, new Comparator<Category>() {
            @Override
            public final int compare(Category category, Category category2) {
                return category.name.compareToIgnoreCase(category2.name);
            }
        });
        this.categoryRecycler.setAdapter(this.categoryAdapter);
        // For an empty list it hides the retry button and the grid and shows the no-categories
        // message. Visibility 8 is GONE and 0 is VISIBLE.
        if (this.categories.size() == 0) {
            this.emptyRetryButton.setVisibility(8);
            this.emptyText.setText(getString(R.string.err_no_cat_found));
            this.emptyLayout.setVisibility(0);
            this.categoryRecycler.setVisibility(8);
        } else {
            this.emptyLayout.setVisibility(8);
            this.categoryRecycler.setVisibility(0);
        }
        // Makes the host call onCreateOptionsMenu, which creates the search view the query
        // listener depends on.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so this fragment shows the search item from
        // menu_search in their place.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Shown in the bar when there is room, and the expanded action view collapses back to the
        // icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Returns the position of the category with the given id, or 0 if none matches
    public final int indexOfCategory(int categoryId) {
        int index = 0;
        for (int i = 0; i < this.categories.size(); i++) {
            // Each id is parsed as an int, so a non-numeric id throws NumberFormatException. The
            // loop stops at the first match: ids "7", "3", "3" with categoryId 3 give 1.
            if (categoryId == Integer.parseInt(this.categories.get(i).id)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
