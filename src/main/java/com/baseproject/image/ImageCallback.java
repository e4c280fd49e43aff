/*
 * Callback contract for ImageWorker.loadImage, carrying the loaded bitmap or null and its URL.
 */
package com.baseproject.image;

import android.graphics.Bitmap;

/**
 * Told on the main thread when ImageWorker.loadImage is done: bitmap is null when the image
 * could not be had.
 */
public interface ImageCallback {

    public void imageLoaded(Bitmap bitmap, String imageUrl);
}
