package com.oblebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ai;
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
import com.oblebex.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A grid of one tab's categories taken from the arguments. It is sorted by name and filtered by
 * the search box.
 */
public final class CategoryListFragment extends f {
    CategoryAdapter categoryAdapter;
    ArrayList<Category> categories;
    RecyclerView categoryRecycler;
    TextView emptyText;
    AppCompatButton emptyRetryButton;
    ApiHelper helper;
    LinearLayout emptyLayout;
    int position;
    SearchView searchView;
    SearchView.c_2 queryListener = new SearchView.c_2() {
        @Override
        public final boolean a(String query) {
            return false;
        }

        // Filters only while the search view is expanded. Returning true marks the change as
        // handled.
        @Override
        public final boolean b(String query) {
            if (!CategoryListFragment.this.searchView.isIconified()) {
                CategoryAdapter adapter = CategoryListFragment.this.categoryAdapter;
                if (adapter.categoryFilter == null) {
                    // The filter is created on first use and reused afterwards.
                    adapter.categoryFilter = adapter.new CategoryFilter((byte) 0);
                }
                adapter.categoryFilter.filter(query);
                // notifies the adapter's observers that the data changed
                CategoryListFragment.this.categoryAdapter.e.b();
            }
            return true;
        }
    };

    /**
     * The keys "someInt" and "array" must match the reads in onCreateView. i is the tab position
     * sent on as "pos".
     */
    public static CategoryListFragment newInstance(int i, ArrayList<Category> array) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", i);
        args.putSerializable("array", array);
        fragment.e(args);
        return fragment;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        this.position = this.q_2.getInt("someInt", 0);
        this.categories = (ArrayList) this.q_2.getSerializable("array");
        this.helper = new ApiHelper(k(), new ErrorCallback() {
            @Override
            public final void onItemSelected(int category, String status) {
                Intent intent = new Intent(CategoryListFragment.this.k(), QuotesByCategory.class);
                // category is a position in the adapter's possibly filtered list. It is mapped
                // back by id to an index in the full list. The id must parse as an int.
                int catId = Integer.parseInt(CategoryListFragment.this.categoryAdapter.categories.get(category).id);
                int index = CategoryListFragment.this.indexOfCategory(catId);
                intent.putExtra("cid", CategoryListFragment.this.categories.get(index).id);
                intent.putExtra("cname", CategoryListFragment.this.categories.get(index).name);
                intent.putExtra("pos", CategoryListFragment.this.position);
                CategoryListFragment.this.a(intent);
            }
        });
        this.categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_category);
        this.categoryAdapter = new CategoryAdapter(k(), this.categories);
        this.categoryRecycler.setLayoutManager(new GridLayoutManager(2));
        this.categoryRecycler.setItemAnimator(new ai());
        this.categoryRecycler.setHasFixedSize(true);
        // enables stable ids on the adapter
        RecyclerView.a_2 adapter = this.categoryAdapter;
        // Stable ids can only be set before setAdapter registers observers, so this must stay
        // ahead of line 466.
        if (adapter.e.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        adapter.f = true;
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        this.emptyRetryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        this.categoryRecycler.a(new RecyclerItemClickListener(k(), new RecyclerItemClickListener.OnItemTapListener() {
            @Override
            public final void onItemTap(int pos) {
                CategoryListFragment.this.helper.reportError(pos, "");
            }
        }));
        // Sorted before the adapter is attached, so the first layout already shows the names in
        // order. A null name throws.
        Collections.sort(this.categories, new Comparator<Category>() {
            @Override
            public final int compare(Category category, Category category2) {
                return category.name.compareToIgnoreCase(category2.name);
            }
        });
        this.categoryRecycler.setAdapter(this.categoryAdapter);
        // Hides the retry button, since this fragment has no way to reload.
        if (this.categories.size() == 0) {
            this.emptyRetryButton.setVisibility(8);
            this.emptyText.setText(a(R.string.err_no_cat_found));
            this.emptyLayout.setVisibility(0);
            this.categoryRecycler.setVisibility(8);
        } else {
            this.emptyLayout.setVisibility(8);
            this.categoryRecycler.setVisibility(0);
        }
        o();
        return rootView;
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so that only the search item appears.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        android.support.v4.view.i.a(menu.findItem(R.id.search));
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public final boolean a(MenuItem item) {
        return super.a(item);
    }

    // Returns the position of the category with the given id, or 0 if none matches
    public final int indexOfCategory(int categoryId) {
        int index = 0;
        for (int i = 0; i < this.categories.size(); i++) {
            if (categoryId == Integer.parseInt(this.categories.get(i).id)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
