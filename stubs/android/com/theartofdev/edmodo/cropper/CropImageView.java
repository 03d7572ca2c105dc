package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for Android-Image-Cropper's CropImageView, written from the app's calls: it shows the
 * image of a Uri and returns the crop window's part of it (the whole image, or the largest centred
 * area of the fixed aspect ratio).
 */
public class CropImageView extends ImageView {

    /** Guidelines options. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** A crop result: the Uri of the cropped image. */
    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    Bitmap bitmap;
    int aspectX = 1, aspectY = 1;
    boolean fixAspectRatio;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(int x, int y, boolean fixed) {
        aspectX = x;
        aspectY = y;
        fixAspectRatio = fixed;
    }

    /** Decodes the image off the UI thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    // Decodes at full size, without the library's downsampling, EXIF rotation or
                    // error listener.
                    decoded = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = decoded;
                post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    public Bitmap getCroppedImage() {
        // There is no movable crop window, so the result is the whole image or its largest centred
        // area of the ratio, not the area the user framed as in the library.
        if (bitmap == null || !fixAspectRatio) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = w * aspectY / aspectX;
        if (ch > h) {
            ch = h;
            cw = h * aspectX / aspectY;
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
