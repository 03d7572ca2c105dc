/*
 * Robolectric tests of the quote lists that MainActivity's drawer leads to. They cover likes,
 * favourites, copying and opening the detail screens on text rows, the favourites screen, and
 * SearchQuotes' type filter, queries, empty result and paging. Each test starts from the
 * MainActivity built in openMain. It reaches a list through open (a drawer entry) and then list (a
 * tab), and reads or taps single rows through row. Results that arrive asynchronously are waited
 * for with the inherited await before asserting. An intent the app starts is passed through sent,
 * so the next screen is built from a parcelled copy, as on a device.
 */
package com.oblebex.statusandpictures;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblebex.ServerTest;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.QuotesDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text quote rows, favourites and search, from MainActivity's drawer. */
public class ListActionsTest extends ServerTest {
    private MainActivity main;

    /**
     * AppConstants fields are static and outlive an activity, so they are reset before every
     * build; otherwise a test could inherit a logged-in state or a config set by an earlier test
     * run in the same JVM.
     */
    @Before
    public void openMain() {
        AppConstants.loggedIn = false;
        AppConstants.appConfig = null;
        // setup() takes the activity through create, start, resume and visible, so its drawer,
        // toolbar and first screen exist before any test touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer entry and returns the tabs fragment it shows. */
    private Fragment open(int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // Runs the tasks queued on the main looper so the fragment transaction started by the
        // drawer action is committed before the lookup below.
        shadowOf(main.getMainLooper()).idle();
        // Relies on the shown fragment being tagged with the title the action bar now shows, which
        // the drawer action has just set.
        return main.getSupportFragmentManager().findFragmentByTag(main.getSupportActionBar().getTitle().toString());
    }

    /** Picks a tab (0 image, 1 text) and returns its list once it shows rows. */
    private RecyclerView list(Fragment tabs, int type) throws Exception {
        // Tab type 0 clicks the image tab and anything else the text tab; the click makes that
        // tab's child fragment start loading.
        tabs.getView().findViewById(type == 0 ? R.id.tv_tab_image : R.id.tv_tab_text).performClick();
        RecyclerView list = null;
        // The child whose "someInt" argument equals the type owns the list; every child must carry
        // arguments, or getArguments() here is null.
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("someInt") == type) list = f.getView().findViewById(R.id.rv_latest);
        // The list variable is reassigned in the loop, so it is not effectively final; this final
        // copy is what the lambda below may capture.
        final RecyclerView rv = list;
        // Rows come from an asynchronous load, so the wait lasts until an adapter is set and
        // position 0 has a bound view holder.
        await(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers only
     * ask for rows on screen (0 and 1 here).
     */
    private static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The intent as the system hands it over: parcelled, so the screen gets its own copy of the list. */
    private static Intent sent(Intent intent) {
        // Writing and reading back a Parcel copies the intent's extras the way a real start does,
        // so the detail screen can't share list objects with MainActivity.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data; without it createFromParcel would read from
        // the end of the parcel.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * The shadow records the resource the drawable was inflated from, which lets icons be compared
     * with R ids instead of bitmaps.
     */
    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void textRowLikesFavouritesCopiesAndOpens() throws Exception {
        final RecyclerView rv = list(open(R.id.nav_latest), 1);
        assertEquals("Your attitude determines your direction.", ((TextView) row(rv, 0, R.id.tv_quote)).getText().toString());
        assertEquals("11", ((TextView) row(rv, 0, R.id.tv_like_text)).getText().toString());

        // A like raises the count by one (11 to 12) and a second tap lowers it back; the count
        // changes asynchronously, so each step waits on the text before the icon is checked.
        row(rv, 0, R.id.ll_text_like).performClick();
        await(() -> ((TextView) row(rv, 0, R.id.tv_like_text)).getText().toString().equals("12"));
        assertEquals(R.mipmap.ic_like_grey_hover, icon(row(rv, 0, R.id.iv_like_text)));
        row(rv, 0, R.id.ll_text_like).performClick();
        await(() -> ((TextView) row(rv, 0, R.id.tv_like_text)).getText().toString().equals("11"));
        assertEquals(R.mipmap.ic_like_grey, icon(row(rv, 0, R.id.iv_like_text)));

        QuotesDbHelper db = new QuotesDbHelper(main);
        assertEquals(R.drawable.ic_favourite_not, icon(row(rv, 0, R.id.iv_fav)));
        // Favouriting writes to the local QuotesDbHelper store under the quote's id (16 for row
        // 0), and it happens synchronously, since it is checked straight after the click with no
        // wait.
        row(rv, 0, R.id.iv_fav).performClick();
        assertTrue(db.quoteExists("16"));
        assertEquals(R.drawable.ic_favourite, icon(row(rv, 0, R.id.iv_fav)));
        row(rv, 0, R.id.iv_fav).performClick();
        assertFalse(db.quoteExists("16"));
        assertEquals(R.drawable.ic_favourite_not, icon(row(rv, 0, R.id.iv_fav)));

        row(rv, 1, R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Walking with a friend in the dark is better than walking alone in the light.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping row 1 should open the details pager at index 1 with the same quote, which shows
        // that the tapped position travels with the intent.
        row(rv, 1, R.id.ll_text).performClick();
        Intent intent = sent(shadowOf(main).getNextStartedActivity());
        assertEquals(QuoteDetailsText.class.getName(), intent.getComponent().getClassName());
        QuoteDetailsText details = Robolectric.buildActivity(QuoteDetailsText.class, intent).setup().get();
        assertEquals(1, details.viewPager.getCurrentItem());
        assertEquals("Walking with a friend in the dark is better than walking alone in the light.",
                details.quotes.get(details.viewPager.getCurrentItem()).textQuote);
    }

    @Test
    public void favouritesListTheFavouritedTextAndImageQuotes() throws Exception {
        Fragment latest = open(R.id.nav_latest);
        // Favourites one text quote from the list and, through the image detail screen reached
        // from row 0 of the image tab, one image quote.
        row(list(latest, 1), 0, R.id.iv_fav).performClick();
        row(list(latest, 0), 0, R.id.iv_by_cat).performClick();
        QuoteDetailsImage details = Robolectric.buildActivity(QuoteDetailsImage.class,
                sent(shadowOf(main).getNextStartedActivity())).setup().get();
        details.favImage.performClick();
        assertEquals(R.drawable.ic_favourite, icon(details.favImage));

        Fragment favourites = open(R.id.nav_fav);
        assertEquals(main.getString(R.string.favourites), main.getSupportActionBar().getTitle());
        // The favourites screen has the same tab layout, so list() works on it; each tab should
        // hold exactly the one quote favourited above.
        RecyclerView images = list(favourites, 0);
        assertEquals(1, images.getAdapter().getItemCount());
        // Likes on image rows are shown in abbreviated form rather than as the raw count.
        assertEquals("1.2K", ((TextView) row(images, 0, R.id.tv_img_likes)).getText().toString());
        RecyclerView texts = list(favourites, 1);
        assertEquals(1, texts.getAdapter().getItemCount());
        assertEquals("Your attitude determines your direction.", ((TextView) row(texts, 0, R.id.tv_quote)).getText().toString());
    }

    @Test
    public void searchListsMatchesByTypeAndQuery() throws Exception {
        // Position 0 opens the search on image results, as the visibility checks below show.
        Intent intent = new Intent(main, SearchQuotes.class).putExtra("search", "love").putExtra("pos", 0);
        final SearchQuotes search = Robolectric.buildActivity(SearchQuotes.class, intent).setup().get();
        await(() -> search.imageList.getAdapter() != null);
        assertEquals(3, search.quotes.size());
        assertEquals(View.VISIBLE, search.imageList.getVisibility());

        // The filter menu opens a dialog; choosing the text radio button and confirming reruns the
        // search for text quotes only and swaps which list is visible.
        shadowOf(search).clickMenuItem(R.id.menu_filter);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_text)).setChecked(true);
        dialog.findViewById(R.id.button_select_type).performClick();
        await(() -> search.textList.getAdapter() != null);
        assertEquals(1, search.quotes.size());
        assertEquals("A friend is someone who knows all about you and still loves you.", search.quotes.get(0).textQuote);
        assertEquals(View.VISIBLE, search.textList.getVisibility());
        assertEquals(View.GONE, search.imageList.getVisibility());
        await(() -> search.endReached); // the short list asks for its (empty) page 2 at once

        SearchView searchView = (SearchView) ((Toolbar) search.findViewById(R.id.tb_search)).getMenu()
                .findItem(R.id.search).getActionView();
        // Submitting (second argument true) starts a new search that replaces the current results;
        // the wait lasts until the progress bar is hidden again.
        searchView.setQuery("friend", true);
        await(() -> search.progressBar.getVisibility() == View.GONE);
        assertEquals(4, search.quotes.size());
        // The adapter reports one item more than search.quotes holds (5 against 4), so the text
        // list carries one row besides the quotes.
        assertEquals(5, search.textList.getAdapter().getItemCount());

        searchView.setQuery("nothing like this", true);
        await(() -> search.progressBar.getVisibility() == View.GONE);
        // A query with no match shows the empty layout with the no-quotes message instead of a
        // list.
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());
        assertEquals(search.getString(R.string.err_no_quotes_found), search.emptyText.getText().toString());

        // A new query whose results need two pages loads its second page on scroll, also after the
        // last query's results were scrolled to their end.
        for (String twoPages : new String[]{"e", "i"}) {
            searchView.setQuery(twoPages, true);
            // Each such query first gives 6 results; scrolling to row 6 loads the second page (8
            // in all), and scrolling to row 8 asks for a third page that is empty, which sets
            // endReached. The pass with "i" only reaches 6 and then 8 if the new query replaced
            // the 8 results of "e" and cleared endReached.
            await(() -> search.quotes.size() == 6);
            search.textList.scrollToPosition(6);
            await(() -> search.quotes.size() == 8);
            search.textList.scrollToPosition(8);
            await(() -> search.endReached);
        }
    }
}
