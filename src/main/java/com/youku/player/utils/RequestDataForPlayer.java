/*
 * Fetches the play address for the current video and sends the result either to the player
 * activity or to an error dialog. getDataForPlay checks connectivity, shows the loading views and
 * calls requestPlayUrl. requestPlayUrl builds a GET URL from PlayData's vid and format and the
 * chosen language, then sends it through HttpRequestManager. On success a worker thread parses the
 * response into the static PlayData, VideoAdData and ChannelVideos state, then posts
 * RESPONSE_DATA_PLAYER to the handler, whose toPlay either sends message 2013 to the activity's
 * base handler or retries or shows a dialog. A RetryTime counter shared by these paths caps
 * automatic retries. cancelAndClear nulls the activity, views, handler and counter that the other
 * methods rely on.
 */
package com.youku.player.utils;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.RetryTime;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.Track;
import com.youku.player.TrackYoukuStatis;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.AdInfo;
import com.youku.player.data.ChannelVideos;
import com.youku.player.data.ItemSeg;
import com.youku.player.data.Language;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;
import com.youku.player.data.VideoUrl;
import com.youku.player.ui.PlayerPasswordDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestDataForPlayer {
    public static final int CHECK_PLAYER_DESTROYED = 20;
    private static final String TAG = "RequestDataForPlayer";

    private YoukuTVPlayerActivity mActivity;
    public RelativeLayout layoutLoading;
    public View  progressLoading;
    public View  imgGuide;
    public RelativeLayout layoutRetry;
    /**
     * Message ids for the private handler: GET_DATA_PLAYER runs getDataForPlay and
     * RESPONSE_DATA_PLAYER runs toPlay. Both are compile-time constants, so the switch can use
     * them even though they are instance fields.
     */
    public final int GET_DATA_PLAYER =  14;
    public final int RESPONSE_DATA_PLAYER =  15;

    private PlayerPasswordDialog passwordDialog;
    /**
     * Set when the password dialog is confirmed. While it is non-empty, every later requestPlayUrl
     * sends it.
     */
    private String password;

    /**
     * Checked against retryTimeForRequest, which requestPlayUrl increases once per attempt. If
     * increase() counts up by one from 0, a cycle makes at most three requests: attempts 1 and 2
     * fail with values 1 and 2 (below 3, so retry), and attempt 3 fails with value 3 and shows the
     * tip.
     */
    private final int MAX_RETRYTIMES = 3;
    private RetryTime retryTimeForRequest;

    private Handler handler;

    /**
     * The request in flight and its intent. requestPlayUrl replaces them on every attempt and
     * cancelVideoUrlRequest drops them.
     */
    private HttpIntent httpIntent_videoUrl;
    private IHttpRequest<VideoUrl> httpRequest_videoUrl;
    /**
     * Set to 1 by setNoAdRequest while the activity is changing language, and back to 0 by
     * resetParams once a play address is good.
     */
    public int paramCL = 0;//changeLanguage

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this must be built on
     * a Looper thread. findView reads the activity's views, so the content view must already be
     * set.
     */
    public RequestDataForPlayer(YoukuTVPlayerActivity activity) {
        this.mActivity = activity;
        retryTimeForRequest = new RetryTime(0);
        initHandler();
        findView();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Exceptions from getDataForPlay or toPlay are logged and swallowed so they do not
                // escape the message loop.
                try{
                    switch (msg.what) {
                        case GET_DATA_PLAYER:
                            Logger.d(TAG, "case GET_DATA_PLAYER");
                            getDataForPlay();
                            break;
                        case RESPONSE_DATA_PLAYER:
                            Logger.d(TAG, "case RESPONSE_DATA_PLAYER");
                            toPlay();
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    Logger.e(TAG,"handleMessage() e=="+e);

                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Same work as GET_DATA_PLAYER, but run at once on the caller's thread.
     */
    public void request(){
        getDataForPlay();
    }

    private void cancelAllRequest(){
        cancelVideoUrlRequest();
    }

    /**
     * Cancels the network request before clear nulls the handler and activity. After that, a parse
     * thread still running finds a null handler and its result is dropped.
     */
    public void cancelAndClear(){
        cancelAllRequest();
        clear();
    }

    private void clear(){
        if(null!=handler){
            // Passing null removes every pending message and callback, of both ids.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        layoutLoading = null;
        progressLoading = null;
        imgGuide = null;
        layoutRetry = null;

        mActivity = null;
        retryTimeForRequest = null;

        if (passwordDialog != null){
            passwordDialog.dismiss();
            // Detaching the listener drops the anonymous listener that refers back to this object
            // and the activity.
            passwordDialog.setOnCancelListener(null);
            passwordDialog = null;
        }
    }

    private void cancelVideoUrlRequest(){

        if (httpRequest_videoUrl != null) {
            httpRequest_videoUrl.cancel();
            Logger.d(TAG, "httpRequest_videoUrl.cancel()");
            httpRequest_videoUrl = null;
        }
        httpIntent_videoUrl = null;
    }

    public void findView(){
        layoutLoading = (RelativeLayout) mActivity.findViewById(R.id.loadLayout);

        layoutRetry = (RelativeLayout) mActivity.findViewById(R.id.layout_retry);

        progressLoading = mActivity.findViewById(R.id.logo_ProgressBar);
        imgGuide = mActivity.findViewById(R.id.imageGuide);

    }

    /**
     * Runs on the handler thread after a response is parsed or the quality is changed. A good URL
     * resets the counter and paramCL and hands off with message 2013. A failure ends in showTips
     * when the code is in the no-retry list, when the counter is gone after clear, or when the
     * counter has reached the cap; otherwise it makes another attempt. Example: code -106 goes
     * straight to its dialog, while an unlisted code with counter 1 triggers request 2.
     */
    public void toPlay() {
        try {
            if (PlayData.urlIsOk()) {//get video success
                clearRetryTimes4Request();
                resetParams();

                mActivity.getBaseHandler().sendEmptyMessage(2013);
            } else {//get video failed
                if (fCodeNoRetry(PlayData.getCode()) || retryTimeForRequest == null || retryTimeForRequest.values() >= MAX_RETRYTIMES) {
                    showTips(PlayData.getCode());
                } else {
                    getDataForPlay();
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, "toPlay() e=", e);
            // Code 0 is not in the no-retry list, so showDialogByCode shows the generic 401
            // dialog, which offers retry.
            showTips(0);
        }
    }

    /**
     * 不需要重试的 errorcode
     */
    private boolean fCodeNoRetry(int code) {
        // The same nine codes that showDialogByCode handles with code-specific dialogs; keep the
        // two lists matching.
        return (code == -100 || code == -101 || code == -102 || code == -104
                || code == -105 || code == -106 || code == -107

                || code == -112
                || code == -202);
    }

    //请求成功的标志：清空重试次数
    private void clearRetryTimes4Request() {
        //来后清空重试次数
        if (retryTimeForRequest != null) {
            retryTimeForRequest.reset();
            Logger.d(TAG, "retryTimeForRequest.reset()");
        }
    }

    /**
     * Only the progress, guide and retry views are hidden; layoutLoading keeps its state. The
     * counter is reset so a retry chosen in the dialog starts a fresh cycle of attempts.
     */
    protected void showTips(final int code) {
        Logger.d(TAG, "showTips code" + code);
        CommUtil.setVisibilityOfView(progressLoading, View.INVISIBLE);
        CommUtil.setVisibilityOfView(imgGuide, View.INVISIBLE);
        CommUtil.setVisibilityOfView(layoutRetry, View.INVISIBLE);

        clearRetryTimes4Request();
        ChannelVideos.destroyData();
        showDialogByCode(code);
    }

    private void showDialogByCode(final int code) {
        Logger.d(TAG, "showDialogByCode " + code);
        if (code == -100 || code == -101 || code == -102 || code == -104
                || code == -105 || code == -106 || code == -107

                || code == -112
                || code == -202) {
            // -105 and -107 ask for a password. The other listed codes show a dialog for that code
            // whose -1 button leaves the player, reporting the code.
            if (code != -105 && code != -107) {
                DialogManager.showDialog(mActivity, code, new BaseDialog.ButtonCallback() {

                    @Override
                    public void callback(int btnStringId) {
                        switch (btnStringId) {
                            case -1:
                                if (mActivity != null) {
                                    mActivity.vvBegin("" + code);
                                    mActivity.finish();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });

            } else {
                createPasswordDialog(code).show();
            }
            // Example: code -106 makes playCode "-106". In the other branch playCode keeps "-997"
            // or "-999" from the request callback, and that value is what -2 reports.
            setPlayCode("" + code);

        } else {
            // Generic failure dialog: -1 starts a new attempt and -2 leaves the player.
            DialogManager.showDialog(mActivity, 401, new BaseDialog.ButtonCallback() {

                @Override
                public void callback(int btnStringId) {
                    switch (btnStringId) {
                        case -1:
                            getDataForPlay();
                            break;
                        case -2:
                            if (mActivity != null) {
                                mActivity.vvBegin(mActivity.playCode);
                                mActivity.finish();
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Each call replaces the passwordDialog field, which clear dismisses. Cancelling exits with
     * the code. Confirming stores the typed password and requests again, so requestPlayUrl appends
     * it. -105 and -107 differ only in the message shown.
     */
    private PlayerPasswordDialog createPasswordDialog(final int code) {
        passwordDialog = new PlayerPasswordDialog(mActivity, R.style.YoukuTVDialog);
        passwordDialog.setCancelable(true);
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.d(TAG, "onCancel code=" + code);
                if (mActivity != null) {
                    mActivity.vvBegin("" + code);
                    mActivity.finish();
                }
            }
        });

        passwordDialog.setDialogCallback(new PlayerPasswordDialog.PasswordDialogCallback() {

            @Override
            public void onClickBtnEnsure() {
                password = passwordDialog.getPassword();
                Logger.d(TAG, "onClickBtnEnsure");
                getDataForPlay();
            }
        });

        if (code == -105) {
            passwordDialog.setMessageResId(R.string.player_need_password);
        } else if (code == -107) {
            passwordDialog.setMessageResId(R.string.player_password_error);
        }

        return passwordDialog;
    }


    /**
     * Dialog 100: -1 opens network settings with DialogManager.REQUEST_CODE_SETTING as the request
     * code, and -2 records and leaves the player.
     */
    public void show_error_no_network() {
        CommUtil.setVisibilityOfView(progressLoading, View.INVISIBLE);
        CommUtil.setVisibilityOfView(imgGuide, View.INVISIBLE);
        CommUtil.setVisibilityOfView(layoutRetry, View.INVISIBLE);

        Logger.d(TAG, "DialogManager.NO_NETWORK");
        DialogManager.showDialog(mActivity,
                100, new BaseDialog.ButtonCallback() {

                    @Override
                    public void callback(int btnStringId) {
                        switch (btnStringId) {
                            case -1:
                                mActivity.startActivityForResult(TVAdapter.netWorkSetingIntent,DialogManager.REQUEST_CODE_SETTING);
                                break;
                            case -2:
                                CommUtil.addRecord();
                                if (mActivity != null) {
                                    mActivity.vvBegin(mActivity.playCode);
                                    mActivity.finish();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Offline, the counter is reset so attempts made after the network returns start a fresh
     * cycle.
     */
    public void getDataForPlay(){
        if (!Util.hasInternet()) {
            clearRetryTimes4Request();
            show_error_no_network();
        } else {
            CommUtil.setVisibilityOfView(layoutLoading, View.VISIBLE);
            CommUtil.setVisibilityOfView(progressLoading, View.VISIBLE);
            CommUtil.setVisibilityOfView(imgGuide, View.VISIBLE);
            // PlayData.getRetryTimes is a separate counter from retryTimeForRequest. The retry
            // layout appears only once it reaches 2.
            if (PlayData.getRetryTimes() >=2){
                if (null!=layoutRetry){
                    layoutRetry.setVisibility(View.VISIBLE);
                }
            }

            requestPlayUrl();
        }
    }

    /**
     * The counter is increased before the URL is built, so retryTime is the number of this
     * attempt. It stays 0 when the counter was nulled by clear.
     */
    private void requestPlayUrl() {
        int retryTime=0;
        try{
            if (null!=retryTimeForRequest){
                retryTimeForRequest.increase();
                retryTime = retryTimeForRequest.values();
                Logger.d(TAG, "requestPlayUrl retryTime="+retryTime);
            }

            YoukuUtil.initSessionID(PlayData.getVid(), URLContainer.GUID);

            if (mActivity != null && mActivity.isChangingLanguage){//切换语言不显示广告
                setNoAdRequest();
            }

            String getVideoUrl = URLContainer.getVideoUrl(PlayData.getVid(), PlayData.getFormat(), getSettingLangcode());
            // Only attempts 2 and 3 get a timestamp, which makes each retry URL differ from the
            // previous one; the first attempt keeps the plain URL.
            if (retryTime>1 && retryTime<=MAX_RETRYTIMES){//接口重试时加时间戳
                getVideoUrl+="&t="+System.currentTimeMillis();
            }
            // The password typed into the password dialog goes with the request it starts.
            if (!TextUtils.isEmpty(password)) {
                // URL-encoding keeps characters such as & or = in the password from splitting the
                // query. The checked encoding exception falls to the catch below.
                getVideoUrl += "&pwd=" + URLEncoder.encode(password, "UTF-8");
            }
            Logger.d(TAG, "getVideoUrl==" + getVideoUrl);
            init_videoUrl(getVideoUrl);

            // On success the response's updated ad cookie is saved, playCode becomes "-997" and
            // parsing moves to a worker. On failure playCode becomes "-999" and the retry cap
            // decides what happens next.
            IHttpRequest.IHttpRequestCallBack<VideoUrl> iCallBack = new IHttpRequest.IHttpRequestCallBack<VideoUrl>() {

                @Override
                public void onSuccess(HttpRequestManager<VideoUrl> request) {
                    Logger.d(TAG, "GET_VIDEOURL_RESULT onSuccess");

                    String adCookie = request.getUpdateCookie();//adCookie
                    YoukuTVBaseApplication.saveADCookie(adCookie);

                    setPlayCode("-997");
                    responseOnSuccess(request.getDataObject());
                }

                @Override
                public void onFailed(String failReason) {
                    Logger.d(TAG, "GET_VIDEOURL_RESULT failReason=" + failReason);
                    setPlayCode("-999");
                    responseOnFailed(failReason);
                }
            };

            httpRequest_videoUrl.request(httpIntent_videoUrl, iCallBack, VideoUrl.class);

            if (YoukuTVBaseApplication.isUseYoukuStat()) {
                // track
                TrackYoukuStatis.playRequest();
            }
        } catch (Exception e) {
            Logger.e(TAG, "requestPlayUrl vid()=" + PlayData.getVid() + " e=" + e);
            // Any error while building or sending the request goes to the generic 401 dialog
            // through code 0.
            showTips(0);
        }
    }

    /**
     * Maps the saved language title to its language code through CommUtil.getLanguages; the first
     * title match wins. Returns "" when nothing is saved or nothing matches.
     */
    private String getSettingLangcode(){
        String language = Profile_TVPlayer.getLanguage();
        String lang = "";
        if (!TextUtils.isEmpty(language)){
            for (int i = 0; i < CommUtil.getLanguages().size(); i++) {
                if (((Language) CommUtil.getLanguages().get(i)).title.equals(language)) {
                    lang = ((Language) CommUtil.getLanguages().get(i)).language;
                    break;
                }
            }
        }
        return lang;
    }

    private void init_videoUrl(String getVideoUrl) {
        // A fresh intent and manager per attempt. ETag caching is turned off, so each attempt
        // fetches a new response.
        httpIntent_videoUrl = new HttpIntent(getVideoUrl, "GET", true, true);
        httpRequest_videoUrl = new HttpRequestManager<VideoUrl>();

        // The base cookie, or "" when it is empty, is joined directly to the saved ad cookie with
        // no separator added.
        String cookie = TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE) ? "" : YoukuTVBaseApplication.COOKIE;
        httpRequest_videoUrl.setCookie(cookie + YoukuTVBaseApplication.getADCookie());
        httpRequest_videoUrl.setUseEtagCache(false);
    }

    /**
     * Becomes a no-op after clear, because mActivity is null then.
     */
    private void setPlayCode(String playcode) {
        if (mActivity != null) {
            mActivity.playCode = playcode;
        }
    }

    /**
     * Parsing runs off the main thread. The finally block posts RESPONSE_DATA_PLAYER even when
     * parsing throws, so toPlay always decides, using PlayData.urlIsOk.
     */
    private void responseOnSuccess(final VideoUrl data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    parsePlayUrl(data);
                    parsePreAD(data);
                } catch (Exception e) {
                    Logger.e(TAG, "parsePlayUrl e=" + e);
                    setPlayCode("-999");
                    e.printStackTrace();
                } finally {
                    sendEmptyMessage2Handler(handler, RESPONSE_DATA_PLAYER);
                    Logger.d(TAG, "parsePlayUrl sendEmptyMessage(RESPONSE_DATA_PLAYER)");
                }
            }
        }).start();
    }

    /**
     * Example with the cap at 3: a failure with counter 2 makes another attempt, while a failure
     * with counter 3 shows the generic dialog.
     */
    private void responseOnFailed(String failReason) {
        if (retryTimeForRequest != null && retryTimeForRequest.values() < MAX_RETRYTIMES) {
            getDataForPlay();
        } else {
            showTips(0);
        }
    }

    private void sendEmptyMessage2Handler(Handler handler, int messageId) {
        if (handler != null) {
            // Removing first leaves at most one pending message of this id, so two posts close
            // together run toPlay once.
            handler.removeMessages(messageId);
            handler.sendEmptyMessage(messageId);
        }
    }

    private void parsePlayUrl(VideoUrl data) {
        Logger.d(TAG, "parsePlayUrl dataStr=" + data);
        // The response is stored in PlayData.videoUrl before any other step. A null response
        // throws on the next line, and the worker's catch turns that into playCode "-999".
        PlayData.videoUrl = data;

        Logger.d(TAG, "parsePlayUrl code=" + PlayData.videoUrl.code);
        PlayData.setCode(PlayData.videoUrl.code);

        // Level 3 tries the 1080P address first; initCurPlayUrl falls back to the chosen format.
        int specialLevel = PlayData.getSpecialLevel();
        initCurPlayUrl(PlayData.getVideoFormat(), specialLevel); //初始化播放地址
        if (null != PlayData.getvSeg() && PlayData.getvSeg().size() > 0 && PlayData.getvSeg().get(0) != null) {
            Logger.d(TAG, "PlayData.url==" + ((ItemSeg) PlayData.getvSeg().get(0)).get_Url());
        }

        //判断服务器配置的声音是否有设置的语言
        if (!containsSettingLanguage() &&
                PlayData.videoUrl != null && PlayData.videoUrl.audiolang != null && PlayData.videoUrl.audiolang.size() > 0) {
            //如果没有，则将默认音频设置为服务器配置的默认声音
            Profile_TVPlayer.setLanguage(PlayData.videoUrl.audiolang.get(0).lang);

            // Reached only when the saved language is not among the response's audio languages.
            // The first entry is stored first, then the first entry marked isplay replaces it.
            // Example: with entries a and b, where only b is marked isplay, the saved language
            // becomes b.
            int size = PlayData.videoUrl.audiolang.size();
            for (int i = 0; i < size; i++) {//服务器默认值或isplay的
                if (PlayData.videoUrl.audiolang.get(i).isplay) {
                    Profile_TVPlayer.setLanguage(PlayData.videoUrl.audiolang.get(i).lang);
                    break;
                }
            }
        }

        if (PlayData.videoUrl != null) {
            Logger.d(TAG, "parsePlayUrl totalseconds=" + PlayData.videoUrl.totalseconds);
            if (PlayData.videoUrl.totalseconds > 0) {
                PlayData.setTotalseconds(PlayData.videoUrl.totalseconds);

                // The history's duration is filled from totalseconds only when it was 0 and
                // totalseconds is positive.
                if (PlayData.getPlayHistory().getDuration() == 0) {
                    Logger.d(TAG, "playHistory传入的duration为0，用播放地址接口的totalseconds字段更新duration");
                    PlayData.getPlayHistory().setDuration(PlayData.videoUrl.totalseconds);
                }
            }
        }

        //从VideoUrl中获取头尾点秒数
        if (PlayData.videoUrl != null) {
            PlayData.setHeadAndTailPoint(PlayData.videoUrl.points);
        }
        Logger.d(TAG, "parsePlayUrl headpoint=" + PlayData.getHeadPoint());
        Logger.d(TAG, "parsePlayUrl tailpoint=" + PlayData.getTailPoint());

        //有播放记录
        if (mActivity != null && !mActivity.isChangingLanguage && PlayData.videoUrl != null && PlayData.videoUrl.show_history != null && PlayData.videoUrl.show_history.point > 0) {
            Logger.d(TAG, "parsePlayUrl point=" + PlayData.videoUrl.show_history.point);
            // The point is in seconds and progress in milliseconds: point 90 gives progress 90000.
            // This is skipped while changing language so the current position is kept.
            int point = PlayData.videoUrl.show_history.point;
            PlayData.getPlayHistory().setPoint(point);
            PlayData.setProgress(point * 1000);
        }

        if (PlayData.videoUrl != null && PlayData.videoUrl.next_video != null) {
            Logger.d(TAG, "next_video=" + PlayData.videoUrl.next_video.title + " seq=" + PlayData.videoUrl.next_video.show_videoseq + " " + PlayData.videoUrl.next_video.getVideoid());
        }

        if (PlayData.videoUrl != null) {
            // A non-empty albumid sets the show id and record type 2. Otherwise both are cleared
            // to "" and 0.
            if (!TextUtils.isEmpty(PlayData.videoUrl.albumid)) {
                PlayData.setShowId(PlayData.videoUrl.albumid);
                PlayData.setViewrecordType(2);
            } else {
                PlayData.setShowId("");
                PlayData.setViewrecordType(0);
            }

            PlayData.setCategory(PlayData.videoUrl.cats);
            ChannelVideos.currentVideoSeq = PlayData.videoUrl.show_videoseq;
            PlayData.setShowname(PlayData.videoUrl.showname);
            PlayData.setTitle(PlayData.videoUrl.title);
        }
    }

    //解析广告数据
    private void parsePreAD(VideoUrl data) {
        AdInfo adInfo = null;
        if (data != null) {
            adInfo = data.adv_result;
        }

        if (adInfo != null && adInfo.VAL != null && adInfo.VAL.size() > 0) {
            for (int i = 0; i < adInfo.VAL.size(); i++) {
                Logger.d(TAG, "VAL i=" + i + " AL=" + adInfo.VAL.get(i).AL);
                adInfo.totalAL_Seconds += adInfo.VAL.get(i).AL;
            }
            Logger.d(TAG, "adInfo.totalAL=" + adInfo.totalAL_Seconds);
            adInfo.totalAL_MilliSeconds = adInfo.totalAL_Seconds * 1000;

            if (adInfo.totalAL_Seconds > 0) {
                VideoAdData.setHasPreAD(true);
            }
            VideoAdData.preAD = adInfo;

            VideoAdData.init();
        } else {
            VideoAdData.setHasPreAD(false);
            VideoAdData.preAD = null;
        }
    }

    /**
     * Compares the saved language with each audio language's lang, exactly; returns false when the
     * list is missing.
     */
    private boolean containsSettingLanguage () {
        //服务器配置的语言列表是否包含设置的语言
        if (PlayData.videoUrl != null && PlayData.videoUrl.audiolang != null) {
            int size = PlayData.videoUrl.audiolang.size();
            for (int i = 0; i < size; i++) {
                if (Profile_TVPlayer.getLanguage().equals(PlayData.videoUrl.audiolang
                        .get(i).lang)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initCurPlayUrl(VideoFormat videoFormat) {
        // Passing -1 skips the 1080P attempt and goes straight to the chosen format.
        initCurPlayUrl(videoFormat, -1);
    }

    private void initCurPlayUrl(VideoFormat videoFormat, int specialLevel) {
        Logger.d(TAG, "playdata format:"+videoFormat.getName()+" specialLevel:"+specialLevel);

        PlayData.FormatAndUrl lastVideoFormat = null;
        if (specialLevel == 3) {
            lastVideoFormat = PlayData.get1080P(videoFormat.videoType);
        }
        if (lastVideoFormat == null) {
            lastVideoFormat = PlayData.getFinalFormatAndUrl(videoFormat);
        }
        Logger.d(TAG, "initCurPlayUrl lastVideoFormat:" + lastVideoFormat);
        // When no format is found, the segment list and debug fields keep their previous contents.
        if (lastVideoFormat != null) {
            Logger.d(TAG, "lastVideoFormat:" + lastVideoFormat.videoFormat.getName());
            PlayData.debugTitle = new StringBuffer(lastVideoFormat.videoFormat.getName());
            PlayData.finalVideoQuality = lastVideoFormat.videoFormat.getName();
            arraylist2ItemSeg(lastVideoFormat.videoUrl);
        }
    }

    /**
     * Empties the segment list, then rebuilds it in clip order. Main URLs always pass through
     * getFinalUrl, while adv_url and adv do so only when non-empty; null or empty values are
     * stored as they are.
     */
    private boolean arraylist2ItemSeg(ArrayList<VideoUrl.VideoUrlResults.VideoUrlBean> segsArray) {
        int clipCount = segsArray.size();

        PlayData.clearVSeg();

        String adv_url;
        String adv;

        for (int i = 0; i < clipCount; i++){
            String id = segsArray.get(i).id + "";
            String url = YoukuUtil.getFinalUrl(segsArray.get(i).url);
            adv_url = segsArray.get(i).adv_url;
            if (!TextUtils.isEmpty(adv_url)) {
                adv_url = YoukuUtil.getFinalUrl(adv_url);
            }
            adv = segsArray.get(i).adv;
            if (!TextUtils.isEmpty(adv)) {
                adv = YoukuUtil.getFinalUrl(segsArray.get(i).adv);
            }
            String seconds = segsArray.get(i).seconds + "";
            ItemSeg v = new ItemSeg(id, null, seconds, url, adv_url, adv);
            PlayData.addSeg(v);
        }

        return (clipCount > 0);
    }

    /**
     * Rebuilds segments from the response already held in PlayData without a network request.
     * RESPONSE_DATA_PLAYER is posted even on error, so toPlay still runs.
     */
    public void changeQuality(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    initCurPlayUrl(PlayData.getVideoFormat());
                    Track.onChangeVideoQualityStart();
                } catch (Exception e) {
                    Logger.e(TAG, "initCurPlayUrl e=" + e);
                } finally {
                    sendEmptyMessage2Handler(handler, RESPONSE_DATA_PLAYER);
                    Logger.d(TAG, "changeLanguageOrQuality sendEmptyMessage(RESPONSE_DATA_PLAYER)");
                }
            }
        }).start();
    }

    /**
     * Skips getDataForPlay's connectivity check and loading views. The language code is read from
     * the profile when the URL is built, and the activity's isChangingLanguage flag turns off ads
     * and the history seek.
     */
    public void changeLanguage() {
        requestPlayUrl();
    }

    public void resetParams(){
        paramCL = 0;
    }

    public void setNoAdRequest(){
        paramCL = 1;
    }

}
