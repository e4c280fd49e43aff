/*
 * Draws the pre-roll ad overlay and turns the player's position callbacks into ad-slot start, end
 * and countdown events. OnCurrentPositionChangeListener is the entry point. The first call while
 * the activity has no ad marked as playing shows the layer, registers this plugin with the
 * activity and resets the tracking fields. Each later call smooths the position, converts it to
 * whole seconds and reaches checkCurPosAndShowUrl, either directly or through mHandler. That
 * method matches the second against the slot ranges in VideoAdData, fires OnADPlayListener
 * callbacks and posts the remaining seconds, which mHandler writes into the countdown text.
 */
package com.youku.player.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;
import com.youku.player.R;
import com.youku.player.Track4AD;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.data.AdInfo;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.utils.OnADPlayListener;

import java.util.ArrayList;

public class PluginPreAD extends PluginAD {

    private final String TAG = PluginPreAD.class.getSimpleName();

    private RelativeLayout layerPreAD;
    private LinearLayout layoutPreAdCountDown;// 倒计时
    private SelectDialog dialogExit;
    private TextView txvSeconds;// 倒计时
    private OnADPlayListener mOnADPlayListener;

    /**
     * Start and end are held in seconds and compared with curSeconds. They are copied from the
     * slot list during each scan, so they keep the last slot examined, and curRelativePos is
     * measured from that slot's start.
     */
    private int curADStartPosition = 0;// 当前广告的开始位置
    private int curADEndPosition = 0;// 当前广告的结束位置
    /**
     * -1 means no slot has matched yet; the index is compared on each scan so onADPlayStart fires
     * once per slot.
     */
    private int curADIndex = -1;// 当前播放的是第几个广告位
    private int curSeconds = 0;// 当前播放的秒
    private int curPos = 0;// 当前播放的毫秒
    /**
     * Last accepted position in milliseconds; 0 means none yet, so the very first report is never
     * corrected.
     */
    private int lastPos = 0;// 用于控制ckb卡顿导致当前播放的时间相比上一次播放的时间增加了很多时
    /**
     * Set once the final second is reached; after that position smoothing stops and
     * OnTimeoutListener no longer posts its message.
     */
    private boolean noRetry = false;// 播放器停止重连
    /**
     * A forward jump larger than this from lastPos, or any backward step, is replaced by lastPos +
     * 1000.
     */
    private final static int MAX_DEVIATION_PRE_AD = 3000;// 总时长相差最大的毫秒数
    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that built this plugin.
     */
    private Handler mHandler;

    /**
     * SERCS carries remaining seconds for the countdown text; URLS carries a played second to
     * match against the slots.
     */
    static final int PRE_AD_NEW_VALUE_SERCS = 1000;
    static final int PRE_AD_NEW_VALUE_URLS = 1001;

    public PluginPreAD(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
        super(context, mediaPlayerDelegate);
        // The layout is inflated and added before initView so the findViewById lookups can reach
        // its children.
        containerView = mLayoutInflater.inflate(R.layout.player_ad, null);
        addView(containerView);
        initView();
        initHandler();
    }

