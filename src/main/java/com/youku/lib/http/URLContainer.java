/*
 * Builds the request URLs for the TV client's main API, the play-log service and the statistics
 * service, as plain strings. Every builder reads the static domain fields and the shared query
 * string statistic at call time. So initServer and getStatisticsParameter must run before any URL
 * is built, and GUID must be set before getStatisticsParameter because its value is copied in
 * then. Most builders join an endpoint path, statistic and their own values without encoding; only
 * afterEncode and addSubscript encode anything. The play-history helpers also turn records into a
 * JSON array string for upload.
 */
package com.youku.lib.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.DeviceInfo;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.PlayHistoryProxy;
import com.youku.lib.util.YoukuUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A holder of static members only: the mutable static fields below act as global configuration
 * that every builder shares, so a change made anywhere affects all URLs built afterwards.
 */
public class URLContainer
{
    private static final String TAG = "URLContainer";
    /**
     * The base for every main API URL. It is not final because initServer switches it between the
     * release and test hosts, and builders read it on each call, so a switch affects only URLs
     * built after it.
     */
    private static String TUDOU_WIRELESS_DOMAIN = "http://tvapi.example/tv";
    public static final String STATIS_YOUKU_DOMAIN = "http://statis.example/openapi-wireless/";
    
    /**
     * The device identifier. getStatisticsParameter copies it into statistic, and getVideoUrl,
     * getPlayLogTokenUrl and getPlayLogUrl append it directly. It starts empty, and then
     * getStatisticsParameter leaves out the guid parameter.
     */
    public static String GUID = "";
    public static String GDID = "";
    
    public static final int PZ = 30;
    
    /**
     * The shared query string, with no leading '?' or '&', for example "pid=P&guid=G&ver=2.1". It
     * stays null until getStatisticsParameter runs, and a null here would be joined into URLs as
     * the text "null".
     */
    public static String statistic; // 统计URL的公共部分
    
    public final static int JX_ANIME = 100;
    public final static int JX_TV = 97;
    public final static int JX_VAR = 85;
    public final static int JX_MOVIE = 96;
    
    public static final String TEST_PLAYLOG_DOMAIN = "http://10.10.69.160:8088";
    
    public static final String OFFICIAL_PLAYLOG_DOMAIN = "http://playlog.example";
    
    /**
     * The play-log host for getPlayLogTokenUrl and getPlayLogUrl; initServer(false) points it at
     * the test host.
     */
    public static String PLAYLOG_DOMAIN = OFFICIAL_PLAYLOG_DOMAIN;
    
    /**
     * Sent as the ctype value by getVideoUrl.
     */
    public static final String SID_DATA_CTYPE = "34";
    
    public static final String SID_DATA_EV = "1";
    
    /**
     * Sets both domain fields for release or test together. Call it before building URLs, because
     * the flag is not kept and nothing reads it again later.
     */
    public static void initServer(boolean isRelease)
    {
        Log.d(TAG, "initServer officialServer=" + isRelease);
        if (isRelease)
        {
            PLAYLOG_DOMAIN = OFFICIAL_PLAYLOG_DOMAIN;
            TUDOU_WIRELESS_DOMAIN = "http://tvapi.example/tv";
        }
        else
        {
            String domain = TEST_PLAYLOG_DOMAIN;
            PLAYLOG_DOMAIN = domain;
            domain = "http://203.0.113.10:80";
            TUDOU_WIRELESS_DOMAIN = domain + "/tv";
        }
    }
    
