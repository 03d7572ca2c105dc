/*
 * Serializable here, where the library's options class is Parcelable.
 */
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

/**
 * Stand-in for Android-Image-Cropper's CropImageOptions, with the members the app sets: the aspect
 * ratio and whether it is fixed; guidelines is kept as given.
 */
public class CropImageOptions implements Serializable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
}
