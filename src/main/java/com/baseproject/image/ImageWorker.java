/*
 * A view's request is answered from the memory cache on the spot, or else queued as a LoadTask on
 * a shared three-thread pool. The task calls processBitmap, stores the result in memory and posts
 * back to the main thread. TASKS maps each view, weakly so views can be collected, to its current
 * task. A new request or cancelWork flags the old task, and the posted result is dropped when its
 * task is flagged or its view is gone.
 */
package com.baseproject.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads image URLs into ImageViews off the main thread: from the memory cache at once, else on
 * a worker thread from the disk cache or, failing that, from where subclasses get images. Call
 * on the main thread.
 */
public abstract class ImageWorker {

    private static final int FADE_IN_TIME = 200;

    /**
     * Three daemon threads shared by every worker, so loads never keep the process from exiting
     * and at most three run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** the load under way for each view; used on the main thread only */
    private static final Map<ImageView, LoadTask> TASKS = new WeakHashMap<ImageView, LoadTask>();

    /** every decoded image is scaled down by this (1, 2, 4...) */
    static volatile int insampleSize = 1;

    ImageCache imageCache;
    private boolean fadeIn = true;
    private Object loadingImage;

    ImageWorker() {
    }

    /** Stops the load under way for the view: it gets no image and no callback from it. */
    public static void cancelWork(ImageView imageView) {
        LoadTask task = TASKS.remove(imageView);
        if (task != null) {
            task.cancelled = true;
        }
    }

    public static void setInsampleSize(int size) {
        // Zero or negative sizes become 1; the field is volatile because decoding threads read it,
        // and being static it applies to every worker.
        insampleSize = Math.max(1, size);
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null);
    }

    /**
     * Shows the image of url in the view (the loading image until it is there) and then tells
     * callback, which may be null; a view shows only the image it was last asked for.
     */
    public void loadImage(String url, ImageView imageView, ImageCallback callback) {
        // Cancelling first keeps an earlier, slower load for this same view, such as a reused list
        // row, from replacing this image.
        cancelWork(imageView);
        Bitmap bitmap = imageCache == null || url == null ? null : imageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            // A memory hit is shown and reported before loadImage returns, with no fade.
            imageView.setImageBitmap(bitmap);
            if (callback != null) {
                callback.imageLoaded(bitmap, url);
            }
            return;
        }
        imageView.setImageDrawable(loadingDrawable(imageView));
        // A null or empty URL leaves the loading image in place and reports null at once.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.imageLoaded(null, url);
            }
            return;
        }
        LoadTask task = new LoadTask(url, imageView, callback);
        TASKS.put(imageView, task);
        EXECUTOR.execute(task);
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** What a view shows while its image loads: a Bitmap, a Drawable, or null for nothing. */
    public void setLoadingImage(Object loadingImage) {
        this.loadingImage = loadingImage;
    }

    /** The image of url, decoded, or null when it cannot be had; runs on a worker thread. */
    abstract Bitmap processBitmap(String url);

    private Drawable loadingDrawable(ImageView imageView) {
        // A Bitmap is wrapped anew on each call; anything that is neither a Bitmap nor a Drawable
        // gives null, which clears the view.
        if (loadingImage instanceof Bitmap) {
            return new BitmapDrawable(imageView.getResources(), (Bitmap) loadingImage);
        }
        return loadingImage instanceof Drawable ? (Drawable) loadingImage : null;
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap) {
        if (!fadeIn) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        Drawable start = loadingDrawable(imageView);
        // Fades from the loading image, or from transparent when there is none, to the bitmap over
        // FADE_IN_TIME milliseconds.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                start != null ? start : new ColorDrawable(Color.TRANSPARENT),
                new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transition);
        transition.startTransition(FADE_IN_TIME);
    }

    private class LoadTask implements Runnable {
        private final String url;
        private final WeakReference<ImageView> imageViewReference;
        private final ImageCallback callback;
        volatile boolean cancelled;

        LoadTask(String url, ImageView imageView, ImageCallback callback) {
            this.url = url;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.callback = callback;
        }

        @Override
        public void run() {
            // A task cancelled while still queued skips the download.
            if (cancelled) {
                return;
            }
            final Bitmap bitmap = processBitmap(url);
            // Cached even if the task is cancelled meanwhile, so a later request for the URL finds
            // it in memory.
            if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToMemCache(url, bitmap);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = imageViewReference.get();
                    // Checked on the main thread, where cancelWork also runs, so a cancel made
                    // before this runnable runs always drops the result.
                    if (cancelled || imageView == null) {
                        return;
                    }
                    // Only an uncancelled task gets here, and that is the one TASKS holds for the
                    // view, because any newer request would have flagged it.
                    TASKS.remove(imageView);
                    // On failure the view keeps its loading image and the callback gets null.
                    if (bitmap != null) {
                        showBitmap(imageView, bitmap);
                    }
                    if (callback != null) {
                        callback.imageLoaded(bitmap, url);
                    }
                }
            });
        }
    }
}
