/*
 * Opens each detail screen directly with the extras its callers send: a position plus a list under
 * a screen-specific key. It then checks their actions: downloading, favouriting and liking an
 * image quote, copying a text quote, deleting collection images, and setting wallpapers. Quote
 * lists come from the server through fetch, and files live under external storage in the downloads
 * folder.
 */
package com.oblebex.statusandpictures;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.oblebex.ServerTest;
import com.oblebex.model.Quote;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.QuotesDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screens, opened with the extras their callers send. */
public class DetailScreensTest extends ServerTest {

    @Before
    public void reset() {
        // Static login state shared with other test classes is cleared, and the storage permission
        // the download and delete paths need is granted.
        AppConstants.loggedIn = false;
        AppConstants.appConfig = null;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The list key differs by screen: "arr" for the quote details, "array" for the collection
     * detail.
     */
    private static <T extends Activity> T open(Class<T> screen, String listKey, int pos, Serializable list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("pos", pos);
        intent.putExtra(listKey, list);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds external storage, then path_save, then my_downloads from string resources, the folder
     * the download below lands in.
     */
    private static File downloads(Context context) {
        return new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.path_save)
                + File.separator + context.getString(R.string.my_downloads));
    }

    @Test
    public void imageDetailsDownloadFavouriteAndLike() throws Exception {
        ArrayList<Quote> quotes = fetch("image_quotes_latest");
        final QuoteDetailsImage details = open(QuoteDetailsImage.class, "arr", 2, quotes);
        Quote quote = quotes.get(2);
        // The pager opens on the pos extra.
        assertEquals(2, details.viewPager.getCurrentItem());

        details.downloadButton.performClick();
        // Downloads are named quote_ plus the quote id plus .jpg; the toast marks when writing
        // ended.
        final File saved = new File(downloads(details), "quote_" + quote.id + ".jpg");
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);

        // A second helper on the same database sees what the screen stored.
        QuotesDbHelper db = new QuotesDbHelper(details);
        details.favImage.performClick();
        // get(0) relies on no other image quote being stored as a favourite.
        assertEquals(quote.id, db.getQuotesByType(details.getString(R.string.image)).get(0).id);
        assertEquals(R.drawable.ic_favourite, shadowOf(details.favImage.getDrawable()).getCreatedFromResId());
        // A second tap removes the favourite again.
        details.favImage.performClick();
        assertTrue(db.getQuotesByType(details.getString(R.string.image)).isEmpty());

        // likes is a numeric string; after one like the label shows it plus 1, for example "12"
        // becomes "13".
        String likes = quote.likes;
        details.likeLayout.performClick();
        // The like completes asynchronously, so the wait is on the model's isLiked flag.
        await(() -> details.quotes.get(2).isLiked);
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), details.likeCountText.getText().toString());
        assertEquals(R.mipmap.ic_like_grey_hover, shadowOf(details.likeImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textDetailsCopiesTheShownQuote() throws Exception {
        ArrayList<Quote> quotes = fetch("text_quotes_latest");
        QuoteDetailsText details = open(QuoteDetailsText.class, "arr", 3, quotes);
        details.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the quote at pos 3, the one opened on screen.
        assertEquals(quotes.get(3).textQuote, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Casts the latest dialog to the support AlertDialog and presses its positive button, then
     * idles the looper so the deletion it triggers runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void collectionDetailDeletesTheShownImage() throws Exception {
        File folder = downloads(RuntimeEnvironment.getApplication());
        folder.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(folder, name);
            // Each file holds one byte, enough to exist on disk.
            java.nio.file.Files.write(file.toPath(), new byte[]{1});
            paths.add(file.getAbsolutePath());
        }
        // pos 1 shows b.jpg, so only that file should be deleted.
        MyCollectionDetail detail = open(MyCollectionDetail.class, "array", 1, paths);
        detail.deleteButton.performClick();
        confirm();
        assertFalse(new File(folder, "b.jpg").exists());
        assertTrue(new File(folder, "a.jpg").exists());
        // The adapter drops the deleted path, leaving one page.
        assertEquals(1, detail.viewPager.getAdapter().getCount());
        assertEquals(2, detail.viewPager.getChildCount()); // the page's image and its layout
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());

        detail.deleteButton.performClick();
        confirm();
        assertFalse(new File(folder, "a.jpg").exists());
        // Deleting the last image finishes the screen.
        assertTrue(detail.isFinishing());
    }

    /** Picks an option of the wallpaper sheet and waits for the toast; the shadow starts empty. */
    private static ShadowWallpaperManager setWallpaper(SetWallpaperActivity screen, int option) throws Exception {
        // Resets the shadow's bitmaps and the toast so leftovers from the previous option cannot
        // pass the checks.
        ShadowWallpaperManager.reset();
        ShadowToast.reset();
        screen.wallpaperButton.performClick();
        screen.options.findViewById(option).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        return shadowOf(WallpaperManager.getInstance(screen));
    }

    @Test
    public void setAsWallpaperFromImageDetails() throws Exception {
        QuoteDetailsImage details = open(QuoteDetailsImage.class, "arr", 0, fetch("image_quotes_latest"));
        details.setAsButton.performClick();
        // The wallpaper screen is started asynchronously, so the test waits for the intent.
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        final SetWallpaperActivity screen = Robolectric.buildActivity(SetWallpaperActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The crop view needs an image before an option can use it.
        await(() -> screen.cropView.getCroppedImage() != null);

        ShadowWallpaperManager wallpapers = setWallpaper(screen, R.id.tv_set_home);
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        // Setting the home screen finishes the activity, yet the same instance is reused for the
        // next options.
        assertTrue(screen.isFinishing());
        // Because the shadow was reset, lock-only leaves the system bitmap unset.
        wallpapers = setWallpaper(screen, R.id.tv_set_lock);
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        wallpapers = setWallpaper(screen, R.id.tv_set_all);
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
    }
}
