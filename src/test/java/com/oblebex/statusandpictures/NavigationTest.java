/*
 * Robolectric test of MainActivity's drawer navigation, driven the way a user would drive it: the
 * drawer is opened and the rendered entry is tapped. After each step the test checks the action
 * bar title, the visible fragment found by its label tag and the checked drawer item. It also
 * checks which screens are kept hidden and which are removed. Back from another screen returns to
 * Home, and Back on Home brings up an exit dialog whose positive button finishes the activity.
 */
package com.oblebex.statusandpictures;

import android.content.DialogInterface;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.oblebex.ServerTest;
import com.oblebex.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends ServerTest {
    private MainActivity main;

    /**
     * Depth-first search of the drawer's view tree for the rendered entry with this menu id; it
     * gives null when none is found, and pick would then fail on the click.
     */
    private static NavigationMenuItemView entry(View view, int id) {
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == id)
            return (NavigationMenuItemView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationMenuItemView found = entry(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the drawer and taps the entry, as the user does. */
    private void pick(int id) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Advancing the looper clock by a second lets the drawer's open animation finish before
        // the tap; the second advance lets the drawer close and the fragment transaction commit.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        entry(main.findViewById(R.id.nav_view), id).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment shown(int label) {
        // Screens are looked up by a tag equal to their label string, the same text the action bar
        // title shows.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(label));
    }

    private void assertScreen(int label, int navId) {
        assertEquals(main.getString(label), main.getSupportActionBar().getTitle());
        assertTrue(shown(label).isVisible());
        // The checked drawer item must follow the shown screen, including after Back.
        assertEquals(navId, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }

    @Test
    public void drawerEntriesShowTheirScreenBackReturnsHomeThenAsksToExit() {
        // loggedIn is static, so it is reset before the activity is built to start logged out
        // whatever ran before.
        AppConstants.loggedIn = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertScreen(R.string.home, R.id.nav_home);

        pick(R.id.nav_category);
        assertScreen(R.string.categories, R.id.nav_category);
        // Home stays in the fragment manager and is only hidden, while other screens are removed
        // once another screen replaces them (categories is gone after Latest opens).
        assertTrue(shown(R.string.home).isHidden());
        pick(R.id.nav_latest);
        assertScreen(R.string.latest, R.id.nav_latest);
        assertNull(shown(R.string.categories));
        assertTrue(shown(R.string.home).isHidden());

        // Back from a non-home screen removes that screen and shows Home again instead of leaving.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertScreen(R.string.home, R.id.nav_home);
        assertNull(shown(R.string.latest));

        // On Home, Back does not finish at once but shows a confirmation dialog; only its positive
        // button finishes the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
