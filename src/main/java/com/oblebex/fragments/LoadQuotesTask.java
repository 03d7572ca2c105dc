/*
 * Loads the fragment's quotes from QuotesDbHelper off the main thread, then shows them.
 * onPreExecute shows the progress bar. doInBackground replaces fragment.quotes with quotes of the
 * image or text type. onPostExecute builds the matching adapter, switches between the list and the
 * empty message, and hides the progress bar. Both later steps do nothing while the fragment has no
 * activity.
 */
package com.oblebex.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.oblebex.adapters.QuotesAdapter;
import com.oblebex.adapters.TextQuotesAdapter;
import com.oblebex.statusandpictures.R;

/**
 * Load Quotes asynchronously
 */
final class LoadQuotesTask extends AsyncTask {
    /**
     * Used to read and write the fragment's fields directly instead of passing data through the
     * task's parameters and result.
     */
    private final LatestQuotesFragment fragment;

    LoadQuotesTask(final LatestQuotesFragment latestQuotesFragment) {
        super();
        this.fragment  = latestQuotesFragment;
    }

    @Override
    protected final String doInBackground(final Object[] params) {
        // Check if activity is available
        if (fragment.getActivity() != null) {
            // Load data
            if (this.fragment.layoutType == 0) {
                // layoutType 0 asks for the type named by R.string.image; any other value asks for
                // R.string.text.
                this.fragment.quotes = this.fragment.quoteLoader.getQuotesByType(this.fragment.getString(R.string.image));
            } else {
                this.fragment.quotes = this.fragment.quoteLoader.getQuotesByType(this.fragment.getString(R.string.text));
            }
        }

        // No result is passed on; onPostExecute reads fragment.quotes instead.
        return null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Check if activity is available
        if (fragment.getActivity() != null) {
            if (this.fragment.layoutType == 0) {
                // Init grid adapter
                this.fragment.gridAdapter  = new QuotesAdapter(this.fragment.getActivity(), this.fragment.quotes);
                // Set adapters to lists
                this.fragment.quoteList.setAdapter(this.fragment.gridAdapter);
            } else {
                // Init normal adapter
                this.fragment.listAdapter  = new TextQuotesAdapter(this.fragment.getActivity(), this.fragment.quotes);
                // Set adapters to lists
                this.fragment.quoteList.setAdapter(this.fragment.listAdapter);
            }

            String message = this.fragment.getString(R.string.err_no_quotes_found);

            // Check if any data loaded
            if (this.fragment.quotes.size() > 0) {
                this.fragment.emptyLayout.setVisibility(View.GONE);
                this.fragment.quoteList.setVisibility(View.VISIBLE);
            } else {
                this.fragment.emptyText.setText(message);
                this.fragment.emptyLayout.setVisibility(View.VISIBLE);
                this.fragment.quoteList.setVisibility(View.GONE);
            }

            this.fragment.progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
