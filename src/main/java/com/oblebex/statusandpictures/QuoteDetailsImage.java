/*
 * Shows a swipeable, zoomable pager of the image quotes passed in the Intent and keeps the field
 * position in step with the page shown, so every button acts on that quote. A like goes to the
 * server through QuotesDiaryTask and, once confirmed, updates the in-memory Quote, the local store
 * and the view. Favourite toggles a row in QuotesDbHelper, and download and set-as run
 * SaveImageTask off the UI thread. showQuoteState must run after any change to the current quote
 * or page.
 */
package com.oblebex.statusandpictures;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.oblebex.callbacks.SimpleResultCallback;
import com.oblebex.model.Quote;
import com.oblebex.quotes.QuotesDiaryTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.ExtendedViewPager;
import com.oblebex.utils.QuotesDbHelper;
import com.oblebex.utils.ZoomableImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over image quotes (extras "pos" and "arr"), with like, share, download,
 * favourite and set-as actions that act on the page currently shown.
 */
public class QuoteDetailsImage extends AppCompatActivity {
    ImagePagerAdapter pagerAdapter;
    /**
     * Filled from the extra "arr". The like handler changes these Quote objects in place, so the
     * pages and the handlers always see the same counts.
     */
    ArrayList<Quote> quotes;
    /**
     * Index into quotes of the page shown, set from "pos" at start and then by onPageSelected.
     * Every button handler reads it.
     */
    int position;
    ExtendedViewPager viewPager;

    FloatingActionButton shareButton;
    FloatingActionButton downloadButton;
    FloatingActionButton setAsButton;
    LinearLayout likeLayout;
    ImageView likeImage, favImage;
    TextView likeCountText;

