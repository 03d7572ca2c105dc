package com.oblebex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.oblebex.ServerTest;
import com.oblebex.model.Quote;
import com.oblebex.statusandpictures.LauncherActivity;
import com.oblebex.statusandpictures.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The README's start: the launcher's first screen, against the API stand-in, printed. */
public class AppStartTest extends ServerTest {

    private static void print(String section, List<Quote> quotes) {
        System.out.println(section + " (" + quotes.size() + "):");
        for (Quote q : quotes) {
            System.out.println("  [" + q.cname + "] " + (q.image != null ? q.image : q.textQuote) + "  likes " + q.likes);
        }
    }

    @Test
    public void launcherOpensHomeWithTheServersQuotes() throws Exception {
        // Opens whichever activity the launcher started, taken from that intent's component, so
        // the test follows the launcher's choice rather than naming a screen.
        Intent intent = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        final HomeFragment home = (HomeFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.home));
        await(() -> home.latestQuotes.size() > 0);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getSupportActionBar().getTitle());
        print("Featured", home.featuredQuotes);
        print("Latest", home.latestQuotes);
        print("Text quotes", home.textQuotes);
        assertEquals(3, home.featuredQuotes.size());
        assertEquals(6, home.latestQuotes.size());
        assertEquals(6, home.textQuotes.size());
    }
}