    /**
     * Rebuilds statistic from the pid, GUID, the given version name and the operator and network
     * values in DeviceInfo. pid always comes first, and each other pair is added only when
     * isStringValid accepts its value. Example: GUID "G", version "2.1" and invalid operator and
     * network give "pid=P&guid=G&ver=2.1". Call it again whenever one of these inputs changes,
     * because builders only see the stored string.
     */
    public static void getStatisticsParameter(String appVersionName)
    {
        StringBuilder builder  = new StringBuilder();
        
        // app key pid
        builder.append("pid=").append(TVAdapter.Wireless_pid);
        
        // guid
        if (YoukuUtil.isStringValid(GUID)) {
            builder.append("&guid=").append(GUID);
        }
        
        // app  ver
        if (YoukuUtil.isStringValid(appVersionName)) {
            builder.append("&ver=" + appVersionName);
        }
        
        // operator
        if (YoukuUtil.isStringValid(DeviceInfo.OPERATOR)) {
            builder.append("&operator="+DeviceInfo.OPERATOR);
        }
        
        // network
        if (YoukuUtil.isStringValid(DeviceInfo.NETWORKTYPE)) {
            builder.append("&network="+DeviceInfo.NETWORKTYPE);
        }

        statistic = builder.toString();
        Logger.d("statistic", statistic);
    }
    
    /**
     * Builds the play URL. The formats are fixed to m3u8 and 6 and point to 1, and language falls
     * back to "default" when it is null or empty; statistic, ctype and the device id follow.
     * Example: id "v1" with language null gives
     * ".../play?id=v1&tudou_format=m3u8&youku_format=6&point=1&language=default&<statistic>&ctype=34&did=<GUID>".
     */
    public static String getVideoUrl(String videoId, String format, String language){
        final StringBuilder url = new StringBuilder(TUDOU_WIRELESS_DOMAIN)
                .append("/play?id=").append(videoId)
                .append("&tudou_format=").append("m3u8")
                .append("&youku_format=").append("6")
                .append("&point=1")
                .append("&language=");
        if(TextUtils.isEmpty(language)){
            url.append("default");
        }else{
            url.append(language);
        }
        url.append("&").append(statistic);
        url.append("&ctype=").append(SID_DATA_CTYPE);
        url.append("&did=").append(GUID);
        return url.toString();
    }

