/*
 * Shows saved image files, given by path in the launching intent, as swipeable zoomable pages that
 * start at a given index, with share, set-as and delete actions for the page on screen. The
 * activity and its inner ImagePagerAdapter hold the same ArrayList object, so a removal made
 * through the adapter's field also changes the list that the buttons read. The position field
 * starts from the intent and is kept in step by the page-change listener. Every button handler
 * uses it to pick the current path.
 */
package com.oblebex.statusandpictures;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.ExtendedViewPager;
import com.oblebex.utils.ZoomableImageView;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionDetail extends AppCompatActivity {
    ImagePagerAdapter pagerAdapter;
    ArrayList<String> imagePaths;
    /**
     * Index into imagePaths of the page on screen. It starts at the intent's pos value,
     * onPageSelected updates it, and all three buttons read it.
     */
    int position;
    ExtendedViewPager viewPager;

    FloatingActionButton shareButton;
    FloatingActionButton setAsButton;
    FloatingActionButton deleteButton;

    ApiHelper helper;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoll_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar_mycoll_details);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        helper = new ApiHelper(this);
        helper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, or getExtras returns null and this line throws. A missing
        // pos reads as 0, so the pager then opens at the first image.
        position = bundle.getInt("pos");
        imagePaths = getIntent().getExtras().getStringArrayList("array");
        setAsButton = (FloatingActionButton) findViewById(R.id.button_mycoll_setas);
        shareButton = (FloatingActionButton) findViewById(R.id.button_mycoll_share);
        deleteButton = (FloatingActionButton) findViewById(R.id.button_mycoll_delete);
        viewPager = (ExtendedViewPager) findViewById(R.id.vp_mycoll);
        // The adapter keeps a reference to this same list rather than a copy. That is why the
        // delete handler can remove through pagerAdapter.imagePaths while share and set-as keep
        // reading imagePaths.
        pagerAdapter = new ImagePagerAdapter(this, imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int px) {

            }

            // Remember the page that is currently shown
            @Override
            public void onPageSelected(int i) {
                position = i;
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.shareImage(imagePaths.get(position));
            }
        });
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image reaches SetWallpaperActivity through the static
                // AppConstants.shareUri, not through an intent extra, so it must be assigned
                // before startActivity.
                AppConstants.shareUri = Uri.fromFile(new File(imagePaths.get(position)));
                Intent intent = new Intent(MyCollectionDetail.this, SetWallpaperActivity.class);
                startActivity(intent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionDetail.this, R.style.AlertDialogTheme);
                String message = getResources().getString(R.string.sure_delete);

                builder.setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg;
                                // deleteQuietly returns false instead of throwing when the file
                                // cannot be deleted, for example when it is already gone. In that
                                // case only the error toast is shown and the list is left
                                // unchanged.
                                if (org.apache.commons.io.FileUtils.deleteQuietly(new File(imagePaths.get(position)))) {
                                    // Close the screen when the last image is removed
                                    if (pagerAdapter.imagePaths.size() == 1) {
                                        finish();
                                    }
                                    // Example: with paths [a, b, c] and position 1, b is deleted
                                    // and the list becomes [a, c]. Because getItemPosition returns
                                    // POSITION_NONE, notifyDataSetChanged makes the pager rebuild
                                    // its pages from the shorter list. When only one path was
                                    // left, finish has already been requested, but the removal and
                                    // the toast still run.
                                    pagerAdapter.imagePaths.remove(position);
                                    pagerAdapter.notifyDataSetChanged();
                                    msg = getResources().getString(R.string.image_deleted);
                                } else {
                                    msg = getResources().getString(R.string.error_delete);
                                }

                                Toast.makeText(MyCollectionDetail.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key. The event is still passed on to
            // super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds each page from one path by adding two children to the pager: first a
     * ZoomableImageView that Picasso fills, then an inflated layout_viewpager layout. The image
     * view is the key object returned to the pager, and destroyItem relies on that add order to
     * find the layout again.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        ArrayList<String> imagePaths;
        LayoutInflater inflater;
        Context context;

        ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // POSITION_NONE makes the pager rebuild its pages when the data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View pageLayout = inflater.inflate(R.layout.layout_viewpager, view, false);
            ZoomableImageView imageViews = new ZoomableImageView(view.getContext());
            imageViews.setTag(position);

            // fit() waits until the view has been measured and then scales the image to its size.
            // No callback is passed, so load errors are not reported here.
            Picasso.get().load("file://" + imagePaths.get(position)).fit().into(imageViews, null);

            view.addView(imageViews, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            view.addView(pageLayout);

            return imageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's inflated layout was added right after its image view.
            container.removeView(container.getChildAt(container.indexOfChild((View) object) + 1));
            // The image view is removed second because its index is needed to find the layout
            // beside it. Removing it first would make indexOfChild return -1, and child 0 would be
            // taken instead.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
