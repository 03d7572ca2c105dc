package com.oblebex.statusandpictures;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.oblebex.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {

    private static String next(LauncherActivity launcher) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstOpenShowsTheFirstTimeScreenThenMain() {
        assertEquals(MainActivityFirstTime.class.getName(),
                next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        assertEquals(MainActivity.class.getName(),
                next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
    }

    @Test
    public void homeListsTheServersQuotes() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        await(() -> latest.getAdapter() != null);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertEquals(6, latest.getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_home_text)).getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter().getCount());
        assertEquals("6 Quotes", ((TextView) main.findViewById(R.id.tv_no_latest)).getText().toString());
    }
}