    // 一级标签
    public static String getHomeFirstTags()
    {
        final StringBuilder url = new StringBuilder(TUDOU_WIRELESS_DOMAIN)
                .append("/first-tag/list/v1-3?");
        url.append(statistic);
        return url.toString();
    }
    /**
     * The update-check URL; for beta builds the ver value inside it gets a "Beta" suffix.
     */
    public static String getUpdateURL()
    {
        StringBuffer sb = new StringBuffer(TUDOU_WIRELESS_DOMAIN + "/update/info?" + statistic);
        try {
            // The version is rewritten only when betaVersionName contains "beta" in any letter
            // case. The value after "&ver=" is cut at the next '&', and then every "ver=<version>"
            // in the whole URL is replaced. Example: statistic "pid=P&ver=2.1&network=W" yields
            // "2.1", and the URL ends up with "ver=2.1Beta". If no '&' follows the version,
            // substring throws and the catch returns the URL unchanged.
            if (YoukuTVBaseApplication.betaVersionName != null && YoukuTVBaseApplication.betaVersionName.toLowerCase().indexOf("beta") != -1) {  //包含beta
                  String version = statistic.substring(statistic.indexOf("&ver=") + "&ver=".length());
                  version = version.substring(0, version.indexOf("&"));
                  String statisticStr = sb.toString();
                  statisticStr = statisticStr.replace("ver=" + version, "ver=" + version + "Beta");
                  sb = new StringBuffer(statisticStr);
            }
        } catch (Exception e) {}

        Logger.d(TAG,"!!!--###: "+ sb.toString());
        return sb.toString();
    }
    /**
     * The startup URL: statistic plus the DeviceInfo brand, btype, wt, ht and uuid and the OS
     * release, then the same beta rewrite as getUpdateURL, then the optional identifiers. The
     * fixed fields are always appended, even when they are empty.
     */
    public static String getInitURL()
    {
        StringBuffer sb = new StringBuffer(TUDOU_WIRELESS_DOMAIN + "/initial?" + statistic + 
                "&brand=" + DeviceInfo.BRAND +
                "&btype=" + DeviceInfo.BTYPE +
                "&os=Android" + 
                "&os_ver=" + Build.VERSION.RELEASE +
                "&wt=" + DeviceInfo.WT +
                "&ht=" + DeviceInfo.HT +
                "&uuid=" + DeviceInfo.M_UUID);
        
        // The beta rewrite runs before the optional identifiers are added, so it only searches the
        // statistic and device part of the URL.
        try {
            if (YoukuTVBaseApplication.betaVersionName != null && YoukuTVBaseApplication.betaVersionName.toLowerCase().indexOf("beta") != -1) {  //包含beta
                  String version = statistic.substring(statistic.indexOf("&ver=") + "&ver=".length());
                  version = version.substring(0, version.indexOf("&"));
                  String statisticStr = sb.toString();
                  statisticStr = statisticStr.replace("ver=" + version, "ver=" + version + "Beta");
                  sb = new StringBuffer(statisticStr);
            }
        } catch (Exception e) {}
        
        // Each identifier below is appended only when it is neither null nor empty, so a missing
        // value leaves out the whole parameter instead of sending an empty one.
        if (null != DeviceInfo.IMEI && !"".equals(DeviceInfo.IMEI)) {
            sb.append("&imei=" + DeviceInfo.IMEI);
        }
        
        if (null != DeviceInfo.IMSI && !"".equals(DeviceInfo.IMSI)) {
            sb.append("&imsi=" + DeviceInfo.IMSI);
        }
        
        if (null != DeviceInfo.MOBILE && !"".equals(DeviceInfo.MOBILE)) {
            sb.append("&mobile=" + DeviceInfo.MOBILE);
        }
        
        if (null != DeviceInfo.MAC && !"".equals(DeviceInfo.MAC)) {
            sb.append("&mac=" + DeviceInfo.MAC);
        }
        
        if (null != DeviceInfo.ACTIVE_TIME && !"".equals(DeviceInfo.ACTIVE_TIME)) {
            sb.append("&time=" + DeviceInfo.ACTIVE_TIME);
        }
        
        Logger.d(TAG,"!!!--###: "+ sb.toString());
        return sb.toString();
    }
    
    /**
     * 
     * Description:获取频道播放URL，拼装
     * @param videoId
     * @param linguang 格式
     * 
     * @return
     */
    public static String getChannelPlayUrl(String videoId, String linguang){
        // Passes linguang as the format argument and null as language, so the resulting URL always
        // carries language=default.
        return getVideoUrl(videoId, linguang, null);
    }

    /**
     * The suffix goes right after statistic with no separator, so it has to start with '&' to form
     * new parameters.
     */
    public static String getStatVVBegin(String VVEndUrl){
        String resVVEndUrl = STATIS_YOUKU_DOMAIN + "statis/vv?" + statistic + VVEndUrl;
        return resVVEndUrl;
    }
    
    /**
     * Builds exactly the same URL as getStatVVBegin; only the given suffix varies.
     */
    public static String getStatVVEnd(String VVEndUrl){
        String resVVEndUrl = STATIS_YOUKU_DOMAIN + "statis/vv?" + statistic + VVEndUrl;
        return resVVEndUrl;
    }
    
    /**
     * Form-encodes with URLEncoder's one-argument overload, which uses the platform default
     * charset: spaces become '+' and reserved characters become %XX escapes.
     */
    protected static String afterEncode(String original) {
        String after = URLEncoder.encode(original);
        return after;
    }

    /**
     * A non-empty third takes priority: the URL then carries only third, and userName and pwd are
     * left out. Otherwise both name and password are encoded through afterEncode.
     */
    public static String getLoginUrl(String userName, String pwd, String third){
        String result;
        if (TextUtils.isEmpty(third)) {
            result = TUDOU_WIRELESS_DOMAIN + "/user/login?" + statistic + "&name="+afterEncode(userName)+"&password="+afterEncode(pwd);
        } else {
            result = TUDOU_WIRELESS_DOMAIN + "/user/login?" + statistic + "&third="+afterEncode(third);
        }
        return result;
    }

