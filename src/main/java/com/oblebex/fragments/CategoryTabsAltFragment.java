/*
 * Shows two pages in a ViewPager, built by PopularQuotesFragment.newInstance with index 0 or 1,
 * under two text tabs that act as page switches. highlightTab recolours both tabs for a given page
 * index. A tab click calls highlightTab and then moves the pager, while a swipe reaches
 * highlightTab through onPageSelected, so the highlight follows either route. The empty layout and
 * progress bar are hidden and the pager is shown as soon as the view is built.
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

public final class CategoryTabsAltFragment extends Fragment {

    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    ApiHelper quotesApi;
    ViewPager viewPager;
    CategoryTabsAltPagerAdapter pagerAdapter;
    TextView imageTab;
    TextView textTab;

    /**
     * Index 0 selects imageTab and any other index selects textTab, so highlightTab(1) gives
     * textTab the gradient colour and selected background and turns imageTab white on the
     * unselected background. Colours are read through getActivity(), so the fragment is expected
     * to be attached when this runs.
     */
    private void highlightTab(int i) {
        if (i == 0) {
            CategoryTabsAltFragment.this.imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            CategoryTabsAltFragment.this.textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            CategoryTabsAltFragment.this.imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            CategoryTabsAltFragment.this.textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            return;
        }
        CategoryTabsAltFragment.this.textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
        CategoryTabsAltFragment.this.imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        CategoryTabsAltFragment.this.textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        CategoryTabsAltFragment.this.imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);
        this.quotesApi = new ApiHelper(getActivity());

        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so once both pages are built neither is torn
        // down by swiping.
        this.viewPager.setOffscreenPageLimit(3);

        this.imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        this.textTab = (TextView) view.findViewById(R.id.tv_tab_text);

        this.progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);

        // 8 is View.GONE and 0 is View.VISIBLE.
        this.emptyLayout.setVisibility(8);
        this.progressBar.setVisibility(8);

        this.viewPager.setVisibility(0);
        // The onPageSelected callback keeps the highlight in step with swipes. The other two
        // callbacks do nothing.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int i) {
                CategoryTabsAltFragment.this.highlightTab(i);
            }

            public void onPageScrolled(int i, float offset, int offsetPixels) { }

            public void onPageScrollStateChanged(int i) { }
        });
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        this.pagerAdapter = new CategoryTabsAltPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // setCurrentItem also fires onPageSelected when the page actually changes, so highlightTab
        // can run twice with the same index, which only reapplies the same colours.
        this.imageTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CategoryTabsAltFragment.this.highlightTab(0);
                CategoryTabsAltFragment.this.viewPager.setCurrentItem(0);
            }
        });
        this.textTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CategoryTabsAltFragment.this.highlightTab(1);
                CategoryTabsAltFragment.this.viewPager.setCurrentItem(1);
            }
        });
        return view;
    }

    /**
     * FragmentPagerAdapter keeps each page it creates in the fragment manager and calls getItem
     * only for a position that has no fragment yet.
     */
    public final class CategoryTabsAltPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        CategoryTabsAltPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // The position is passed through unchanged, so page 0 is newInstance(0) and page 1 is
            // newInstance(1).
            return PopularQuotesFragment.newInstance(i);
        }
    }
}
