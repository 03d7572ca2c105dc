/*
 * Lets the user crop the image found at AppConstants.shareUri and set the crop as wallpaper. The
 * floating button opens a bottom sheet with home, lock and both options, and each option runs a
 * SetWallpaperTask. The task takes the crop on the main thread in onPreExecute, passes it to
 * WallpaperManager on a background thread, and reports the outcome on the main thread. The crop
 * reaches the background step through the croppedBitmap field, which onPreExecute fills before
 * doInBackground reads it.
 */
package com.oblebex.statusandpictures;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.ApiHelper;

public class SetWallpaperActivity extends AppCompatActivity {

    ApiHelper appHelper;

    CropImageView cropView;
    FloatingActionButton wallpaperButton;

    /**
     * Written in onPreExecute on the main thread and read by setWallpaper on the background
     * thread.
     */
    Bitmap croppedBitmap;

    ProgressDialog progressDialog;
    /**
     * A new sheet is made on each button press; onPostExecute dismisses the most recent one.
     */
    BottomSheetDialog options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        appHelper = new ApiHelper(this);

        ApiHelper.applyWindowFlags(getWindow());
        appHelper.applyWindowStyle(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        // Setup Back Button
        ImageView back = findViewById(R.id.iv_back_crop);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tints the back icon black.
        back.setColorFilter(Color.BLACK);

        cropView = findViewById(R.id.iv_crop);
        wallpaperButton = findViewById(R.id.button_setwallpaper);

        // Set Image to Crop
        cropView.setImageUriAsync(AppConstants.shareUri);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = SetWallpaperActivity.this;
                View sheetView = getLayoutInflater().inflate(R.layout.layout_set_wall_op, null);
                options = new BottomSheetDialog(activity);
                options.setContentView(sheetView);

                // The sheet's design_bottom_sheet container is made transparent so the inflated
                // layout's own background shows through.
                View bottom = options.getWindow().findViewById(R.id.design_bottom_sheet);
                bottom.setBackgroundResource(android.R.color.transparent);
                options.show();

                TextView setHome = options.findViewById(R.id.tv_set_home);
                TextView setLock = options.findViewById(R.id.tv_set_lock);
                TextView setAll = options.findViewById(R.id.tv_set_all);

                setHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap starts a separate task; the sheet stays until a wallpaper is set.
                        new SetWallpaperTask().execute(new String[]{"home"});
                    }
                });

                setLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets only the lock screen on API 24 and later; on older versions it sets
                        // the same single wallpaper as the other options.
                        new SetWallpaperTask().execute(new String[]{"lock"});
                    }
                });

                setAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the home and lock screens together through the single-argument
                        // setBitmap.
                        new SetWallpaperTask().execute(new String[]{"all"});
                    }
                });

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A raw AsyncTask: the targets arrive as an Object array and the result is returned as an
     * Object holding "1" or "0".
     */
    final class SetWallpaperTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            progressDialog.show();

            // The crop is taken here, on the main thread, before the background step runs.
            croppedBitmap = cropView.getCroppedImage();

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] targets) {
            // execute was given a String[], so the array it receives can be cast back to String[].
            return setWallpaper((String[]) targets);
        }

        @Override
        protected void onPostExecute(Object result) {

            String wallpaperResult = (String) result;

            // Only "1" closes the sheet and the screen. On failure the crop and the sheet stay open.
            if (wallpaperResult.equals("1")) {
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                options.dismiss();
                finish();
            } else {
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.err_set_wall), Toast.LENGTH_SHORT).show();
            }

            // The progress dialog is dismissed after the toast on both outcomes.
            progressDialog.dismiss();

            super.onPostExecute(wallpaperResult);
        }

        private String setWallpaper(String... target) {
            String status;

            WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());

            try {

                // Zero offset steps for the wallpaper.
                manager.setWallpaperOffsetSteps(0, 0);

                // From API 24 the flags set the lock screen or the home screen alone, and "all"
                // sets both. On older versions every target uses the single-argument setBitmap. A
                // target other than the three cases sets nothing yet still returns "1".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    switch (target[0]) {
                        case "lock":
                            // A null crop hint uses the whole bitmap, and true allows it to be
                            // backed up.
                            manager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        case "home":
                            manager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "all":
                            manager.setBitmap(croppedBitmap);
                            break;
                    }
                } else {
                    manager.setBitmap(croppedBitmap);
                }

                status = "1";

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while setting the wallpaper gives "0", which keeps the sheet and
                // the screen open.
                status = "0";
            }

            return status;
        }
    }

}
