/*
 * Loads the category list from the server when the view is created and shows it on two pages of a
 * ViewPager, each a CategoryListFragment, with two TextView tabs kept in step with the pager.
 * loadCategories runs a CategoryListTask, and its callback fills imageItems and textItems before
 * attaching the pager adapter, so pages are built from filled lists. Page 1 receives textItems and
 * page 0 receives imageItems. On a server failure the empty view shows an error, and its retry
 * button calls loadCategories again. Without a network, no request is made.
 */
package com.oblebex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblebex.callbacks.DetailResultCallback;
import com.oblebex.model.Category;
import com.oblebex.quotes.CategoryListTask;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public final class CategoryTabsFragment extends Fragment {

    /**
     * Two pages. Index 1 gets textItems and any other index gets imageItems.
     */
    public final class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i) {
            return CategoryListFragment.newInstance(i, i != 1 ? CategoryTabsFragment.this.imageItems : CategoryTabsFragment.this.textItems);
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }

    ApiHelper connectionHelper;
    /**
     * Text for the empty view. It is set to the server error just before showContent(false)
     * displays it.
     */
    String emptyMessage;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton emptyRetryButton;
    ArrayList<Category> imageItems;
    CategoryPagerAdapter pagerAdapter;
    CircularProgressBar progressBar;
    TextView tabImage;
    TextView tabText;
    ArrayList<Category> textItems;
    ViewPager viewPager;

    // Highlights the tab at the given position and dims the other one
    private void selectTab(int position) {
        // getActivity() is null once the fragment is detached. In that case the colors cannot be resolved,
        // so nothing changes.
        if (this.getActivity() != null) {
            // Position 0 is the image tab, and any other position selects the text tab.
            if (position == 0) {
                this.tabImage.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.gradient_color_1));
                this.tabText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
                this.tabImage.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                this.tabText.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                return;
            }
            this.tabText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.gradient_color_1));
            this.tabImage.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
            this.tabText.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            this.tabImage.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    // Shows the pager, or the empty view when there is no content
    private void showContent(Boolean hasContent) {
        // 8 is GONE and 0 is VISIBLE, so the pager and empty view are never shown together.
        if (hasContent) {
            this.emptyLayout.setVisibility(8);
            this.viewPager.setVisibility(0);
            return;
        }
        this.emptyText.setText(this.emptyMessage);
        this.emptyLayout.setVisibility(0);
        this.viewPager.setVisibility(8);
    }

    /**
     * Starts the request only when the helper reports a network. Otherwise it returns with every
     * view left as it was.
     */
    private void loadCategories() {
        if (this.connectionHelper.isNetworkAvailable()) {
            // The request is built with "get_cat_list" and otherwise empty or zero arguments, and
            // the task runs with no parameters.
            new CategoryListTask(new DetailResultCallback() {
                @Override
                public final void onStart() {
                    // Runs before the request: it hides the empty view and the pager and shows the
                    // progress bar.
                    CategoryTabsFragment.this.emptyLayout.setVisibility(8);
                    CategoryTabsFragment.this.viewPager.setVisibility(8);
                    CategoryTabsFragment.this.progressBar.setVisibility(0);
                }

                @Override
                public final void onResult(String result, String resultCode, String message, ArrayList<Category> catPhoto, ArrayList<Category> catTxt) {
                    // The task can finish after the fragment has left its activity. In that case
                    // neither getString nor the views are touched.
                    if (CategoryTabsFragment.this.getActivity() != null) {
                        // A "1" result means a reply arrived. Within it, resultCode "-1" shows the
                        // unauthorized-access dialog with the server message, and the pager stays
                        // hidden.
                        if (result.equals("1")) {
                            if (resultCode.equals("-1")) {
                                CategoryTabsFragment.this.connectionHelper.showErrorDialog(CategoryTabsFragment.this.getString(R.string.error_unauth_access), message);
                            } else {
                                // Appends to the lists the pages were given, then sets the adapter
                                // so the pager builds its pages from the filled lists.
                                CategoryTabsFragment.this.imageItems.addAll(catPhoto);
                                CategoryTabsFragment.this.textItems.addAll(catTxt);
                                // Set to INVISIBLE here. The line after the branches sets it to
                                // GONE whenever the activity is present.
                                CategoryTabsFragment.this.progressBar.setVisibility(4);
                                CategoryTabsFragment.this.viewPager.setAdapter(CategoryTabsFragment.this.pagerAdapter);
                                CategoryTabsFragment.this.showContent(Boolean.TRUE);
                            }
                        } else {
                            // Any other result shows the server error in the empty view, whose
                            // retry button reloads, and also as a toast.
                            CategoryTabsFragment.this.emptyMessage = CategoryTabsFragment.this.getString(R.string.err_server);
                            CategoryTabsFragment.this.showContent(Boolean.FALSE);
                            CategoryTabsFragment.this.connectionHelper.showToast(CategoryTabsFragment.this.getString(R.string.err_server));
                        }
                        CategoryTabsFragment.this.progressBar.setVisibility(8);
                    }
                }
            }, this.connectionHelper.buildRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(new String[0]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        this.connectionHelper = new ApiHelper(getActivity());
        this.imageItems = new ArrayList<>();
        this.textItems = new ArrayList<>();
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so both pages stay alive once they are created.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabImage = (TextView) rootView.findViewById(R.id.tv_tab_image);
        this.tabText = (TextView) rootView.findViewById(R.id.tv_tab_text);
        this.progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        this.emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        this.emptyRetryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        // Retry reruns the whole load, including the network check.
        this.emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CategoryTabsFragment.this.loadCategories();
            }
        });
        // Swipes update the tab colors through selectTab.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                CategoryTabsFragment.this.selectTab(position);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        });
        // The child fragment manager is used because the pages are nested inside this fragment.
        this.pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        // A tap sets the colors and moves the pager. A page change then calls selectTab again with
        // the same position, which gives the same colors.
        this.tabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryTabsFragment.this.selectTab(0);
                CategoryTabsFragment.this.viewPager.setCurrentItem(0);
            }
        });
        this.tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryTabsFragment.this.selectTab(1);
                CategoryTabsFragment.this.viewPager.setCurrentItem(1);
            }
        });
        // Called last because its callbacks use the views and the pagerAdapter set above.
        loadCategories();
        return rootView;
    }
}
