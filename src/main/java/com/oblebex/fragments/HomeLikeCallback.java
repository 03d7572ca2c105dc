package com.oblebex.fragments;

import com.oblebex.callbacks.SimpleResultCallback;

final class HomeLikeCallback implements SimpleResultCallback {
    final HomeFragment fragment;
    final int pos;

    HomeLikeCallback(HomeFragment fragment, int pos) {
        this.pos = pos;
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onResult(String result, String action, String message) {
        // Nothing changes unless getActivity() is non-null and the result is "1". When action is "1" one like
        // is added, otherwise one is removed. For example, likes "41" becomes "42". The count must
        // parse as an int.
        if (fragment.getActivity() != null && result.equals("1")) {
            String likeCount;
            if (action.equals("1")) {
                likeCount = String.valueOf((Integer.parseInt(fragment.featuredQuotes.get(pos).likes) + 1));
                fragment.featuredQuotes.get(pos).isLiked = true;
            } else {
                likeCount = String.valueOf((Integer.parseInt(fragment.featuredQuotes.get(pos).likes) - 1));
                fragment.featuredQuotes.get(pos).isLiked = false;
            }
            fragment.featuredQuotes.get(pos).likes = likeCount;
            // The updated quote is saved, then the pager is redrawn.
            fragment.favouritesDb.updateQuote(fragment.featuredQuotes.get(pos));
            fragment.pagerAdapter.notifyDataSetChanged();
        }
    }
}
