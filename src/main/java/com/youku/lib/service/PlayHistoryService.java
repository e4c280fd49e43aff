/*
 * Keeps playback history in a local database and, for a logged-in user with a cookie, in a cloud
 * service over HTTP. A read for a logged-in user goes to the cloud. The fetched records are tagged
 * with the account, handed to the listener, and then written to the local database on a background
 * thread in reversed order. Adds go to the local database and are also uploaded when logged in.
 * Clearing wipes local rows and, when logged in, asks the server to clear too. Login state, user
 * name and cookie are read from static fields of the application class.
 */
package com.youku.lib.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.HttpRequestManagerSupportPost;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.CloudPlayHistory;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.PlayHistoryProxy;
import com.youku.lib.data.RequestResult;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryService {
    /**
     * Serves every read when logged out and receives every add, whether or not the user is logged
     * in.
     */
    private PlayHistoryDatabase playHistoryDatabase;
    /**
     * Overwritten by each read call and read by the fetch callbacks only when they fire, so a
     * callback that arrives after a later read call reports to the newer listener.
     */
    private PlayHistoryListener listener;
    public static final String TAG = "CloudPlayHistoryService";

    public PlayHistoryService(Context context) {
        playHistoryDatabase = new PlayHistoryDatabase(context);
    }

    private void setPlayHistoryListener(PlayHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches one page of cloud history with the session cookie and a retry count of 3; the first
     * URL argument is fixed at 0.
     */
    private void excuteGetAllPlayHistoryTask(int page, int pageSize) {
        HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<CloudPlayHistory>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        httpRequestTask.setRetryTimes(3);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.getPlayHistoryInCloud(0, page, pageSize), true);
        httpRequestTask.request(httpIntent,
                new IHttpRequest.IHttpRequestCallBack() {

                    @Override
                    public void onSuccess(
                            HttpRequestManager httpRequestManager) {
                        try {
                            Logger.d(TAG, "getAllPlayHistory : success");
                            // The login flag is checked again when the response arrives; if it is
                            // now false the response is dropped and the listener gets neither
                            // onSuccess nor onFail.
                            if (YoukuTVBaseApplication.isLogined) {
                                Logger.e(TAG, "history = "
                                        + httpRequestManager
                                                .getDataString());
                                CloudPlayHistory cloudPlayHistory = JSON
                                        .parseObject(
                                                httpRequestManager
                                                        .getDataString(),
                                                CloudPlayHistory.class);
                                // A null body or any status other than "success" reports onFail; a
                                // null status throws into the outer catch, which also reports
                                // onFail.
                                if (cloudPlayHistory != null
                                        && cloudPlayHistory.status
                                                .equals("success")) {
                                    // Each record gets the current account name as its local owner
                                    // before it is reported or stored.
                                    final String userName = YoukuTVBaseApplication.userName;
                                    PlayHistory[] playHistoryArray = PlayHistoryProxy
                                            .toPlayHistoryArray(cloudPlayHistory.records);
                                    if (YoukuTVBaseApplication.isLogined) {
                                        for (PlayHistory h : playHistoryArray) {
                                            h.accountLocally = userName;
                                            // A non-empty show name replaces the record's title;
                                            // records without one keep their own title.
                                            if (!TextUtils.isEmpty(h
                                                    .getShowname())) {
                                                h.setTitle(h.getShowname());
                                            }
                                        }
                                    }
                                    // The listener gets the records in server order before
                                    // anything is written locally; an exception thrown by the
                                    // listener is caught by the outer handler, which then calls
                                    // onFail.
                                    listener.onSuccess(playHistoryArray);

                                    try {
                                        // Index i takes element length-1-i, so server order [A, B,
                                        // C] becomes [C, B, A] and the first server record is
                                        // inserted last.
                                        final List<PlayHistory> tmp = new ArrayList<PlayHistory>();
                                        for (int i = 0; i < playHistoryArray.length; i++) {
                                            tmp.add(playHistoryArray[playHistoryArray.length - 1
                                                    - i]);
                                        }

                                        // 逆序之后，写本地数据库
                                        new Thread() {
                                            // The insert runs on a new thread and its failures are
                                            // only printed; the elapsed time is divided by 1000 in
                                            // integer arithmetic, so 1800 ms logs as 1.
                                            public void run() {
                                                try {
                                                    long b = System
                                                            .currentTimeMillis();

                                                    playHistoryDatabase
                                                            .insert(tmp.toArray(new PlayHistory[0]));

                                                    Log.e(TAG,
                                                            "!!==!! add cloud History run times: "
                                                                    + (System
                                                                            .currentTimeMillis() - b)
                                                                    / 1000l);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            };
                                        }.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Reached when the response parsed but its status was not
                                    // "success".
                                    listener.onFail();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.d(TAG, "Search4ShowService : Exception");
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onFailed(String failReason) {
                        // A network failure is reported to whichever listener the field holds at
                        // that moment.
                        listener.onFail();
                    }
                });
    }

    /**
     * Uploads one record, encoded both into the URL and, through the batch data-string encoder,
     * into the "post_param" body; the outcome is only logged and is never retried or reported to a
     * caller.
     */
    private void excuteAddPlayHistoryTask(PlayHistory playHistory) {
        HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.addPlayHistroyToCloud(playHistory), "POST", true);
        httpIntent.putExtra("post_param",
                URLContainer.getPlayHistroyToCloudBatchDataString(playHistory));
        httpRequestTask.request(httpIntent,
                new IHttpRequest.IHttpRequestCallBack() {

                    @Override
                    public void onSuccess(
                            HttpRequestManager httpRequestManager) {
                        try {
                            RequestResult uploadResult = JSON.parseObject(
                                    httpRequestManager.getDataString(),
                                    RequestResult.class);
                            // A status other than "success" or "failed" is ignored without a log
                            // line; an unparsable body lands in the catch and is logged.
                            if (uploadResult.status.equals("success")) {
                                Logger.e(TAG, "upload history success");
                            } else if (uploadResult.status.equals("failed")) {
                                Logger.e(TAG, "upload history failed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "upload history failed cause by :"
                                    + e.getMessage());
                        }

                    }

                    @Override
                    public void onFailed(String failReason) {
                        Logger.e(TAG, "upload history failed cause by newwork");
                    }
                });
    }

    /**
     * Sends all records in one POST to the batch endpoint with the encoded list in "post_param";
     * as with the single upload, the outcome is only logged.
     */
    private void excuteAddPlayHistoryTask(List<PlayHistory> playHistories) {
        HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.addPlayHistroyToCloudBatch(), "POST", true);
        httpIntent.putExtra("post_param", URLContainer
                .getPlayHistroyToCloudBatchDataString(playHistories));
        httpRequestTask.request(httpIntent,
                new IHttpRequest.IHttpRequestCallBack() {

                    @Override
                    public void onSuccess(
                            HttpRequestManager httpRequestManager) {
                        try {
                            RequestResult uploadResult = JSON.parseObject(
                                    httpRequestManager.getDataString(),
                                    RequestResult.class);
                            if (uploadResult.status.equals("success")) {
                                Logger.e(TAG, "upload batch history success");
                            } else if (uploadResult.status.equals("failed")) {
                                Logger.e(TAG, "upload batch history failed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG,
                                    "upload batch history failed cause by :"
                                            + e.getMessage());
                        }

                    }

                    @Override
                    public void onFailed(String failReason) {
                        Logger.e(TAG,
                                "upload batch history failed cause by newwork");
                    }
                });
    }

    /**
     * A logged-in user gets only cloud history, with no local rows merged in; a logged-out user
     * gets the local rows from queryAll("") at once, on the calling thread.
     */
    public void getAllPlayHistory(PlayHistoryListener playHistoryListener) {
        this.setPlayHistoryListener(playHistoryListener);
        // A logged-in user whose cookie is empty gets no callback at all, because
        // getCloudPlayHistory only logs in that case.
        if (YoukuTVBaseApplication.isLogined) {

            getCloudPlayHistory(playHistoryListener);

        } else {
            playHistoryListener.onSuccess(playHistoryDatabase.queryAll("")
                    .toArray(new PlayHistory[0]));
        }
    }

    /**
     * Requests page 1 with 30 records; when logged out, or when the cookie is empty, the listener
     * is stored but never called.
     */
    public void getCloudPlayHistory(PlayHistoryListener playHistoryListener) {
        this.setPlayHistoryListener(playHistoryListener);
        if (YoukuTVBaseApplication.isLogined) {
            if (!TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE)) {
                excuteGetAllPlayHistoryTask(1, 30);
            } else {
                Logger.e(TAG, "Cookie is empty, can not request data");
            }
        }
    }

    /**
     * The record is tagged with the account before both the upload and the local insert, so both
     * carry the same owner; the upload is started before the insert is called.
     */
    public void addToPlayHistory(PlayHistory playHistory) {
        if (YoukuTVBaseApplication.isLogined) {
            playHistory.accountLocally = YoukuTVBaseApplication.userName;
            excuteAddPlayHistoryTask(playHistory);
            playHistoryDatabase.insert(playHistory);
        } else {
            playHistoryDatabase.insert(playHistory);
        }
    }

    /**
     * When logged in, all records go out in one batch request, then every record is inserted
     * locally one at a time, logged in or not; an empty list still sends a batch request.
     */
    public void addToPlayHistory(List<PlayHistory> playHistories) {
        if (YoukuTVBaseApplication.isLogined) {
            for (PlayHistory p : playHistories) {
                p.accountLocally = YoukuTVBaseApplication.userName;
            }
            excuteAddPlayHistoryTask(playHistories);
        }
        for (PlayHistory p : playHistories) {
            playHistoryDatabase.insert(p);
        }
    }

    /**
     * Local lookup only, scoped by the account string from getUserId_2 rather than by userName.
     */
    public PlayHistory getHistoryByvideoid(String videoid) {
        String account = YoukuTVBaseApplication.getUserId_2();
        return playHistoryDatabase.queryByVideoid(videoid, account);
    }

    /**
     * A null or empty show id returns null without querying the database.
     */
    public PlayHistory getHistoryByShowId(String showId) {
        if (TextUtils.isEmpty(showId)) {
            return null;
        } else {
            String account = YoukuTVBaseApplication.getUserId_2();
            return playHistoryDatabase.queryByShowId(showId, account);
        }
    }

    /**
     * When logged in, the local rows are cleared at once while the listener hears only after the
     * server replies; when logged out, the listener gets onSuccess(null) right after the clear.
     */
    public void clearPlayHistory(PlayHistoryListener listener) {
        if (YoukuTVBaseApplication.isLogined) {
            excuteClearAllPlayHistoryTask(listener);
            playHistoryDatabase.clear();
        } else {
            playHistoryDatabase.clear();
            listener.onSuccess(null);
        }
    }

    /**
     * Takes the listener as a parameter instead of reading the field, so clear results go to the
     * caller of clearPlayHistory and not to the last read listener.
     */
    private static void excuteClearAllPlayHistoryTask(
            final PlayHistoryListener listener) {
        HttpRequestManager httpRequestTask = new HttpRequestManager<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.clearPlayHistory(), "POST", true);
        httpRequestTask.request(httpIntent,
                new IHttpRequest.IHttpRequestCallBack() {

                    @Override
                    public void onSuccess(
                            HttpRequestManager httpRequestManager) {
                        try {
                            RequestResult uploadResult = JSON.parseObject(
                                    httpRequestManager.getDataString(),
                                    RequestResult.class);
                            // onSuccess(null) signals a finished clear; a status other than
                            // "success" or "failed" leaves the listener uncalled.
                            if (uploadResult.status.equals("success")) {
                                Logger.e(TAG, "upload history success");
                                listener.onSuccess(null);
                            } else if (uploadResult.status.equals("failed")) {
                                Logger.e(TAG, "upload history failed");
                                listener.onFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "upload history failed cause by :"
                                    + e.getMessage());
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onFailed(String failReason) {
                        listener.onFail();
                    }
                });
    }

    /**
     * Shared by reads and by clear; for clear, onSuccess receives null instead of records.
     */
    public interface PlayHistoryListener {
        public void onSuccess(PlayHistory[] playHistoryList);

        public void onFail();
    }
}
