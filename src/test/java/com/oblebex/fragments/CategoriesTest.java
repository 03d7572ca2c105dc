/*
 * Drives the category screens end to end. It posts quotes to the server, opens Categories from
 * MainActivity's drawer and reads both tab fragments' adapters. It then filters one tab through
 * its search view, taps the result and builds QuotesByCategory from the intent that tap started.
 * There it scrolls the list to pull in the second page and checks the end-of-list flag.
 */
package com.oblebex.fragments;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.oblebex.ServerTest;
import com.oblebex.model.Category;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.MainActivity;
import com.oblebex.statusandpictures.QuotesByCategory;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.HttpPoster;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.oblebex.fragments.BrowseTest.field;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Categories from the drawer: both tabs sorted, the search filter, and a category's paged quotes. */
public class CategoriesTest extends ServerTest {

    @Before
    public void loggedOut() {
        // These AppConstants fields are static and other test classes set them, so they are reset
        // to make every run start logged out.
        AppConstants.loggedIn = false;
        AppConstants.appConfig = null;
    }

    /**
     * Reads the adapter's current list, so after a search it returns only the filtered names.
     */
    private static List<String> names(CategoryListFragment tab) {
        List<String> names = new ArrayList<>();
        for (Category c : tab.categoryAdapter.categories) names.add(c.name);
        return names;
    }

    @Test
    public void tabsListTheServersCategoriesFilterAndOpenOnePageByPage() throws Exception {
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 3; i++) {  // Friendship then holds 7 quotes: a full page and one more
            // The quotes are posted before MainActivity starts, so the category screens load with
            // them present. The "3" argument is the cid the Friendship tap later sends, and adding
            // 3 to reach 7 means 4 were there already.
            HttpPoster.postRequest(AppConstants.baseUrl, api.buildRequest("text_quotes", 0, "", "", "Friends " + i,
                    "", "3", "", "", "", "", "", "1", "", null));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        // The drawer action commits the fragment asynchronously, hence the wait before the tag
        // lookup.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("Categories") != null);
        final CategoryTabsFragment tabs = (CategoryTabsFragment) main.getSupportFragmentManager().findFragmentByTag("Categories");
        await(() -> tabs.getChildFragmentManager().getFragments().size() == 2);
        CategoryListFragment[] tab = new CategoryListFragment[2];
        // Each tab is placed by its position field, not by fragment manager order, so tab[1] is
        // always the second tab.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) tab[((CategoryListFragment) f).position] = (CategoryListFragment) f;
        assertEquals("Categories", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Love", "Motivation"), names(tab[0]));
        assertEquals(Arrays.asList("Attitude", "Friendship"), names(tab[1]));

        tabs.tabText.performClick();
        // Clicking the tab label makes tab 1 visible, and its search view is awaited before use.
        await(() -> tab[1].searchView != null && tab[1].getUserVisibleHint());
        tab[1].searchView.setIconified(false);
        // Upper-case "FRI" still matches "Friendship". Submit is false, so the filter runs on the
        // text change alone.
        tab[1].searchView.setQuery("FRI", false);
        await(() -> tab[1].categoryAdapter.categories.size() == 1);
        assertEquals(Arrays.asList("Friendship"), names(tab[1]));
        tap(tab[1].categoryRecycler, 0);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("3", open.getStringExtra("cid"));
        assertEquals("Friendship", open.getStringExtra("cname"));
        // pos is 1 although the tapped filtered row was 0.
        assertEquals(1, open.getIntExtra("pos", 0));
        QuotesByCategory byCat = Robolectric.buildActivity(QuotesByCategory.class, open).setup().get();
        assertEquals("Friendship", byCat.getSupportActionBar().getTitle());
        RecyclerView list = byCat.findViewById(R.id.rv_quote_by_cat);
        final List<Quote> quotes = field(byCat, "quotes");
        await(() -> quotes.size() == 6);
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
        // Scrolling to row 6, just past the first page of 6, loads the next page, which holds the
        // single remaining quote.
        list.scrollToPosition(6);
        await(() -> quotes.size() == 7);
        list.scrollToPosition(7);
        await(() -> field(byCat, "reachedEnd"));
        assertEquals(7, quotes.size());
        // The adapter has one row more than the 7 quotes.
        assertEquals(8, list.getAdapter().getItemCount());
        // Every quote from both pages belongs to the opened category.
        for (Quote q : quotes) assertEquals("Friendship", q.cname);
    }
}
