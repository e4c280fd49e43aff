/*
 * Keeps the state of the video being played in static fields shared by the whole process:
 * metadata, the segment list, skip points, a retry counter and the parsed VideoUrl response.
 * Quality selection runs in two steps: a private helper rebuilds the shared urlArray from
 * videoUrl.results as four slots indexed by quality level 0 (lowest) to 3, then
 * getFinalFormatAndUrl scans downward from the requested level for the first non-empty slot, while
 * getAllQuality lists every non-empty slot. videoUrl has to be assigned before those calls,
 * because the helpers do nothing when it or its results is null. clear() resets the per-video
 * fields but leaves videoUrl, videoFormat, finalFormatAndUrl, retryTimes, specialLevel,
 * viewrecordType and isPlayAgain as they are.
 */
package com.youku.player.data;

import android.text.TextUtils;

import com.baseproject.utils.Logger;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.data.VideoFormat;
import com.youku.player.data.VideoUrl.PointBean;
import com.youku.player.data.VideoUrl.VideoUrlResults.VideoUrlBean;

import java.util.ArrayList;
import java.util.Vector;

public class PlayData {

    private static final String TAG = "PlayData";

    public static final int VIEWTYPE_SINGLE = 0;
    public static final int VIEWTYPE_ALBUM = 2;

    /**
     * Of these, only HEAD_POINT and TAIL_POINT are compared in this class, against PointBean.type
     * in setHeadAndTailPoint.
     */
    public static final String HEAD_POINT = "head";
    public static final String TAIL_POINT = "tail";
    public static final String STANDARD_POINT = "standard";
    public static final String STORY_POINT = "story";

    /**
     * Created lazily by addSeg and set to null by clearVSeg; the getUrl_M3U8 family reads only its
     * first element.
     */
    private static Vector<ItemSeg> vSeg;
    private static String title;
    private static String info;
    private static String img;
    /**
     * Milliseconds, filled by setTotalseconds from a value in seconds.
     */
    private static int duration;
    private static String url;
    private static String videoId;
    private static String showId;
    private static int progress;
    private static String category;
    private static String episode_total;
    private static boolean isPlayAgain;

    private static int code;
    /**
     * Counts retries through addRetryTimes; only clearRetryTimes resets it, and clear() does not.
     */
    private static int retryTimes;
    /**
     * Whole-number values taken from PointBean.start by setHeadAndTailPoint or given to the
     * setters, reset to 0 by clear().
     */
    private static int headPoint = 0;
    private static int tailPoint = 0;
    private static String showname = "";
    private static int viewrecordType = 0;

    /**
     * Read without a null check by getUrl_M3U8, getAdUrl_M3U8 and getAD_M3U8, so it must be set
     * before those run.
     */
    private static VideoFormat videoFormat; //当前播放的清晰度
    public static StringBuffer debugTitle;
    public static String finalVideoQuality = "HD";

    public static String getFormat() {
        return "6";
    }

    public static boolean isPlayAgain() {
        return isPlayAgain;
    }

    public static void setPlayAgain(boolean isPlayAgain) {
        PlayData.isPlayAgain = isPlayAgain;
    }

    public static String getCategory() {
        return category;
    }

    public static void setCategory(String category) {
        PlayData.category = category;
    }

    public static String getEpisode_total() {
        return episode_total;
    }

    public static void setEpisode_total(String episode_total) {
        PlayData.episode_total = episode_total;
    }

    public static void addRetryTimes() {
        retryTimes++;
        Logger.d("Track", "addRetryTimes" + retryTimes);
    }

    public static int getRetryTimes() {
        return retryTimes;
    }

    public static void clearRetryTimes() {
        retryTimes = 0;
    }

    // ##################################################
    // video bean

    private static ArrayList<ArrayList<VideoUrlBean>> urlArray;
    private static int video_stage;
    private static int specialLevel = -1;

    /**
     * True only once a response is loaded and its has_episode is exactly 1.
     */
    public static boolean hasEpisode() {
        return videoUrl != null && videoUrl.has_episode == 1;
    }

    public static void setVideoFormat(VideoFormat vFormat) {
        videoFormat = vFormat;
        Logger.d(TAG, "setVLevel VIDEO_FORMAT " + videoFormat);
    }

    public static VideoFormat getVideoFormat() {
        Logger.d(TAG, "getVideoFormat VIDEO_FORMAT " + videoFormat);
        return videoFormat;
    }

