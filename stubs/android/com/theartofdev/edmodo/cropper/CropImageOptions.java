package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

/**
 * Stand-in for Android-Image-Cropper's CropImageOptions, with the members the app sets: m and n
 * are the aspect ratio, l fixes it; guidelines is kept as given.
 */
public class CropImageOptions implements Serializable {
    public CropImageView.c_2 guidelines = CropImageView.c_2.ON_TOUCH;
    public int m = 1;
    public int n = 1;
    public boolean l;
}
