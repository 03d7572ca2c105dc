package com.oblebex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.f;
import android.support.v4.app.k;
import android.support.v4.app.r;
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
import com.squareup.picasso.t;
import com.oblebex.adapters.HomeQuotesAdapter;
import com.oblebex.adapters.QuoteTextAdapter;
import com.oblebex.callbacks.ErrorCallback;
import com.oblebex.callbacks.MultiListCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.ApiRequestTask2;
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
 * Home screen: a pager of featured quotes, a three-column grid of latest quotes, a list of text
 * quotes and buttons that open other fragments. All three lists come from one "get_home" request.
 */
public final class HomeFragment extends f {
    SearchView.c_2 searchListener = new SearchView.c_2() {
        @Override
        public final boolean a(String str) {
            // Opens SearchQuotes with the typed text under "search" and "pos" set to 1. Returning
            // true means nothing else handles this call.
            Intent intent = new Intent(k(), SearchQuotes.class);
            intent.putExtra("search", str);
            intent.putExtra("pos", 1);
            HomeFragment.this.a(intent);
            return true;
        }

        @Override
        public final boolean b(String str) {
            // Returning false leaves this call to the SearchView's own handling.
            return false;
        }
    };
    QuotesDbHelper favouritesDb;
    c.a.a.a.b_2.a_2 showcaseBuilder;
    c.a.a.a.b_2 showcaseSequence;
    k fragmentManager;
    ApiHelper quoteUtils;
    HomePagerAdapter pagerAdapter;
    ArrayList<Quote> featuredQuotes;
    ArrayList<Quote> latestQuotes, textQuotes;
    HomeQuotesAdapter latestAdapter;
    QuoteTextAdapter textAdapter;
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
     * Sends the request only when the network is available. Otherwise it stores the no-connection
     * text and shows the retry layout instead of the spinner. The lists are only appended to here
     * and never cleared.
     */
    private void loadHome() {
        if (quoteUtils.isNetworkAvailable()) {
            new HomeLoadTask(new MultiListCallback() {

                @Override
                public final void onStart() {

                    // Only one of spinner, content and empty layout is shown at a time. The
                    // request starts with the spinner.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onResult(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> text) {
                    // All UI work is skipped when k() returns null, because the adapters below are
                    // built from k().
                    if (k() != null) {
                        // Only status "1" fills the lists. Any other status goes straight to the
                        // showcase and visibility steps with the lists as they are, so the
                        // sections with no items are hidden.
                        if (status.equals("1")) {
                            try {
                                featuredQuotes.addAll(featured);
                                latestQuotes.addAll(latest);
                                textQuotes.addAll(text);
                                // The shuffle happens before the adapter is built. The grid and
                                // the detail screen opened from it both use latestQuotes, so they
                                // show the same order.
                                Collections.shuffle(latestQuotes);
                                // For example, 12 loaded quotes gives "12 " followed by the quotes
                                // string.
                                latestCountText.setText(latestQuotes.size() + " " + a(R.string.quotes));
                                textCountText.setText(textQuotes.size() + " " + a(R.string.quotes));

                                latestAdapter = new HomeQuotesAdapter(k(), latestQuotes);
                                latestRecycler.setAdapter(latestAdapter);
                                textAdapter = new QuoteTextAdapter(k(), textQuotes);
                                textRecycler.setAdapter(textAdapter);
                                pagerAdapter = new HomePagerAdapter();
                                homePager.setAdapter(pagerAdapter);
                                // With three or more featured quotes the pager opens on the second
                                // one. This leaves a page partly visible on each side inside the
                                // 100 px padding.
                                if (pagerAdapter.c() > 2)
                                    homePager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The showcase hint starts at the favourites card, and HomeTabListener
                        // moves it on from there. It runs on every result, whatever the status.
                        c.a.a.a.b_2.a_2 builder = new c.a.a.a.b_2.a_2(k());
                        builder.b = a(R.string.favourites);
                        builder.c_4 = a(R.string.ShowCase1);
                        builder.d = c.a.a.a.a.b_2.b;
                        builder.e = c.a.a.a.a.a_2.b;
                        builder.a = favButtonCard;
                        builder.f = new HomeTabListener(HomeFragment.this);
                        showcaseBuilder = builder;
                        showcaseSequence = showcaseBuilder.a();
                        showcaseSequence.a();
                        // Each section is hidden when its list is empty, including after a failed
                        // or non-"1" load.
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
                        // This is set after every result, including a successful one.
                        errorMessage = a(R.string.err_server);
                    }
                }
            }, quoteUtils.buildRequest("get_home", 0, quoteUtils.getUserId(), "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = a(R.string.err_internet_not_conn);
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        favouritesDb = new QuotesDbHelper(k());
        // Routes item actions by matching "from" against the localized strings passed to
        // handleClick below. "latest" and "featured" open QuoteDetailsImage with the matching list
        // and position. "share" shares the featured image at pos. Any other value does nothing.
        quoteUtils = new ApiHelper(k(), new ErrorCallback() {

            @Override
            public final void onError(int pos, String from) {
                if (from.equals(a(R.string.latest))) {
                    Intent intent = new Intent(k(), QuoteDetailsImage.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("arr", latestQuotes);
                    a(intent);
                } else if (from.equals(a(R.string.share))) {
                    quoteUtils.handleImageAction("share", featuredQuotes.get(pos).image, featuredQuotes.get(pos).id);
                } else if (from.equals(a(R.string.featured))) {
                    Intent intent = new Intent(k(), QuoteDetailsImage.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("arr", featuredQuotes);
                    a(intent);
                }
            }
        });
        fragmentManager = B;
        // The lists must exist before loadHome runs, because its result callback appends to them
        // rather than assigning them.
        latestQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();

        homePager = (ViewPager) view.findViewById(R.id.vp_home);
        // Turning off clipToPadding and adding 100 px side padding with a 30 px margin lets
        // neighbouring pages show at the edges. These values are raw pixels, not dp.
        homePager.setClipToPadding(false);
        homePager.setPadding(100, 0, 100, 0);
        homePager.setPageMargin(30);

        adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);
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
        latestRecycler.setNestedScrollingEnabled(false);
        // The grid has three columns.
        GridLayoutManager gm = new GridLayoutManager(3);
        latestRecycler.setHasFixedSize(true);
        latestRecycler.setLayoutManager(gm);

        textRecycler = (RecyclerView) view.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager lm = new LinearLayoutManager();
        textRecycler.setLayoutManager(lm);

        LayoutInflater layoutInflater
                = (LayoutInflater) j().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The retry view is inflated without a parent and then added to the empty layout. Its
        // button reruns loadHome.
        View popupView = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(popupView);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                loadHome();
            }
        };
        popupView.findViewById(R.id.btn_empty_try).setOnClickListener(clickListener);
        // A tap passes the "latest" string, which is the value the onError branch above matches to
        // open the latest detail screen.
        latestRecycler.a(new RecyclerTapListener(k(), new RecyclerTapListener.OnItemTapListener() {

            @Override
            public final void onItemTap(final int position) {
                quoteUtils.handleClick(position, a(R.string.latest));
            }
        }));
        allLatestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The five button handlers repeat one transaction sequence: hide the fragment
                // returned by fragmentManager.e().get(fragmentManager.d()), put the new fragment
                // in R.id.frame_layout with a tag, add it to the back stack under that tag, then
                // set the MainActivity title.
                f categoryFragment = new CategoryFragment();
                r fragmentTransaction = fragmentManager.a();
                fragmentTransaction.a();
                fragmentTransaction.b(fragmentManager.e().get(fragmentManager.d()));
                fragmentTransaction.a(R.id.frame_layout, categoryFragment, a(R.string.latest));
                fragmentTransaction.a(a(R.string.latest));
                fragmentTransaction.c();
                ((MainActivity) k()).e().a().a(a(R.string.latest));
            }
        });
        allTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // This differs from the latest button only by the "from" = "text" argument. The
                // tag, back-stack name and title are the same.
                f categoryFragment = new CategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "text");
                categoryFragment.e(bundle);
                r fragmentTransaction = fragmentManager.a();
                fragmentTransaction.a();
                fragmentTransaction.b(fragmentManager.e().get(fragmentManager.d()));
                fragmentTransaction.a(R.id.frame_layout, categoryFragment, a(R.string.latest));
                fragmentTransaction.a(a(R.string.latest));
                fragmentTransaction.c();
                ((MainActivity) k()).e().a().a(a(R.string.latest));
            }
        });
        allTopCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                f categoryFragment = new CategoryFragment2();
                r fragmentTransaction = fragmentManager.a();
                fragmentTransaction.a();
                fragmentTransaction.b(fragmentManager.e().get(fragmentManager.d()));
                fragmentTransaction.a(R.id.frame_layout, categoryFragment, a(R.string.topliked));
                fragmentTransaction.a(a(R.string.topliked));
                fragmentTransaction.c();
                ((MainActivity) k()).e().a().a(a(R.string.topliked));
            }
        });
        allPopularCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The tag and back-stack name use "topliked" while the title uses "popular".
                f categoryFragment = new CategoryTabsAltFragment();
                r fragmentTransaction = fragmentManager.a();
                fragmentTransaction.a();
                fragmentTransaction.b(fragmentManager.e().get(fragmentManager.d()));
                fragmentTransaction.a(R.id.frame_layout, categoryFragment, a(R.string.topliked));
                fragmentTransaction.a(a(R.string.topliked));
                fragmentTransaction.c();
                ((MainActivity) k()).e().a().a(a(R.string.popular));
            }
        });
        favButtonCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                f fragment = new TypeTabsFragment();
                r fragmentTransaction = fragmentManager.a();
                fragmentTransaction.a();
                fragmentTransaction.b(fragmentManager.e().get(fragmentManager.d()));
                fragmentTransaction.a(R.id.frame_layout, fragment, a(R.string.favourites));
                fragmentTransaction.a(a(R.string.favourites));
                fragmentTransaction.c();
                ((MainActivity) k()).e().a().a(a(R.string.favourites));
            }
        });

        // Runs last because its callbacks touch the views bound above.
        loadHome();
        o();
        return view;
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search item is shown when there is room and expands into its action view.
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.a(menu, inflater);
    }

    /**
     * One page per featured quote. It is created only after the featured list has been filled.
     */
    final class HomePagerAdapter extends android.support.v4.view.r {
        private LayoutInflater inflater;

        private HomePagerAdapter() {
            this.inflater = HomeFragment.this.p();
        }

        @Override
        public final Object a(ViewGroup container, int position) {
            View viewItem = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            final RoundedImageView imageView = (RoundedImageView) viewItem.findViewById(R.id.iv_vp_home);
            LinearLayout favLayout = (LinearLayout) viewItem.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareLayout = (LinearLayout) viewItem.findViewById(R.id.ll_vp_home_share);
            final ImageView likeIcon = (ImageView) viewItem.findViewById(R.id.iv_vp_home_like);
            final TextView likeCount = (TextView) viewItem.findViewById(R.id.tv_home_vp_like);
            String likeString;
            // likes is held as text and must parse as a number here, or building the page throws.
            likeString = ApiHelper.formatNumber(Double.valueOf(Double.parseDouble(featuredQuotes.get(position).likes)));
            likeCount.setText(likeString);
            t.a().a(featuredQuotes.get(position).image).a().a(imageView, null);
            // The icon reflects the stored liked flag. HomeLikeCallback updates that flag and
            // redraws the pages.
            if (featuredQuotes.get(position).liked) {
                likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            shareLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    quoteUtils.handleClick(position, HomeFragment.this.a(R.string.share));
                }
            });
            favLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Sends "1" to like a quote that is not liked and "0" to unlike a liked one.
                    // The position captured here is the one HomeLikeCallback updates.
                    String userId = quoteUtils.getUserId();
                    String value = featuredQuotes.get(position).id;
                    Boolean isLiked = featuredQuotes.get(position).liked;
                    if (quoteUtils.isNetworkAvailable()) {
                        new ApiRequestTask2(new HomeLikeCallback(HomeFragment.this, position), quoteUtils.buildRequest("get_image_like", 0, userId, value, "", !isLiked ? "1" : "0",
                                "", "", "", "", "", "", "", "", null)).execute();
                    } else {
                        quoteUtils.showToast(HomeFragment.this.a(R.string.err_internet_not_conn));
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    quoteUtils.handleClick(position, HomeFragment.this.a(R.string.featured));
                }
            });
            // The page must be added to the container and also returned. a(View, Object) matches
            // views to pages by equals.
            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public final void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean a(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public final int c() {
            return featuredQuotes.size();
        }

        // -2 makes the pager rebuild every page when the data changes
        @Override
        public final int d() {
            return -2;
        }
    }

}
