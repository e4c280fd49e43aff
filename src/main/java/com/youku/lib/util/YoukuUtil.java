/*
 * Gathers stateless helpers, plus one static play-session id. initSessionID must run before
 * getFinalUrl for the psid parameter to be added; until then, or when the id is empty, addresses
 * come back unchanged. The id is one static value, so a newer initSessionID replaces it for every
 * later address. The formatting helpers build on each other: formatDurationMillisecond calls
 * formatTime, and the String fromatNumber calls the long one.
 */
package com.youku.lib.util;

import android.os.Handler;
import android.text.TextUtils;

import com.youku.lib.data.PlayHistory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * 公用的小工具：字符串判断与规整、时间和数字的显示格式、URL 编码、播放会话。
 */
public class YoukuUtil {

	/**
	 * Shared by stream decoding and session seeding so that both use UTF-8.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 播放次数等计数后面的单位 */
	private static final String COUNT_UNIT = "次";

	/** 本次播放请求的会话id，由 initSessionID 生成，getFinalUrl 把它带到播放地址上 */
	private static String sessionID = "";

	/**
	 * 空、全空白或字符串"null"都算空值
	 */
	public static boolean isNull(String str) {
		// Trims first and ignores case, so "  NULL " is null, while "nul" is not.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean isStringValid(String str) {
		return !isNull(str);
	}

	/**
	 * null 变为空串，其余原样返回；本地库按帐号、视频id查询时用它统一绑定参数
	 */
	public static String normalizeString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 把记录中为 null 的字符串字段改为空串（帐号为 null 即未登录，与空帐号同等对待），返回同一对象
	 */
	public static PlayHistory normalizePlayHistory(PlayHistory playHistory) {
		// Returns the same object it changed, or null for null; playtime and videoinfo are left as
		// they are.
		if (playHistory != null) {
			playHistory.accountLocally = normalizeString(playHistory.accountLocally);
			playHistory.setVideoid(normalizeString(playHistory.getVideoid()));
			playHistory.setShowid(normalizeString(playHistory.getShowid()));
			playHistory.setTitle(normalizeString(playHistory.getTitle()));
			playHistory.setShowname(normalizeString(playHistory.getShowname()));
			playHistory.setImg(normalizeString(playHistory.getImg()));
			playHistory.setCats(normalizeString(playHistory.getCats()));
			playHistory.setTotal_pv(normalizeString(playHistory.getTotal_pv()));
		}
		return playHistory;
	}

	/**
	 * 字符串是否等于数组中的某一项
	 */
	public static boolean isContains(String str, String[] array) {
		// Matching uses equals, so a null entry in the array never matches.
		if (str == null || array == null) {
			return false;
		}
		for (String item : array) {
			if (str.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 秒数格式化为 mm:ss，满一小时为 HH:mm:ss；负数按0算
	 */
	public static String formatTime(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 59 gives
		// "00:59". Hours are not capped, so 360000 gives "100:00:00".
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			// Locale.US keeps the digits ASCII whatever the device language.
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/**
	 * 毫秒数格式化，规则同 formatTime，不足一秒的部分舍去
	 */
	public static String formatDurationMillisecond(int milliseconds) {
		// Integer division drops the fraction first, so 1999 ms formats as "00:01".
		return formatTime(milliseconds / 1000);
	}

	/**
	 * 计数按千分位分隔并带单位，如 123456 -> "123,456次"
	 */
	public static String fromatNumber(long number) {
		// The English locale fixes the comma separator; a negative count keeps its minus sign, as
		// -1500 gives "-1,500" before the unit.
		return NumberFormat.getInstance(Locale.ENGLISH).format(number) + COUNT_UNIT;
	}

	/**
	 * 数字串同 fromatNumber(long)；不是整数的串原样返回
	 */
	public static String fromatNumber(String number) {
		// null, blank and "null" come back exactly as given, so this can return null.
		if (isNull(number)) {
			return number;
		}
		try {
			// Spaces around the digits are trimmed; "12.5" or "1e3" fails to parse and is returned
			// as given.
			return fromatNumber(Long.parseLong(number.trim()));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/**
	 * 当前时间的毫秒数字符串（播放记录的 playtime，上传时按 long 解析）
	 */
	public static String getStringDateTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 只取 uid 中的数字，null 为空串
	 */
	public static String getUIDNumber(String uid) {
		if (uid == null) {
			return "";
		}
		StringBuilder number = new StringBuilder();
		// Keeps ASCII digits only, so "u12a3" gives "123" and a uid without digits gives "".
		for (int i = 0; i < uid.length(); i++) {
			char c = uid.charAt(i);
			if (c >= '0' && c <= '9') {
				number.append(c);
			}
		}
		return number.toString();
	}

	/**
	 * UTF-8 编码，null 为空串
	 */
	public static String URLEncoder(String str) {
		if (str == null) {
			return "";
		}
		try {
			return java.net.URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Returns the input unencoded only if the runtime lacks UTF-8.
			return str;
		}
	}

	/**
	 * 读完整个流（UTF-8）并关闭它
	 */
	public static String convertStreamToString(InputStream is) {
		// is must not be null. A read error is printed and the bytes read so far are returned, and
		// the stream is closed in every case.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new String(out.toByteArray(), UTF_8);
	}

	/**
	 * handler 为 null 时不发送
	 */
	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 每次请求播放地址前生成新的播放会话id（由视频id、设备guid和当前时间得出）
	 */
	public static void initSessionID(String vid, String guid) {
		// The time makes each call differ even for the same video and device; nameUUIDFromBytes
		// gives a name-based UUID, and removing the hyphens leaves 32 hex characters.
		String seed = vid + "_" + guid + "_" + System.currentTimeMillis();
		sessionID = UUID.nameUUIDFromBytes(seed.getBytes(UTF_8)).toString().replace("-", "");
	}

	/**
	 * 服务器返回的分段地址加上本次播放的会话id（psid 参数），同一次请求的各分段带同一个id；
	 * 空地址或还没有会话时原样返回
	 */
	public static String getFinalUrl(String url) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sessionID)) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "psid=" + sessionID;
	}
}