    /**
     * Returns the best available stream at or below the requested level, or null. Example: a type
     * 0 request at level 2 with m3u8_hd2 empty and m3u8_mp4 filled skips i = 2 and returns
     * m3u8_mp4 tagged as level 1. A null videoFormat, or a non-tudou type other than 0 or 1,
     * leaves nothing to match and yields null, with the exceptions logged.
     */
    public static FormatAndUrl getFinalFormatAndUrl(VideoFormat videoFormat) {
        try {
            initUrlArray4GetFinalFormatAndUrl(videoFormat);
            // Counting down means the result never exceeds the requested level; a level above 3
            // makes get throw, which the inner catch logs before the loop moves on to 3.
            for (int i = videoFormat.videoLevel; i >= 0; i--) {
                try {
                    if (urlArray != null && urlArray.get(i) != null && urlArray.get(i).size() > 0) {
                        // The returned VideoFormat carries the level actually found, which can be
                        // lower than the one requested, and the result is also kept in
                        // finalFormatAndUrl.
                        finalFormatAndUrl = new FormatAndUrl(urlArray.get(i), new VideoFormat(videoFormat.videoType, i));
                        return finalFormatAndUrl;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return null;
    }

    /**
     * Looks straight at m3u8_hd3 without building urlArray: only videoType 0 with a non-empty list
     * gives a level-3 result, which is also cached in finalFormatAndUrl; any other type returns
     * null.
     */
    public static FormatAndUrl get1080P(int videoType) {
        if (videoUrl != null && videoUrl.results != null) {
            ArrayList<VideoUrlBean> hd3 = null;
            switch (videoType) {
                case 0:
                    if (videoUrl.results.m3u8_hd3 != null && videoUrl.results.m3u8_hd3.size() > 0) {
                        hd3 = videoUrl.results.m3u8_hd3;
                    }
                    break;

                default:
                    break;
            }
            if (hd3 != null) {
                finalFormatAndUrl = new FormatAndUrl(hd3, new VideoFormat(videoType, 3));
                return finalFormatAndUrl;
            }
        }

        return null;
    }

    // ############# 获取最后播放的视频url，即最小可能是视频url的标清，最大可能的视频num1080，但是当用户清晰度设置的是高清时，获取的视频级别不可能大于高清
    private static void initUrlArray4GetFinalFormatAndUrl(VideoFormat videoFormat) {
        // Without a response the method returns and leaves urlArray as it is.
        if (videoUrl == null || videoUrl.results == null) {
            return;
        }
        // Slot index equals quality level, 0 lowest to 3 highest, so the callers' loop index
        // doubles as the level.
        urlArray = new ArrayList<ArrayList<VideoUrlBean>>(4);
        if (videoUrl.isTudouVideo()) {
            urlArray.add(videoUrl.results.m3u8_f4v_2); // 标清
            urlArray.add(videoUrl.results.m3u8_f4v_3); // 高清
            urlArray.add(videoUrl.results.m3u8_f4v_5); // 超清
            urlArray.add(null); // 无1080P
        } else {
            // Type 0 fills the slots from the m3u8_* lists, type 1 from flvhd, mp4 and hd2; any
            // other type leaves the list empty.
            switch (videoFormat.videoType) {
                case 0:
                    urlArray.add(videoUrl.results.m3u8_flv);
                    urlArray.add(videoUrl.results.m3u8_mp4);
                    urlArray.add(videoUrl.results.m3u8_hd2);
                    // 1080P时不考虑超清，用空位替换超清
                    if (videoFormat.videoLevel == 3 && !careHD2When1080P) {
                        urlArray.remove(videoUrl.results.m3u8_hd2);
                        urlArray.add(null);
                    }
                    // Only type 0 has a fourth list; type 1 gets null in slot 3 below, so it never
                    // offers level 3.
                    urlArray.add(videoUrl.results.m3u8_hd3);
                    break;
                case 1:
                    urlArray.add(videoUrl.results.flvhd);
                    urlArray.add(videoUrl.results.mp4);
                    urlArray.add(videoUrl.results.hd2);
                    if (videoFormat.videoLevel == 3 && !careHD2When1080P) {
                        urlArray.remove(videoUrl.results.hd2);
                        urlArray.add(null);
                    }
                    urlArray.add(null);
                    break;
                default:
                    break;
            }
        }
    }

    // ############# 获取全部的视频url，产出量是品质，传值量是视频type
    private static void initUrlArray4GetAllQuality(int videoType) {
        if (videoUrl == null || videoUrl.results == null) {
            return;
        }
        urlArray = new ArrayList<ArrayList<VideoUrlBean>>(4);
        if (videoUrl.isTudouVideo()) {
            urlArray.add(videoUrl.results.m3u8_f4v_2); // 标清
            urlArray.add(videoUrl.results.m3u8_f4v_3); // 高清
            urlArray.add(videoUrl.results.m3u8_f4v_5); // 超清
            urlArray.add(null); // 无1080P
        } else {
            switch (videoType) {
                case 0:
                    urlArray.add(videoUrl.results.m3u8_flv);
                    urlArray.add(videoUrl.results.m3u8_mp4);
                    urlArray.add(videoUrl.results.m3u8_hd2);
                    urlArray.add(videoUrl.results.m3u8_hd3);
                    break;
                case 1:
                    urlArray.add(videoUrl.results.flvhd);
                    urlArray.add(videoUrl.results.mp4);
                    urlArray.add(videoUrl.results.hd2);
                    urlArray.add(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lists the qualities the current response can play, highest first. Example: type 1 with flvhd
     * and mp4 filled and hd2 empty yields FORMAT_HD, then FORMAT_SD. It returns an empty list when
     * no slot has entries, and null if an exception escapes before the list is created, as with a
     * null videoFormat.
     */
    public static ArrayList<Settings.SettingOption> getAllQuality(VideoFormat videoFormat) {
        ArrayList<Settings.SettingOption> list = null;
        try {
            initUrlArray4GetAllQuality(videoFormat.videoType);
            list = new ArrayList<Settings.SettingOption>();
            for (int i = 3; i >= 0; i--) {
                try {
                    if (urlArray != null && urlArray.get(i) != null && urlArray.get(i).size() > 0) {
                        switch (i) {
                            case 0:
                                list.add(Settings.SettingOption.FORMAT_SD);
                                break;
                            case 1:
                                list.add(Settings.SettingOption.FORMAT_HD);
                                break;
                            case 2:
                                list.add(Settings.SettingOption.FORMAT_HD2);
                                break;
                            case 3:
                                list.add(Settings.SettingOption.FORMAT_1080P);
                                break;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getAllQuality e=" + e);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllQuality e=" + e);
        }

        return list;
    }

    /**
     * Pairs a segment list with the format and level it was picked at.
     */
    public static class FormatAndUrl {
        public ArrayList<VideoUrlBean> videoUrl;
        public VideoFormat videoFormat;

        public FormatAndUrl(final ArrayList<VideoUrlBean> videoUrl, final VideoFormat videoFormat) {
            this.videoUrl = videoUrl;
            this.videoFormat = videoFormat;
        }
    }

    /**
     * Last result of getFinalFormatAndUrl or get1080P; clear() leaves it set.
     */
    public static FormatAndUrl finalFormatAndUrl;

    /**
     * Parsed response that every quality lookup here reads; it is assigned from outside the class.
     */
    public static VideoUrl videoUrl;
    private static boolean careHD2When1080P = true;

    private static PlayHistory playHistory;

    // ##################################################

    public static void setTitle(String t) {
        // A null or empty title is ignored and the previous one is kept; otherwise the title is
        // stored trimmed.
        if (!TextUtils.isEmpty(t)) {
            title = t.toString().trim();
        }
    }

    public static String getTitle() {
        return title;
    }

    public static void setVid(String vid) {
        videoId = vid;
    }

    public static String getVid() {
        return videoId;
    }

    public static void setShowId(String s) {
        showId = s;
    }

    public static String getShowId() {
        Logger.d("PlayData", "showId:" + showId);
        return showId;
    }

    public static void setProgress(int p) {
        progress = p;
    }

    public static int getProgress() {
        // Negative progress is reported as 0.
        return progress > 0 ? progress : 0;
    }

    public static void setUrl(String u) {
        Logger.d(TAG, "u:" + u);
        url = u;
    }

    public static String getUrl() {
        Logger.d(TAG, "url:" + url);
        return url;
    }

    public static void setImg(String img) {
        PlayData.img = img;
    }

    public static String getImg() {
        return img;
    }

    public static void setInfo(String info) {
        PlayData.info = info;
    }

    public static String getInfo() {
        return info;
    }

    /**
     * Returns the first segment's URL only for videoType 0, and the empty string in every other
     * case, so the result is never null.
     */
    public static String getUrl_M3U8() {
        if (videoFormat.videoType == 0 && getvSeg() != null && getvSeg().size() > 0 && getvSeg().get(0) != null
                && getvSeg().get(0).get_Url() != null)
            return getvSeg().get(0).get_Url();
        else
            return "";
    }

    /**
     * Same guards as getUrl_M3U8, returning the first segment's ad URL instead.
     */
    public static String getAdUrl_M3U8() {
        if (videoFormat.videoType == 0 && getvSeg() != null && getvSeg().size() > 0 && getvSeg().get(0) != null
                && getvSeg().get(0).getAdUrl() != null)
            return getvSeg().get(0).getAdUrl();
        else
            return "";
    }

    /**
     * Same guards again, this time for the first segment's ad value.
     */
    public static String getAD_M3U8() {
        if (videoFormat.videoType == 0 && getvSeg() != null && getvSeg().size() > 0 && getvSeg().get(0) != null
                && getvSeg().get(0).getAd() != null)
            return getvSeg().get(0).getAd();
        else
            return "";
    }

    public static void setCode(int c) {
        code = c;
    }

    public static int getCode() {
        return code;
    }

    /**
     * clearVSeg also sets url to null, so the segment list and url are dropped together.
     */
    public static void clear() {
        Logger.d("----------clear-----------");
        url = null;
        title = null;
        info = null;
        img = null;
        videoId = null;
        progress = 0;
        code = 0;
        videoId = null;
        showId = null;
        duration = 0;
        clearVSeg();
        category = null;
        episode_total = null;
        debugTitle = null;
        playHistory = null;
        // Emptied and set to null so the next quality lookup rebuilds it from the response.
        if (urlArray != null) {
            urlArray.clear();
            urlArray = null;
        }
        video_stage = 0;
        headPoint = 0;
        tailPoint = 0;
        showname = "";
    }

    /**
     * True only if there is at least one segment and every segment has a URL that is not blank.
     * Example: two segments where the second URL is "  " gives false.
     */
    public static boolean urlIsOk() {
        Vector<ItemSeg> vSeg = getvSeg();
        if (vSeg != null && vSeg.size() > 0) {
            for (int i = 0; i < vSeg.size(); ++i) {
                ItemSeg iSeg = vSeg.get(i);
                if (iSeg == null || iSeg.get_Url() == null || iSeg.get_Url().trim().equals("")) {
                    return false;
                }
            }
        } else
            return false;
        return true;
    }

    public static void setTotalseconds(double totalseconds) {
        // Seconds become milliseconds with the fraction dropped: 95.4567 s becomes 95456.
        duration = (int) (1000 * totalseconds);
    }

    public static int getDuration() {
        return duration;
    }

    /**
     * Segments are kept in call order; a null segment is accepted here but makes urlIsOk return
     * false.
     */
    public static void addSeg(ItemSeg s) {
        if (vSeg == null) {
            vSeg = new Vector<ItemSeg>();
        }
        vSeg.add(s);
    }

    public static Vector<ItemSeg> getvSeg() {
        return vSeg;
    }

    /**
     * Any exception while emptying the vector is logged, and vSeg is set to null either way.
     */
    public static void clearVSeg() {
        url = null;
        try {
            if (vSeg != null) {
                vSeg.removeAllElements();
            }
        } catch (Exception e) {
            Logger.e("YoukuUtil", "PlayData.destroy()", e);
        }
        vSeg = null;
    }

    public static int getHeadPoint() {
        return headPoint;
    }

    public static void setHeadPoint(int headPoint) {
        PlayData.headPoint = headPoint;
    }

    public static int getTailPoint() {
        return tailPoint;
    }

    public static void setTailPoint(int tailPoint) {
        PlayData.tailPoint = tailPoint;
    }

    public static String getShowname() {
        return showname;
    }

    public static void setShowname(String showname) {
        PlayData.showname = showname;
    }

    /**
     * A null or empty list leaves both points unchanged; within the list a later point of the same
     * type overwrites an earlier one, and types other than head and tail are ignored. start is
     * truncated toward zero, so 90.7 becomes 90.
     */
    public static void setHeadAndTailPoint(ArrayList<PointBean> points) {
        if (points != null && points.size() > 0) {
            for (PointBean point : points) {
                if (point.type.equals(PlayData.HEAD_POINT)) {
                    PlayData.headPoint = (int) point.start;
                }
                if (point.type.equals(PlayData.TAIL_POINT)) {
                    PlayData.tailPoint = (int) point.start;
                }
            }
        }
    }

    public static PlayHistory getPlayHistory() {
        return playHistory;
    }

    public static void setPlayHistory(PlayHistory playHistory) {
        PlayData.playHistory = playHistory;
    }

    public static int getVideo_stage() {
        return video_stage;
    }

    public static void setVideo_stage(int video_stage) {
        PlayData.video_stage = video_stage;
    }

    public static int getSpecialLevel() {
        return specialLevel;
    }

    public static void setSpecialLevel(int specialLevel) {
        PlayData.specialLevel = specialLevel;
    }

    /**
     * False when no response is loaded.
     */
    public static boolean isTudouVideo() {
        return videoUrl != null && videoUrl.isTudouVideo();
    }

    public static int getViewrecordType() {
        return viewrecordType;
    }

    public static void setViewrecordType(int viewrecordType) {
        PlayData.viewrecordType = viewrecordType;
    }

}