    /**
     * 获取云端播放历史记录
     * @return
     */
    public static String getPlayHistoryInCloud(){
        // The unpaged form of the history list; the overload below adds select_type, pg and pz.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/record/list?" + statistic;
        return url;
    }

    /**
     * 云端播放历史，分页
     * @return
     */
    public static String getPlayHistoryInCloud(int selectType, int pageNo, int pageSize){
        // Example: selectType 1, pageNo 1 and pageSize 30 append "&select_type=1&pg=1&pz=30" after
        // statistic.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/record/list?" + statistic;
        StringBuilder sb = new StringBuilder(url);

        // select_type=1&pg=1&pz=30
        sb.append("&select_type=");
        sb.append(selectType);

        sb.append("&pg=");
        sb.append(pageNo);

        sb.append("&pz=");
        sb.append(pageSize);
        url = sb.toString();
        return url;
    }

    /**
     * POST
     * 单个播放纪录要进行上云操作，直接用批量就可以
     * @return
     */
    public static String addPlayHistroyToCloud(PlayHistory playHistory){
      return addPlayHistroyToCloudBatch();
    }

    /**
     * Wraps one record in a list and reuses the list overload. A null record gives null, not the
     * empty string that the list overload returns for a null list.
     */
    public static String getPlayHistroyToCloudBatchDataString(PlayHistory history){
        String myData = null;
        if(history != null){
            List<PlayHistory> list = new ArrayList<PlayHistory>();
            list.add(history);
            myData = getPlayHistroyToCloudBatchDataString(list);
        }
        return myData;
    }

    /**
     * 将播放记录转为上云用的JSON数组字符串
     * @param playHistories
     * @return
     */
    public static String getPlayHistroyToCloudBatchDataString(List<PlayHistory> playHistories){
        // Returns "" for a null list and "[]" for an empty one. Otherwise each record is converted
        // through PlayHistoryProxy and written, in list order, as an object with the keys code,
        // parent, lt, done, type and ct.
        String myData = "";
        if(playHistories != null){
            int mySize = playHistories.size();
            JSONArray arr = new JSONArray(mySize);
            for(int i = 0; i < mySize; i++){
                PlayHistoryProxy history = PlayHistoryProxy.toPlayHistoryProxy(playHistories.get(i));

                JSONObject obj = new JSONObject();
                obj.put("code", history.getVideoCode());
                obj.put("parent", history.getParentId());
                obj.put("lt", history.getLastViewTime());

                obj.put("done", history.getDoneFlag());
                obj.put("type", history.getRecordType());
                obj.put("ct", history.getCreateTime());

                arr.add(obj);
            }

            myData = arr.toJSONString();
            Log.d(TAG, "getPlayHistroyToCloudBatchDataString: " + myData);
        }
        return myData;
    }

    /**
     * POST
     * @return
     */
    public static String addPlayHistroyToCloudBatch(){
        // The query holds only statistic.
        final StringBuilder url = new StringBuilder(TUDOU_WIRELESS_DOMAIN)
                .append("/user/record/add?");
        url.append(statistic);
        return url.toString();
    }

    /**
     * 云端清除观看记录
     *
     * @return
     */
    public static String clearPlayHistory(){
        String url = TUDOU_WIRELESS_DOMAIN + "/user/record/empty?" + statistic;
        return url;
    }

