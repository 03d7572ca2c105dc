/*
 * Covers creating content while logged in. It tests the quote maker's background, crop, text style
 * and save to external storage, and checks that file in My Collection. It also tests text and
 * image uploads, the About screen online and offline, and the consent form with banner and
 * interstitial ads. Helpers build a fresh MainActivity, select a drawer item and build what it
 * started, read a dialog's message, and write a small PNG used as a picked image.
 */
package com.oblebex.statusandpictures;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.oblebex.ServerTest;
import com.oblebex.model.Quote;
import com.oblebex.model.UserProfile;
import com.oblebex.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends ServerTest {

    @Before
    public void logIn() {
        // Static login state shared with other test classes is set before each test, with a full
        // profile including a mobile number.
        AppConstants.loggedIn = true;
        AppConstants.appConfig = new UserProfile("1", "Demo User", "demo@example.com", "5550100");
    }

    /**
     * Returns a new, fully set up MainActivity on every call; the consent test builds a second one
     * this way.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer item of MainActivity and builds the screen it starts (null if none). */
    static <T extends Activity> T open(MainActivity main, int navId, Class<T> cls) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        // Runs the main looper so work the handler posted, such as fragment swaps or activity
        // starts, is done before the intent is read.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With a null class the started intent, if any, is still consumed; this serves drawer
        // items that are checked through their fragment instead.
        return cls == null ? null : Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String dialogText(Dialog dialog) {
        // Reads the standard message view, so it works only for dialogs whose layout has
        // android.R.id.message; otherwise findViewById returns null and this throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static File png(File dir) throws Exception {
        File file = new File(dir, "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8 by 8 bitmap compressed as PNG; the quality argument has no effect for PNG. Every
        // call uses the same file name, so a second call in one folder overwrites.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void quoteMakerSavesTheStyledQuoteIntoMyCollection() throws Exception {
        // The save writes to external storage, so the permission is granted before the maker
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = main();
        final MakeQuotesActivity maker = open(main, R.id.nav_quotemaker, MakeQuotesActivity.class);
        // Rows of the colour lists follow this array, so tapping row 2 should give colors[2].
        int[] colors = maker.getResources().getIntArray(R.array.colorlist);

        maker.findViewById(R.id.iv_quotemaer_bg).performClick();
        tap((RecyclerView) maker.findViewById(R.id.rv_bg_color), 2);
        assertEquals(colors[2], ((ColorDrawable) maker.bgImage.getBackground()).getColor());

        maker.findViewById(R.id.iv_quotemaer_ratio).performClick();
        maker.findViewById(R.id.iv_quotemaer_bgimage).performClick();
        // The crop request is kept so its result can be delivered to the maker at step 344.
        ShadowActivity.IntentForResult cropStart = shadowOf(maker).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        // The crop screen's root layout relies on child 0 showing the image and child 1 confirming
        // the crop.
        final ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // CropImageActivity asks for a source image itself; it is answered with a file Uri of a
        // fresh PNG.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(crop.getCacheDir()))));
        // The image appears asynchronously, so the crop is confirmed only once it shows.
        await(() -> ((ImageView) cropLayout.getChildAt(0)).getDrawable() != null);
        cropLayout.getChildAt(1).performClick();
        // Hands the crop's result intent back to the maker as the answer to its original request.
        shadowOf(maker).receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(maker.bgImage.getDrawable() instanceof BitmapDrawable);
        // Setting an image clears the background colour picked earlier to 0.
        assertEquals(0, ((ColorDrawable) maker.bgImage.getBackground()).getColor());

        maker.findViewById(R.id.iv_edit_quote).performClick();
        maker.quoteEditText.setText("Keep going.");
        tap((RecyclerView) maker.findViewById(R.id.rv_edit_text_color), 3);
        // The first font page is found by its tag. Its font button opens the bottom sheet, where
        // row 1 picks a font, checked below as selectedPage 1.
        maker.fontPager.findViewWithTag("myview0").findViewById(R.id.tv_text_font).performClick();
        tap((RecyclerView) maker.fontSheet.findViewById(R.id.rv_bottom_sheet_font), 1);
        maker.findViewById(R.id.iv_edit_text_bold).performClick();
        // The slider value is in sp, so the asserted size is 30 times scaledDensity in pixels, for
        // example 60 px at a scaled density of 2.
        maker.sizeSlider.setValue(30);
        // Done applies the text, colour, font, bold style and size to quoteText, all checked
        // below.
        maker.findViewById(R.id.iv_edit_text_done).performClick();
        assertEquals("Keep going.", maker.quoteText.getText().toString());
        assertEquals(colors[3], maker.quoteText.getCurrentTextColor());
        assertEquals(1, maker.fontPagerAdapter.selectedPage);
        assertEquals(Typeface.BOLD, maker.quoteText.getTypeface().getStyle());
        assertEquals(30 * maker.getResources().getDisplayMetrics().scaledDensity, maker.quoteText.getTextSize(), 0.01);

        // A file where the folder should be makes the save fail; its dialog closes all the same.
        File folder = new File(Environment.getExternalStorageDirectory(), maker.getString(R.string.path_save)
                + "/" + maker.getString(R.string.my_create_quotes));
        // Only the parent is created; the folder's own path becomes a plain file, and
        // createNewFile returning true shows nothing was there.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        maker.findViewById(R.id.iv_edit_save).performClick();
        await(() -> maker.getString(R.string.err_saving_quote).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(maker.progressDialog.isShowing());
        // Removing the file lets the next save create the folder.
        folder.delete();

        maker.findViewById(R.id.iv_edit_save).performClick();
        await(() -> maker.getString(R.string.quote_saved).equals(ShadowToast.getTextOfLatestToast()));
        // A single file shows the second save wrote one image and the failed attempt left none
        // behind.
        assertEquals(1, folder.listFiles().length);

        // My Collection swaps in a fragment instead of starting an activity, so no class is
        // passed.
        open(main, R.id.nav_myCollection, null);
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.my_collection));
        // The first child fragment lists created quotes; the wait covers it loading the saved
        // file.
        final RecyclerView created = tabs.getChildFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.recyclerView_myCollection);
        await(() -> created.getAdapter() != null && created.getAdapter().getItemCount() == 1);
    }

    @Test
    public void uploadsTextAndImageQuotesWhenLoggedIn() throws Exception {
        final UploadQuotes upload = open(main(), R.id.nav_uploads, UploadQuotes.class);
        final Spinner textCats = upload.findViewById(R.id.spinner_upload_textcat);
        final Spinner imageCats = upload.findViewById(R.id.spinner_upload_wallcat);
        // Both spinners fill from the server's categories asynchronously, so their adapters are
        // awaited.
        await(() -> textCats.getAdapter() != null && imageCats.getAdapter() != null);
        assertEquals(4, textCats.getAdapter().getCount());
        assertEquals("Attitude", imageCats.getAdapter().getItem(3));

        // Index 2 of the text spinner is Friendship, the category asserted on the uploaded quote.
        textCats.setSelection(2);
        ((EditText) upload.findViewById(R.id.editText_upload_text)).setText("Small steps every day.");
        upload.findViewById(R.id.button_upload_text_submit).performClick();
        // Success is matched by the dialog's message, since a dialog showing alone does not tell
        // success from failure.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && upload.getString(R.string.upload_success_message).equals(dialogText(ShadowDialog.getLatestDialog())));
        // The newest text quote from the server is the one just uploaded.
        Quote text = fetch("text_quotes_latest").get(0);
        assertEquals("Small steps every day.", text.textQuote);
        assertEquals("Friendship", text.cname);

        File picked = png(upload.getCacheDir());
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.findViewById(R.id.button_upload_wall_browse).performClick();
        // The browse button starts a picker for result, answered here with the PNG's file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The dialog raised after the pick is closed, so the next latest dialog is the upload's.
        ShadowDialog.getLatestDialog().dismiss();
        upload.findViewById(R.id.button_upload_wall_submit).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && upload.getString(R.string.upload_success_message).equals(dialogText(ShadowDialog.getLatestDialog())));
        Quote image = fetch("image_quotes_latest").get(0);
        // The URL is the failure message, so a mismatch shows what the server returned.
        assertTrue(image.image, image.image.endsWith("/images/upload18.png"));
        assertEquals("Motivation", image.cname);

        AppConstants.loggedIn = false;
        upload.findViewById(R.id.button_upload_text_submit).performClick();
        // No wait is needed: the not-logged-in dialog is already showing when performClick
        // returns.
        assertEquals(upload.getString(R.string.not_log), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aboutShowsTheServersDetailsAndOfflineTheCachedOnes() throws Exception {
        SettingActivity settings = open(main(), R.id.nav_settings, SettingActivity.class);
        settings.findViewById(R.id.tv_setting_about).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        final AcitivityAbout about = Robolectric.buildActivity(AcitivityAbout.class, intent).setup().get();
        // The email arrives from the server, so this wait marks when the screen is filled.
        await(() -> "info@example.com".equals(about.emailView.getText().toString()));
        assertEquals("Status and Pictures", about.appNameView.getText().toString());

        // With the cached about info cleared and no active network, the new screen still shows the
        // same values, so they come from a store other than this field or the network.
        AppConstants.aboutInfo = null;
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AcitivityAbout offline = Robolectric.buildActivity(AcitivityAbout.class, intent).setup().get();
        assertEquals("Status and Pictures", offline.appNameView.getText().toString());
        assertEquals("info@example.com", offline.emailView.getText().toString());
        assertEquals("Oblebex", offline.companyView.getText().toString());
    }

    /** The consent form first, then the banner; with the server's clickLimit 3 every third item tap an interstitial. */
    @Test
    public void consentIsAskedThenBannerAndInterstitialsShow() throws Exception {
        AppConstants.bannerEnabled = false;
        AppConstants.interEnabled = false;
        MainActivity main = main();
        // The ad container is the third child of frame_layout's parent, so changing that layout's
        // child order breaks this lookup.
        ViewGroup adView = (ViewGroup) ((ViewGroup) main.findViewById(R.id.frame_layout).getParent()).getChildAt(2);
        // Waits for the consent form, skipping any ProgressDialog showing meanwhile.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // No banner is added before the consent choice.
        assertEquals(0, adView.getChildCount());
        ArrayList<View> choice = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(choice, "Personalized ads", View.FIND_VIEWS_WITH_TEXT);
        choice.get(1).performClick(); // 0 is the form's question, 1 "Personalized ads"
        assertEquals(1, adView.getChildCount());
        assertTrue(adView.getChildAt(0) instanceof AdView);

        final RecyclerView latest = main.findViewById(R.id.rv_home_latest);
        await(() -> latest.getAdapter() != null);
        List<Integer> adTaps = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // A different latest dialog after a tap means an interstitial was shown for that tap.
            Dialog before = ShadowDialog.getLatestDialog();
            tap(latest, 0);
            // Every tap opens QuoteDetailsImage, whether or not an ad showed.
            assertEquals(QuoteDetailsImage.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            if (ShadowDialog.getLatestDialog() != before) adTaps.add(i);
        }
        assertEquals(2, adTaps.size());
        // Two ads three taps apart, for example after taps 2 and 5, the third and sixth.
        assertEquals(3, adTaps.get(1) - adTaps.get(0));

        // Tagged under age, the user gets no form, and the banner still comes.
        main.getSharedPreferences("consent", 0).edit().remove("status").putBoolean("under_age", true).commit();
        // A new MainActivity reads the changed consent preferences, and its ad container gets the
        // banner with no form answered.
        final ViewGroup nextAdView = (ViewGroup) ((ViewGroup) main().findViewById(R.id.frame_layout).getParent()).getChildAt(2);
        await(() -> nextAdView.getChildCount() == 1);
    }
}
