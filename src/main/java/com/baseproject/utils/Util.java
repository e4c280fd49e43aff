/*
 * Static helpers that the base library uses for device and network facts. Connectivity comes from
 * the context stored by Profile.initProfile. CPU and memory facts are parsed from the first
 * matching line of Linux proc and sysfs text files via readLine. Every reader returns 0 or false
 * when a file is missing, unreadable or unparsable, and the failure is logged only in debug mode.
 * getMD5Str hashes a string's UTF-8 bytes.
 */
package com.baseproject.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    private static final String CPU_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String MEMINFO_FILE = "/proc/meminfo";
    private static final String CPUINFO_FILE = "/proc/cpuinfo";

    /**
     * Whether a network is connected, as the ConnectivityManager of the context given to
     * Profile.initProfile sees it; false before that.
     */
    public static boolean hasInternet() {
        // Profile.mContext is null until initProfile runs, so the check reports no internet before
        // then.
        Context context = Profile.mContext;
        if (context == null) {
            return false;
        }
        // getSystemService may return null, which is also treated as no connection.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getMD5Str(String str) {
        try {
            // String.valueOf makes a null str hash the text "null" instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each nibble is printed separately, so leading zeros survive. For byte 0x0f this
                // gives "0f", and for byte -1 the sign-extended shift masked with 0xf gives 15, so
                // "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this path only runs on a platform that breaks
            // that rule.
            throw new IllegalStateException(e);
        }
    }

    /** Now, in milliseconds since 1970. */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /** The first CPU's highest clock in kHz, from sysfs; 0 when it cannot be read. */
    public static long getCpuMaxFreqFromFile() {
        String line = readLine(CPU_MAX_FREQ_FILE, null);
        try {
            // trim drops the trailing whitespace of the sysfs value; for example, "1804000\n"
            // gives 1804000.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** MemTotal of /proc/meminfo, in kB; 0 when it cannot be read. */
    public static long getTotalMemoryFromFile() {
        String line = readLine(MEMINFO_FILE, "MemTotal");
        if (line == null) {
            return 0;
        }
        try {
            // Every non-digit is stripped, so "MemTotal:  3809036 kB" gives 3809036; the label
            // itself has no digits to leak in.
            return Long.parseLong(line.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether /proc/cpuinfo lists NEON ("neon", or "asimd" on 64-bit ARM) among the CPU's
     * features; false when it cannot be read.
     */
    public static boolean isNeonSupportedFromFile() {
        // Only the first Features line is read.
        String line = readLine(CPUINFO_FILE, "Features");
        if (line == null) {
            return false;
        }
        // The part after the colon is lower-cased and padded with spaces so that matching works on
        // whole words. For example, "Features : fp asimd evtstrm" becomes " fp asimd evtstrm ",
        // which contains " asimd ". If there is no colon, indexOf returns -1, so the whole line is
        // used.
        String features = " " + line.substring(line.indexOf(':') + 1).toLowerCase() + " ";
        return features.contains(" neon ") || features.contains(" asimd ");
    }

    /** The file's first line, or its first line that starts with prefix; null when none or unreadable. */
    private static String readLine(String path, String prefix) {
        BufferedReader reader = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so it ends in the null
            // return.
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (prefix == null || line.startsWith(prefix)) {
                    // Returning here still runs the finally block, so the reader is closed on
                    // every path.
                    return line;
                }
            }
        } catch (IOException e) {
            Logger.d(Profile.TAG, "cannot read " + path + ": " + e);
        } catch (SecurityException e) {
            Logger.d(Profile.TAG, "cannot read " + path + ": " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
        return null;
    }
}
