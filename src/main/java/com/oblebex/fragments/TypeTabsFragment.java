/*
 * Shows two LatestQuotesFragment pages in a ViewPager, built with indexes 0 and 1, inside the
 * fragment_category layout. There is no loading step: the empty view and progress bar are hidden,
 * and the pager is shown and given its adapter immediately. Swiping and tapping either TextView
 * tab both go through selectTab, which highlights the chosen tab and dims the other.
 */
package com.oblebex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class TypeTabsFragment extends Fragment {

    /**
     * Page i is LatestQuotesFragment.newInstance(i), for i of 0 and 1.
     */
    public final class TypePagerAdapter extends FragmentPagerAdapter {
        TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i) {
            return LatestQuotesFragment.newInstance(i);
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }

    ApiHelper helper;
    ViewPager viewPager;
    TypePagerAdapter pagerAdapter;
    TextView tabImage;
    TextView tabText;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    // Highlights the tab at the given position and dims the other one
    private void selectTab(int position) {
        TextView unselected;
        // Position 0 selects the image tab and any other position selects the text tab. The colors
        // come from getActivity(), so the fragment must be attached, as it is when the view
        // listeners below fire.
        if (position == 0) {
            this.tabImage.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.gradient_color_1));
            this.tabText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
            this.tabImage.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            unselected = this.tabText;
        } else {
            this.tabText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.gradient_color_1));
            this.tabImage.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
            this.tabText.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            unselected = this.tabImage;
        }
        // The tab that was not chosen gets the unselected background.
        unselected.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        this.helper = new ApiHelper(getActivity());
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The limit is above the two pages, so neither page is destroyed when it goes off screen.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabImage = (TextView) rootView.findViewById(R.id.tv_tab_image);
        this.tabText = (TextView) rootView.findViewById(R.id.tv_tab_text);
        this.progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        // The empty view and progress bar are GONE and the pager is VISIBLE, since nothing is
        // loaded here.
        this.emptyLayout.setVisibility(8);
        this.progressBar.setVisibility(8);
        this.viewPager.setVisibility(0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                TypeTabsFragment.this.selectTab(position);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        });
        this.pagerAdapter = new TypePagerAdapter(getChildFragmentManager());
        // The adapter is set right away, and the child fragment manager creates the pages.
        this.viewPager.setAdapter(this.pagerAdapter);
        // A tap updates the colors at once and switches the page, which also triggers
        // onPageSelected.
        this.tabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeTabsFragment.this.selectTab(0);
                TypeTabsFragment.this.viewPager.setCurrentItem(0);
            }
        });
        this.tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TypeTabsFragment.this.selectTab(1);
                TypeTabsFragment.this.viewPager.setCurrentItem(1);
            }
        });
        return rootView;
    }
}
