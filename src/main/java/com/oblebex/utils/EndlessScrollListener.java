/*
 * Triggers paged loading in a RecyclerView. On each scroll it compares the adapter's item count
 * with the count seen after the last load, and calls the subclass's onLoadMore once the last
 * visible item comes within visibleThreshold of the end. The loading flag blocks repeat calls
 * until the item count grows, and resetState or a shrinking list starts the cycle again.
 */
package com.oblebex.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * - This is a custom scroll listener that checks for the end of the list
 * - It then calls the method in the child classes to load new content
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 1;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 0;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // First we check if we are waiting for the previous load to finish.
    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        RecyclerView.Adapter iAdapter = null;

        if (view != null) {
            iAdapter = view.getAdapter();
        }
        int totalItemCount;
        if (iAdapter != null) {
            totalItemCount = iAdapter.getItemCount();
        } else {
            totalItemCount = 0;
        }

        // If total item count drops below the previous total, reset state to loading from startingPage
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it's still loading, we check to see if the data set count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && totalItemCount <= (lastVisibleItemPosition + visibleThreshold)) {
            currentPage++;
            onLoadMore();
            loading = true;
        }
    }

    // Restarts the state for a new set of results, loading again from startingPage
    public void resetState() {
        // Call this when the adapter's data is replaced, so the next count increase is taken as
        // the first page.
        this.currentPage = this.startingPage;
        this.previousTotal = 0;
        this.loading = true;
    }

    public abstract void onLoadMore();
}
