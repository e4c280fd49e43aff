/*
 * Manages a user's followed items ("concerns") across a local database and a cloud service. A
 * fetch for a logged-in user with a cookie downloads one page and tags each entry with the
 * account. It then passes the cloud list together with that account's local rows to the listener,
 * and stores the cloud entries locally on a background thread in reversed order. Adds and removes
 * update the local database and, when logged in, send a matching request whose outcome is mostly
 * only logged. Only a failed single-item add marks its local row through changeState. One listener
 * field is overwritten by each fetch and read only when the callback fires.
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
import com.youku.lib.data.Details;
import com.youku.lib.data.RequestResult;
import com.youku.lib.data.UserConcernList;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

public class UserConcernService {
    private MyConcernsDatabase myConcernsDatabase;
    /**
     * Set by getUserConcerns and read by the fetch callbacks when they fire, not when the request
     * starts.
     */
    private UserConcernListener listener;
    public final static String TAG = "UserConcernService";

    public UserConcernService(Context context) {
        myConcernsDatabase = new MyConcernsDatabase(context);
    }

    private void setUserConcernListener(UserConcernListener listener) {
        this.listener = listener;
    }

    /**
     * updateTime is passed straight into the URL along with the page values; no retry count is set
     * on this request.
     */
    private void excuteGetUserConcernTask(int pageNumber, int pageSize, long updateTime) {
        HttpRequestManager httpRequestTask = new HttpRequestManager<UserConcernList>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.getUserConcernChannel(pageNumber, pageSize, updateTime), true);
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    Logger.d(TAG, "getAllUserConcern : success");
                    // A response that arrives after logout is dropped with no callback.
                    if (YoukuTVBaseApplication.isLogined) {
                        Log.e(TAG, "concern = " + httpRequestManager.getDataString());
                        UserConcernList concernList = JSON.parseObject(
                                httpRequestManager.getDataString(), UserConcernList.class);
                        // A null body or a status other than "success" reports onFail.
                        if (concernList != null
                                && concernList.status.equals("success")) {
                            final String userName = YoukuTVBaseApplication.userName;

                            Log.d(TAG, "add account name to details: " + userName);

                            for (Details d : concernList.results) {
                                d.accountLocally = userName;
                            }

                            // The local rows are queried for the account before the downloaded
                            // entries are inserted, so they show the state before this sync.
                            listener.onSuccess(concernList,
                                    myConcernsDatabase.queryAll(userName));

                            try {
                                if (concernList.results != null) {
                                    final List<Details> tmpResults = new ArrayList<Details>();

                                    // Index i takes element size-1-i, so [A, B, C] becomes [C, B,
                                    // A] and the first cloud entry is inserted last.
                                    for (int i = 0; i < concernList.results.size(); i++) {
                                        tmpResults.add(concernList.results.get(concernList.results.size() - 1 - i));
                                    }

                                    new Thread() {
                                        // The insert runs on a new thread and errors are only
                                        // printed; elapsed milliseconds are divided by 1000 as
                                        // integers, so 1800 ms logs as 1.
                                        public void run() {
                                            try {
                                                long b = System.currentTimeMillis();

                                                myConcernsDatabase.insert(tmpResults);

                                                Log.e(TAG, "!!==!! add cloud Concern run times: " + (System.currentTimeMillis() - b) / 1000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        };
                                    }.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            listener.onFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "UserConcernService : Exception");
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
     * The batch upload sends only each entry's id and type; its outcome is only logged, and no
     * local row changes on failure.
     */
    private void excuteAddUserConcernTask(final List<Details> detail) {
        HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.getAddUserConcerns(), "POST", true);
        httpIntent.putExtra("post_param", makePostParam(detail));
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    RequestResult uploadResult = JSON.parseObject(
                            httpRequestManager.getDataString(), RequestResult.class);
                    if (uploadResult.status.equals("success")) {
                        Logger.e(TAG, "upload batched concerns success");
                    } else if (uploadResult.status.equals("failed")) {
                        Logger.e(TAG, "upload batched concerns failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "upload batched concern failed cause by :" + e.getMessage());
                }

            }

            @Override
            public void onFailed(String failReason) {
                Logger.e(TAG, "upload batched favorite failed cause by newwork : " + failReason);
            }
        });
    }

    /**
     * Builds a JSON array with one object per entry holding its id and type, in the order of the
     * list; an empty list gives an empty array.
     */
    private String makePostParam(List<Details> details) {
        List<Details4Json> djs = new ArrayList<UserConcernService.Details4Json>();
        for (Details d : details) {
            Details4Json dj = new Details4Json();
            dj.id = d.id;
            dj.type = d.type;
            djs.add(dj);
        }
        return JSON.toJSONString(djs);
    }

    /**
     * The shape of the upload body; no other field of an entry is sent.
     */
    private class Details4Json {
        public int id;
        public int type;
    }

    /**
     * 增加用户收藏接口
     * 
     * @param detail
     */
    private void excuteAddUserConcernTask(final Details detail) {
        HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.getAddUserConcerns(), "POST", true);
        List<Details> details = new ArrayList<Details>();
        details.add(detail);
        httpIntent.putExtra("post_param", makePostParam(details));
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    RequestResult uploadResult = JSON.parseObject(
                            httpRequestManager.getDataString(), RequestResult.class);
                    if (uploadResult.status.equals("success")) {
                        Logger.e(TAG, "upload concerns success");
                    } else if (uploadResult.status.equals("failed")) {
                        Logger.e(TAG, "upload concerns failed");
                        handleUploadFail(detail.albumid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "upload concern failed cause by :" + e.getMessage());
                    handleUploadFail(detail.albumid);
                }

            }

            @Override
            public void onFailed(String failReason) {
                Logger.e(TAG, "upload favorite failed cause by newwork");
                handleUploadFail(detail.albumid);
            }
        });
    }

    /**
     * 上传失败时，修改该条记录的状态。
     * 
     * @param albumid
     */
    private void handleUploadFail(String albumid) {
        myConcernsDatabase.changeState(albumid);
    }

    /**
     * The first URL argument is the entry id as a string and the second is fixed at 1; the outcome
     * is only logged.
     */
    private void excuteDeleteUserConcernTask(String pk_odshow) {
        HttpRequestManager httpRequestTask = new HttpRequestManager<RequestResult>();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(
                URLContainer.getDelUserConcerns(pk_odshow, 1), "POST", true);
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    RequestResult uploadResult = JSON.parseObject(
                            httpRequestManager.getDataString(), RequestResult.class);
                    if (uploadResult.status.equals("success")) {
                        Logger.e(TAG, "delete concerns success");
                    } else if (uploadResult.status.equals("failed")) {
                        Logger.e(TAG, "delete concerns failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "delete concerns failed cause by :" + e.getMessage());
                }

            }

            @Override
            public void onFailed(String failReason) {
                Logger.e(TAG, "delete concerns failed cause by newwork");
            }
        });
    }

    /**
     * Returns the rows from queryAll(""), whatever the login state.
     */
    public List<Details> getUserConcernsLocal() {
        return myConcernsDatabase.queryAll("");
    }

    /**
     * Logged in with a cookie starts a cloud fetch, and logged in without one only logs and never
     * calls the listener. Logged out calls onSuccess at once with a null cloud list and the local
     * rows.
     */
    public void getUserConcerns(int pageNumber, int pageSize, long updateTime,
            UserConcernListener concernsListener) {
        this.setUserConcernListener(concernsListener);
        if (YoukuTVBaseApplication.isLogined) {
            if (!TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE)) {
                excuteGetUserConcernTask(pageNumber, pageSize, updateTime);
            } else {
                Logger.e(TAG, "Cookie is empty, can not request data");
            }
        } else {
            concernsListener.onSuccess(null,
                    myConcernsDatabase.queryAll(""));
        }
    }

    /**
     * The local insert comes before the upload, so the row already exists when a failed upload's
     * callback runs changeState on it.
     */
    public void addToMyConcerns(Details details) {
        if (YoukuTVBaseApplication.isLogined) {
            details.accountLocally = YoukuTVBaseApplication.userName;
            myConcernsDatabase.insert(details);
            excuteAddUserConcernTask(details);
        } else {
            myConcernsDatabase.insert(details);
        }
    }

    public void addToMyConcernsLocal(List<Details> details) {
        myConcernsDatabase.insert(details);
    }

    /**
     * 清除本地收藏上该账户的标识
     * 
     * @param loginName
     */
    public void anonymousAllVideo(String loginName) {
        myConcernsDatabase.clearUserSymbolOnVideos(loginName);
    }

    /**
     * 将收藏列表上传至云端的接口
     * 
     * @param details
     */
    public void addToCloud(List<Details> details) {
        for (Details d : details) {
            d.accountLocally = YoukuTVBaseApplication.userName;
        }
        excuteAddUserConcernTask(details);
    }

    /**
     * When logged in, the entries are tagged, inserted and uploaded in one batch; a failed batch
     * upload does not call changeState, unlike the single-item add.
     */
    public void addToMyConcerns(List<Details> details) {

        if (YoukuTVBaseApplication.isLogined) {
            for (Details d : details) {
                d.accountLocally = YoukuTVBaseApplication.userName;
            }
            myConcernsDatabase.insert(details);
            excuteAddUserConcernTask(details);
        } else {
            addToMyConcernsLocal(details);
        }
    }

    /**
     * Checks under the user name when logged in and under "" otherwise, the same choice
     * getAllUserConcerns makes.
     */
    public boolean exist(String showid) {
        String userName = "";
        if (YoukuTVBaseApplication.isLogined) {
            userName = YoukuTVBaseApplication.userName;
        }

        return myConcernsDatabase.exist(showid, userName);
    }

    /**
     * The cloud delete is keyed by details.id and the local delete by details.albumid, so the
     * entry passed in needs both values set.
     */
    public void remove(Details details) {
        if (YoukuTVBaseApplication.isLogined) {
            excuteDeleteUserConcernTask("" + details.id);
            myConcernsDatabase.delete(details.albumid);
        } else {
            myConcernsDatabase.delete(details.albumid);
        }
    }

    public List<Details> getAllUserConcerns() {
        String userName = "";
        if (YoukuTVBaseApplication.isLogined) {
            userName = YoukuTVBaseApplication.userName;
        }

        return myConcernsDatabase.queryAll(userName);
    }

    /**
     * onSuccess carries the cloud list, which is null when logged out, together with the local
     * rows.
     */
    public interface UserConcernListener {
        public void onSuccess(UserConcernList concernList, List<Details> localData);

        public void onFail();
    }
}
