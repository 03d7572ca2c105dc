/*
 * A showcase listener that moves the home screen hint from one button to the next as each is
 * dismissed, through the builder shared with HomeFragment.
 */
package com.oblebex.fragments;

import android.view.View;

import com.oblebex.statusandpictures.R;

import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

// Chains the showcase hints: each dismissed target moves the hint to the next button
final class HomeTabListener implements GuideListener {
    final HomeFragment fragment;

    HomeTabListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(View view) {
        // The order is favourites, top liked, popular, latest, text. For example, dismissing the
        // top liked card retargets the popular card. Dismissing the text button returns without
        // building, which ends the chain.
        switch (view.getId()) {
            case R.id.button_all_latest:
                fragment.showcaseBuilder.setTitle(fragment.getString(R.string.text));
                fragment.showcaseBuilder.setContentText(fragment.getString(R.string.ShowCase5));
                fragment.showcaseBuilder.setTargetView(fragment.allTextButton);
                break;
            case R.id.button_all_popular:
                fragment.showcaseBuilder.setTitle(fragment.getString(R.string.latest_quotes));
                fragment.showcaseBuilder.setContentText(fragment.getString(R.string.ShowCase4));
                fragment.showcaseBuilder.setTargetView(fragment.allLatestButton);
                break;
            case R.id.button_all_top:
                fragment.showcaseBuilder.setTitle(fragment.getString(R.string.popular));
                fragment.showcaseBuilder.setContentText(fragment.getString(R.string.ShowCase3));
                fragment.showcaseBuilder.setTargetView(fragment.allPopularCard);
                break;
            case R.id.button_fav:
                fragment.showcaseBuilder.setTitle(fragment.getString(R.string.topliked));
                fragment.showcaseBuilder.setContentText(fragment.getString(R.string.ShowCase2));
                fragment.showcaseBuilder.setTargetView(fragment.allTopCard);
                break;
            case R.id.button_all_text:
                return;
        }
        // The rebuilt hint keeps the gravity, dismiss type and this listener set in loadHome, so
        // the next dismissal comes back here. An id that matches no case rebuilds the hint with
        // its previous settings.
        fragment.showcaseView = fragment.showcaseBuilder.build();
        fragment.showcaseView.show();
    }
}
