package com.oblebex.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblebex.ServerTest;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.MainActivity;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Home and the paged Latest / Popular / Top liked lists, from MainActivity (categories: CategoriesTest). */
public class BrowseTest extends ServerTest {

    @Before
    public void loggedOut() {
        AppConstants.loggedIn = false;
        AppConstants.appConfig = null;
    }

    /** A private field of a screen, read as the screen holds it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object screen, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(screen);
    }

    /** The page the pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; ; i++) {
            // A ViewPager doesn't keep its children in item order, so the visible page is the one
            // whose left edge sits at the scroll offset plus padding.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() + pager.getPaddingLeft()) return pager.getChildAt(i);
        }
    }

    private static int icon(View page) {
        // getCreatedFromResId returns the resource a drawable was loaded from, which lets the test
        // tell the plain like icon from the hover one.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_vp_home_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeLoadsOnRetryOnlineAndLikesAFeaturedQuote() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored; with a null active network,
        // isNetworkAvailable is false and home shows its empty frame.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment2 home = (HomeFragment2) main.getSupportFragmentManager().findFragmentByTag("Home");
        shadowMainLooper().idle();
        assertEquals(View.VISIBLE, home.emptyFrame.getVisibility());
        assertEquals("Home", main.getSupportActionBar().getTitle());

        // Back online, a tap on retry makes home load, and pagerAdapter being set marks the end of
        // that load.
        network.setActiveNetworkInfo(online);
        main.findViewById(R.id.btn_empty_try).performClick();
        await(() -> home.pagerAdapter != null);
        assertEquals(View.GONE, home.emptyFrame.getVisibility());
        assertEquals(View.VISIBLE, home.homeContent.getVisibility());
        assertEquals(3, home.viewPager.getAdapter().getCount());
        assertEquals(6, home.latestRecycler.getAdapter().getItemCount());
        assertEquals(6, home.textRecycler.getAdapter().getItemCount());
        assertEquals("6 Quotes", home.latestCountText.getText().toString());
        assertEquals("6 Quotes", home.textCountText.getText().toString());

        final ViewPager pager = home.viewPager;
        View page = shown(pager);
        assertEquals("30", ((TextView) page.findViewById(R.id.tv_home_vp_like)).getText().toString());
        assertEquals(R.mipmap.ic_like_grey, icon(page));
        // Liking should raise the featured quote's count from 30 to 31 and swap its icon to the
        // hover one.
        page.findViewById(R.id.ll_vp_home_like).performClick();
        await(() -> home.featuredQuotes.get(pager.getCurrentItem()).isLiked);
        View liked = shown(pager);
        assertEquals("31", ((TextView) liked.findViewById(R.id.tv_home_vp_like)).getText().toString());
        assertEquals(R.mipmap.ic_like_grey_hover, icon(liked));
    }

    /** What each section orders by, from the first on: newest id, most views, most likes. */
    private static int key(Quote q, int section) {
        // id, views and likes are integer strings, and each section is expected to list them in
        // descending order.
        return Integer.parseInt(section == 0 ? q.id : section == 1 ? q.views : q.likes);
    }

    @Test
    public void latestPopularAndTopLikedPageTheirGridAndListInOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.button_all_latest, R.id.button_all_popular, R.id.button_all_top};
        String[] titles = {"Latest", "Popular", "Top Liked"};
        for (int section = 0; section < 3; section++) {
            main.findViewById(buttons[section]).performClick();
            shadowMainLooper().idle();
            assertEquals(titles[section], main.getSupportActionBar().getTitle());
            List<Fragment> shown = main.getSupportFragmentManager().getFragments();
            final FragmentManager tabs = shown.get(shown.size() - 1).getChildFragmentManager();
            await(() -> tabs.getFragments().size() == 2);
            for (Fragment tab : tabs.getFragments()) {
                final List<Quote> quotes = field(tab, "quotes");
                RecyclerView list = field(tab, "recyclerView");
                // someInt 0 marks the image tab, which uses a grid; the text tab uses a linear
                // list.
                boolean image = tab.getArguments().getInt("someInt") == 0;
                await(() -> quotes.size() == 6);
                assertEquals(image ? GridLayoutManager.class : LinearLayoutManager.class, list.getLayoutManager().getClass());
                // Scrolling to the end loads the next page, which the test expects to bring the
                // total to 8 quotes, with one adapter row beyond them.
                list.scrollToPosition(6);
                await(() -> quotes.size() == 8);
                assertEquals(9, list.getAdapter().getItemCount());
                for (int i = 0; i < 8; i++) {
                    assertEquals(image, quotes.get(i).image != null);
                    if (i > 0) assertTrue(key(quotes.get(i - 1), section) >= key(quotes.get(i), section));
                }
            }
            // Returns to home so the next section's button is on screen.
            main.onBackPressed();
            shadowMainLooper().idle();
        }
    }
}
