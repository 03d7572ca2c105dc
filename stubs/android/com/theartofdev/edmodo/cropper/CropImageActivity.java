package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for Android-Image-Cropper's CropImageActivity: picks an image, shows it in a
 * CropImageView with the given options, and on "Crop" returns the cropped image's file Uri under
 * CropImage.CROP_IMAGE_EXTRA_RESULT.
 */
public class CropImageActivity extends Activity {

    CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CropImageOptions options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this);
        if (options != null) {
            cropView.setAspectRatio(options.aspectRatioX, options.aspectRatioY, options.fixAspectRatio);
        }
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(crop);
        setContentView(layout);
        if (savedInstanceState == null) {
            // Only a content picker is offered, where the library's chooser also lists camera
            // apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                cropView.setImageUriAsync(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    void crop() {
        // Crops synchronously on the main thread, where the library's activity crops and saves in
        // the background.
        Bitmap cropped = cropView.getCroppedImage();
        if (cropped == null) {
            return;
        }
        try {
            File file = new File(getCacheDir(), "cropped.jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
