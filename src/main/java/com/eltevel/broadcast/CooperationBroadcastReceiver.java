/*
 * Handles partner cooperation broadcasts in both directions. An incoming intent with action
 * ACTION_YOUKU carries a command and a JSON payload. The payload is parsed into a PlayHistory, and
 * the same intent is reused to open DetailActivity with the show id. Going out,
 * sendBroadcastToCorperation picks a partner action from the device pid. It packs the play record
 * into extras, including the same cmdstring/cmdInfo keys that onReceive reads.
 */
package com.eltevel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;

public class CooperationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only this action is handled; any other action is ignored silently. A null action
            // throws here, and the outer catch turns that into the "error uri" toast.
            if (intent.getAction().equals(ACTION_YOUKU)) {
                String cmdString = intent.getStringExtra("cmdstring");
                String cmdInfo = intent.getStringExtra("cmdInfo");

                // A sender that passes only a payload still gets the detail page, because a
                // missing command defaults to showing detail.
                if (TextUtils.isEmpty(cmdString)) {
                    cmdString = CMD_SHOW_DETAIL;
                }
                // If cmdInfo is empty, the payload is read from the "RECOMMEND" extra instead.
                if (TextUtils.isEmpty(cmdInfo)) {
                    cmdInfo = intent.getStringExtra("RECOMMEND");
                }
                Log.e("lb", "cmdString=" + cmdString);
                Log.e("lb", "cmdInfo=" + cmdInfo);

                //add flags
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These shared static values are set before the command is checked, so they change
                // even when the command is rejected below.
                From.from = "youku_corperation";
                Youku.isInitOK = "ok";

                if (cmdString.equals(CMD_SHOW_DETAIL)) {
                    //响应展示视频详情的命令
                    PlayHistory ph = null;
                    try {
                        // A parse failure is swallowed and leaves ph null. The check below then
                        // treats it the same as a null or empty payload.
                        ph = JSON.parseObject(cmdInfo, PlayHistory.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A record with no category is rejected with a toast. The show id is not
                    // checked, so an empty id is passed on as is.
                    if (ph == null || TextUtils.isEmpty(ph.getCats())) {
                        Toast.makeText(context, "类别错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String id = ph.getShowid();
                    intent.putExtra("showid", id);
                    // The received intent is reused, so all its original extras travel along with
                    // the new showid. It also carries the NEW_TASK flag added earlier, which
                    // startActivity needs when called from a receiver's non-Activity context.
                    intent.setClass(context, DetailActivity.class);
                    context.startActivity(intent);
                } else {
                    // Any command other than showing detail ends with the error toast and no
                    // activity.
                    Toast.makeText(context, "error uri", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "error uri", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 向合作联盟发送广播
     */
    public static void sendBroadcastToCorperation(Context context, PlayHistory playData) {
        // An empty action means the device matched no known partner pid, and nothing is sent.
        String action = getAction(context);
        if (!TextUtils.isEmpty(action)) {
            //发送广播
            Intent intent = new Intent(action);
            intent.putExtra("videoName", playData.getTitle());
            intent.putExtra("videoType", playData.getCats());
            intent.putExtra("episodeName", playData.getVideoinfo());
            // Position and duration are sent as strings, not as numbers.
            intent.putExtra("currentPosition", String.valueOf(playData.getPoint()));
            intent.putExtra("duration", String.valueOf(playData.getDuration()));
            intent.putExtra("videoImgUrl", playData.getImg());
            intent.putExtra("startUpMode", "broadcast");
            intent.putExtra("srcApp", ACTION_YOUKU);
            intent.putExtra("cmdstring", CMD_SHOW_DETAIL);
            // The whole record is sent as JSON, so the receiving side can rebuild the full
            // PlayHistory and not only the fields above.
            intent.putExtra("cmdInfo", JSON.toJSONString(playData));
            sendBroadcast(context,intent);
        }
    }

    /**
     * Checks the haixin pid first, then the tcl pid, and returns "" when neither matches. The
     * haixin pid comes from the app's resources; the tcl pid and both actions come from the
     * library's resources.
     */
    private static String getAction(Context context) {
        String action = "";
        if (TVAdapter.isPid(context,R.string.pid_haixin)) {
            action = context.getString(com.youku.lib.R.string.action_haixin);
        } else if (TVAdapter.isPid(context,com.youku.lib.R.string.pid_tcl)) {
            action = context.getString(com.youku.lib.R.string.action_tcl);
        }
        return action;
    }
    
    /**
     * 向合作驱动发送广播
     */
    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * 合作命令
     */
    public static final String CMD_PLAY_VIDEO = "playvideo";// 播放视频
    /**
     * This is both the default command on receive and the command always stamped on outgoing
     * broadcasts.
     */
    public static final String CMD_SHOW_DETAIL = "showvideodetail";// 展示视频详情
    /**
     * 合作消息来源
     */
    public static final String ACTION_YOUKU = "com.eltevel.tv";
}
