package com.draladex.photoframes;

/**
 * Attribute sets passed to obtainStyledAttributes. Index 0 of MyGallery is the gallery item
 * background.
 */
public class AppAttributes {
    public static final int[] MyGallery = {android.R.attr.galleryItemBackground};
}
