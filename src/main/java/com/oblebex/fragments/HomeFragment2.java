/*
 * Home screen fragment that loads one "get_home" request in the background and fills three
 * sections from it: a featured image pager, a three-column latest grid and a text list. The three
 * quote lists are created empty in onCreateView, filled by the load callback in loadHomeData, and
 * then read by the adapters and by the ApiHelper callback, which turns a tapped position plus a
 * tag into an action on the right list. quoteActions and every view must exist before loadHomeData
 * runs, because the load callbacks and the banner call use them. The navigation buttons put other
 * fragments into the activity's frame_layout on the back stack and retitle the action bar. Liking
 * a featured page sends a request, updates the quote and the database, then rebuilds the pager
 * pages.
 */
package com.oblebex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.oblebex.adapters.HomeQuotesAdapter;
import com.oblebex.adapters.TextQuotesAdapter;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.callbacks.MultiListCallback;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.quotes.HomeLoadTask;
import com.oblebex.statusandpictures.MainActivity;
import com.oblebex.statusandpictures.QuoteDetailsImage;
import com.oblebex.statusandpictures.R;
import com.oblebex.statusandpictures.SearchQuotes;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.QuotesDbHelper;
import com.oblebex.utils.RecyclerTapListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fields are shared between onCreateView, the click listeners and the asynchronous load and
 * like callbacks, so each callback reads whatever the fields hold when it fires.
 */
public final class HomeFragment2 extends Fragment {


        // All UI elements and other variables used in this fragment
        ViewPager viewPager;
        /**
         * homeContent wraps the three sections; it is hidden while loading, and each section is
         * hidden separately when its list ends up empty.
         */
        LinearLayout adContainer, latestSection, textSection, featuredSection, homeContent;
        CircularProgressBar progressBar;
        TextView latestCountText, textCountText;
        AppCompatButton allLatestButton, allTextButton;
        CardView allPopularButton, allTopButton, favButton;

        /**
         * Both list adapters are created only after a successful load, and they wrap the same list
         * objects that the click callback indexes into.
         */
        HomeQuotesAdapter latestAdapter;
        TextQuotesAdapter textAdapter;
        RecyclerView latestRecycler, textRecycler;

        /**
         * Created with a callback in onCreateView; it is used for network checks, request
         * building, the banner ad, toasts and routing item taps by tag.
         */
        ApiHelper quoteActions;
        /**
         * Written after a like or unlike succeeds, so the stored copy of a featured quote keeps
         * its new like count and liked flag.
         */
        QuotesDbHelper favouriteStore;
        /**
         * Taken from getFragmentManager, the manager hosting this fragment, so the navigation
         * transactions add sibling fragments into the activity's container rather than child
         * fragments.
         */
        FragmentManager fragmentManager;

        String errorMessage;
        /**
         * Each list is appended to by loadHomeData and never replaced, so adapters and intents
         * built from these references see the same objects.
         */
        ArrayList<Quote> latestQuotes, featuredQuotes, textQuotes;
        FrameLayout emptyFrame;

        /**
         * Rebuilt on each successful load; its page count is the size of featuredQuotes.
         */
        HomePagerAdapter pagerAdapter;

        /**
         * The framework re-creates fragments through a public no-argument constructor, so no state
         * is set up here.
         */
        public HomeFragment2() {
        }


        /**
         * Steps run in order: create the helpers and lists, bind the views, attach the listeners,
         * then start the first load and enable the options menu.
         */
        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

