/*
 * Builds the home screen, fetches its content and routes taps on its items. onCreateView finds the
 * views, creates the three shared lists (featuredQuotes, latestQuotes, textQuotes) and wires every
 * button, then calls loadHome as its last step. loadHome runs HomeLoadTask, and the callback fills
 * the lists, attaches the adapters and the featured pager, shows the sections that have data, and
 * starts the showcase hints with HomeTabListener. Taps on grid items and pager pages go to
 * quoteUtils.handleItemClick with a label, and the ErrorCallback built in onCreateView matches
 * that label to open details or share. Like taps on pager pages send a request whose
 * HomeLikeCallback edits featuredQuotes, the local database and the pager.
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
import android.support.v7.app.AppCompatActivity;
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
import com.oblebex.model.Quote;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.quotes.HomeLoadTask;
import com.oblebex.statusandpictures.QuoteDetailsImage;
import com.oblebex.statusandpictures.R;
import com.oblebex.statusandpictures.SearchQuotes;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.QuotesDbHelper;
import com.oblebex.utils.RecyclerTapListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public final class HomeFragment extends Fragment {
    /**
     * Submitting a query opens SearchQuotes with the text under "search" and "pos" set to 1, and
     * returns true to report the submit as handled. Returning false from onQueryTextChange leaves
     * typing to the SearchView's default handling, so there is no live filtering.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public final boolean onQueryTextSubmit(String str) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", str);
            intent.putExtra("pos", 1);
            HomeFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public final boolean onQueryTextChange(String str) {
            return false;
        }
    };
    /**
     * Only HomeLikeCallback uses this helper, to store a featured quote after its like state
     * changes.
     */
    QuotesDbHelper favouritesDb;
    /**
     * loadHome builds this builder once, and HomeTabListener reuses it to build each later hint
     * with new title, text and target.
     */
    GuideView.Builder showcaseBuilder;
    GuideView showcaseView;
    FragmentManager fragmentManager;
    ApiHelper quoteUtils;
    /**
     * Null until the first successful load. HomeLikeCallback calls notifyDataSetChanged on it,
     * which is reachable only from pager pages that exist after it is set.
     */
    HomePagerAdapter pagerAdapter;
    /**
     * Indexed by pager page position from the share, like and image handlers and from
     * HomeLikeCallback, so a position must stay valid for this list.
     */
    ArrayList<Quote> featuredQuotes;
    ArrayList<Quote> latestQuotes, textQuotes;
    HomeQuotesAdapter latestAdapter;
    TextQuotesAdapter textAdapter;
    RecyclerView latestRecycler, textRecycler;
    CircularProgressBar progressBar;
    TextView latestCountText, textCountText;
    String errorMessage;
    LinearLayout latestLayout, textLayout, homeLayout, featuredLayout, adLayout;
    ViewPager homePager;
    FrameLayout emptyLayout;
    AppCompatButton allLatestButton, allTextButton;
    CardView allPopularCard, allTopCard, favButtonCard;

    public HomeFragment() {
    }

    /**
     * With no network it shows emptyLayout, whose retry button calls this method again. Otherwise
     * it sends a "get_home" request with the user id, and the progress bar stays until onResult
     * runs.
     */
    private void loadHome() {
        if (quoteUtils.isNetworkAvailable()) {
            new HomeLoadTask(new MultiListCallback() {

                @Override
                public final void onStart() {

                    // Both content layouts are hidden while the request runs, so a retry does not
                    // show stale sections under the spinner.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onResult(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> text) {
                    // All UI work is skipped when getActivity() returns null, because the adapters below are
                    // built from getActivity().
                    if (getActivity() != null) {
                        // Only status "1" fills the lists. Any other status skips the filling but
                        // still runs the showcase and visibility steps below, which then hide each
                        // empty section.
                        if (status.equals("1")) {
                            try {
                                featuredQuotes.addAll(featured);
                                latestQuotes.addAll(latest);
                                textQuotes.addAll(text);
                                // Only the latest grid is shuffled, so its order changes on every
                                // load. Featured and text quotes keep the order the server sent.
                                Collections.shuffle(latestQuotes);
                                // The label is the list size plus the localized word, for example
                                // 12 quotes gives "12 " followed by the quotes string.
                                latestCountText.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                textCountText.setText(textQuotes.size() + " " + getString(R.string.quotes));

                                latestAdapter = new HomeQuotesAdapter(getActivity(), latestQuotes);
                                latestRecycler.setAdapter(latestAdapter);
                                textAdapter = new TextQuotesAdapter(getActivity(), textQuotes);
                                textRecycler.setAdapter(textAdapter);
                                pagerAdapter = new HomePagerAdapter();
                                homePager.setAdapter(pagerAdapter);
                                // With three or more featured quotes the pager opens on the second
                                // page, so the padded pager shows a neighbour on both sides. With
                                // one or two it stays on the first page.
                                if (pagerAdapter.getCount() > 2)
                                    homePager.setCurrentItem(1);
                            } catch (Exception e) {
                                // An exception while filling is only printed. The showcase and
                                // visibility steps below still run with whatever the lists hold.
                                e.printStackTrace();
                            }
                        }
                        // The first hint always targets the favourites card, and HomeTabListener
                        // moves it to the next button on each dismissal. It runs after every
                        // callback that has an activity, whatever the status.
                        showcaseBuilder = new GuideView.Builder(getActivity());
                        showcaseBuilder.setTitle(getString(R.string.favourites));
                        showcaseBuilder.setContentText(getString(R.string.ShowCase1));
                        showcaseBuilder.setGravity(Gravity.center);
                        showcaseBuilder.setDismissType(DismissType.anywhere);
                        showcaseBuilder.setTargetView(favButtonCard);
                        showcaseBuilder.setGuideListener(new HomeTabListener(HomeFragment.this));
                        showcaseView = showcaseBuilder.build();
                        showcaseView.show();
                        // Each section is shown only when its list has items. This also hides all
                        // three after a failed status on a first load.
                        if (latestQuotes.size() == 0)
                            latestLayout.setVisibility(View.GONE);
                        else
                            latestLayout.setVisibility(View.VISIBLE);
                        if (textQuotes.size() == 0)
                            textLayout.setVisibility(View.GONE);
                        else
                            textLayout.setVisibility(View.VISIBLE);
                        if (featuredQuotes.size() == 0)
                            featuredLayout.setVisibility(View.GONE);
                        else
                            featuredLayout.setVisibility(View.VISIBLE);
                        homeLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }, quoteUtils.buildRequest("get_home", 0, quoteUtils.getUserId(), "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // The offline path only swaps visibility. homeLayout keeps whatever state it had.
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment system attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        favouritesDb = new QuotesDbHelper(getActivity());
        // Routes item actions by matching "from" against the localized strings passed to
        // handleItemClick below. "latest" and "featured" open QuoteDetailsImage with the matching list
        // and position. "share" shares the featured image at pos. Any other value does nothing.
        quoteUtils = new ApiHelper(getActivity(), new ErrorCallback() {

            @Override
            public final void onError(int pos, String from) {
                if (from.equals(getString(R.string.latest))) {
                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("arr", latestQuotes);
                    startActivity(intent);
                } else if (from.equals(getString(R.string.share))) {
                    quoteUtils.performAction("share", featuredQuotes.get(pos).image, featuredQuotes.get(pos).id);
                } else if (from.equals(getString(R.string.featured))) {
                    Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("arr", featuredQuotes);
                    startActivity(intent);
                }
            }
        });
        // Transactions in the button handlers go through this manager, which is the one that holds
        // this fragment.
        fragmentManager = getFragmentManager();
        // The lists are created here, before loadHome and before any callback or adapter reads
        // them.
        latestQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();

        homePager = (ViewPager) view.findViewById(R.id.vp_home);
        // With clipToPadding off, the 100 px side padding and the 30 px page margin leave part of
        // the neighbouring pages visible at each edge.
        homePager.setClipToPadding(false);
        homePager.setPadding(100, 0, 100, 0);
        homePager.setPageMargin(30);

        adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);
        // The banner ad is placed into adLayout through the helper before the rest of the views
        // are looked up.
        quoteUtils.showBannerAd(adLayout);

        homeLayout = (LinearLayout) view.findViewById(R.id.ll_home);
        latestLayout = (LinearLayout) view.findViewById(R.id.ll_home_latest);
        featuredLayout = (LinearLayout) view.findViewById(R.id.ll_home_featured);
        textLayout = (LinearLayout) view.findViewById(R.id.ll_home_text);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        latestCountText = (TextView) view.findViewById(R.id.tv_no_latest);
        textCountText = (TextView) view.findViewById(R.id.tv_no_text);
        allLatestButton = (AppCompatButton) view.findViewById(R.id.button_all_latest);
        allPopularCard = (CardView) view.findViewById(R.id.button_all_popular);
        allTopCard = (CardView) view.findViewById(R.id.button_all_top);
        favButtonCard = (CardView) view.findViewById(R.id.button_fav);
        allTextButton = (AppCompatButton) view.findViewById(R.id.button_all_text);

        latestRecycler = (RecyclerView) view.findViewById(R.id.rv_home_latest);
        // With nested scrolling off, the grid does not scroll on its own and moves with the
        // enclosing scroll container.
        latestRecycler.setNestedScrollingEnabled(false);
        // The latest grid has three columns. For example, 7 quotes fill rows of 3, 3 and 1.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 3);
        latestRecycler.setHasFixedSize(true);
        latestRecycler.setLayoutManager(gm);

        textRecycler = (RecyclerView) view.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        // The text quotes use a vertical list instead of a grid.
        textRecycler.setLayoutManager(lm);

        LayoutInflater layoutInflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The error layout is inflated without a parent and added to emptyLayout, so the retry
        // button is present from the start and becomes visible when loadHome shows emptyLayout.
        View popupView = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(popupView);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                loadHome();
            }
        };
        popupView.findViewById(R.id.btn_empty_try).setOnClickListener(clickListener);
        // A tapped grid position goes to handleItemClick with the latest label, which the
        // ErrorCallback above matches to open QuoteDetailsImage on latestQuotes.
        latestRecycler.addOnItemTouchListener(new RecyclerTapListener(getActivity(), new RecyclerTapListener.OnItemTapListener() {

            @Override
            public final void onItemTap(final int position) {
                quoteUtils.handleItemClick(position, getString(R.string.latest));
            }
        }));
        allLatestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The five button handlers repeat one transaction sequence: hide the fragment
                // returned by fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()), put the new fragment
                // in R.id.frame_layout with a tag, add it to the back stack under that tag, then
                // set the host activity's title (MainActivityFirstTime hosts this fragment).
                Fragment categoryFragment = new CategoryFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The index is the current back stack size. For example, with no entries it hides
                // getFragments().get(0), and each committed add raises the count by one for the
                // next tap.
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, categoryFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        // Same as the latest button, except the CategoryFragment gets "from" set to "text". Tag,
        // back stack name and title stay the latest string.
        allTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Fragment categoryFragment = new CategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "text");
                categoryFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, categoryFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        // Opens CategoryFragment2 under the topliked tag and title.
        allTopCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Fragment categoryFragment = new CategoryFragment2();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, categoryFragment, getString(R.string.topliked));
                fragmentTransaction.addToBackStack(getString(R.string.topliked));
                fragmentTransaction.commit();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });
        // The tag and back stack name use topliked, while the action bar title uses popular.
        allPopularCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Fragment categoryFragment = new CategoryTabsAltFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, categoryFragment, getString(R.string.topliked));
                fragmentTransaction.addToBackStack(getString(R.string.topliked));
                fragmentTransaction.commit();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });
        // Opens TypeTabsFragment under the favourites tag and title.
        favButtonCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Fragment fragment = new TypeTabsFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, fragment, getString(R.string.favourites));
                fragmentTransaction.addToBackStack(getString(R.string.favourites));
                fragmentTransaction.commit();
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.favourites));
            }
        });

        // loadHome comes last because it and its callback use views and lists assigned above.
        // setHasOptionsMenu makes the system call onCreateOptionsMenu for this fragment.
        loadHome();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room and collapses its action view when
        // closed.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Searches from this bar go to searchListener, which opens SearchQuotes.
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds one page per featured quote. The view pages read featuredQuotes directly, so a change
     * to that list shows after notifyDataSetChanged.
     */
    final class HomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        private HomePagerAdapter() {
            // The inflater is taken when the adapter is built, which happens only in onResult
            // after the fragment's view exists.
            this.inflater = HomeFragment.this.getLayoutInflater();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View viewItem = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            final RoundedImageView imageView = (RoundedImageView) viewItem.findViewById(R.id.iv_vp_home);
            LinearLayout favLayout = (LinearLayout) viewItem.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareLayout = (LinearLayout) viewItem.findViewById(R.id.ll_vp_home_share);
            final ImageView likeIcon = (ImageView) viewItem.findViewById(R.id.iv_vp_home_like);
            final TextView likeCount = (TextView) viewItem.findViewById(R.id.tv_home_vp_like);
            String likeString;
            // The likes string is parsed as a double before formatCount formats it. For example,
            // "1500" is passed as 1500.0. A value that does not parse throws NumberFormatException
            // and the page is not built.
            likeString = ApiHelper.formatCount(Double.valueOf(Double.parseDouble(featuredQuotes.get(position).likes)));
            likeCount.setText(likeString);
            // Picasso loads the image URL resized to fit the rounded image view, with no load
            // callback.
            Picasso.get().load(featuredQuotes.get(position).image).fit().into(imageView, null);
            // isLiked picks the highlighted or the plain grey like icon for this page.
            if (featuredQuotes.get(position).isLiked) {
                likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            shareLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The share label sends this position to the ErrorCallback's share branch,
                    // which shares featuredQuotes at the same index.
                    quoteUtils.handleItemClick(position, HomeFragment.this.getString(R.string.share));
                }
            });
            favLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    String userId = quoteUtils.getUserId();
                    String value = featuredQuotes.get(position).id;
                    // isLiked is read when tapped, so the request asks for the opposite state. For
                    // example, a liked quote sends "0" and an unliked one sends "1".
                    // HomeLikeCallback applies the server's answer.
                    Boolean isLiked = featuredQuotes.get(position).isLiked;
                    if (quoteUtils.isNetworkAvailable()) {
                        new QuotesDiaryTask(new HomeLikeCallback(HomeFragment.this, position), quoteUtils.buildRequest("get_image_like", 0, userId, value, "", !isLiked ? "1" : "0",
                                "", "", "", "", "", "", "", "", null)).execute();
                    } else {
                        // Offline taps only show a toast. Neither the like state nor the count
                        // changes.
                        quoteUtils.showToast(HomeFragment.this.getString(R.string.err_internet_not_conn));
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Tapping the image opens QuoteDetailsImage on the featured list at this page
                    // through the featured branch of the ErrorCallback.
                    quoteUtils.handleItemClick(position, HomeFragment.this.getString(R.string.featured));
                }
            });
            // The page must be added to the container and also returned. isViewFromObject matches
            // views to pages by equals.
            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view instantiateItem returned, so removing it from the container
            // releases the page.
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public final int getCount() {
            // The page count follows featuredQuotes. An empty list gives no pages, and loadHome
            // hides featuredLayout in that case.
            return featuredQuotes.size();
        }

        // POSITION_NONE makes the pager rebuild every page when the data changes
        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE rebuilds every page after notifyDataSetChanged, which is how a changed
            // like count or icon reaches the screen.
            return POSITION_NONE;
        }
    }

}
