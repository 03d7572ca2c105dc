/*
 * Checks that LauncherActivity starts MainActivityFirstTime on the first launch and MainActivity
 * on the next. The first launch must therefore leave state behind that the second launch reads.
 */
package com.oblebex.statusandpictures;

import android.content.Intent;

import com.oblebex.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {

    /**
     * getNextStartedActivity gives null when the launcher started nothing, and the call below
     * would then throw.
     */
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
}