    /**
     * 获取我的收藏
     *
     * @return
     */
    public static String getUserFavorites(int pageNumber, int pageSize) {
        // Sends _method=GET in the query; pageSize and pageNumber go in as pz and pg.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/favor/list/v1-2?_method=GET&" + statistic + "&pz=" + pageSize+ "&pg=" + pageNumber;;
        return url;
    }
    /**
     * 添加收藏
     *
     * @param vid
     * @return
     */
    public static String addUserFavorites(String vid) {
        // vid goes in unencoded as item_codes.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/favor/add?" + statistic + "&item_codes=" + vid;
        return url;
    }
    /**
     * 删除收藏
     *
     * @param vid
     * @return
     */
    public static String getDeleteUserFavoriteUrl(String vid) {
        String url = TUDOU_WIRELESS_DOMAIN + "/user/favor/del?" + statistic + "&item_codes=" + vid;
        return url;
    }
    /**
     * 获取用户上传的视频
     *
     * @return
     */
    public static String getUserUploadUrl(int pageNumber) {
        // The page size is fixed at 100 here, while the other list builders take pz from the
        // caller.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/item/list?_method=GET&" + statistic + "&pz=" + 100 + "&pg="+ pageNumber;;
        return url;
    }
    /**
     * 获取用户关注的频道列表
     */
    public static String getUserConcernChannel(int pg, int pz, long update_time){
        // update_time is passed through as a raw long.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/sub/list-on-update?" + statistic + "&pz=" + pz + "&pg=" + pg + "&update_time=" + update_time;
        return url;
    }
    /**
     * 获取关注的更新的
     * @return
     */
    public static String getUserConcernVideosList() {
        String url = TUDOU_WIRELESS_DOMAIN + "/user/sub/update/list?" + statistic;
        return url;
    }
    /**
     * Description 取消关注
     * pk_odshow：专辑ID或者其他ID；
     * type：关注类型
     */
    public static String getDelUserConcerns(String pk_odshow, int type) {
        // Carries _method=POST in the query string; pk_odshow is appended unencoded.
        String url = TUDOU_WIRELESS_DOMAIN + "/user/sub/del?" + statistic + "&subid=" + pk_odshow + "&sub_type=" + type + "&_method=POST";
        
        return url;
    }
     /**
     * 添加关注
     * @return
     */
    public static String getAddUserConcerns() {

        String url = TUDOU_WIRELESS_DOMAIN + "/user/sub/add?" + statistic;

        return url;
    }
    
    /**
     * 登录时按用户ID、未登录时按GUID获取播放日志token
     * @return
     */
    public static String getPlayLogTokenUrl()
    {
        String url = "";
        // The identity depends on login state at call time: the stored "uid" preference when
        // logged in, otherwise GUID.
        if (YoukuTVBaseApplication.isLogined)
        {
            url = PLAYLOG_DOMAIN + "/token/get.json?identity_type=user&identity_num=" + YoukuTVBaseApplication.getPreferenceString("uid");
        }
        else
        {
            url = PLAYLOG_DOMAIN + "/token/get.json?identity_type=guid&identity_num=" + GUID;
        }
        Logger.d(TAG, "getPlayLogTokenUrl url=" + url);
        return url;
    }

    /**
     * 暂停广告：当前视频暂停时显示的图片广告
     */
    public static String getPauseADUrl(String vid)
    {
        return TUDOU_WIRELESS_DOMAIN + "/pause-ad?id=" + vid + "&" + statistic;
    }

    /**
     * @param vid
     * @param point
     * @return
     */
    public static String getPlayLogUrl(String vid, int point)
    {
        // Reads playlogToken from YoukuTVBaseApplication on each call; point is sent as po.
        String url = PLAYLOG_DOMAIN + "/playlog/push.json?token=" + YoukuTVBaseApplication.playlogToken + "&v=" + vid + "&po=" + point + "&did=" + GUID;
        Logger.d(TAG, "getPlayLogUrl url=" + url);
        return url;
    }
    
    /**
     * 机顶盒版 获取频道推荐数据(第一频道)
     * 
     * @param channelId
     * @return
     */
    public static String getChannelRecommendData(int channelId){
        String url = TUDOU_WIRELESS_DOMAIN + "/channel/recommend?id="+channelId+"&" + statistic;
        return url;
    }
    