    @Override
    protected void initView() {
        layerPreAD = (RelativeLayout) findViewById(R.id.layer_pre_ad);
        layoutPreAdCountDown = (LinearLayout) findViewById(R.id.layout_pre_ad_count_down);
        txvSeconds = (TextView) containerView.findViewById(R.id.txv_seconds);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PRE_AD_NEW_VALUE_SERCS:
                        int seconds = msg.arg1;
                        // Clamped so the text never shows a negative count, e.g. when the played
                        // second passes the total.
                        if (seconds < 0) {
                            seconds = 0;
                        }
                        // destory nulls these views, so a message handled after it changes
                        // nothing.
                        if (layoutPreAdCountDown != null && txvSeconds != null) {
                            txvSeconds.setText(" " + seconds + " ");
                            setVisibilityOfView(layoutPreAdCountDown, View.VISIBLE);
                        }
                        break;
                    case PRE_AD_NEW_VALUE_URLS:
                        // This local shadows the field; the value comes from a position report or
                        // a queued catch-up message.
                        int curSeconds = msg.arg1;
                        checkCurPosAndShowUrl(curSeconds);
                        break;
                }
            }
        };
    }

    /**
     * 更新广告倒计时
     **/
    private void updatePreAdCountDown(int seconds) {
        // Posting instead of setting the text directly lets callers on any thread update it; the
        // handler's thread does the drawing.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = PRE_AD_NEW_VALUE_SERCS;
            msg.arg1 = seconds;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean ownDispatchKeyEvent(KeyEvent event) {
        Logger.d(TAG, "ownDispatchKeyEvent keycode=" + event.getKeyCode() + " action=" + event.getAction());
        int keyCode = event.getKeyCode();
        // Only key-down events are examined; key-up and other actions fall through to return
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 广告播放中只处理返回键和音量键，其余按键直接消费
            if (null != mActivity && mActivity.isAdPlaying && keyCode != KeyEvent.KEYCODE_BACK
                    && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                    && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                Logger.d(TAG, "preAD is playing, return true because the keyCode don't need to be processed.");
                return true;
            }
            // Back and escape are consumed here and open the exit dialog.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    keyDown_BACK(event);
                    return true;
                default:
                    break;
            }
        }

        return false;

    }

    @Override
    public boolean ownKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "ownKeyDown keycode=" + keyCode);
        // Key downs arriving here are never consumed.
        return false;
    }

    private void keyDown_BACK(KeyEvent event) {
        if (mMediaPlayerDelegate != null) {
            // Playback pauses before the dialog appears; dialogExitCancel restarts it if the user
            // backs out.
            mMediaPlayerDelegate.pause();
        }
        showExit();
    }

    @Override
    public void dismissExitDialog() {
        if (dialogExit != null) {
            dialogExit.dismiss();
        }
    }

    /**
     * 显示退出对话框
     */
    public void showExit() {
        Logger.d(TAG, "退出对话框");
        // A new dialog replaces dialogExit on each call. Button id -2 resumes playback like a
        // cancel; id -1 records a play event and posts message 249 to the activity's play handler.
        dialogExit = DialogManager.showDialog(mActivity, 500, new BaseDialog.ButtonCallback() {

            @Override
            public void callback(int btnStringId) {
                switch (btnStringId) {
                    case -1:
                        if (mActivity != null && mActivity.getPlayHandler() != null) {
                            mActivity.vvBegin("-995");
                            // Passing null removes every pending message and runnable, so the
                            // posted message is not preceded by stale work.
                            mActivity.getPlayHandler().removeCallbacksAndMessages(null);
                            mActivity.getPlayHandler().sendEmptyMessage(249);
                        }
                        break;

                    case -2:
                        dialogExitCancel();
                        break;
                    default:

                        break;
                }

            }

        });

        // A cancel through the back key also resumes playback through the listener below.
        dialogExit.setCancelable(true);
        dialogExit.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialogExitCancel();
            }
        });
        dialogExit.requestFocus(-1);
        dialogExit.show();
    }

    private void dialogExitCancel() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.start();
        }
    }

    public void setOnADPlayListener(OnADPlayListener l) {
        mOnADPlayListener = l;
    }

    @Override
    public void onBufferingUpdateListener(int percent) {

    }

    @Override
    public void onCompletionListener() {
        Logger.d(TAG, "onCompletionListener");
        if (mHandler != null) {
            // Pending catch-up messages are dropped so a delayed one cannot report a slot start or
            // end after completion.
            mHandler.removeMessages(PRE_AD_NEW_VALUE_URLS);
        }
        // The countdown is forced to 0 and the end is reported with the last matched slot index.
        updatePreAdCountDown(0);
        Logger.e(TAG, "广告播放结束!! curADIndex=" + curADIndex);
        if (mOnADPlayListener != null) {
            mOnADPlayListener.onADPlayEnd(curADIndex);
        }
    }

    @Override
    public boolean onErrorListener(int what, int extra) {
        Logger.d(TAG, "onErrorListener what" + what + " extra=" + extra);
        // When the activity reports an invalid m3u8 the error is only logged; otherwise message
        // 260 is posted once, any queued copy being removed first.
        if (null != mActivity && !mActivity.isVaildateM3u8()) {
            Log.e(TAG, "isVaildateM3u8 : " + mActivity.isVaildateM3u8());
        } else {
            if (null != mActivity && null != mActivity.getPlayHandler()) {
                mActivity.getPlayHandler().removeMessages(260);
                mActivity.getPlayHandler().sendEmptyMessage(260);
            }
        }
        // Returning true marks the error as handled in every case.
        return true;
    }

    @Override
    public void OnPreparedListener() {

    }

    @Override
    public void OnSeekCompleteListener() {

    }

    @Override
    public void OnVideoSizeChangedListener(int mVideoWidth, int mVideoHeight) {

    }

    @Override
    public void OnTimeoutListener() {
        Logger.d(TAG, "OnTimeoutListener noRetry=" + noRetry);
        if (!noRetry && null != mActivity && null != mActivity.getPlayHandler()) {
            // Removing before sending keeps at most one pending copy of message 257.
            mActivity.getPlayHandler().removeMessages(257);
            mActivity.getPlayHandler().sendEmptyMessage(257);
        }
    }

    /**
     * Resets all tracking fields for a new ad pass; called only from the first position report.
     */
    private void initParams() {
        curADStartPosition = 0;// 当前广告的开始位置
        curADEndPosition = 0;// 当前广告的结束位置
        curADIndex = -1;// 当前播放的是第几个广告位
        curSeconds = 0;// 当前播放的秒
        curPos = 0;// 当前播放的毫秒
        lastPos = 0;// 用于控制ckb卡顿导致当前播放的时间相比上一次播放的时间增加了很多时
        noRetry = false;// 播放器停止重连
    }

    @Override
    public void OnCurrentPositionChangeListener(int position) {
        Logger.d(TAG, "OnCurrentPositionChangeListener " + position);
        // Every position report resets the retry count kept by PlayData.
        PlayData.clearRetryTimes();
        // Runs once per ad session because it sets isAdPlaying, which keeps it from running on
        // later reports.
        if (null != mActivity && !mActivity.isAdPlaying) {
            setVisible(true);
            mActivity.setPluginAdCurShow(this);
            mActivity.setFirstFrameShowed(true);
            mActivity.isAdPlaying = true;
            initParams();
        }
        curPos = position;
        // Matches the last second. Example: total 15000 and curPos 14200 give a difference of 800,
        // so this branch runs; totals of 1000 ms or less never enter it.
        if (VideoAdData.preAD != null && VideoAdData.preAD.totalAL_MilliSeconds > 1000 && Math.abs(curPos - VideoAdData.preAD.totalAL_MilliSeconds) <= 1000) {
            // 播放到最后1秒钟时终止向服务器获取新数据
            if (!noRetry) {
                // Setting noRetry first makes this block run only once per pass.
                noRetry = true;
                // Truncated, not rounded: 14200 gives 14.
                curSeconds = (int) (curPos / 1000);
                // 当前播放的时间相比上一次播放的时间增加了很多时
                int cl = curPos - lastPos;
                // A gap of at least two seconds since the last accepted position is filled with
                // one queued message per skipped second.
                if (cl >= 2000) {
                    cl = cl / 1000;
                    for (int i = 0; i < cl; i++) {
                        if (mHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = PRE_AD_NEW_VALUE_URLS;
                            // Each queued update covers one skipped second after lastPos, sent one
                            // second apart so the countdown steps instead of jumping. Example:
                            // lastPos=4000, curPos=7500 gives cl=3 and seconds 5, 6, 7 sent at 0,
                            // 1000 and 2000 ms.
                            msg.arg1 = lastPos / 1000 + (i + 1);
                            mHandler.sendMessageDelayed(msg, (i * 1000));
                        }
                    }
                } else {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = PRE_AD_NEW_VALUE_URLS;
                        msg.arg1 = curSeconds;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if (!noRetry) {
                // 首先判断是否快进或快退，再进行下面的操作
                // 何时需要修正 ：正在当前正处于一个不停卡顿，当前播放位置在0,2,4（秒）处卡顿，但是会相互跳动到1和3（秒）都卡顿，此时需要2之后在跳到3
                // 或者完全乱序跳到任意位置（0~总时长），此时需要根据上一次正确的位置再加上1秒
                if (lastPos != 0 && (curPos < lastPos || curPos > lastPos + MAX_DEVIATION_PRE_AD)) {
                    curPos = lastPos + 1000;
                }
                // The corrected value is stored, so a run of bad reports still advances one second
                // per callback.
                lastPos = curPos;
                // Math.round()类似于rounding 函数; Math.round(-6.5) = -6
                curSeconds = (int) Math.round(curPos / 1000.0);
                checkCurPosAndShowUrl(curSeconds);
            }
        }
    }

    /**
     * 根据当前播放的秒数判断所处的广告位，通知广告开始/结束并更新广告倒计时
     *
     * @param curSeconds 当前播放的秒
     */
    private void checkCurPosAndShowUrl(int curSeconds) {
        // Negative seconds are ignored before anything is saved or reported.
        if (curSeconds < 0) {
            Logger.d(TAG, "checkCurPosAndShowUrl curSeconds=" + curSeconds);
            return;
        }
        // Saves the whole second in milliseconds; setVisible and seekToAdHistory later read it as
        // the resume point.
        VideoAdData.setAdPositionOnPause(curSeconds * 1000);
        if (VideoAdData.preAD != null) {
            ArrayList<AdInfo.VAL_Item> VAL = VideoAdData.preAD.VAL;
            if (VAL != null && VAL.size() > 0) {
                for (int i = 0; i < VAL.size(); i++) {
                    // Slots come from VAL by count but their ranges come from the position list by
                    // the same index; if that list is shorter, the previous range is reused.
                    if (VideoAdData.getPreADPosList() != null && VideoAdData.getPreADPosList().size() > i && VideoAdData.getPreADPosList().get(i) != null) {
                        curADStartPosition = ((VideoAdData.Pos) VideoAdData.getPreADPosList().get(i)).startPos;
                        curADEndPosition = ((VideoAdData.Pos) VideoAdData.getPreADPosList().get(i)).endPos;
                    }
                    Logger.d(TAG, "curSeconds=" + curSeconds + " i=" + i + " StartPosition=" + curADStartPosition + " EndPosition=" + curADEndPosition);
                    // The range is half-open, so a second equal to the end is not inside the slot.
                    if (curSeconds >= curADStartPosition && curSeconds < curADEndPosition) {
                        Logger.d(TAG, "curADIndex=" + curADIndex + " i=" + i);
                        // The same slot already reported ends the scan without firing again.
                        if (curADIndex == i) {
                            break;
                        }
                        curADIndex = i;
                        Logger.e(TAG, "广告播放开始!! curADIndex=" + curADIndex);
                        if (mOnADPlayListener != null) {
                            mOnADPlayListener.onADPlayStart(curADIndex);
                        }
                        break;
                    }
                    else if (curSeconds == curADEndPosition) {
                        Logger.e(TAG, "广告播放结束!! curADIndex=" + curADIndex);
                        if (mOnADPlayListener != null) {
                            mOnADPlayListener.onADPlayEnd(curADIndex);
                        }
                        break;
                    }
                }
            }
            //总时间大于0且当前播放时间不大于总时间
            if (VideoAdData.preAD.totalAL_Seconds > 0 && curSeconds <= VideoAdData.preAD.totalAL_Seconds) {
                int count = VideoAdData.preAD.totalAL_Seconds - curSeconds;
                int curRelativePos = curSeconds - curADStartPosition;
                Logger.d(TAG, "广告播放中更新倒计时 count=" + count + " curRelativePos=" + curRelativePos + " curADIndex=" + curADIndex);

                if (mOnADPlayListener != null) {
                    mOnADPlayListener.onADPlayingCountDown(count, curRelativePos, curADIndex);
                }
                updatePreAdCountDown(count);
            }

        }
    }

    @Override
    public void onLoadedListener() {
        Logger.d(TAG, "onLoaded");
    }

    @Override
    public void onLoadingListener() {
        Logger.d(TAG, "onLoading");
    }

    @Override
    public void onNotifyChangeVideoQuality() {

    }

    @Override
    public void onRealVideoStarted() {
    }

    @Override
    public void onUp() {

    }

    @Override
    public void onDown() {

    }

    @Override
    public void onClearUpDownFav() {

    }

    @Override
    public void onFavor() {

    }

    @Override
    public void onUnFavor() {

    }

    @Override
    public void newVideo() {

    }

    @Override
    public void onVolumnUp() {
    }

    @Override
    public void onVolumnDown() {
    }

    @Override
    public void onMute(boolean isMute) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onVideoChange() {
    }

    @Override
    public void onVideoInfoGetting() {

    }

    @Override
    public void onVideoInfoGetted() {

    }

    @Override
    public void onRealVideoStart() {
        Logger.d(TAG, "onRealVideoStart");
        Track4AD.onFirstFrameLoaded();
        // The flag is cleared before seeking so the resume seek happens once.
        if (mActivity != null && mActivity.isResumeAdPlaying) {
            Log.e(TAG, "isResumeAdPlaying=" + mActivity.isResumeAdPlaying);
            mActivity.isResumeAdPlaying = false;
            seekToAdHistory();
        }
    }

    /**
     * 跳转到广告暂停时记录的播放位置
     */
    private void seekToAdHistory() {
        Log.d(TAG, "seekToAdHistory");
        if (mActivity != null && mActivity.getMediaPlayerDelegate() != null) {
            // Whole seconds in milliseconds, as saved by checkCurPosAndShowUrl.
            int progress = VideoAdData.getAdPositionOnPause();
            Log.e(TAG, "!!==!! seek to ad history " + progress);
            mActivity.getMediaPlayerDelegate().seekTo(progress);
        }
    }

    @Override
    public void onADplaying() {

    }

    @Override
    public void onVideoInfoGetFail(boolean isRetry) {

    }

    @Override
    public void setVisible(final boolean visible) {
        // Visibility changes are posted to the UI thread so this can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    setVisibilityOfView(containerView, VISIBLE);
                    setVisibilityOfView(layerPreAD, VISIBLE);
                    if (VideoAdData.isHasPreAD()) {
                        Log.e(TAG, "setVisible default AdPositionOnPause=" + VideoAdData.getAdPositionOnPause());
                        // The initial countdown is the total minus the saved resume second, e.g.
                        // 30 - 12000/1000 = 18.
                        updatePreAdCountDown(VideoAdData.preAD.totalAL_Seconds - VideoAdData.getAdPositionOnPause() / 1000);
                    }
                } else {
                    setVisibilityOfView(containerView, GONE);
                    setVisibilityOfView(layerPreAD, GONE);
                }
            }
        });
    }

    @Override
    public void back() {
    }

    @Override
    public void destory() {
        // Drops view references and the handler; the null checks elsewhere then skip text updates
        // and new posts.
        layerPreAD = null;
        layoutPreAdCountDown = null;
        txvSeconds = null;
        mHandler = null;
    }

}
