/*
 * Signs a user in against a remote account service and keeps the session in static fields on Youku
 * and in preferences. Password login and QR long-poll login each send one HTTP request off the
 * main thread and parse the JSON body into LoginResult. On success they copy the client's cookies,
 * nickname, uid, avatar and VIP flag into that shared state, then report to the caller's ICallBack
 * through a main-thread step. Cookie refresh replays a stored cookie string and records the time
 * of each success, so later calls that are not from launch can skip refreshing for two hours.
 * Logout resets the same fields and preferences and empties the local concern, favorite, history
 * and upload databases.
 */
package com.eltevel.service.login;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.YoukuAsyncTask;
import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.vo.LoginResult;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.MyUploadsDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.YoukuUtil;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class LoginManagerImpl extends LoginManager 
{
	protected static final String TAG = LoginManagerImpl.class.getSimpleName();
	/**
	 * Replaced on every qrLogin call; the polling thread posts its result through whichever
	 * handler this field holds when the poll finishes.
	 */
	private Handler handler;
	/**
	 * The current long-poll thread; the handler drops any message whose obj is not this thread, so
	 * results from a replaced poll are ignored.
	 */
	private Thread QRCodeThread;
	private int state_code;
	/**
	 * FAILED and SUCCESS are the only results refreshCookie's background task returns.
	 */
	private final int FAILED = -1;
	private final int SUCCESS = 1;
	private static final String LAST_REFRESH_KEY = "refresh_cookie_time";
	/**
	 * 3600 * 1000 * 2 = 7,200,000 ms, i.e. two hours; needRefreshCookie compares the time elapsed
	 * since the last recorded refresh against it.
	 */
	private static final int EXPIRE_MILI_TIME_COOKIE = 3600 * 1000 * 2;
	public LoginManagerImpl()
	{
		super();
	}
	@Override
	public void login(final String username, final String password,final String sessionid , final ILogin.ICallBack call)
	{
		// doInBackground reduces the whole exchange to one int, and onPostExecute turns that int
		// into exactly one callback call.
		new YoukuAsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				// Holds values from two spaces: raw server codes such as 1, 2, 4, 5 or 404, and
				// R.string ids. onPostExecute tells them apart only by value.
				int errorcode;
				String password_temp = password;
				
				try
				{
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					String url = URLContainer.getLoginUrl(username, password_temp,sessionid);
					// The value returned by addTudouParams for a POST is appended to the URL, not
					// used as a replacement.
					url += HttpRequestManager.addTudouParams(url, "POST");
					// the URL carries the credentials, so it is not logged
					Log.d(TAG, "login url built");
					HttpPost httpPost = new HttpPost(url);
					httpPost.setHeader(HTTP.USER_AGENT, Youku.User_Agent);
					// Connect and read timeouts are both 10 s, so a stalled server ends in an
					// exception and is reported as network_error.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);// 设置请求超时10秒钟
					
					HttpResponse response = httpClient.execute(httpPost);
					InputStream in = response.getEntity().getContent();
					String locationJson = YoukuUtil.convertStreamToString(in);
					Log.d(TAG, "login json: " + locationJson);
					LoginResult loginResult = JSON.parseObject(locationJson, LoginResult.class);
					String status = loginResult.msg;
					int code = loginResult.code;
					Logger.e("code", "code=" + code);
					int resultCode = code;
					// Success here means msg is "success" or code is 0; a null msg throws and is
					// caught below as network_error.
					if (status.equals("success") || code == 0) {
						// The HTTP status is checked only after the body reports success. For
						// example, a success body with 504 gives user_login_timeout, and with 400
						// gives 0, which onPostExecute sends to its default unknown-error branch.
						int statuscode = response.getStatusLine().getStatusCode();
						if (statuscode == 200) {
							// Must run before anything reads Youku.COOKIE; it copies the cookies
							// this httpClient collected from the login response.
							getCookie(httpClient);
							Youku.userName = loginResult.data.nickname;
							String userid = loginResult.data.uid;
							Youku.isLogined = true;
							Youku.UID = userid;
							Logger.e("cookie", "username=" + Youku.userName);
							Logger.e("cookie", "userid=" + userid);
							Youku.putPreferenceString("userName", Youku.userName);
							Youku.putPreferenceBoolean("isLogined", true);
							Youku.putPreferenceString("uid", userid);
							// Also writes userName again from data.nickname, so the earlier
							// assignment and this one agree.
							refreshAvatarAndVip(loginResult);
							Youku.getPlaylogToken();
							errorcode = R.string.user_login_success;
						} else if(statuscode == 504){
							errorcode = R.string.user_login_timeout;
						} else if(statuscode == 400){
							errorcode = 0;
						} else{
							errorcode = R.string.user_login_error_unknown;
						}
					} else {
						// A failing server code is passed through unchanged; for example, code 2
						// later shows the errorcode_403 text.
						errorcode =  resultCode;
					}
				} catch (Exception e) {
					// Any failure, including a JSON parse error, a null body or null data, is
					// reported as network_error.
					Logger.e("LoginNRegisterActivity.login()", e);
					errorcode = R.string.network_error;
				}
				
				return errorcode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				
				switch(result){
				case 1:  
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.getStr(R.string.Logon_failed_wrong_password)));
					}  
					break;
				case 2:
					if (call != null) { 
							call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.errorcode_403)));
					}
					break;
				case 4:
					if (call != null) { 
							call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.errorcode_405)));
					}
					break;
				case 5:
					if (call != null) { 
							call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.errorcode_407)));
					}
					break;
				case 404:
					if (call != null) { 
							call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.errorcode_404)));
					}
					break;
				// Recording the time here means a refreshCookie call with isFromLaunch false
				// within two hours of login skips the request and reports onFailed.
				case R.string.user_login_success:
					recordRefreshCookieTime();
					if (call != null) { 
							call.onSuccess();
					}
					break;
				case R.string.user_login_timeout:
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.network_error)));
					}
					break;
				case R.string.network_error:
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.network_error)));
					}
					break;
				// Falls through into default, so it shares the unknown-error message with any
				// unmapped server code.
				case R.string.user_login_error_unknown:
				default : 
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(result).setErrorInfo(Youku.mContext.getResources().getString(R.string.user_login_error_unknown)));
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
		
	}
	
	/**
	 * Write failures are swallowed, so a successful login still reports onSuccess if the timestamp
	 * cannot be saved.
	 */
	private void recordRefreshCookieTime(){
		try {
			Youku.putPreferenceLong(LAST_REFRESH_KEY, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean needRefreshCookie(){
		// With nothing stored, the default 0 makes the elapsed time huge, so the first check
		// always asks for a refresh. For example, with the last refresh at T and a check at T + 1
		// h, 3,600,000 < 7,200,000 gives false.
		long oldTime = Youku.getPreferenceLong(LAST_REFRESH_KEY, 0L);
		if(System.currentTimeMillis() - oldTime > EXPIRE_MILI_TIME_COOKIE){
			return true;
		}
		return false;
	}
	
	@Override
	public void clearRefreshCookieTime(){
		try {
			Youku.putPreferenceLong(LAST_REFRESH_KEY, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshCookie(final String oldCookie, final ILogin.ICallBack call, boolean isFromLaunch) {
		// isFromLaunch forces a refresh whatever the stored time; otherwise the two-hour rule
		// decides.
		boolean refresh = false;
		if (isFromLaunch) {
			refresh = true;
		} else {
			refresh = needRefreshCookie();
		}
		// If no refresh is due or oldCookie is empty, no request is made and onFailed runs at once
		// on the caller's thread, without an error code being set.
		if (refresh && !TextUtils.isEmpty(oldCookie)) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						String url = URLContainer.updateCookie();
						Log.d(TAG, "refreshcookie url: " + url);
						Log.d(TAG, "refreshcookie with old cookie");
						HttpGet httpGet = new HttpGet(url);
						httpGet.setHeader(HTTP.USER_AGENT, Youku.User_Agent);
						// The old session travels only in this header; the replacement cookies
						// arrive in httpClient's own store, which getCookie reads.
						httpGet.setHeader("Cookie", oldCookie);
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

						HttpResponse response = httpClient.execute(httpGet);
						InputStream in = response.getEntity().getContent();
						String locationJson = YoukuUtil.convertStreamToString(in);
						Log.d(TAG, "refreshcookie json: " + locationJson);
						LoginResult loginResult = JSON.parseObject(locationJson, LoginResult.class);
						// This success test uses the status field, while login uses msg. A null
						// status throws and becomes FAILED.
						if (loginResult.status.equalsIgnoreCase("success")) {
							// The new cookie is stored first, then the timestamp is recorded, so
							// the two-hour window starts from a stored session.
							getCookie(httpClient);
							recordRefreshCookieTime();
							refreshAvatarAndVip(loginResult);
							Log.d(TAG, "refreshcookie newCookie stored");
							return SUCCESS;
						} else {
							return FAILED;
						}

					} catch (Exception e) {
						return FAILED;
					}
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Only SUCCESS and FAILED can arrive, so each run calls the callback exactly
					// once.
					switch(result){
					case SUCCESS:
						if (call != null) {
							call.onSuccess();
						}
						break;
					case FAILED:
						if (call != null) {
							call.onFailed(new LoginException().setErrorInfo("refresh cookie failed"));
						}
						break;
					}
				};
			}.execute();
		} else {
			if (call != null){
				call.onFailed(new LoginException().setErrorInfo("refresh cookie failed"));
			}
		}
	}
	
	@Override
	public void register(String username, String password, String email,
			String sessionid, String code, ILogin.ICallBack call) {
	}

	/**
	 * 二维码方式登录
	 */
	@Override
	public void qrLogin(final String code, final String sign, final DefaultHttpClient httpClient, final ILogin.ICallBack call)
	{

		 // The no-argument Handler binds to the Looper of the calling thread, so qrLogin must be
		 // called from a thread with a Looper, and the callbacks run there.
		 handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Ignores messages from a poll that a later qrLogin call has replaced.
				if (msg.obj != QRCodeThread) {
					return;
				}
				// Server codes 1, 5, 100, 101 and 102 all show the timeout text, and 0 (also sent
				// for HTTP 400) shows the generic failure text.
				switch (msg.arg1) {
				case 1:
					if (call != null) {
						call.onFailed(new LoginException()
								.setErrorCode(msg.arg1)
								.setErrorInfo(
										Youku.mContext
												.getResources()
												.getString(
														R.string.user_login_timeout)));
					}
					break;
				case 0:
					if (call != null) {
						call.onFailed(new LoginException().setErrorCode(
								msg.arg1).setErrorInfo(
								Youku.mContext.getResources().getString(
										R.string.Logon_failed)));
					}
					break;
				case 5:
					if (call != null) {
						call.onFailed(new LoginException()
								.setErrorCode(msg.arg1)
								.setErrorInfo(
										Youku.mContext
												.getResources()
												.getString(
														R.string.user_login_timeout)));
					}
					break;
				case R.string.user_login_success:
					if (call != null) {
						call.onSuccess();
					}
					break;
				case R.string.user_login_timeout:
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(msg.arg1).setErrorInfo(Youku.mContext.getResources().getString(R.string.user_login_timeout)));
					}
					break;
				case R.string.network_error:
					if (call != null) {  
						call.onFailed(new LoginException().setErrorCode(msg.arg1).setErrorInfo(Youku.mContext.getResources().getString(R.string.network_error)));
					}
					break;
				case 100:
					if (call != null) {
						call.onFailed(new LoginException()
								.setErrorCode(msg.arg1)
								.setErrorInfo(
										Youku.mContext
												.getResources()
												.getString(
														R.string.user_login_timeout)));
					}
					break;
				case 101:
					if (call != null) {
						call.onFailed(new LoginException()
								.setErrorCode(msg.arg1)
								.setErrorInfo(
										Youku.mContext
												.getResources()
												.getString(
														R.string.user_login_timeout)));
					}
					break;
				case 102:
					if (call != null) {
						call.onFailed(new LoginException()
								.setErrorCode(msg.arg1)
								.setErrorInfo(
										Youku.mContext
												.getResources()
												.getString(
														R.string.user_login_timeout)));
					}
					break;
				default:
					if (call != null) {
						call.onFailed(new LoginException().setErrorCode(
								msg.arg1).setErrorInfo(
								Youku.mContext
										.getResources()
										.getString(
												R.string.user_login_error_unknown)));
					}
				}
			}
			
		};
		
		
		// Only one poll is kept. The old thread is interrupted and forgotten, and any message it
		// still sends fails the obj check above.
		if(QRCodeThread!=null && QRCodeThread.isAlive()){
			Log.e("qiuzhiyunX", "QRCodeThread interrupt");
			QRCodeThread.interrupt();
			QRCodeThread = null;
		}
	    QRCodeThread = new Thread(){
			public void run()
			{
			    // Tagging the message with this thread lets handleMessage tell the current poll
			    // from a stale one.
			    Message msg = new Message();
			    msg.obj = this;
				InputStream in = null;
				try {
					String url = URLContainer.getLongPolling(code, sign);
					url += HttpRequestManager.addTudouParams(url, "GET");
					Log.d(TAG, "qrlogin url: " + url);
					HttpGet httpGet = new HttpGet(url);
					httpGet.setHeader(HTTP.USER_AGENT, YoukuTVBaseApplication.User_Agent);
					// The HttpClient comes from the caller, so these timeouts change that shared
					// client, and the cookies the server sets land in its store for getCookie.
					httpGet.setHeader("Connection", HTTP.CONN_KEEP_ALIVE);
					
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//10 сек.
					// Connect waits up to 10 s, but the read may block for up to five minutes
					// while the server holds the long-poll open.
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5 * 60 * 1000);//5 минут.
					
					HttpResponse response = httpClient.execute(httpGet);
					
					in = response.getEntity().getContent();
					String locationJson = YoukuUtil.convertStreamToString(in);
					Log.d(TAG, "login json: " + locationJson);
					LoginResult loginResult = JSON.parseObject(locationJson, LoginResult.class);
					String status = loginResult.status;
					int code = loginResult.code;
					Logger.e("code", "code=" + code);
					// Same success rule as password login, but it reads status rather than msg.
					if (status.equals("success") || code == 0) {
						int statuscode = response.getStatusLine().getStatusCode();
						if (statuscode == 200) {
							getCookie(httpClient);
							Youku.userName = loginResult.data.nickname;
							String userid = loginResult.data.uid;
							Youku.isLogined = true;
							Youku.UID = userid;
							Logger.e("cookie", "username=" + Youku.userName);
							Logger.e("cookie", "userid=" + userid);
							Youku.putPreferenceString("userName", Youku.userName);
							Youku.putPreferenceBoolean("isLogined", true);
							Youku.putPreferenceString("uid", userid);
							refreshAvatarAndVip(loginResult);
							Youku.getPlaylogToken();
							msg.arg1 = R.string.user_login_success;
							handler.sendMessage(msg);
						} else if(statuscode == 504){
							msg.arg1 = R.string.user_login_timeout;
							handler.sendMessage(msg);
						} else if(statuscode == 400){
							msg.arg1 = 0;
							handler.sendMessage(msg);
						} else{
							msg.arg1 = R.string.user_login_error_unknown;
							handler.sendMessage(msg);
						}
					}else {
						// The server code goes to the handler unchanged; for example, 100 shows
						// the timeout text.
						msg.arg1 = code;
						handler.sendMessage(msg);
						return;
					}
				} catch (SocketTimeoutException e) {
					msg.arg1 = R.string.user_login_timeout;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					Logger.e("LoginNRegisterActivity.login()", e);
					msg.arg1 = R.string.network_error;
					handler.sendMessage(msg);
					return;
				} finally {
					// Runs on every path, including the early returns, so the response stream is
					// always closed once it is opened.
					if (in != null)
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
		};
		QRCodeThread.start();
	}
	
	/**
	 * Undoes everything the login paths set, in memory and in preferences, but leaves the refresh
	 * timestamp as it is.
	 */
	@Override
	public void logout() 
	{
		
			Youku.isLogined = false;
			Youku.COOKIE = "";
			Youku.userName = "";
			Youku.AVATAR_URL = "";
			Youku.UID = "";
			Youku.IS_VIP = false;
			Youku.putPreferenceBoolean("isLogined", false);
			Youku.putPreferenceString("uid", "");
			Youku.putPreferenceString("userName", "");
			Youku.putPreferenceString("cookie", "");
			Youku.putPreferenceBoolean("is_vip", false);
			Youku.putPreferenceString("userHead","");
			// Called after the login fields are reset, as the login paths call it after setting
			// them.
			Youku.getPlaylogToken();
			
			// These database calls run on the caller's thread.
			new MyConcernsDatabase(Youku.mContext).deleteAllFromCloud();
			new MyFavoritesDatabase(Youku.mContext).deleteAllFromCloud();
			new PlayHistoryDatabase(Youku.mContext).deleteAllFromCloud();
			new MyUploadsDatabase(Youku.mContext).clear();
	}
	
	/**
	 * Rebuilds the cookie string from scratch out of the client's store and overwrites both
	 * Youku.COOKIE and the saved preference.
	 */
	private void getCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer cookiestring = new StringBuffer();
		String foo = "";
		String foo1 = "";
		for (int i = 0; i < cookies.size(); i++) 
		{
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();
			String value = cookie.getValue();
			// Cookies with an empty name or value are skipped. Pairs are joined as name=value;
			// with no spaces, so cookies a=1 and b=2 give "a=1;b=2;".
			if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(value)) 
			{
				foo = name + "=";
				foo1 = value + ";";
				cookiestring.append(foo + "");
				cookiestring.append(foo1 + "");
			}
		}
		Youku.COOKIE = cookiestring.toString();
		Log.e("cookie", "cookie stored");
		Youku.putPreferenceString("cookie", Youku.COOKIE);
	}
	
	/**
	 * Throws if data is null; each caller's catch block turns that into a network_error or FAILED
	 * result.
	 */
	private void refreshAvatarAndVip(LoginResult login) {
		Youku.AVATAR_URL = login.data.logo_pic;
		Youku.IS_VIP = login.data.is_vip;
		Logger.e("cookie", "is_vip=" + Youku.IS_VIP);
		
		// A null logo_pic is saved as an empty preference value, while Youku.AVATAR_URL itself
		// stays null.
		Youku.putPreferenceString("userHead",Youku.AVATAR_URL==null?"":Youku.AVATAR_URL);
		Youku.putPreferenceBoolean("is_vip", Youku.IS_VIP);
		
		Youku.userName = login.data.nickname;
		Youku.putPreferenceString("userName", Youku.userName);
	}
	

}