            // Get the view
            View view = layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);


            // Create instances
            favouriteStore = new QuotesDbHelper(getActivity());

            // Set the callback that handles the item actions of this fragment
            quoteActions = new ApiHelper(getActivity(), new ErrorCallback() {
                // Picks the action from the tag by comparing it with string resources: the latest
                // tag opens details over latestQuotes, the share tag shares a featured quote, and
                // the featured tag opens details over featuredQuotes; any other tag does nothing.
                @Override
                public void onError(int position, String tag) {

                    // We need to differentiate for different lists,
                    // so we use a tag here
                    if (tag.equals(getString(R.string.latest))) {
                        // Open the quote details acitivity
                        Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                        // The details screen gets the whole list plus the tapped index; the
                        // ArrayList goes through the Serializable overload of putExtra.
                        i.putExtra("pos", position);
                        i.putExtra("arr", latestQuotes);
                        startActivity(i);
                    } else if (tag.equals(getString(R.string.share))) {
                        // Shares the image and id of the featured quote at this position, the
                        // index coming from a pager page.
                        quoteActions.performAction("share", featuredQuotes.get(position).image, featuredQuotes.get(position).id);

                    } else if (tag.equals(getString(R.string.featured))) {
                        // Open the quote details acitivity
                        Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                        // Same as the latest branch, but the position indexes featuredQuotes.
                        i.putExtra("pos", position);
                        i.putExtra("arr", featuredQuotes);
                        startActivity(i);
                    }
                }
            });
            // Captured once here and reused by every navigation listener below.
            fragmentManager = getFragmentManager();

            // Initialize array lists
            latestQuotes = new ArrayList<>();
            featuredQuotes = new ArrayList<>();
            textQuotes = new ArrayList<>();

            // Initialize all UI elements
            viewPager = (ViewPager) view.findViewById(R.id.vp_home);
            // With clipping off, the 100 pixel side padding lets the neighbouring featured pages
            // show at the edges, and a 30 pixel margin separates them; all three values are raw
            // pixels, not dp.
            viewPager.setClipToPadding(false);
            viewPager.setPadding(100, 0, 100, 0);
            viewPager.setPageMargin(30);
            adContainer = (LinearLayout) view.findViewById(R.id.ll_adView);
            // Needs quoteActions, so it must stay after the helper is created.
            quoteActions.showBannerAd(adContainer);
            homeContent = (LinearLayout) view.findViewById(R.id.ll_home);
            latestSection = (LinearLayout) view.findViewById(R.id.ll_home_latest);
            featuredSection = (LinearLayout) view.findViewById(R.id.ll_home_featured);
            textSection = (LinearLayout) view.findViewById(R.id.ll_home_text);

            emptyFrame = (FrameLayout) view.findViewById(R.id.fl_empty);
            progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
            latestCountText = (TextView) view.findViewById(R.id.tv_no_latest);
            textCountText = (TextView) view.findViewById(R.id.tv_no_text);
            allLatestButton = (AppCompatButton) view.findViewById(R.id.button_all_latest);
            allPopularButton = (CardView) view.findViewById(R.id.button_all_popular);
            allTopButton = (CardView) view.findViewById(R.id.button_all_top);
            favButton = (CardView) view.findViewById(R.id.button_fav);
            allTextButton = (AppCompatButton) view.findViewById(R.id.button_all_text);
            latestRecycler = (RecyclerView) view.findViewById(R.id.rv_home_latest);
            // Nested scrolling is turned off, so this list does not scroll on its own inside the
            // page.
            latestRecycler.setNestedScrollingEnabled(false);
            // Latest quotes are laid out three to a row.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            // Tells the RecyclerView that adapter changes do not change its own size.
            latestRecycler.setHasFixedSize(true);
            latestRecycler.setLayoutManager(manager);
            textRecycler = (RecyclerView) view.findViewById(R.id.rv_home_text);
            textRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            textRecycler.setLayoutManager(layoutManager);

            // Also prepare and include the error layout for no internet
            // and add it to the frame layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_internet, null);
            emptyFrame.addView(v);
            // Try again simply runs loadHomeData again, which checks the network anew.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reload
                    loadHomeData();
                }
            });

            // Set latest quotes onclick listener
            // Add a touch listener to the recyclerview
            latestRecycler.addOnItemTouchListener(new RecyclerTapListener(getActivity(), new RecyclerTapListener.OnItemTapListener() {
                // The tapped adapter position is passed with the latest tag, which matches the
                // latest branch of the callback above.
                @Override
                public void onItemTap(int position) {
                    // Let the helper handle the tapped latest quote
                    quoteActions.handleItemClick(position, getString(R.string.latest));
                }
            }));

            // Opens CategoryFragment with no arguments, so it starts on its first, image tab.
            allLatestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the appropriate fragment
                    // Open category fragment
                    CategoryFragment allLatestFragment = new CategoryFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment at the index equal to the back-stack entry count, e.g.
                    // index 0 while the stack is empty, and then adds the new fragment; pressing
                    // back pops the transaction and reverses both the hide and the add.
                    transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                    // The same string serves as both the fragment tag and the back-stack name.
                    transaction.add(R.id.frame_layout, allLatestFragment, getString(R.string.latest));
                    transaction.addToBackStack(getString(R.string.latest));
                    transaction.commit();

                    // Change the actionbar title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                }
            });

            // Set textQuotes onclick listener
            allTextButton.setOnClickListener(new View.OnClickListener() {
                // Same transaction as the latest button, but the "from" argument set to "text"
                // makes CategoryFragment select and show its second tab.
                @Override
                public void onClick(View v) {
                    // Open the category fragment on the text tab
                    CategoryFragment allLatestFragment = new CategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "text");
                    allLatestFragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                    transaction.add(R.id.frame_layout, allLatestFragment, getString(R.string.latest));
                    transaction.addToBackStack(getString(R.string.latest));
                    transaction.commit();

                    // Change the actionbar title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                }
            });

            // Add click listener for all top quotes
            allTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the top liked fragment
                    CategoryFragment2 fragment = new CategoryFragment2();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                    transaction.add(R.id.frame_layout, fragment, getString(R.string.topliked));
                    transaction.addToBackStack(getString(R.string.topliked));
                    transaction.commit();
                    // Change the actionbar title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
                }
            });

            // Add click listener for popular button
            allPopularButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the popular fragment
                    CategoryTabsAltFragment fragment = new CategoryTabsAltFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                    transaction.add(R.id.frame_layout, fragment, getString(R.string.popular));
                    transaction.addToBackStack(getString(R.string.popular));
                    transaction.commit();
                    // Change the actionbar title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                }
            });

            // add click listener for fav button
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the favourites fragment
                    TypeTabsFragment fragment = new TypeTabsFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                    transaction.add(R.id.frame_layout, fragment, getString(R.string.favourites));
                    transaction.addToBackStack(getString(R.string.favourites));
                    transaction.commit();
                    // Change the actionbar title
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.favourites));
                }
            });

            // Start home page fetch here
            loadHomeData();

            // Without this, onCreateOptionsMenu is never called for this fragment and the search
            // item would not appear.
            setHasOptionsMenu(true);

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_search, menu);
            // The search item sits in the bar when there is room and expands from its icon into
            // the search field when tapped.
            menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // Get the search menu action view
            final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            // Set up action on click listener
            searchView.setOnQueryTextListener(searchListener);
            // The super call comes after this fragment's own items have been added to the menu.
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * onQueryTextSubmit starts SearchQuotes with the query and "pos" 1 and returns true;
         * onQueryTextChange returns false.
         */
        SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent i = new Intent(getActivity(), SearchQuotes.class);
                i.putExtra("search", query);
                i.putExtra("pos", 1);
                startActivity(i);
                // Returning true marks the submit as handled, so SearchView does not run its
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default behaviour.
                return false;
            }
        };

        // Load home page data in background
        private void loadHomeData() {

            // Without a network no request is sent and only the error frame with its retry button
            // is shown.
            if (quoteActions.isNetworkAvailable()) {
                // Fetch data from server in the background
                HomeLoadTask loadTask = new HomeLoadTask(new MultiListCallback() {
                    @Override
                    public void onStart() {
                        // Display the progressbar on top of all
                        emptyFrame.setVisibility(View.GONE);
                        homeContent.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // A null getActivity() means the fragment has left its activity, so the result
                    // is dropped; a result other than "1" skips the filling but still runs the
                    // section visibility checks on whatever the lists already hold.
                    @Override
                    public void onResult(String result, ArrayList<Quote> featuredArray, ArrayList<Quote> latestArray,ArrayList<Quote> textArray) {
                        // Quotes loaded
                        if (getActivity() != null) {
                            // Start processing results
                            if (result.equals("1")) {
                                // Any exception while filling lists or adapters is printed, and
                                // the code below still runs, so the progress bar is always
                                // replaced by the content.
                                try {
                                    // Add received data to the arrayLists
                                    featuredQuotes.addAll(featuredArray);
                                    // The arrays are appended, not swapped in, so the adapters and
                                    // the details intents keep pointing at these same lists.
                                    latestQuotes.addAll(latestArray);
                                    textQuotes.addAll(textArray);
                                    // Randomize latestQuotes
                                    Collections.shuffle(latestQuotes);
                                    // The count label is the list size, a space and the quotes
                                    // string, e.g. 12 quotes give "12 " followed by that string.
                                    latestCountText.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                    textCountText.setText(textQuotes.size() + " " + getString(R.string.quotes));

                                    // Initialize the adapter for the latestQuotes and textQuotes
                                    latestAdapter = new HomeQuotesAdapter(getActivity(), latestQuotes);
                                    latestRecycler.setAdapter(latestAdapter);

                                    textAdapter = new TextQuotesAdapter(getActivity(), textQuotes);
                                    textRecycler.setAdapter(textAdapter);

                                    // The new adapter reads featuredQuotes for its page count, so
                                    // it must be created after the featured quotes have been
                                    // added.
                                    pagerAdapter = new HomePagerAdapter();
                                    viewPager.setAdapter(pagerAdapter);
                                    // Start on the second page when there are enough pages
                                    if (pagerAdapter.getCount() > 2) {
                                        // With more than two featured quotes, e.g. five, the pager
                                        // opens on index 1 so page 0 shows at the left edge; with
                                        // one or two it stays on index 0.
                                        viewPager.setCurrentItem(1);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // We got the server response
                            // Check sizes of arrays
                            if (latestQuotes.size() == 0) {
                                // hide the section
                                latestSection.setVisibility(View.GONE);
                            } else {
                                // Shown again here in case an earlier load had hidden it.
                                latestSection.setVisibility(View.VISIBLE);
                            }

                            // Check sizes of textQuotes
                            if (textQuotes.size() == 0) {
                                // hide the section
                                textSection.setVisibility(View.GONE);
                            } else {
                                textSection.setVisibility(View.VISIBLE);
                            }

                            // Check sizes of featuredQuotes
                            if (featuredQuotes.size() == 0) {
                                // hide the section
                                featuredSection.setVisibility(View.GONE);
                            } else {
                                featuredSection.setVisibility(View.VISIBLE);
                            }

                            // Runs whether or not the result was "1", so a failed load still ends
                            // with the progress bar gone.
                            homeContent.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            errorMessage = getString(R.string.err_server);
                        }
                    }
                }, quoteActions.buildRequest("get_home", 0,
                        quoteActions.getUserId(), "", "", "",
                        "", "", "", "",
                        "", "", "", "", null));
                // Starts the background load; the views only change through the onStart and
                // onResult callbacks above.
                loadTask.execute();
            } else {
                // No internet connection
                errorMessage = getString(R.string.err_internet_not_conn);
                // homeContent is left as it was, so data from an earlier load stays under the
                // error frame.
                emptyFrame.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        }

        /**
         * Builds one page view per featured quote when the pager asks for it and removes it when
         * the page is dropped; POSITION_NONE makes every page rebuild after a data change.
         */
        final class HomePagerAdapter extends PagerAdapter {
            private LayoutInflater inflater;

            HomePagerAdapter() {
                // Uses the fragment's own inflater, so pages are inflated in the fragment's
                // context.
                inflater = HomeFragment2.this.getLayoutInflater();
            }

            // Here we return the number of views to be loaded in the pager
            @Override
            public int getCount() {
                // The count follows featuredQuotes live, so it matches the list whenever the pager
                // asks.
                return featuredQuotes.size();
            }

            /**
             * Each page binds the like count, image and like icon of featuredQuotes at its
             * position, and its listeners capture that position for later taps.
             */
            @Override
            public final Object instantiateItem(final ViewGroup container, final int position) {

                // Inflate the view for this position
                View view = inflater.inflate(R.layout.layout_viewpager_home, container, false);
                // Find the image view and parentLayout for the ripple
                final RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.iv_vp_home);
                LinearLayout likeContainer = (LinearLayout) view.findViewById(R.id.ll_vp_home_like);
                LinearLayout shareContainer = (LinearLayout) view.findViewById(R.id.ll_vp_home_share);
                ImageView likeImage = (ImageView) view.findViewById(R.id.iv_vp_home_like);
                TextView likeCountText = (TextView) view.findViewById(R.id.tv_home_vp_like);
                // Parse the like count as a double and format it for display
                Double likedouble = Double.parseDouble(featuredQuotes.get(position).likes);
                likeCountText.setText(ApiHelper.formatCount(likedouble));
                // Load the image using Picasso
                Picasso
                        .get()
                        .load(featuredQuotes.get(position).image)
                        .fit()
                        .into(imageView, null);
                // Set the correct like image
                likeImage.setImageResource(featuredQuotes.get(position).isLiked ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);

                // Set click listeners
                shareContainer.setOnClickListener(new View.OnClickListener() {
                    // Goes through the share tag, so the helper callback shares the featured quote
                    // at this page's position.
                    @Override
                    public void onClick(View v) {
                        // Share this quote
                        quoteActions.handleItemClick(position, getString(R.string.share));
                    }
                });

                // Toggles the like by sending a request with the current user and quote ids;
                // nothing changes on screen until the server replies.
                likeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Like this quote
                        String userId = quoteActions.getUserId();
                        String quoteId = featuredQuotes.get(position).id;
                        // Read at tap time, so a second tap after a successful reply sends the
                        // opposite action.
                        Boolean likeStatus = featuredQuotes.get(position).isLiked;
                        if (quoteActions.isNetworkAvailable()) {
                            // Network is available for liking
                            String likeAction = !likeStatus ? "1" : "0";
                            QuotesDiaryTask like = new QuotesDiaryTask(new SimpleResultCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onResult(String result, String action, String type) {
                                    // The reply may arrive after getActivity() has gone null; nothing is
                                    // updated then.
                                    if (HomeFragment2.this.getActivity() == null) {
                                        return;
                                    }
                                    if (result.equals("1")) {
                                        // The server has recorded the like/dislike
                                        // update the like count on screen
                                        String likes;
                                        // The action echoed back decides the change, e.g. likes
                                        // "7" with action "1" become "8" and the quote is marked
                                        // liked, while action "0" gives "6" and unmarks it.
                                        if (action.equals("1")) {
                                            // It was liked
                                            likes = String.valueOf(Integer.parseInt(featuredQuotes.get(position).likes) + 1);
                                            featuredQuotes.get(position).isLiked = true;
                                        } else {
                                            // It was disliked
                                            likes = String.valueOf(Integer.parseInt(featuredQuotes.get(position).likes) - 1);
                                            featuredQuotes.get(position).isLiked = false;
                                        }
                                        // Update the list data and the db data
                                        featuredQuotes.get(position).likes = likes;
                                        // Update the db as well before refreshing lists
                                        favouriteStore.updateQuote(featuredQuotes.get(position));

                                        // Reload the pages to show changes
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, quoteActions.buildRequest("get_image_like", 0, userId, quoteId, "", likeAction, "", "", "", "", "", "", "", "", null));

                            // Sends the like request; without a network only a toast is shown and
                            // nothing is sent.
                            like.execute();
                        } else {
                            // Show no internet toast
                            quoteActions.showToast(getString(R.string.err_internet_not_conn));
                        }


                    }
                });

                // Taps on the image go through the featured tag, which opens the details screen
                // over featuredQuotes.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Open the quote details acitivity
                        quoteActions.handleItemClick(position, getString(R.string.featured));
                    }
                });

                // The page view must be added to the container before it is returned, because the
                // returned view also serves as the page's key object.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes instantiateItem by removing the page view from the container.
                container.removeView((View) object);
            }


            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and re-instantiate every page on
                // notifyDataSetChanged, so a changed like count or icon is drawn again.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own view, matching the object that instantiateItem
                // returns.
                return view.equals(object);
            }
    }

}
