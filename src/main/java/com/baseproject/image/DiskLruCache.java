/*
 * Keeps one file per key in a folder and trims the folder to a byte limit, deleting the files with
 * the oldest last-modified time first. get refreshes a file's time so that reads count as use. put
 * streams into a temp file, then, under the instance lock, renames it onto the key's file and
 * trims. Holding that lock for rename, trim and get keeps the timestamps still while trimToSize
 * sorts them.
 */
package com.baseproject.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files in one folder, one a key, kept under a total size: the files used least recently go
 * first (a file's last-modified time is its last use).
 */
public class DiskLruCache {

    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;

    DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        // The result is ignored, so a folder that already exists is fine.
        directory.mkdirs();
    }

    /** Where the file for key lives in cacheDir. */
    public static String createFilePath(File cacheDir, String key) {
        return new File(cacheDir, key).getAbsolutePath();
    }

    /** The key's file, marked as just used; null when the key is not cached. */
    synchronized File get(String key) {
        File file = new File(createFilePath(directory, key));
        if (!file.isFile()) {
            return null;
        }
        // Refreshing the time moves this file to the back of trimToSize's deletion order.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * Stores what in gives under key (all of it or, when reading fails, nothing) and returns its
     * file.
     */
    File put(String key, InputStream in) throws IOException {
        // Done again because createTempFile needs the folder to exist.
        directory.mkdirs();
        // The temp name ends in .tmp, and trimToSize never deletes such files, so a write in
        // progress on another thread survives a trim.
        File temp = File.createTempFile(key, TEMP_SUFFIX, directory);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            File file = new File(createFilePath(directory, key));
            synchronized (this) {
                // Clears an older file for the key so the rename can take its place.
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot store " + file);
                }
                trimToSize(file);
            }
            return file;
        } finally {
            // After a successful rename the temp file no longer exists and this does nothing;
            // after a failed read or rename it removes the partial file.
            temp.delete();
        }
    }

    /** Deletes the least recently used files until the folder fits maxSize; keep stays. */
    private void trimToSize(File keep) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });
        // Deletes oldest first until the total fits: with maxSize 20 MiB and 22 MiB in the folder,
        // deleting a 3 MiB oldest file leaves 19 MiB and stops. Temp files count toward size but
        // are skipped, so the loop can end still above maxSize.
        for (int i = 0; i < files.length && size > maxSize; i++) {
            if (!files[i].equals(keep) && !files[i].getName().endsWith(TEMP_SUFFIX)) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }
}
