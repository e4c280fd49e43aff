/*
 * Downloads each URL in a list to a file under one directory, queuing one task per URL on a static
 * single-thread pool, and reports through a listener. Each completed copy increments a
 * per-instance count under a static lock; when the count equals the list size, onFinish fires.
 * Each URL that fails to submit or download triggers onFailed. The count then stays below the
 * total, so onFinish never fires for that batch. Both callbacks run on the pool thread or the
 * caller, never on a dedicated UI thread.
 */
package com.eltevel.tv.util;

import android.util.Log;

import com.baseproject.image.DiskLruCache;
import com.baseproject.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadService {
	private static String TAG = "DownloadService";
	private static ExecutorService SINGLE_TASK_EXECUTOR = null;
	private static ExecutorService LIMITED_TASK_EXECUTOR = null;
	private static final ExecutorService FULL_TASK_EXECUTOR = null;
	private static final ExecutorService DEFAULT_TASK_EXECUTOR; // 线程池
	/**
	 * Static, so counting in every instance is serialized through one monitor even though each
	 * instance counts its own size.
	 */
	private static Object lock = new Object();
	private int size = 0;
	private String downloadPath;
	private List<String> listURL;
	DownloadStateListener listener;

	public static interface DownloadStateListener {
		public void onFailed();

		public void onFinish();
	}

	public DownloadService(String path, List<String> uRLs,
			DownloadStateListener l) {
		downloadPath = path;
		listURL = uRLs;
		listener = l;
	}

	static {
		// A fixed pool of one thread shared by all instances: downloads from every DownloadService
		// run one after another in submission order.
		LIMITED_TASK_EXECUTOR = (ExecutorService) Executors
				.newFixedThreadPool(1);
		DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;
	}

	public void setDefaultExecutor() {
	}

	public void startDownload() {
		// The mkdirs result is not checked; if the directory cannot be made, opening each file
		// throws an IOException and onFailed is called per URL.
		File downloadDirectory = new File(downloadPath);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}

		// An empty list submits nothing, so neither onFinish nor onFailed is ever called.
		for (final String url : listURL) {
			try {
				// A rejected submission calls onFailed for that URL, and the loop carries on with
				// the next one.
				DEFAULT_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						downloadBitmap(url);
					}
				});
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				Logger.e(TAG, "thread pool rejected error");
				listener.onFailed();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}
	}

	private File downloadBitmap(String urlString) {
		final String name = com.baseproject.image.Utils
				.urlToFileName(urlString);
		File bitmapFile = new File(DiskLruCache.createFilePath(new File(
				downloadPath), name));
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			final InputStream in = new BufferedInputStream(
					urlConnection.getInputStream(), 20 * 1024);
			out = new BufferedOutputStream(new FileOutputStream(bitmapFile),
					20 * 1024);
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			statDownloadNum();
		} catch (final IOException e) {
			Logger.e(TAG, "download " + urlString + " error");
			// Runs on the pool thread, so listeners that touch views must post back to the main
			// thread themselves.
			listener.onFailed();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				Log.e(TAG, "Error in downloadBitmap - " + e);
			}
		}
		return bitmapFile;
	}

	private void statDownloadNum() {
		synchronized (lock) {
			size++;
			// Example with three URLs: the third successful download makes size 3 and fires
			// onFinish; if one failed, size stops at 2.
			if (size == listURL.size()) {
				Logger.d(TAG, "download finished total " + size);
				listener.onFinish();
			}
		}
	}
}