    /**
     * 机顶盒版统一频道页面接口
     * 
     * @param channelId
     *            频道ID
     * @return
     */
    public static String getChannelBodyData(int channelId){
        String url = TUDOU_WIRELESS_DOMAIN + "/subchannel/list?id="+channelId+"&" + statistic;
        return url;
    }
    
    /**
     * 
     * @param channelId
     *            频道ID
     * @return
     */
    public static String getFilmLibrarySecondList(int channelId){
        String url = TUDOU_WIRELESS_DOMAIN + "/subchannel/list-without-items?id="+channelId+"&" + statistic;
        return url;
    }
    
    /**
     * 
     * @param channelId
     * @return
     */
    public static String getFilmLibraryBestPicked(int channelId){
        String url = TUDOU_WIRELESS_DOMAIN + "/channel/selection?id="+channelId+"&" + statistic;
        return url;
        
    }
    
    /**
     * 
     * @return
     */
    public static String getHomeData(){
        String url = TUDOU_WIRELESS_DOMAIN + "/main/v1-3?" + statistic;
        
        return url;
    }
    
    /**
     * 获取猜你喜欢，分为登录与不登录（获取方法的区别在于传不传播放记录）
     */
    public static String getGuessULikeForUnlogin(List<PlayHistory> listOfPlayHistory){
        String item_codes = "";

        StringBuffer temp = new StringBuffer();
        // A null list counts as size zero. The break runs after the id at index 20 has been added,
        // so at most 21 ids are joined.
        for (int i = 0; i < (listOfPlayHistory == null ? 0: listOfPlayHistory.size()); i++) {
            temp.append("," + listOfPlayHistory.get(i).getVideoid());

            if (i == 20) {
                break;
            }
        }
        item_codes = temp.toString();
        if (TextUtils.isEmpty(item_codes)) {
            item_codes = "";
        }else{
            // Drops the leading comma, turning ",a,b" into "a,b". With no ids, item_codes stays
            // empty and the URL carries "item_codes=&".
            item_codes = item_codes.substring(1);
        }

        String urlString = TUDOU_WIRELESS_DOMAIN + "/personal/recommend?item_codes=" + item_codes + "&" + statistic;
        
        return urlString;
    }
    
    /**
     * 获取猜你喜欢，分为登录与不登录（获取方法的区别在于传不传播放记录）
     */
    public static String getGuessULikeForLogin(){
        // The same endpoint without item_codes.
        String urlString = TUDOU_WIRELESS_DOMAIN + "/personal/recommend?" + statistic;
        
        return urlString;
    }
    
    /**
     * 
     * @param albumid
     * @return
     */
    public static String getDetailInfo(String albumid){
        String url = TUDOU_WIRELESS_DOMAIN + "/play/detail/desc?albumid="
                + albumid + "&" + statistic;
        
        return url;
    }
    
	/**
	 * 
	 * @param isAlbum
	 *            是否是专辑
	 * @param videoId
	 *            视频id
	 * @param cid
	 *            视频所属频道id
	 * @param title
	 *            视频名称
	 * @param pz
	 *            每页数量
	 * @return
	 */
	public static String getRelatedInfo(boolean isAlbum, String videoId,
			String cid, String title, int pz) {
		// 专辑id 、 视频id：普通视频传入视频的id；专辑视频传入专辑的id。
		String id = isAlbum ? "album_code=" + videoId : "itemid=" + videoId;

		// 此数据是通过title字段来进行相关检索的，必须要经过URLEncoder.encode进行编码。
		String title_ = afterEncode(title);

		// id is album_code or itemid depending on isAlbum. Only title is encoded; cid goes in as
		// given.
		String url = TUDOU_WIRELESS_DOMAIN + "/relevancy/v1-1?" + id + "&title="
				+ title_ + "&cid=" + cid + "&pz=" + pz + "&" + statistic;

		return url;
	}
    
