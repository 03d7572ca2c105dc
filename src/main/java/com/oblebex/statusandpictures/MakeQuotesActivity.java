/*
 * Builds a quote image: a draggable text view sits over a background that is either a solid colour
 * or a cropped picture, and the result is written as a PNG to external storage. Editing keeps two
 * copies of the text. The edit text holds a draft whose font, colour, size, bold and alignment can
 * change freely. The done button copies the draft onto the displayed text and records the saved
 * values, and the back key inside the edit text rolls the draft back to them. A soft-keyboard
 * popup passes keyboard heights to onCode while the activity is resumed, and saving runs in an
 * AsyncTask that has the main thread draw the quote layout into a bitmap before the file is
 * written.
 */
package com.oblebex.statusandpictures;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.oblebex.adapters.ColorAdapter;
import com.oblebex.adapters.FontAdapter;
import com.oblebex.callbacks.CodeCallback;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.ClickInterpolator;
import com.oblebex.utils.CustomEditText;
import com.oblebex.utils.DraggableTouchListener;
import com.oblebex.utils.RecyclerTapListener;
import com.oblebex.utils.SoftKeyboardPopup;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public class MakeQuotesActivity extends AppCompatActivity implements CodeCallback {


    /**
     * Rebuilt each time a font label in the pager is tapped; the sheet's tap and dismiss handlers
     * use whichever dialog was stored last.
     */
    BottomSheetDialog fontSheet;

    RoundedImageView quoteBgView;
    ImageView bgImageView,ratioButton;

    RecyclerView editColorList,bgColorList;
    ImageView closeButton,editQuoteButton,boldButton,alignButton,saveButton;
    TextView doneButton;
    BoxedVertical sizeSlider;

    LinearLayout editLayout;

    ProgressDialog progressDialog;

    DraggableTouchListener textTouchListener;

    RelativeLayout textLayout,quoteMakerLayout,makeLayout;
    ColorAdapter textColorAdapter;
    RelativeLayout textCutoutLayout;

    private SoftKeyboardPopup statusBarPopup;
    ApiHelper statusBarHelper;

    ImageView bgImage;

    Animation slideRightAnim,slideLeftAnim;

    /**
     * Draft copy of the quote; quoteText only receives its text, colour, typeface, size and
     * gravity when the done button is tapped.
     */
    CustomEditText quoteEditText;

    FontPagerAdapter fontPagerAdapter;
    /**
     * Colour values from R.array.colorlist; both colour adapters and their tap handlers index this
     * same list by adapter position, so its order must stay fixed once the adapters are built.
     */
    ArrayList<Integer> colorList;
    /**
     * Font asset file names filled by loadFonts; pager positions, bottom-sheet positions and every
     * typeface lookup index this list.
     */
    ArrayList<String> fontNames;
    ViewPager fontPager;

    TextView quoteText;
    ColorAdapter bgColorAdapter;
    Bitmap bitmap;

    /**
     * Pixel values set in onCreate; padding serves both as text padding and as shadow radius, and
     * screenWidth becomes the height of the square layout.
     */
    int padding, smallMargin, screenWidth;
    int defaultColor;

    /**
     * isBold and alignMode track the draft, while savedBold, savedTextSize and savedAlignMode hold
     * the values last committed by done, which the back key restores; boldChanged records whether
     * bold was toggled since the last commit or rollback.
     */
    Boolean isBold = false, boldChanged = false, squareRatio = true;
    int savedTextSize = 15;

    int alignMode=1;
    int savedAlignMode=1;
    /**
     * Alignment codes cycled by the align button; 1 (center) is the starting mode for both the
     * draft and the saved alignment.
     */
    int ALIGN_CENTER = 1 , ALIGN_START = 2, ALIGN_END = 3;

    InputMethodManager inputMethodManager;

    Boolean savedBold = false;

    @Override
    public void onCode(int keyBoardHeight) {
        if (keyBoardHeight > 0) {

            View StatusBarView = findViewById(R.id.statusBarView);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textCutoutLayout.getLayoutParams();
            WindowManager wm = (WindowManager) statusBarHelper.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            size.y = display.getHeight();
            params.height = size.y - (keyBoardHeight + StatusBarView.getHeight());
            textCutoutLayout.setLayoutParams(params);
        }
    }

    /**
     * Saves off the main thread: the progress dialog opens first, saveQuoteImage runs in the
     * background, and the Boolean it returns picks the success or error toast after the dialog
     * closes.
     */
    final class SaveQuoteTask extends AsyncTask {
        @Override
        protected final void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {


            return saveQuoteImage(MakeQuotesActivity.this,quoteMakerLayout);
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean bool = (Boolean) o;
            progressDialog.dismiss();
            Toast.makeText(MakeQuotesActivity.this, bool?getString(R.string.quote_saved):getString(R.string.err_saving_quote)
                    , Toast.LENGTH_SHORT).show();
            super.onPostExecute(bool);
        }
    }

    /**
     * Plays the shared click animation on the tapped view; it only affects appearance and is
     * called at the start of most button handlers.
     */
    public void didTapButton(View view) {
        Animation clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_anim);
        clickAnimation.setInterpolator(new ClickInterpolator());
        view.startAnimation(clickAnimation);
    }

    /**
     * Renders the given view into an ARGB bitmap the size of its current layout and writes it as a
     * full-quality PNG into a folder under external storage, creating the folder on first use.
     * Because this runs on a background thread, the drawing itself is handed to the main thread
     * and waited for. Returns false if drawing or writing throws; a failed media scan still
     * returns true, since the file is already written.
     */
    private Boolean saveQuoteImage(Context context, final View view) {


        File myfolder = new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources
                ().getString(R.string.path_save) + File.separator + File.separator + MakeQuotesActivity.this.getString(R.string.my_create_quotes) +
                File.separator);
        if (!myfolder.exists()) {
            myfolder.mkdirs();
        }
        // Names come from the current time in milliseconds, so each save produces a new file
        // instead of replacing the previous one.
        String path = myfolder.getPath() + File.separator +
                System.currentTimeMillis()
                + ".png";
        File imageFile = new File(path);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The view is drawn on the main thread, which owns it, while this save waits for it.
        FutureTask<Void> drawTask = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                Drawable bg = view.getBackground();
                // With no background drawable, the canvas is filled with white first, so any area
                // the view leaves transparent comes out white in the PNG.
                if (bg != null) {
                    bg.draw(canvas);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                view.draw(canvas);
            }
        }, null);
        runOnUiThread(drawTask);
        FileOutputStream ostream = null;
        try {
            // Blocks until the main thread has finished drawing; compressing before this returns
            // could write a bitmap that is still empty or only partly drawn.
            drawTask.get();
            imageFile.createNewFile();
            ostream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure ends the save with false, and the caller then shows the error toast.
            return false;
        } finally {
            // Covers an exception that skips the close above; closeQuietly accepts a null stream
            // and ignores a second close.
            IOUtils.closeQuietly(ostream);
        }

        String str = imageFile.getAbsolutePath();
        try {
            // Asks the media scanner to index the new file so it can appear in gallery apps; the
            // scan result is not used.
            MediaScannerConnection.scanFile(context, new String[]{str}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        if (requestcode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultcode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    bgImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    bgImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestcode, resultcode, data);
    }

    @Override
    public void onBackPressed() {
        if (textLayout.getVisibility() == View.VISIBLE) {
            setEditMode(false);
            inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);

        statusBarPopup = new SoftKeyboardPopup(this);

        final View rootView = findViewById(R.id.rl_main);
        // Posted so it runs after the root view is attached; the popup is shown only once its
        // parent view has a window token, and only if it is not already showing.
        rootView.post(new Runnable() {
            public void run() {
                SoftKeyboardPopup softKeyboardPopup = MakeQuotesActivity.this.statusBarPopup;
                if (!softKeyboardPopup.isShowing()) {
                    if (softKeyboardPopup.parentView.getWindowToken() != null) {
                        softKeyboardPopup.setBackgroundDrawable(new ColorDrawable(0));
                        softKeyboardPopup.showAtLocation(softKeyboardPopup.parentView, 0, 0, 0);
                    }
                }
            }
        });

        // Tapping empty space on the root closes the background options panel that quoteBgView
        // toggles.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeLayout.setVisibility(View.GONE);
            }
        });

        statusBarHelper = new ApiHelper(this);
        statusBarHelper.applyWindowStyle(getWindow());
        ApiHelper.applyWindowFlags(getWindow());


        WindowManager wm = (WindowManager) statusBarHelper.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        // Kept for the square ratio, where the quote layout's height is set to this width.
        screenWidth = size.x;

        //Initialize variables
        padding = dpToPx(8);
        smallMargin = dpToPx(5);

        inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progressDialog = new ProgressDialog(MakeQuotesActivity.this);
        progressDialog.setMessage(getString(R.string.saving));


        colorList = new ArrayList<>();
        fontNames = new ArrayList<>();

        // Must run before fontNames.get(0) below: the fonts asset folder needs at least one
        // matching file, and the first one becomes the starting typeface of both the draft and the
        // displayed text.
        loadFonts();
        int[] colors = getResources().getIntArray(R.array.colorlist);

        for (int color : colors) {
            colorList.add(color);
        }

        defaultColor = getResources().getColor(R.color.color1);

        // Both slider animations keep their end state, so the slider stays where the last
        // animation left it; it starts in the left position and slides right only while being
        // dragged.
        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_right);
        slideRightAnim.setFillAfter(true);

        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.text_size_left);
        slideLeftAnim.setFillAfter(true);

        // Initialize views
        quoteMakerLayout = findViewById(R.id.rl_quotemaker);
        quoteText = findViewById(R.id.tv);
        quoteEditText = findViewById(R.id.et_edit_text_quote);
        // Only this first listener is kept in textTouchListener; later handlers attach new
        // DraggableTouchListener instances to quoteText without updating the field.
        textTouchListener = new DraggableTouchListener(quoteText);
        quoteText.setOnTouchListener(textTouchListener);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get(0));
        quoteEditText.setTypeface(typeface);
        quoteText.setTypeface(typeface);

        bgImage = findViewById(R.id.iv_bg_quotemaker);
        fontPager = findViewById(R.id.vp_text_font);

        sizeSlider = findViewById(R.id.boxed_vertical);

        quoteBgView = findViewById(R.id.iv_quotemaer_bg);
        bgImageView = findViewById(R.id.iv_quotemaer_bgimage);
        ratioButton = findViewById(R.id.iv_quotemaer_ratio);
        makeLayout = findViewById(R.id.ll_make);
        editLayout = findViewById(R.id.ll_edit);
        closeButton = findViewById(R.id.iv_edit_close);
        editQuoteButton = findViewById(R.id.iv_edit_quote);
        boldButton = findViewById(R.id.iv_edit_text_bold);
        // A grey tint marks bold as off and a null filter marks it as on, matching isBold starting
        // as false.
        boldButton.setColorFilter(Color.GRAY);

        sizeSlider.startAnimation(slideLeftAnim);

        textLayout = findViewById(R.id.rl_text);
        textCutoutLayout = findViewById(R.id.rl_text_cutout);
        editColorList = findViewById(R.id.rv_edit_text_color);
        doneButton = findViewById(R.id.iv_edit_text_done);
        alignButton = findViewById(R.id.iv_edit_text_align);
        saveButton = findViewById(R.id.iv_edit_save);


        // The editing layer starts hidden; setEditMode shows and hides it.
        textLayout.setVisibility(View.GONE);

        fontPagerAdapter = new FontPagerAdapter();
        fontPager.setAdapter(fontPagerAdapter);

        // Orientation 0 makes both colour lists horizontal.
        editColorList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        textColorAdapter = new ColorAdapter(this, colorList);
        editColorList.setAdapter(textColorAdapter);

        bgColorAdapter = new ColorAdapter(this, colorList);
        bgColorList = findViewById(R.id.rv_bg_color);
        bgColorList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        bgColorList.setAdapter(bgColorAdapter);

        quoteEditText.setShadowLayer(padding, 0, 0, 0);
        quoteEditText.setPadding(padding, padding, padding, padding);
        quoteText.setShadowLayer(padding, 0, 0, 0);
        quoteText.setPadding(padding, padding, padding, padding);


        // Sync CustomEditText text with quoteText
        quoteEditText.setText(quoteText.getText());


        boldButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didTapButton(v);
                // Turning bold on restyles the current draft typeface, while turning it off
                // reloads the plain face from the assets for the font currently on the pager. In
                // both cases isBold flips, and boldChanged tells the back key that there is a bold
                // change to undo.
                if (!isBold) {
                    boldButton.setColorFilter(null);
                    quoteEditText.setTypeface(quoteEditText.getTypeface(),Typeface.BOLD);
                } else {
                    boldButton.setColorFilter(Color.GRAY);
                    Typeface typeface = Typeface.createFromAsset(
                            getAssets(), "fonts/" + fontNames.get(fontPager.getCurrentItem()));
                    quoteEditText.setTypeface(typeface,Typeface.NORMAL);
                }
                isBold = !isBold;
                boldChanged = true;

            }
        });

        ratioButton.setOnClickListener(new View.OnClickListener() {
            // squareRatio true means the layout is still full height, so a tap makes it a centred
            // square screenWidth tall and shows the square icon; otherwise it returns to full size
            // below the status bar view. Starting from true, the first tap gives a square.
            public void onClick(View v) {
                didTapButton(v);
                if (squareRatio) {
                    ratioButton.setImageResource(R.drawable.ic_ratio_square);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, screenWidth);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    quoteMakerLayout.setLayoutParams(params);
                } else {
                    ratioButton.setImageResource(R.drawable.ic_ratio_full);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, R.id.statusBarView);
                    quoteMakerLayout.setLayoutParams(params);
                }
                squareRatio = !squareRatio;
                quoteText.setOnTouchListener(new DraggableTouchListener(quoteText));

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        editQuoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setEditMode(true);
            }
        });

        quoteBgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didTapButton(v);
                makeLayout.setVisibility(makeLayout.getVisibility() == View.GONE ? View.VISIBLE :
                        View.GONE);
            }
        });

        bgImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didTapButton(v);
                CropImage.ActivityBuilder cropBuilder;
                // While the layout is full height (squareRatio still true), the crop allows free
                // proportions; once the layout is square, the crop is fixed to 1:1 to match it.
                if (squareRatio) {
                    cropBuilder = CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON);

                } else {
                    cropBuilder = CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON);
                    // Fixed 1:1 crop
                    cropBuilder.setAspectRatio(1, 1);

                }
                cropBuilder.start(MakeQuotesActivity.this);
            }
        });

        // Giving the editing layer a click listener makes it clickable, so taps on it are consumed
        // there instead of reaching the views underneath, such as the root that closes the
        // background panel.
        textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // Slider values are applied in sp to the draft only; the displayed text takes the slider's
        // value when done is tapped.
        sizeSlider.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                System.out.println(value);
                quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
                sizeSlider.startAnimation(slideRightAnim);
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
                sizeSlider.startAnimation(slideLeftAnim);
            }
        });

        // Changing pages swaps the draft's font; the page is recorded as the committed font in
        // fontPagerAdapter.selectedPage only when done is tapped.
        fontPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get
                        (position));
                quoteEditText.setTypeface(typeface);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

        });

        // Picking a background colour clears any cropped image so the colour shows, and tints
        // quoteBgView with the same colour as a marker of the current choice.
        bgColorList.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.OnItemTapListener() {
            @Override
            public void onItemTap(int pos) {
                bgImage.setImageDrawable(null);
                bgImage.setBackgroundColor(colorList.get(pos));
                quoteBgView.setColorFilter(colorList.get(pos));
            }
        }));

        // The back key seen by the edit text discards the draft: text, colour, bold, size and
        // alignment are restored from quoteText and the saved fields, so the next edit session
        // starts from what is on screen. The bold typeface is rebuilt only if bold was toggled
        // since the last commit.
        quoteEditText.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    setEditMode(false);
                    quoteEditText.clearFocus();
                    quoteEditText.setText(quoteText.getText());
                    quoteEditText.setTextColor(quoteText.getTextColors());
                    if (boldChanged) {
                        if (savedBold) {
                            boldButton.setColorFilter(null);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.BOLD);
                        } else {
                            boldButton.setColorFilter(Color.GRAY);
                            quoteEditText.setTypeface(quoteText.getTypeface(), Typeface.NORMAL);
                        }
                    }
                    boldChanged = false;
                    sizeSlider.setValue(savedTextSize);
                    quoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, savedTextSize);
                    alignMode = savedAlignMode;
                    // Alignment is restored together with its matching icon; in the edit text,
                    // START and END keep vertical centring.
                    if (alignMode == ALIGN_START) {
                        quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        alignButton.setImageDrawable(ContextCompat.getDrawable
                                (MakeQuotesActivity.this, R.drawable.ic_align_start));
                    } else if (alignMode == ALIGN_CENTER) {
                        quoteEditText.setGravity(Gravity.CENTER);
                        alignButton.setImageDrawable(ContextCompat.getDrawable
                                (MakeQuotesActivity.this, R.drawable.ic_align_center));
                    } else if (alignMode == ALIGN_END) {
                        quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        alignButton.setImageDrawable(ContextCompat.getDrawable
                                (MakeQuotesActivity.this, R.drawable.ic_align_end));
                    }
                }
            }
        });



        editColorList.addOnItemTouchListener(new RecyclerTapListener(this, new RecyclerTapListener.OnItemTapListener() {
            public void onItemTap(int pos) {
                quoteEditText.setTextColor(colorList.get(pos));
            }
        }));

        // Commits the draft: text, colour, typeface with the draft's bold style, slider size and
        // alignment are copied to quoteText. The saved fields and the pager's selectedPage are
        // updated too, so a later back key or edit session returns to these values. On the
        // displayed text, START and END are applied without vertical centring.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setEditMode(false);
                inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                quoteText.setText(quoteEditText.getText());
                quoteText.setTextColor(quoteEditText.getTextColors());
                fontPagerAdapter.selectedPage = fontPager.getCurrentItem();
                quoteText.setTypeface(quoteEditText.getTypeface(), isBold ?
                        Typeface.BOLD : Typeface.NORMAL);
                boldChanged = false;
                savedBold = isBold;
                savedTextSize = sizeSlider.getValue();
                quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSlider.getValue());
                quoteText.setOnTouchListener(new DraggableTouchListener(quoteText));
                savedAlignMode = alignMode;
                if (savedAlignMode == ALIGN_START) {
                    quoteText.setGravity(Gravity.START);
                } else if (savedAlignMode == ALIGN_CENTER) {
                    quoteText.setGravity(Gravity.CENTER);
                } else if (savedAlignMode == ALIGN_END) {
                    quoteText.setGravity(Gravity.END);
                }
            }
        });

        // Each tap advances START to CENTER to END and back to START, changing gravity and icon
        // together; any other value falls back to CENTER.
        alignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didTapButton(v);
                if (alignMode == ALIGN_START) {
                    quoteEditText.setGravity(Gravity.CENTER);
                    alignMode = ALIGN_CENTER;
                    alignButton.setImageDrawable(ContextCompat.getDrawable(MakeQuotesActivity.this,
                            R.drawable.ic_align_center));
                } else if (alignMode == ALIGN_CENTER) {
                    quoteEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    alignMode = ALIGN_END;
                    alignButton.setImageDrawable(ContextCompat.getDrawable(MakeQuotesActivity.this,
                            R.drawable.ic_align_end));
                } else if (alignMode == ALIGN_END) {
                    quoteEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    alignMode = ALIGN_START;
                    alignButton.setImageDrawable(ContextCompat.getDrawable(MakeQuotesActivity.this,
                            R.drawable.ic_align_start));
                } else {
                    quoteEditText.setGravity(Gravity.CENTER);
                    alignMode = ALIGN_CENTER;
                    alignButton.setImageResource(R.drawable.ic_align_center);
                }
            }
        });

        // On API 23 and above without write permission, the system dialog is requested with code
        // 123 and no save starts on this tap. The permission result only shows a toast, so saving
        // then needs another tap. When the permission is held, or below API 23, the save starts at
        // once.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didTapButton(v);

                boolean permissionGrant;
                permissionGrant = (ContextCompat.checkSelfPermission(MakeQuotesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!permissionGrant && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

                }else {
                    permissionGrant = true;
                }
                // The String array only satisfies execute; doInBackground ignores its parameters.
                if (permissionGrant) new SaveQuoteTask().execute(new String[0]);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statusBarPopup.heightListener = null;
        statusBarPopup.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        statusBarPopup.heightListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 123) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted)Toast.makeText(MakeQuotesActivity.this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            if (granted)Toast.makeText(MakeQuotesActivity.this, getResources().getString(R.string.done_use_feature), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        statusBarPopup.heightListener = this;
    }


    /**
     * true shows the editing layer and hides the bottom edit bar and background panel. It also
     * starts the draft's bold state from the committed one, moves the pager back to the committed
     * font if there is one (-1 means none yet), then focuses the edit text and opens the keyboard.
     * false only swaps the two layers back; callers handle the keyboard.
     */
    private void setEditMode(Boolean b) {
        if (b) {
            editLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            makeLayout.setVisibility(View.GONE);
            isBold = savedBold;
            if (fontPagerAdapter != null && fontPagerAdapter.selectedPage != -1) {
                fontPager.setCurrentItem(fontPagerAdapter.selectedPage);
            }
            quoteEditText.requestFocus();
            inputMethodManager.showSoftInput(quoteEditText, 0);
            return;
        }
        editLayout.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel: at density 2.625, 8 dp gives 21.0 + 0.5
     * = 21.5, truncated to 21, and 5 dp gives 13.125 + 0.5 = 13.625, so 13.
     */
    private int dpToPx(int i) {
        return (int) ((((float) i) * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Collects font file names from the assets fonts folder in the order the asset manager lists
     * them; other files fail the name check and are skipped, and an IOException leaves the list as
     * filled so far.
     */
    private void loadFonts() {
        try {
            String[] ourFiles = getAssets().list("fonts");
            if (ourFiles != null && ourFiles.length > 0) {
                for (String str : ourFiles) {
                    if (str.endsWith(".ttf") || str.endsWith("otf")) fontNames.add(str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager of font samples, one page per entry in fontNames, each page showing the font's name in
     * its own typeface.
     */
    final class FontPagerAdapter extends PagerAdapter {
        /**
         * Page of the committed font, set by done and read by setEditMode; -1 until the first
         * commit.
         */
        int selectedPage;
        private LayoutInflater inflater;

        private FontPagerAdapter() {
            selectedPage = -1;
            inflater = getLayoutInflater();
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, final int position) {
            View inflate = inflater.inflate(R.layout.layout_font, viewGroup, false);
            assert inflate != null;
            TextView txt = inflate.findViewById(R.id.tv_text_font);
            txt.setText(fontNames.get(position).replace(".otf", "").replace
                    (".ttf", ""));
            txt.setTypeface(Typeface.createFromAsset(getAssets(),
                    "fonts/" + fontNames.get(position)));

            final MakeQuotesActivity makeQuotesActivity = MakeQuotesActivity.this;
            txt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    inputMethodManager.hideSoftInputFromWindow(quoteEditText.getWindowToken(), 0);
                    LayoutInflater layoutInflater =
                            (LayoutInflater) makeQuotesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    assert layoutInflater != null;
                    final View bottomSheetLayout =
                            layoutInflater.inflate(R.layout.layout_bottomsheet_font, null);
                    fontSheet = new BottomSheetDialog(makeQuotesActivity);
                    fontSheet.setContentView(bottomSheetLayout);
                    fontSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                            .setBackgroundResource(android.R.color.transparent);
                    fontSheet.show();
                    RecyclerView recyclerView = fontSheet.findViewById(R.id.rv_bottom_sheet_font);
                    recyclerView.setLayoutManager(new LinearLayoutManager(makeQuotesActivity));
                    recyclerView.setAdapter(new FontAdapter(makeQuotesActivity, fontNames));
                    recyclerView.addOnItemTouchListener(new RecyclerTapListener(makeQuotesActivity, new RecyclerTapListener.OnItemTapListener() {
                        @Override
                        public void onItemTap(int pos) {
                            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames.get
                                    (pos));
                            quoteEditText.setTypeface(typeface);
                            fontSheet.dismiss();
                            fontPager.setCurrentItem(pos);
                        }
                    }));
                    fontSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Whether the sheet closes through a choice or is dragged away, the
                            // edit text regains focus after 200 ms and the keyboard, hidden when
                            // the sheet opened, is shown again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    quoteEditText.requestFocus();
                                    inputMethodManager.showSoftInput(quoteEditText, 0);
                                }
                            }, 200);
                        }
                    });
                }
            });
            // The tag is built from the position, e.g. "myview3" for position 3.
            inflate.setTag(("myview".concat(String.valueOf(position))));
            viewGroup.addView(inflate, 0);
            return inflate;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public final int getCount() {
            return fontNames.size();
        }
    }

}
