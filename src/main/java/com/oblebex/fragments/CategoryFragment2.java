/*
 * Shows a two-page swipeable pager of TopLikesQuotesFragment pages, where page 0 is created with
 * argument 0 and page 1 with argument 1, and keeps two tab labels in step with it. A tap on a tab
 * restyles both labels and moves the pager. A swipe reaches onPageSelected, which applies the same
 * styling. The fragment loads no data itself, so its own spinner and empty layout are hidden as
 * soon as the view is built and the pager is shown.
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

public final class CategoryFragment2 extends Fragment {

    @SuppressWarnings("FieldCanBeLocal")
    TextView textTab, imageTab;

    /**
     * Built in onCreateView on the child fragment manager and set on viewPager there.
     */
    CategoryPagerAdapter pagerAdapter;
    CircularProgressBar progressBar;
    ViewPager viewPager;
    ApiHelper apiHelper;
    LinearLayout emptyLayout;

    public CategoryFragment2() {

    }

    /**
     * Maps each pager position straight to the child's argument, so position 0 gets a
     * TopLikesQuotesFragment with mode 0 (image quotes) and position 1 one with mode 1 (text
     * quotes).
     */
    public final class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TopLikesQuotesFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, one per tab; 0 and 1 are the only indices the tab handlers pass to
            // setCurrentItem.
            return 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        apiHelper = new ApiHelper(getActivity());
        viewPager = rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both page views alive, so switching tabs does
        // not rebuild a page, whose onCreateView would reset paging to page 1 and load again.
        viewPager.setOffscreenPageLimit(3);
        imageTab = rootView.findViewById(R.id.tv_tab_image);
        textTab = rootView.findViewById(R.id.tv_tab_text);
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        // Each page shows its own spinner and empty state, so these container-level views stay
        // hidden.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Highlights the tab of the selected page
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the image tab: it gets the highlight color and selected
                // background, and the text tab is reset to white and unselected.
                if (position == 0) {
                    imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                    textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                    textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                } else {
                    textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                    imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                    imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pages are nested inside this fragment, so they must be managed by its child fragment
        // manager rather than the activity's.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Styles the tabs at once on tap; setCurrentItem(0) then fires onPageSelected when
                // the page actually changes, which applies the same styling again.
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirror of the image tab handler for page 1.
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                viewPager.setCurrentItem(1);
            }
        });
        return rootView;
    }
}
