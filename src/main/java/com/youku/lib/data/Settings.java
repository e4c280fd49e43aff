/*
 * Stores a map from setting keys to chosen SettingOption constants and defines the options
 * themselves. Each option pairs a display title with a value string, both read from string
 * resources when the enum class is first initialized. put, get and clear delegate to the map and
 * guard against a null map, which setSelection can install. Each option constant is a single
 * shared instance with settable fields, so a change made through one Settings object is seen by
 * every caller that holds that constant.
 */
package com.youku.lib.data;

import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;

import java.util.HashMap;

public class Settings {
    /**
     * Keys meant for put and get; the map does not check that the option stored under a key
     * belongs to that key's category.
     */
    public static final String QUALITY = "setting_quality";
    public static final String SKIP_HEAD_AND_TAIL = "setting_skip_head_and_tail";
    public static final String PLAYER_TYPE = "setting_player_type";
    public static final String ASPECT_RATIO = "setting_aspect_ratio";
    public static final String DLNA_NAME = "setting_dlna_name";
    public static final String MULTI_SCREEN = "setting_multi_screen";
    public static final String LANGUAGE = "setting_language";
    public static final String COLLECT = "setting_collect";
    public static final String DPAD_KEY_UP_DOWN = "setting_dpad_key_up_down";

    /**
     * Plain title and int pair; unlike SettingOption, its value is an int and it is not filled
     * from string resources.
     */
    public static class SelectionItem {
        public String title;
        public int value;
    }

    public enum SettingOption {
        /**
         * Several constants read the same resources: SKIP_HEAD_AND_TAIL_ON and MULTI_SCREEN_ON
         * both use the on title and value. They therefore hold equal strings but are still
         * distinct constants, so == or a map lookup tells them apart while getValue does not.
         */
        FORMAT_1080P(YoukuTVBaseApplication.getStr(R.string.lib_option_title_format_1080P),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_format_1080P)),
        FORMAT_HD2(YoukuTVBaseApplication.getStr(R.string.lib_option_title_format_hd2),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_format_hd2)),
        FORMAT_HD(YoukuTVBaseApplication.getStr(R.string.lib_option_title_format_hd),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_format_hd)),
        FORMAT_SD(YoukuTVBaseApplication.getStr(R.string.lib_option_title_format_sd),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_format_sd)),
        SKIP_HEAD_AND_TAIL_ON(YoukuTVBaseApplication.getStr(R.string.lib_option_title_on),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_on)),
        SKIP_HEAD_AND_TAIL_OFF(YoukuTVBaseApplication.getStr(R.string.lib_option_title_off),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_off)),
        PLAYER_TYPE_SOFTWARE(YoukuTVBaseApplication.getStr(R.string.lib_option_title_player_type_software),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_player_type_software)),
        PLAYER_TYPE_HARDWARE(YoukuTVBaseApplication.getStr(R.string.lib_option_title_player_type_hardware),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_player_type_hardware)),
        PLAYER_TYPE_COMPATIBLE(YoukuTVBaseApplication.getStr(R.string.lib_option_title_player_type_compatible),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_player_type_compatible)),
        ASPECT_RATIO_ORIGINAL(YoukuTVBaseApplication.getStr(R.string.lib_option_title_aspect_ratio_original),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_aspect_ratio_original)),
        ASPECT_RATIO_FULLSCREEN(YoukuTVBaseApplication.getStr(R.string.lib_option_title_aspect_ratio_fullscreen),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_aspect_ratio_fullscreen)),
        DLNA_NAME_LIVINGROOM(YoukuTVBaseApplication.getStr(R.string.lib_option_title_dlna_name_livingroom),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_dlna_name_livingroom)),
        DLNA_NAME_BEDROOM(YoukuTVBaseApplication.getStr(R.string.lib_option_title_dlna_name_bedroom),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_dlna_name_bedroom)),
        DLNA_NAME_LARGESCREEN(YoukuTVBaseApplication.getStr(R.string.lib_option_title_dlna_name_largescreen),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_dlna_name_largescreen)),
        MULTI_SCREEN_ON(YoukuTVBaseApplication.getStr(R.string.lib_option_title_on),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_on)),
        MULTI_SCREEN_OFF(YoukuTVBaseApplication.getStr(R.string.lib_option_title_off),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_off)),
        /**
         * LANGUAGE1, LANGUAGE2 and LANGUAGE3 use one resource for both title and value, so all
         * three carry identical strings; only constant identity separates them.
         */
        LANGUAGE1(YoukuTVBaseApplication.getStr(R.string.lib_option_language),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language)),
        LANGUAGE2(YoukuTVBaseApplication.getStr(R.string.lib_option_language),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language)),
        LANGUAGE3(YoukuTVBaseApplication.getStr(R.string.lib_option_language),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language)),
        LANGUAGE_CH(YoukuTVBaseApplication.getStr(R.string.lib_option_language_ch),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language_ch)),
        LANGUAGE_EG(YoukuTVBaseApplication.getStr(R.string.lib_option_language_eg),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language_eg)),
        LANGUAGE_YUE(YoukuTVBaseApplication.getStr(R.string.lib_option_language_yue),
                YoukuTVBaseApplication.getStr(R.string.lib_option_language_yue)),
        TO_COLLECT(YoukuTVBaseApplication.getStr(R.string.lib_option_title_to_collect),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_to_collect)),
        COLLECTED(YoukuTVBaseApplication.getStr(R.string.lib_option_title_collected),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_collected)),
        DPAD_KEY_UP_DOWN_CONTROL_VOLUME(YoukuTVBaseApplication.getStr(R.string.lib_option_title_dpad_key_up_down_control_volume),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_dpad_key_up_down_control_volume)),
        DPAD_KEY_UP_DOWN_SHOW_INFO_BAR(YoukuTVBaseApplication.getStr(R.string.lib_option_title_dpad_key_up_down_show_info_bar),
                YoukuTVBaseApplication.getStr(R.string.lib_option_value_dpad_key_up_down_show_info_bar));

        /**
         * Not final: setTitle and setValue change the one shared enum instance, so the new text
         * shows up in every Settings map and every caller holding that constant.
         */
        private String title;
        private String value;

        private SettingOption(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Live map from key to option; HashMap accepts a null key and a null option, and put under an
     * existing key replaces the earlier option.
     */
    private HashMap<String, SettingOption> selection = new HashMap<String, SettingOption>();

    /**
     * Does nothing when setSelection has set the map to null, so the option is silently dropped.
     */
    public void put(String key, SettingOption value) {
        if (null != selection)
            selection.put(key, value);
    }

    /**
     * Returns null for a missing key, for a key stored with a null option, and when the map itself
     * is null; callers cannot tell these cases apart.
     */
    public SettingOption get(String key) {
        return null != selection ? selection.get(key) : null;
    }

    /**
     * Empties the current map in place, so a map handed out by getSelection is emptied too.
     */
    public void clear() {
        if (null != selection)
            selection.clear();
    }

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by get, put and
     * clear.
     */
    public HashMap<String, SettingOption> getSelection() {
        return selection;
    }

    /**
     * Replaces the map by reference; passing null turns put and clear into no-ops and makes get
     * return null.
     */
    public void setSelection(HashMap<String, SettingOption> selection) {
        this.selection = selection;
    }
}
