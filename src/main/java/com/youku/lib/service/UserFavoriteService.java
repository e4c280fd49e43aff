/*
 * Keeps a user's favorite videos in a local database and, while the app's global login flag is
 * set, mirrors them to a server. Each server call is built here with the global cookie. When
 * logged in, a read fetches one page from the server, passes the parsed list to the listener, and
 * then copies it into the local database on a background thread. Adds and removes send a POST and
 * change the local database at once, and their server outcome is only logged. When logged out,
 * every operation uses only the local database. The listener is a single field that each read
 * replaces, so pending responses report to the newest listener.
 */
package com.youku.lib.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.FavoriteList;
import com.youku.lib.data.FavoriteProxy;
import com.youku.lib.data.RequestResult;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteService
{
    public static final String TAG = "UserFavoriteService";

    public interface UserFavoriteListener
    {
        public void onSuccess(FavoriteList resultList, List<Favorite> favoriteList);

        public void onFail();
    }

    /**
     * Set by getUserFavorite before each fetch and read only when a response arrives, so a later
     * call also redirects replies to earlier pending requests.
     */
    private UserFavoriteListener listener;
    /**
     * Created once per service and shared with the background insert thread started after a
     * successful fetch.
     */
    private MyFavoritesDatabase myFavoritesDatabase = null;

    public UserFavoriteService(Context context)
    {
        myFavoritesDatabase = new MyFavoritesDatabase(context);
    }

    private void setUserFavoriteListener(UserFavoriteListener listener)
    {
        this.listener = listener;
    }

    /**
     * Pages the server list by number and size; the outcome reaches the caller only through the
     * listener field.
     */
    private void excuteGetUserFavoriteTask(int page_number, int page_size)
    {
        @SuppressWarnings("rawtypes")
        HttpRequestManager httpRequestTask = new HttpRequestManager();
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        HttpIntent httpIntent = new HttpIntent(URLContainer.getUserFavorites(page_number, page_size), true);
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack()
        {
            @Override
            public void onSuccess(HttpRequestManager request)
            {
                try
                {
                    Logger.d(TAG, "getAllUserFavorite : success");
                    // Login is checked again when the response arrives; if the user logged out
                    // meanwhile, the listener gets neither onSuccess nor onFail.
                    if (YoukuTVBaseApplication.isLogined)
                    {
                        Logger.e(TAG, "favorite = " + request.getDataString());
                        FavoriteList favorite = JSON.parseObject(request.getDataString(), FavoriteList.class);
                        // A null parse result or any status other than "success" goes to onFail; a
                        // missing status throws, which is caught below and also ends in onFail.
                        if (favorite != null && favorite.status.equals("success"))
                        {
                            String userName = YoukuTVBaseApplication.userName;
                            ArrayList<Favorite> results = FavoriteProxy.toFavoriteList(favorite.getResult());
                            // Each item is stamped with the current user name so the rows written
                            // locally belong to that account.
                            for (Favorite f : results)
                            {
                                f.accountLocally = userName;
                            }
                            // The listener is called before the local write starts, so the caller
                            // gets server data without waiting for the database.
                            listener.onSuccess(favorite, results);

                            if (results != null)
                            {
                                try
                                {
                                    // store in reverse order of the server response
                                    final List<Favorite> tmpResults = new ArrayList<Favorite>();
                                    // Index size-1-i walks backwards; for a server order A, B, C
                                    // the list to store becomes C, B, A.
                                    for (int i = 0; i < results.size(); i++)
                                    {
                                        tmpResults.add(results.get(results.size() - 1 - i));
                                    }
                                    // The insert runs on its own thread so this callback returns
                                    // without waiting for the database; tmpResults is final so the
                                    // thread can capture it.
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                long b = System.currentTimeMillis();
                                                myFavoritesDatabase.insert(tmpResults);
                                                // Integer division logs whole seconds, so an insert
                                                // of 1500 ms logs 1.
                                                android.util.Log.e(TAG, "!!==!! add cloud Favorite run times: "
                                                        + (System.currentTimeMillis() - b) / 1000);
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            listener.onFail();
                        }
                    }

                }
                catch (Exception e)
                {
                    // Any exception from parsing or from the listener lands here and is reported
                    // as onFail.
                    e.printStackTrace();
                    Logger.d(TAG, "UserfavoriteService : Exception");
                    listener.onFail();
                }
            }

            @Override
            public void onFailed(String httpErrorCode)
            {
                // The HTTP error code is dropped; the listener sees only a failure.
                listener.onFail();
            }

        });
    }

	/**
	 * Fire-and-forget POST: nothing is returned or retried, and the result is only logged.
	 */
	private void excuteAddUserFavoriteTask(String vid) {
		@SuppressWarnings("rawtypes")
		HttpRequestManager httpRequestTask = new HttpRequestManager();
		httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.addUserFavorites(vid), "POST", true);
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager request) {
				try {
					RequestResult uploadResult = JSON.parseObject(request.getDataString(),
							RequestResult.class);
					// Statuses other than "success" and "failed" log nothing; a null parse result
					// or status throws and is logged by the catch.
					if (uploadResult.status.equals("success")) {
						Logger.e(TAG, "upload favorite success");
					} else if (uploadResult.status.equals("failed")) {
						Logger.e(TAG, "upload favorite failed");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "upload favorite failed cause by :" + e.getMessage());
				}
			}

			@Override
			public void onFailed(String httpErrorCode) {
				Logger.e(TAG, "upload favorite failed cause by newwork");
			}
		});
	}
	/**
	 * 删除用户收藏
	 */
	private void excuteDeleteUserFavoriteTask(String vid) {
		@SuppressWarnings("rawtypes")
		HttpRequestManager httpRequestTask = new HttpRequestManager();
		// Same flow as the add task but against the delete URL, again with a logged-only result.
		httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.getDeleteUserFavoriteUrl(vid),
				"POST", true);
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager request) {
				try {
					RequestResult uploadResult = JSON.parseObject(request.getDataString(),
							RequestResult.class);
					if (uploadResult.status.equals("success")) {
						Logger.e(TAG, "delete favorite success");
					} else if (uploadResult.status.equals("failed")) {
						Logger.e(TAG, "delete favorite failed");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "delete favorite failed cause by :" + e.getMessage());
				}
			}

			@Override
			public void onFailed(String httpErrorCode) {
				Logger.e(TAG, "delete favorite failed cause by newwork");
			}
		});
	}

	/**
	 * 获取用户的收藏
	 */
	public void getUserFavorite(final int page_number, final int page_size,
			UserFavoriteListener mySubscribeListener) {
		// Stored first because the asynchronous callbacks read the field, not the parameter.
		setUserFavoriteListener(mySubscribeListener);
		if (YoukuTVBaseApplication.isLogined) {
			// With the login flag set but no cookie, only a log line is written and the listener
			// is never called.
			if (!TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE)) {
				excuteGetUserFavoriteTask(page_number, page_size);
			} else {
				Logger.e(TAG, "Cookie is empty, can not request data");
			}
		} else {
			// Logged out, the answer is synchronous: a null FavoriteList plus every local row
			// queried with an empty account, and the page number and size are ignored.
			mySubscribeListener.onSuccess(null, myFavoritesDatabase.queryAll(""));
		}
	}

	/**
	 * When logged in, the account is stamped before both writes, and the local insert happens at
	 * once, whatever the server later answers.
	 */
	public void addToMyFavorite(Favorite favorite) {
		if (YoukuTVBaseApplication.isLogined) {
			favorite.accountLocally = YoukuTVBaseApplication.userName;
			excuteAddUserFavoriteTask(favorite.videoid);
			myFavoritesDatabase.insert(favorite);
		} else {
			// Logged out, the favorite is stored with its accountLocally left as given.
			myFavoritesDatabase.insert(favorite);
		}
	}

	/**
	 * The account key is the user name when logged in and an empty string otherwise, matching how
	 * rows were stamped on insert.
	 */
	public boolean exist(String videoid) {
		String accountlocaljy = "";
		if (YoukuTVBaseApplication.isLogined) {
			accountlocaljy = YoukuTVBaseApplication.userName;
		}
		return myFavoritesDatabase.exist(videoid, accountlocaljy);
	}

	/**
	 * When logged in, the caller's flag is returned unchanged and videoid is not used; only a
	 * logged-out call reads the database.
	 */
	public boolean exist(String videoid, boolean isFavorFromCloud) {
		boolean exist = false;
		String accountlocaljy = "";
		if (YoukuTVBaseApplication.isLogined) {
			accountlocaljy = YoukuTVBaseApplication.userName;
			exist = isFavorFromCloud;
		} else {// 没有登录的话本地查询
			exist = myFavoritesDatabase.exist(videoid, accountlocaljy);
		}
		return exist;
	}

	/**
	 * Local deletion is by video id alone, not by account, and does not wait for the server
	 * request.
	 */
	public void remove(String vid) {
		if (YoukuTVBaseApplication.isLogined) {
			excuteDeleteUserFavoriteTask(vid);
			myFavoritesDatabase.delete(vid);
		} else {
			myFavoritesDatabase.delete(vid);
		}
	}

	/**
	 * Returns the database's no-argument query directly, with no login check and no server call.
	 */
	public List<Favorite> getAllUserFavorite() {
		return myFavoritesDatabase.queryAll();
	}
}
