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

/**
 * Two-page pager (image quotes, text quotes) with two TextView tabs. Their style is kept in step
 * with the page shown.
 */
public final class CategoryFragment extends Fragment {

    TextView imageTab, textTab;
    LinearLayout emptyLayout;
    CircularProgressBar progressBar;
    String sourceTag = "";

    ViewPager viewPager;
    ApiHelper quoteActions;
    CategoryPagerAdapter pagerAdapter;

    public CategoryFragment() {

    }

    /**
     * 0 highlights the image tab; any other value highlights the text tab.
     */
    private void selectTab(int position) {
        // Set the background
        if (position == 0) {
            // Set text color
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            // Set background
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);

        } else {
            // Set text color
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            // Set background
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        // Initialize
        quoteActions = new ApiHelper(getActivity());

        // Check if we're called from the text button
        try {
            // If this throws, sourceTag keeps "" and the image tab is shown. A null result is
            // handled by the check below.
            sourceTag = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialize the view pager and tabs
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Keep up to 3 pages loaded on each side
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) v.findViewById(R.id.tv_tab_image);
        textTab = (TextView) v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        // By default hide views
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // Set onpagechange listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Set the tab that's currently selected
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set up the pager adapter
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Check if we were called here from the text button,
        // override show the textQuotes tab
        if (sourceTag != null && sourceTag.equals("text")) {
            // Show the text tab
            selectTab(1);
            viewPager.setCurrentItem(1);
        }

        // Set onclick listeners for the two tabs
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the first fragment
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the second fragment
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return v;
    }

    /**
     * Page i gets LatestQuotesFragment2.newInstance(i). Index 0 pairs with the image tab and index
     * 1 with the text tab.
     */
    public final class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return LatestQuotesFragment2.newInstance(i);
        }

        @Override
        public int getCount() {
            // Must stay 2 to match the two tabs; selectTab treats any non-zero index as the text
            // tab.
            return 2;
        }

    }
}
