package com.oblebex.fragments;

import android.view.View;

import com.oblebex.statusandpictures.R;

// Chains the showcase hints: each dismissed target moves the hint to the next button
final class HomeTabListener implements c.a.a.a.b.a_2 {
    final HomeFragment fragment;

    HomeTabListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(View view) {
        // The hint moves from the favourites card to the top card, then popular, then latest, then
        // text, and stops at text. Any other id rebuilds the builder unchanged and shows it again.
        switch (view.getId()) {
            case R.id.button_all_latest:
                fragment.showcaseBuilder.b = fragment.getString(R.string.text);
                fragment.showcaseBuilder.c_4 = fragment.getString(R.string.ShowCase5);
                fragment.showcaseBuilder.a = fragment.allTextButton;
                fragment.showcaseBuilder.a();
                break;
            case R.id.button_all_popular:
                fragment.showcaseBuilder.b = fragment.getString(R.string.latest_quotes);
                fragment.showcaseBuilder.c_4 = fragment.getString(R.string.ShowCase4);
                fragment.showcaseBuilder.a = fragment.allLatestButton;
                fragment.showcaseBuilder.a();
                break;
            case R.id.button_all_top:
                fragment.showcaseBuilder.b = fragment.getString(R.string.popular);
                fragment.showcaseBuilder.c_4 = fragment.getString(R.string.ShowCase3);
                fragment.showcaseBuilder.a = fragment.allPopularCard;
                fragment.showcaseBuilder.a();
                break;
            case R.id.button_fav:
                fragment.showcaseBuilder.b = fragment.getString(R.string.topliked);
                fragment.showcaseBuilder.c_4 = fragment.getString(R.string.ShowCase2);
                fragment.showcaseBuilder.a = fragment.allTopCard;
                fragment.showcaseBuilder.a();
                break;
            case R.id.button_all_text:
                return;
        }
        fragment.showcaseSequence = fragment.showcaseBuilder.a();
        fragment.showcaseSequence.a();
    }
}
