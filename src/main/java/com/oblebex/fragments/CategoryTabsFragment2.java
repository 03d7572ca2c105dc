/*
 * Shows two pages of the user's saved images in a ViewPager under two text tabs labelled from the
 * my_quotes and saved strings. Page 0 is MyCollectionFragment in mode 0, which scans the
 * my_create_quotes folder, and page 1 is mode 1, which scans my_downloads. highlightTab recolours
 * the tabs for a page index; a tab click calls it and then moves the pager, while a swipe reaches
 * it through onPageSelected. The empty layout and progress bar are hidden at once because the
 * pages show their own empty state.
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

public final class CategoryTabsFragment2 extends Fragment {

    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    ApiHelper quotesApi;
    ViewPager viewPager;
    CategoryTabsPagerAdapter pagerAdapter;
    TextView imageTab;
    TextView textTab;

    /**
     * Index 0 highlights imageTab ("my quotes") and every other index highlights textTab
     * ("saved"), for example highlightTab(1) makes textTab gradient-coloured on the selected
     * background and imageTab white. Colours come through getActivity(), so the fragment is
     * expected to be attached.
     */
    private void highlightTab(int i) {
        if (i == 0) {
            CategoryTabsFragment2.this.imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            CategoryTabsFragment2.this.textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            CategoryTabsFragment2.this.imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            CategoryTabsFragment2.this.textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            return;
        }
        CategoryTabsFragment2.this.textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
        CategoryTabsFragment2.this.imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        CategoryTabsFragment2.this.textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        CategoryTabsFragment2.this.imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);
        this.quotesApi = new ApiHelper(getActivity());

        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both pages alive once built.
        this.viewPager.setOffscreenPageLimit(3);

        this.imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        this.textTab = (TextView) view.findViewById(R.id.tv_tab_text);

        this.progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);

        // The layout is shared with the alternative tabs fragment, so the labels are replaced here
        // to name the two collections.
        this.imageTab.setText(getString(R.string.my_quotes));
        this.textTab.setText(getString(R.string.saved));

        // 8 is View.GONE and 0 is View.VISIBLE.
        this.emptyLayout.setVisibility(8);
        this.progressBar.setVisibility(8);

        this.viewPager.setVisibility(0);
        // The onPageSelected callback re-highlights the tab for the given index so swipes and tabs
        // stay in step. The other two callbacks do nothing.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int i) {
                CategoryTabsFragment2.this.highlightTab(i);
            }

            public void onPageScrolled(int i, float offset, int offsetPixels) { }

            public void onPageScrollStateChanged(int i) { }
        });
        // The child fragment manager keeps the collection pages scoped to this fragment's
        // lifecycle.
        this.pagerAdapter = new CategoryTabsPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // When the page changes, setCurrentItem also triggers onPageSelected, so the same
        // highlight can be applied twice.
        this.imageTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CategoryTabsFragment2.this.highlightTab(0);
                CategoryTabsFragment2.this.viewPager.setCurrentItem(0);
            }
        });
        this.textTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CategoryTabsFragment2.this.highlightTab(1);
                CategoryTabsFragment2.this.viewPager.setCurrentItem(1);
            }
        });
        return view;
    }

    /**
     * FragmentPagerAdapter asks getItem only for positions that have no stored fragment yet, so
     * each collection page is normally built once.
     */
    public final class CategoryTabsPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        CategoryTabsPagerAdapter(FragmentManager fragmentManager) {

            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the collection mode: 0 scans the created-quotes folder and 1
            // scans the downloads folder.
            return MyCollectionFragment.newInstance(position);
        }
    }
}
