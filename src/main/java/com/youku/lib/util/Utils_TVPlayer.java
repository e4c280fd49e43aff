/*
 * Maps category names and video quality between integer levels 0 to 3 and their display or setting
 * strings. The comparisons use localized strings from YoukuTVBaseApplication.getStr and the
 * SettingOption format entries. levelToQuality and levelToQualityCh turn a level into a string,
 * and qualityToLevel goes the other way, accepting several spellings of each quality.
 */
package com.youku.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Settings.SettingOption;

public class Utils_TVPlayer {
	private static final String TAG = Utils_TVPlayer.class.getSimpleName();

	public static Context mContext;

	public static String KEY_PLAYHISTORY = "playHistory";
	public static String KEY_CONFIGURATION = "configuration";



	/**
	 * 是否为电影分类
	 */
	public static boolean isMoveCats(String cat) {
		boolean is = false;
		// Because equals is called on the resource string, a null cat simply yields false.
		if (YoukuTVBaseApplication.getStr(R.string.lib_menu_movie).equals(cat)) {
			is = true;
		}

		return is;

	}

	/**
	 * is Cats for Related Large Item background
	 */
	public static boolean isCats4RelatedLargeItem(String cat) {
		// A null or empty name returns false before any comparison; a match with any of the three
		// localized category names returns true.
		if (!TextUtils.isEmpty(cat)) {
			if (cat.equals(YoukuTVBaseApplication.getStr(R.string.lib_menu_variety)))
				return true;

			if (cat.equals(YoukuTVBaseApplication.getStr(R.string.lib_menu_education)))
				return true;

			if (cat.equals(YoukuTVBaseApplication.getStr(R.string.lib_menu_documentery)))
				return true;
		}

		return false;
	}


	/**
	 * level To Quality string
	 */
	public static String levelToQuality(int level) {
		String r = "";
		// Levels outside 0 to 3 return the empty string; for example, 3 gives the FORMAT_1080P
		// value.
		switch (level) {
		case 0:
			r = SettingOption.FORMAT_SD.getValue();
			break;

		case 1:
			r = SettingOption.FORMAT_HD.getValue();
			break;

		case 2:
			r = SettingOption.FORMAT_HD2.getValue();
			break;
		case 3:
			r = SettingOption.FORMAT_1080P.getValue();
			break;
		}

		return r;
	}

	/**
	 * level To Quality string 转化成中文的显示
	 */
	public static String levelToQualityCh(int level) {
		String r = "";
		switch (level) {
		case 0:
			r = YoukuTVBaseApplication.getStr(R.string.lib_format_sd);
			break;

		case 1:
			r = YoukuTVBaseApplication.getStr(R.string.lib_format_hd);
			break;

		case 2:
			r = YoukuTVBaseApplication.getStr(R.string.lib_format_hd2);
			break;
		// Levels 0 to 2 come from localized resources, but 1080P uses the SettingOption title
		// instead of a resource string; unknown levels return the empty string.
		case 3:
			r = SettingOption.FORMAT_1080P.getTitle();
			break;
		}

		return r;
	}

	/**
	 * 根据清晰度的汉字、英文字母来获取对应的Integer值
	 */
	public static int qualityToLevel(String quality) {
		// -1 means no match, and it is also returned for null or empty input.
		int level = -1;
		if (!TextUtils.isEmpty(quality)) {
			// Each level accepts the title, the setting value or its upper-cased form, and levels
			// 0 to 2 also accept the localized resource, all compared case-sensitively; 1080P is
			// tested first, so the upper-cased FORMAT_1080P value returns 3 without reaching the
			// HD checks.
			if (quality.equals(SettingOption.FORMAT_1080P.getTitle())
					|| quality.equals(SettingOption.FORMAT_1080P.getValue())
					|| quality.equals(SettingOption.FORMAT_1080P.getValue().toUpperCase())) {
				level = 3;
			} else if (quality.equals(YoukuTVBaseApplication.getStr(R.string.lib_format_hd2))
					|| quality.equals(SettingOption.FORMAT_HD2.getTitle())
					|| quality.equals(SettingOption.FORMAT_HD2.getValue())
					|| quality.equals(SettingOption.FORMAT_HD2.getValue().toUpperCase())) {
				level = 2;
			} else if (quality.equals(YoukuTVBaseApplication.getStr(R.string.lib_format_hd))
					|| quality.equals(SettingOption.FORMAT_HD.getTitle())
					|| quality.equals(SettingOption.FORMAT_HD.getValue())
					|| quality.equals(SettingOption.FORMAT_HD.getValue().toUpperCase())) {
				level = 1;
			} else if (quality.equals(YoukuTVBaseApplication.getStr(R.string.lib_format_sd))
					|| quality.equals(SettingOption.FORMAT_SD.getTitle())
					|| quality.equals(SettingOption.FORMAT_SD.getValue())
					|| quality.equals(SettingOption.FORMAT_SD.getValue().toUpperCase())) {
				level = 0;
			}

		}

		return level;
	}



}
