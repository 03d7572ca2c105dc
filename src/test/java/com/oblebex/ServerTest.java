/*
 * Base class of the Robolectric tests: one ApiServer is started per test class, and AppConstants'
 * static URLs are pointed at it so that every task the app runs reaches it. The app's tasks post
 * their answers to the paused main looper, which await drives until a condition holds. fetch and
 * tap build on await to load a page of a list and to tap a list item.
 */
package com.oblebex;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.oblebex.callbacks.ContactListCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.FetchQuotesTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;

/** Starts the API stand-in server for a test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0);
        // baseUrl and serverUrl are static, so the whole class and the app under test share these
        // values until another class's startServer replaces them.
        AppConstants.baseUrl = server.url() + "api";
        AppConstants.serverUrl = server.url() + "images/";
    }

    /** Starts Picasso's provider from the manifest, as the system does before the app runs. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (the tasks answer on it), letting its clock run
     * for delayed posts and layout frames, for at most 20 s.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 20000 ms deadline; each round sleeps 10 ms so worker threads progress, then advances the
        // looper's clock by 100 ms so delayed posts run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        // One more idle after the condition holds lets any follow-up posts, such as layout, finish
        // before the test reads the views.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    /** The first page of a list method's quotes, as the lists load it. */
    protected static ArrayList<Quote> fetch(String method) throws Exception {
        final ArrayList<ArrayList<Quote>> out = new ArrayList<>();
        new FetchQuotesTask(new ContactListCallback() {
            public void onStart() {
            }

            public void onResult(String status, String code, String message, ArrayList<Quote> list) {
                out.add(list);
            }
        }, new ApiHelper(null).buildRequest(method, 1, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        await(() -> !out.isEmpty());
        return out.get(0);
    }

    /** A finger's tap on the item of a list at a position. */
    protected static void tap(RecyclerView list, int position) {
        // Idling first lets pending layout finish so the item at that position has a view and
        // bounds.
        ShadowLooper.shadowMainLooper().idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        // Down at 0 ms and up at 10 ms at the same point form a quick tap, not a long press or a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.shadowMainLooper().idle();
    }
}
