/*
 * Records app analytics events as JSON and keeps the finished ones in a single cache file under
 * the app's files directory, alongside static helpers for hashing, reading files, unzipping and
 * checking whether the app is in the foreground. Timed events run in two steps: eventStart keeps a
 * pending record in memory under "eventId|primaryKey", and eventEnd completes that record and
 * passes it to writeEvent. singleEvent skips the pending step and writes at once. writeEvent and
 * readEventFile share the cache file; each write reads the whole array, appends one event and
 * rewrites the file. drainEvents returns everything stored so far and deletes the file.
 */
package com.weldanix;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.weldanix.util.Logger2;

public class EventTracker {
	private static final String LOG_TAG = "TG";

	private String cacheFilePath;
	/**
	 * Pending timed events, keyed by event id and primary key joined with '|'; an entry lives here
	 * from eventStart until the matching eventEnd.
	 */
	private Map<String, JSONObject> mEventPool;

	/**
	 * Leaves both fields unset; only the Context constructor gives them the values the instance
	 * methods use.
	 */
	public EventTracker() {
	}

	/**
	 * True only when a running process has the same name as the app's package and foreground
	 * importance; a null process list or any exception gives false.
	 */
	public static boolean isAppInForeground(Context appContext) {
		try {
			final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
			if (processInfos == null)
				return false;
			for (final RunningAppProcessInfo processInfo : processInfos)
				// processInfo.processName represents the name of process
				if (processInfo.processName.equals(appContext.getPackageName()) && processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
		} catch (final Exception e) {
			Logger2.logException(e);
		}
		return false;
	}

	public EventTracker(Context appContext) {
		cacheFilePath = "EventHandlerFile.cache";
		mEventPool = null;
		mEventPool = new HashMap<String, JSONObject>();
		// The cache file sits in a "tgfiles" subfolder of the app's private files directory.
		cacheFilePath = appContext.getFilesDir() + "/tgfiles/" + "TGEventHandler.cache";
		File tmpFile = new File(cacheFilePath);
		File tmpDir = tmpFile.getParentFile();
		// Creates the "tgfiles" folder up front so writeEvent can open the cache file inside it.
		tmpDir.mkdirs();
	}

	public final void eventStart(String eventId, String primaryKey, Map<String, String> properties) {
		try {
			// A second start with the same id and key replaces the pending record, so its timer
			// restarts.
			final String eventKey = eventId + '|' + primaryKey;

			Logger2.log(LOG_TAG, "eventStart:" + eventKey);
			final JSONObject data = new JSONObject();
			data.put("event_id", eventId);
			data.put("primary_key", primaryKey);
			data.put("action_time", currentTime());
			// action_property holds the properties as JSON text, not as a nested object.
			data.put("action_property", mapToJson(properties));
			mEventPool.put(eventKey, data);
		} catch (final JSONException e) {
			Logger2.logException(e);
		}
	}

	public static String readFile(File file) throws Exception {
		final byte r_buffer[] = new byte[1024];
		final InputStream inputStream = new FileInputStream(file);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int len = -1;
		while ((len = inputStream.read(r_buffer)) > 0) {
			byteArrayOutputStream.write(r_buffer, 0, len);
		}
		// The bytes are decoded with the platform default charset, and whitespace at both ends is
		// trimmed.
		final String result = byteArrayOutputStream.toString().trim();
		byteArrayOutputStream.flush();
		byteArrayOutputStream.close();
		return result;
	}

	public final void eventEnd(String eventId, String primaryKey) {
		try {
			final String eventKey = eventId + '|' + primaryKey;

			Logger2.log(LOG_TAG, "eventEnd:" + eventKey);
			// An end with no matching start is only logged, and nothing is written.
			if (mEventPool.containsKey(eventKey)) {
				final JSONObject data = mEventPool.get(eventKey);
				final String actionTime = data.getString("action_time");
				final String actionProp = currentTime();
				// Duration is in whole seconds, and both times have one-second resolution. For
				// example, a start at 10:00:00 and an end at 10:01:30 on the same day give 90000
				// ms / 1000 = "90".
				final String duration = String.valueOf(timeDiff(actionTime, actionProp) / 1000);
				data.put("end_time", actionProp);
				data.put("duration", duration);
				data.put("action_count", "1");
				Logger2.log(LOG_TAG, "write event to file");
				writeEvent(data);
				// The record is removed only after writeEvent returns, and writeEvent catches its
				// own errors, so the entry leaves the pool even if the write failed.
				mEventPool.remove(eventKey);
			} else {
				Logger2.log(LOG_TAG, "should call eventStart first:" + eventKey);
			}
		} catch (final Exception e) {
			Logger2.logException(e);
		}
	}

	public static String currentTime() {
		final Date eventTime = new Date(System.currentTimeMillis());
		final SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return tempDate.format(eventTime);
	}

	/**
	 * Returns end minus start in milliseconds, which is negative if end is earlier, or 0 if either
	 * string fails to parse.
	 */
	public static long timeDiff(String startTime, String endTime) {
		long timeDiff = 0;
		try {
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date d1 = format.parse(startTime);
			final Date d2 = format.parse(endTime);
			// 毫秒ms
			timeDiff = d2.getTime() - d1.getTime();
		} catch (final Exception e) {
			Logger2.logException(e);
		}
		return timeDiff;
	}

	public final void singleEvent(String eventId, Map<String, String> properties) {
		try {
			final JSONObject data = new JSONObject();
			data.put("event_id", eventId);
			data.put("action_time", currentTime());
			data.put("action_property", mapToJson(properties));
			Logger2.log(LOG_TAG, "single event:" + data.toString());
			writeEvent(data);
		} catch (final JSONException e) {
			Logger2.logException(e);
		}
	}

	/**
	 * Returns 0 for null or any text that Long.parseLong rejects.
	 */
	public static long toLongSafe(String longValue) {
		long res = 0;
		try {
			res = Long.parseLong(longValue);
		} catch (final Exception e) {
		}
		return res;
	}

	/**
	 * The file holds one serialized String containing the whole JSON array. Appending therefore
	 * means reading it all back, adding the event and overwriting the file (append flag false).
	 */
	synchronized private void writeEvent(JSONObject event) {
		Logger2.log(LOG_TAG, "writeEvent:" + event.toString());
		ObjectOutputStream outputStream = null;
		try {
			// When the file is missing or unreadable, this gives an empty array, so the first
			// write starts a new list.
			final JSONArray eventArray = readEventFile();
			eventArray.put(event);

			outputStream = new ObjectOutputStream(new FileOutputStream(cacheFilePath, false));
			outputStream.writeObject(String.valueOf(eventArray));
			Logger2.log(LOG_TAG, "writeEvent:success");
		} catch (final Exception e) {
			Logger2.logException(e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (final Exception e) {

			}
		}
	}

	public static String md5(String str) {
		String result = "";
		// A null input gives the text "null"; an empty input gives an empty result.
		if (str == null || str.length() == 0)
			result = "" + str;
		else
			try {
				final MessageDigest md5 = MessageDigest.getInstance("MD5");
				final char[] charArray = str.toCharArray();
				final byte[] byteArray = new byte[charArray.length];

				// Each char is cast to byte, so only its low eight bits enter the digest.
				for (int i = 0; i < charArray.length; i++)
					byteArray[i] = (byte) charArray[i];
				final byte[] md5Bytes = md5.digest(byteArray);

				final StringBuffer hexValue = new StringBuffer();

				for (int i = 0; i < md5Bytes.length; i++) {
					final int val = ((int) md5Bytes[i]) & 0xff;

					// Pads single-digit values so that every byte takes two hex characters, for
					// example 0x0A gives "0a".
					if (val < 16)
						hexValue.append("0");
					hexValue.append(Integer.toHexString(val));
				}
				result = hexValue.toString().toLowerCase();
			} catch (final Exception e) {
				Logger2.logException(e);
			}
		return result;
	}

	/**
	 * Any failure, such as a missing file or a stored object that is not valid JSON array text,
	 * gives an empty array instead of an exception.
	 */
	synchronized private JSONArray readEventFile() {
		Logger2.log(LOG_TAG, "readEventFile");
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(new FileInputStream(cacheFilePath));
			final Object eventString = inputStream.readObject();

			if (eventString != null) {
				if (eventString instanceof String) {
					return new JSONArray((String) eventString);
				}
			}
			Logger2.log(LOG_TAG, "read nothing");
		} catch (final Exception e) {
			Logger2.log(LOG_TAG, "read fail:" + e.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (final Exception e) {
			}
		}
		return new JSONArray();
	}

	public static String sha1(String str) {
		String result = "";
		if (str == null || str.length() == 0)
			result = "" + str;
		else
			try {
				final MessageDigest sha = MessageDigest.getInstance("SHA-1");
				// String.getBytes uses the platform default charset.
				sha.update(str.getBytes());
				final byte byteData[] = sha.digest();
				result = toHex(byteData);
			} catch (final Exception e) {
				Logger2.logException(e);
			}
		return result;
	}

	public static String toHex(final byte[] ba) {
		String result = "";
		// starts at the first byte; every byte is part of the output
		for (int i = 0; i < ba.length; i++) {
			final String hex = Integer.toHexString(0xFF & ba[i]);
			// Integer.toHexString drops the leading zero, so byte 0x05 gives "5" and is padded to
			// "05".
			if (hex.length() == 1)
				result += '0' + hex;
			else
				result += hex;
		}
		return result.toLowerCase();
	}

	/**
	 * Builds a JSONObject from the entries and returns its text form; if a put throws, the entries
	 * added so far are kept.
	 */
	private static String mapToJson(Map<String, String> data) {
		final JSONObject jsonData = new JSONObject();
		try {
			for (final String key : data.keySet())
				jsonData.put(key, data.get(key));
		} catch (final Exception e) {
			Logger2.logException(e);
		}
		return String.valueOf(jsonData);
	}

	public static String readFirstLine(String filePath) {
		// Returns "0" if the file cannot be opened or is empty, because readLine then returns null
		// and the trim throws inside the try.
		String line = "0";
		try {
			final FileReader fReader = new FileReader(filePath);
			final BufferedReader bReader = new BufferedReader(fReader);
			line = bReader.readLine().trim();
			bReader.close();
		} catch (final Exception e) {
			Logger2.logException(e);
		}
		return line;
	}

	/**
	 * Both methods lock the same object, but the read and the delete are not one locked step, so
	 * an event written between them is deleted without being returned.
	 */
	public final String drainEvents() {
		String events = String.valueOf(readEventFile());
		new File(cacheFilePath).delete();
		return events;
	}

	public static void unzip(String zipFile, String dir) throws Exception {
		try {
			Logger2.log(LOG_TAG, "unZip in ");
			// A trailing separator is added because entry names are joined to dir by plain string
			// concatenation.
			if (!dir.endsWith(File.separator))
				dir += File.separator;
			final String canonicalDir = new File(dir).getCanonicalPath();
			final byte buffer[] = new byte[4096];
			final InputStream inputStream = new FileInputStream(zipFile);
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			final ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
			ZipEntry zipEntry = null;

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				final File handledFile = new File(dir + zipEntry.getName());
				// reject entries that would be extracted outside the target directory
				final String entryPath = handledFile.getCanonicalPath();
				// The check adds the separator to the prefix so that a sibling such as "out2" is
				// not mistaken for a path inside "out".
				if (!entryPath.equals(canonicalDir) && !entryPath.startsWith(canonicalDir + File.separator))
					throw new Exception("Illegal zip entry: " + zipEntry.getName());
				Logger2.log(LOG_TAG, "unZiping: " + zipEntry.getName());
				if (zipEntry.isDirectory()) {
					handledFile.mkdirs();
				} else {
					final File parent = handledFile.getParentFile();
					if (!parent.exists())
						parent.mkdirs();
					final FileOutputStream outputStream = new FileOutputStream(handledFile);
					int len = 0;
					while ((len = zipInputStream.read(buffer)) > 0)
						outputStream.write(buffer, 0, len);
					outputStream.close();
				}
				zipInputStream.closeEntry();
			}
		} catch (final Exception e) {
			Logger2.logException(e);
			throw e;
		} finally {
			// The zip file is deleted whether the extraction succeeds or fails, and any exception
			// is still rethrown.
			new File(zipFile).delete();
		}
	}

}
