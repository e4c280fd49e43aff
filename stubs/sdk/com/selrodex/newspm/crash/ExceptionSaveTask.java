// Stand-in for the newspm log/crash SDK's crash task (no registry serves it): keeps a crash message
// as a file and sends the kept files to the log server named in the manifest (meta-data ire_url).
package com.selrodex.newspm.crash;

import android.content.Context;

import com.selrodex.newspm.db.DbHelper;

import java.io.File;

public class ExceptionSaveTask implements Runnable {

	/** Stands for the uid in a kept file's name; SpmUtils.uploadFiles puts the real uid there. */
	private static final String ALL_ZEROS = "00000000000000000000000000000000";
	private static final String SUFFIX = ".log";

	private final Context context;
	private final String message;
	private final DbHelper db;

	public ExceptionSaveTask(Context context, String message, DbHelper db) {
		this.context = context;
		this.message = message;
		this.db = db;
	}

	@Override
	public void run() {
		File dir = new File(context.getFilesDir(), "spm_crash");
		String path = new File(dir, SpmUtils.getCompactDateTime() + "_" + ALL_ZEROS + SUFFIX).getPath();
		if (!SpmUtils.writeToFile(message, path)) {
			return;
		}
		String url = SpmUtils.getServerUrl(context);
		if (url.length() == 0) {
			return;
		}
		// Kept files are removed only once all of them went through; otherwise they wait for the next crash.
		if (SpmUtils.uploadFiles(context, url, dir.getPath(), SUFFIX, ALL_ZEROS, db) == 1) {
			for (File file : dir.listFiles()) {
				file.delete();
			}
		}
	}
}