    /**
     * 
     * 获取频道视频，筛选后的内容
     * 
     * @return
     */
    public static String getChannelVideo(
            int id,
            int type,
            String tags,
            String sort,
            int pg,
            int pz){
        // tags and sort are added only when non-empty, and statistic comes last after pg and pz.
        // Example: id 5, type 1, tags null, sort "hot", pg 2 and pz 30 give
        // ".../tag-resource/list?id=5&type=1&sort=hot&pg=2&pz=30&<statistic>".
        String url = TUDOU_WIRELESS_DOMAIN + "/tag-resource/list?id="+ id + "&type="+type;
        if(!TextUtils.isEmpty(tags)){
            url = url + "&tags=" + tags;
        }
        if(!TextUtils.isEmpty(sort)){
            url = url + "&sort=" + sort;
        }
        url = url + "&pg=" + pg + "&pz=" + pz+ "&" + statistic;
        return url;
    }
    
    /**
     * 
     * 获取频道视频，筛选后的内容
     * 
     * @return
     */
    public static String getChanelVideoWithoutPaging(
            int id,
            int type,
            String tags,
            String sort){
        // Unlike the paged overload, statistic comes before the optional tags and sort, and no pg
        // or pz is added; getChannelVideo(String, String, int) can append them later.
        String url = TUDOU_WIRELESS_DOMAIN + "/tag-resource/list?id="+ id + "&type="+type + "&" + statistic;
        if(!TextUtils.isEmpty(tags)){
            url = url + "&tags=" + tags;
        }
        if(!TextUtils.isEmpty(sort)){
            url = url + "&sort=" + sort;
        }

        return url;
    }
    
    /**
     * 
     * 获取频道视频，下一页
     * 
     * @return
     */
    public static String getChannelVideo(
            String prevRequestUrl,
            String pg,
            int pz){
        // prevRequestUrl must already contain a query, because the new parameters start with '&'.
        // pg, pz and statistic are appended without checking what the earlier URL already holds.
        String url = prevRequestUrl + "&pg=" + pg + "&pz=" + pz + "&" +statistic;
        return url;
    }

    
    /**
     * Description return the url of the hot key words list.
     * 
     * @return
     */
    public static String getHotKeywords()
    {
        String url = TUDOU_WIRELESS_DOMAIN + "/hotword?" + statistic;
        
        return url;
    }
    
    /**
     * Description return the url of the suggest key words of the key word.
     * 
     * @param title
     * @return
     */
    public static String getSuggestKeywords( String title)
    {
        // The encoded title forms a path segment, not a query value.
        String url = TUDOU_WIRELESS_DOMAIN + "/searchdrop/" + afterEncode(title) + "?" + statistic;
        
        return url;
    }
    
    /**
     * Description return the url of the channel info list.
     * 
     * @return
     */
    public static String getYoukuChannelList()
    {
        String url = TUDOU_WIRELESS_DOMAIN + "/channels?" + statistic;
        
        return url;
    }
    
    /**
     * 
     * Description 获取剧集 (series_id=专辑ID, order为true时倒序，否则正序)
     */
    public static String getDrama(String series_id, boolean order){
        // order true sends desc=1, and false sends desc=0.
        String url = TUDOU_WIRELESS_DOMAIN + "/album/videos?albumid=" + series_id
                + "&desc=" + (order ? 1:0) 
                + "&"+statistic ;
        return url;
    }
    
