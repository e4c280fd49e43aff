/*
 * Carries one watch record between the local play_history table, the cloud history and the
 * player's start Intent. Apart from the two constructors and the static formatter, every member is
 * a plain getter or setter, so nothing here derives or checks a value.
 * YoukuUtil.normalizePlayHistory later turns its null strings into empty ones. The public
 * accountLocally field has no accessor, and lastupdate can only be written, never read back.
 */
package com.youku.lib.data;

import com.youku.lib.util.YoukuUtil;

import java.io.Serializable;

/**
 * 一条播放记录（本地库 play_history 的一行，也是播放器启动时的 Intent 参数）。
 * 由 PlayHistoryProxy 与云端的记录互相转换。
 */
public class PlayHistory implements Serializable {

	/**
	 * Serializable needs a stable id so that a copy written under this value still loads; old
	 * copies read into a changed class get default values for fields they lack.
	 */
	private static final long serialVersionUID = 1L;

	/**是哪个帐号存储的*/
	public String accountLocally;

	private int id;
	private String videoid;
	private String showid;
	private String title;
	private String showname;
	private String img;
	private String cats;//分类
	private String videoinfo;//第几集/第几期
	private String total_pv;//播放量
	/** 观看时间，毫秒数的字符串 */
	private String playtime;
	/** 播放到的位置，秒 */
	private int point;
	/** 时长，秒 */
	private int duration;
	private int stage;
	private int show_videostage;
	private int show_videoseq;
	private int episode_total;
	private int paid;
	/** 记录类型（1专辑，2-3影片）；未设置时为-1，上传时按分类推断 */
	private int type = -1;
	/** 最后更新时间，秒 */
	private long lastupdate;

	public PlayHistory() {
	}

	/**
	 * Fills only the identifying and display fields; point and duration stay 0, type stays -1 and
	 * every other string stays null until a setter runs.
	 */
	public PlayHistory(String videoid, String showid, String title, String img, String cats) {
		this.videoid = videoid;
		this.showid = showid;
		this.title = title;
		this.img = img;
		this.cats = cats;
	}

	/**
	 * 把观看位置（秒）格式化为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String formatTime(int seconds) {
		// Widens the int to long and delegates, so 125 gives "02:05", 3725 gives "01:02:05" and
		// any negative value gives "00:00".
		return YoukuUtil.formatTime(seconds);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCats() {
		return cats;
	}

	public void setCats(String cats) {
		this.cats = cats;
	}

	public String getVideoinfo() {
		return videoinfo;
	}

	public void setVideoinfo(String videoinfo) {
		this.videoinfo = videoinfo;
	}

	public String getTotal_pv() {
		return total_pv;
	}

	public void setTotal_pv(String total_pv) {
		this.total_pv = total_pv;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getShow_videostage() {
		return show_videostage;
	}

	public void setShow_videostage(int show_videostage) {
		this.show_videostage = show_videostage;
	}

	public int getShow_videoseq() {
		return show_videoseq;
	}

	public void setShow_videoseq(int show_videoseq) {
		this.show_videoseq = show_videoseq;
	}

	public int getEpisode_total() {
		return episode_total;
	}

	public void setEpisode_total(int episode_total) {
		this.episode_total = episode_total;
	}

	public int getPaid() {
		return paid;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLastupdate(long lastupdate) {
		this.lastupdate = lastupdate;
	}
}
