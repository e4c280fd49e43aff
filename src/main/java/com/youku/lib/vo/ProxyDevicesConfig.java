/*
 * Carries proxy, streaming and statistics settings as public mutable fields with built-in defaults
 * and no behaviour of its own, so code that loads or reads a configuration works on the fields
 * directly. The numeric and boolean fields start with the values written here, which stand
 * whenever nothing overwrites them.
 */
package com.youku.lib.vo;

import java.util.ArrayList;

public class ProxyDevicesConfig {
	public boolean defconfig;//仅在默认配置中使用

	public int io_buffer_size = 8000;

	public int socket_timeout = 50000;

	public int conn_timeout = 10000;
	public int read_timeout = 20000;

	public boolean umeng_stat = true;
	public boolean yk_stat = true;

	public int cdn_stat_seed = 1;
	
	public boolean playlist_m3u8 = true;

	public int play_time_out = 60;
	public int ts_try_count = 3;
	public int ts_retry_sleep_millisecond = 1000;
	public int m3u8_keyframe = -1;
	public int hd3_limit = 2;
	
	public boolean hide_vip = false;
	
	public boolean m3u8_transferencoding_chunked = false;//直播时，是否重定向chunked格式的url
	
	public boolean use_pre_load = false;//是否使用预加载
	public  boolean ignore_ad_discontinuity_tag = false;//是否跳过广告discontinuity，true时，就启用解析
	public  boolean modify_ad_ts = false;//是否拦截广告，true时，就streamURL做替换，直接用新url，条件是ignore_ad_discontinuity_tag为true
	
	public boolean ignore_discontinuity_tag = false;//是否跳过广告discontinuity，true时，就启用全跳discontinuity_tag
	public boolean modify_ts = false;//是否拦截，true时，就streamURL做替换，直接用新url
	
	public int ts_timestamp_offset_ms = 20;//ts间时间偏差，默认是20ms
	
	/**
	 * The four device lists have no initializer, so each stays null until assigned; check for null
	 * before iterating.
	 */
	public ArrayList<String> not_modify_ts_duration_devices;// 不修改的设备，包括型号和cpu
	
	public ArrayList<String> not_modify_ts_devices;//不修改的设备，包括cpu
	
	public ArrayList<String> no_proxy_devices;//不使用proxy拉流的设备
	
	public ArrayList<String> devices;//仅在默认配置中使用
	
}
