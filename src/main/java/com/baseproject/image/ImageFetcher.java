/*
 * Gets the bitmap for a URL on an ImageWorker thread. It decodes the disk cache file when there is
 * one; otherwise it downloads over HttpURLConnection, saving into the disk cache first when a
 * cache is set. decode picks the sample size from the image's bounds before decoding any pixels.
 */
package com.baseproject.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baseproject.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads images over HTTP into the disk cache and decodes them scaled
 * down by the insample size, and further by halves while both sides stay at least imageSize.
 */
public class ImageFetcher extends ImageWorker {

    private static final String TAG = "ImageFetcher";
    private static final int TIMEOUT = 15 * 1000;

    private final int imageSize;

    /**
     * @param context not kept; the caches come with setImageCache
     * @param imageSize the smallest side a decoded image is scaled down to
     */
    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    Bitmap processBitmap(String url) {
        // Reads the field once so the whole load uses the same cache even if setImageCache runs
        // meanwhile.
        ImageCache cache = imageCache;
        HttpURLConnection connection = null;
        try {
            File file = cache == null ? null : cache.getDiskCacheFile(url);
            if (file != null) {
                return decode(file.getAbsolutePath(), null);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status but 200 yields null, so the view keeps its loading image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                if (cache != null) {
                    return decode(cache.addToDiskCache(url, in).getAbsolutePath(), null);
                }
                // Without a cache the body is buffered in memory, because decode reads its input
                // twice, once for bounds and once for pixels.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return decode(null, bytes.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Network and file errors become null instead of reaching the worker thread.
            Logger.d(TAG, "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes the file at path, or data when path is null. */
    private Bitmap decode(String path, byte[] data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height; on an error BitmapFactory sets them to -1, the loop
        // below does nothing and the second decode returns null.
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        } else {
            BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        }
        int sampleSize = insampleSize;
        // Doubles while both halved sides stay at least imageSize: for 1600x1200, imageSize 300
        // and insampleSize 1, 800x600 passes (2), 400x300 passes (4) and 200x150 fails, so 4 gives
        // about 400x300. An imageSize of 0 or less keeps insampleSize.
        while (imageSize > 0 && options.outWidth / (sampleSize * 2) >= imageSize
                && options.outHeight / (sampleSize * 2) >= imageSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return path != null ? BitmapFactory.decodeFile(path, options)
                : BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
    }
}