    ApiHelper helper;
    /**
     * Local store for favourites; the like handler also writes updated counts to it.
     */
    QuotesDbHelper dbHelper;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar_quote_details);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new ApiHelper(this);
        dbHelper = new QuotesDbHelper(this);
        helper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());
        // Starts at the first page when "pos" is missing.
        position = getIntent().getIntExtra("pos", 0);
        // Unchecked cast: the sender must put a non-empty ArrayList of Quote under "arr", because
        // showQuoteState reads quotes.get(position) straight away.
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        shareButton = (FloatingActionButton) findViewById(R.id.button_details_share);
        downloadButton = (FloatingActionButton) findViewById(R.id.button_details_download);
        setAsButton = (FloatingActionButton) findViewById(R.id.button_details_setas);
        likeLayout = (LinearLayout) findViewById(R.id.ll_details_like);
        likeImage = (ImageView) findViewById(R.id.iv_details_like);
        likeCountText = (TextView) findViewById(R.id.tv_details_like);
        favImage = (ImageView) findViewById(R.id.iv_details_fav);
        viewPager = (ExtendedViewPager) findViewById(R.id.vp_quote_details);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // Called by hand once because the page listener is attached after setCurrentItem, so it
        // does not fire for the start page.
        showQuoteState();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Remember the page that is currently shown
            @Override
            public void onPageSelected(int i) {
                position = i;
                showQuoteState();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.performAction("share", quotes.get(position).image, quotes.get(position).id);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the quote maker: on Android M and later a missing permission is requested
                // and this tap does not save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(QuoteDetailsImage.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The request code 123 must match the one checked in
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                } else {
                    // false chooses the public downloads folder rather than the cache.
                    new SaveImageTask(false).execute(quotes.get(position));
                }
            }
        });
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set-as writes to the app's own cache directory, so no storage permission is
                // checked here.
                new SaveImageTask(true).execute(quotes.get(position));
            }
        });
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Quote quote = quotes.get(position);
                // Toggles the favourite: an existing row is removed, otherwise the quote is stored
                // with the image type label. The icon is then refreshed.
                if (dbHelper.quoteExists(quote.id)) {
                    dbHelper.deleteQuote(quote.id);
                } else {
                    dbHelper.insertQuote(quote, getString(R.string.image));
                }
                showQuoteState();
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final, so the callback updates this exact Quote even if the user
                // swipes to another page before the answer arrives.
                final Quote quote = quotes.get(position);
                if (helper.isNetworkAvailable()) {
                    // Asks for the opposite of the current state: "1" to like, "0" to unlike.
                    String likeAction = !quote.isLiked ? "1" : "0";
                    new QuotesDiaryTask(new SimpleResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(String result, String action, String message) {
                            if (result.equals("1")) {
                                // The direction follows the action reported back, as on the home pager.
                                if (action.equals("1")) {
                                    // Example: likes "12" with action "1" becomes "13" and isLiked
                                    // becomes true. The list holds the same object, so the page
                                    // shows the new count when the user comes back to it.
                                    quote.likes = String.valueOf(Integer.parseInt(quote.likes) + 1);
                                    quote.isLiked = true;
                                } else {
                                    quote.likes = String.valueOf(Integer.parseInt(quote.likes) - 1);
                                    quote.isLiked = false;
                                }
                                // Writes the changed count and liked state to the local store as
                                // well.
                                dbHelper.updateQuote(quote);
                                // Refreshes the page that is now shown, which may be a different
                                // quote if the user swiped while the request ran.
                                showQuoteState();
                            }
                        }
                    }, helper.buildRequest("get_image_like", 0, helper.getUserId(), quote.id, "", likeAction, "", "", "", "", "", "", "", "", null)).execute();
                } else {
                    helper.showToast(getString(R.string.err_internet_not_conn));
                }
            }
        });
    }

    /**
     * Shows the like count, like icon and favourite icon of the quote on the current page.
     */
    void showQuoteState() {
        Quote quote = quotes.get(position);
        // The count is parsed as a Double for ApiHelper.formatCount, so likes must hold a number;
        // parseQuote's "0" default covers a missing key.
        likeCountText.setText(ApiHelper.formatCount(Double.parseDouble(quote.likes)));
        // The hover icon marks a liked quote.
        likeImage.setImageResource(quote.isLiked ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);
        favImage.setImageResource(dbHelper.quoteExists(quote.id) ? R.drawable.ic_favourite : R.drawable.ic_favourite_not);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            // An empty grantResults, as when the request is cancelled, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            helper.showToast(getString(granted ? R.string.done_use_feature : R.string.cannot_use_feature));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The home case also reaches super, so this method does not itself report the event as
        // handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the quote's image and writes it as a jpg: into the downloads folder that the
     * collection lists, or for set-as into the cache, then opens SetWallpaperActivity on it.
     */
    final class SaveImageTask extends AsyncTask<Quote, Void, File> {
        /**
         * true writes to the cache and then opens SetWallpaperActivity; false writes to the public
         * downloads folder and shows a toast.
         */
        boolean setAs;

        SaveImageTask(boolean setAs) {
            this.setAs = setAs;
        }

        @Override
        protected File doInBackground(Quote... quote) {
            // The path is built from string resources under external storage. Example: with
            // path_save "A" and my_downloads "B", quote id 7 is saved as
            // <external>/A/B/quote_7.jpg.
            File folder = setAs ? getCacheDir() : new File(Environment.getExternalStorageDirectory() + File.separator
                    + getString(R.string.path_save) + File.separator + getString(R.string.my_downloads) + File.separator);
            // Creates any missing parent folders and does nothing if the folder already exists.
            folder.mkdirs();
            // The file name depends only on the id, so saving the same quote again writes to the
            // same file.
            return ApiHelper.saveImageFromUrl(quote[0].image, new File(folder, "quote_" + quote[0].id + ".jpg"));
        }

        @Override
        protected void onPostExecute(File file) {
            // A null result from the save is shown as a download failure in both modes.
            if (file == null) {
                helper.showToast(getString(R.string.detail_download_failed));
            } else if (setAs) {
                // SetWallpaperActivity reads the image from AppConstants.shareUri
                AppConstants.shareUri = Uri.fromFile(file);
                startActivity(new Intent(QuoteDetailsImage.this, SetWallpaperActivity.class));
            } else {
                helper.showToast(getString(R.string.saved));
            }
        }
    }

    /**
     * One ZoomableImageView page per quote image.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        Context context;

        ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ZoomableImageView imageView = new ZoomableImageView(context);
            // Picasso loads the image into the new view asynchronously. The view is added at full
            // size and returned as the page key that isViewFromObject compares.
            Picasso.get().load(quotes.get(position).image).into(imageView);
            view.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is enough, because instantiateItem builds a new one if the page
            // comes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own view, so comparing by identity is enough for ViewPager.
            return view == object;
        }
    }
}
