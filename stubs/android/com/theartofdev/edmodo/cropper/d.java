package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Android-Image-Cropper's CropImage, written from the app's calls: a_2 is its
 * ActivityBuilder (options in a, started for request code 203), b_2 its ActivityResult, returned
 * under "CROP_IMAGE_EXTRA_RESULT".
 */
public final class d {

    public static final class a_2 {
        public final CropImageOptions a = new CropImageOptions();

        public a_2(byte unused) {
        }

        public a_2 a(CropImageView.c_2 guidelines) {
            a.guidelines = guidelines;
            return this;
        }

        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", a);
            activity.startActivityForResult(intent, 203);
        }
    }

    public static final class b_2 extends CropImageView.a_2 implements Parcelable {

        public b_2(Uri uri) {
            super(uri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(b, flags);
        }

        public static final Creator<b_2> CREATOR = new Creator<b_2>() {
            @Override
            public b_2 createFromParcel(Parcel in) {
                return new b_2((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public b_2[] newArray(int size) {
                return new b_2[size];
            }
        };
    }
}