    /**
     * 
     * Description
     * @param textEncoding the search keyword, URL-encoded here
     * @return
     */
    public static String getSearchResult(String textEncoding, int pageNo, String order, String timeFilter) {
        // The optional filters are collected first and appended after statistic; each one starts
        // with '&'.
        final StringBuilder url = new StringBuilder();
        if ( !TextUtils.isEmpty(order) ) {
            url.append("&").append("ob=").append(order);
        }
        if ( !TextUtils.isEmpty(timeFilter) ) {
            url.append("&").append("filters=timescope:").append(timeFilter);
        }
        // The page size is fixed at 32. Example: keyword "a b", page 1, order "x" and timeFilter
        // "y" give ".../soku/search/a+b?pg=1&pz=32&<statistic>&ob=x&filters=timescope:y".
        String urlStr = TUDOU_WIRELESS_DOMAIN + "/soku/search/" + afterEncode(textEncoding) + "?pg=" + pageNo + "&pz=32&" + statistic + url;

        return urlStr;
    }
    
    public static String getFilters(int channelId, String typeTag)
    {
        String url = "";
        // Both getFilters overloads add platform=1; this one addresses a channel by cid.
        url = TUDOU_WIRELESS_DOMAIN + "/channel/filters?cid=" + channelId+ "&platform=1&" + statistic;
        return url;
    }
    
    public static String getFilters(int tag_id, int type)
    {
        String url = "";
        // This overload addresses a tag by its id and type.
        url = TUDOU_WIRELESS_DOMAIN + "/tag-filter/list?id=" + tag_id+ "&type=" + type+ "&platform=1&" + statistic;
        return url;
    }
    
    public static String getSearchUgc( String textEncoding, int pz)
    {
        // Always requests page 1.
        String urlStr = TUDOU_WIRELESS_DOMAIN + "/search/ugc/" + afterEncode(textEncoding) + "?pg=1&pz=" + pz + "&" + statistic;
        
        return urlStr;
    }
    
    public static String getPodCastInfo(String uid)
    {
        String urlString= TUDOU_WIRELESS_DOMAIN +"/podcast/info?"+statistic+"&uid="+uid;
        return urlString;
    }
    
    public static String getPodCastVideoList(String uid, String sort, String pg, String pz)
    {
        // All paging values arrive as strings and are appended unencoded.
        String urlString= TUDOU_WIRELESS_DOMAIN +"/podcast/item/list?"+statistic+"&uid="+uid+"&sort="+sort+"&pg="+pg+"&pz="+pz;
        return urlString;
    }
    
    public static String cancelSubscript(String sub_id, String sub_type)
    {
        // The same path as getDelUserConcerns, but with no _method parameter and with sub_type
        // taken as a string.
        String urlString= TUDOU_WIRELESS_DOMAIN+"/user/sub/del?"+statistic+"&subid="+sub_id+"&sub_type="+sub_type;       
        return urlString;
    }
    
    public static String addSubscript(String sub_id, String sub_type)
    {
        // Builds a one-element JSON array by joining strings. sub_type is written bare, so it has
        // to be a valid JSON literal such as a number; sub_id is quoted but not escaped. Example:
        // type "1" and id "abc" give [{"type":1, "id": "abc"}].
        String content = "[{\"type\":"+sub_type+", \"id\": \""+sub_id+"\"}]";
        String result = "";
        try {
            // UTF-8 percent-encoding keeps the whole JSON inside one query value. On
            // UnsupportedEncodingException, result stays empty and sub_data is sent blank.
            result = URLEncoder.encode(content, "utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlString= TUDOU_WIRELESS_DOMAIN +"/user/sub/add?"+statistic+"&_method=POST"+"&sub_data="+result;
        return urlString;
    }
    
    public static String updateCookie()
    {
        String urlString= TUDOU_WIRELESS_DOMAIN +"/user/auth-cookie/update?"+statistic;
        return urlString;
    }
    
    public static String getLongPolling(String code, String sign)
    {
        // code and sign are appended unencoded.
        String urlString= TUDOU_WIRELESS_DOMAIN +"/user/auth/long-polling?"+statistic+"&code="+code+"&sign="+sign;
        return urlString;
    }
    
    public static String getQRCode()
    {
        String urlString= TUDOU_WIRELESS_DOMAIN +"/user/auth/code?"+statistic;
        return urlString;
    }
}
