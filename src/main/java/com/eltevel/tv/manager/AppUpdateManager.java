/*
 * Checks a server for a newer build and runs the upgrade. excuteUpdateTask fetches JSON, and
 * parseUpdate picks a forced, optional or automatic flow from update.type. Each flow ends in
 * autoUpdateDialog, which shows a progress dialog and downloads the APK on a background thread.
 * That thread reaches the UI only by posting messages to the handler, and the fields progress, apk
 * and isCancelDownload link it with the cancel button. On success the activity is finished and the
 * system installer is opened on the cached file; every other outcome goes to UpdateStateListener.
 */
package com.eltevel.tv.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.vo.Initial;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AppUpdateManager {

	private static String TAG = AppUpdateManager.class.getSimpleName();
	private ProgressDialog progressDialog = null;
	private Activity activity;
	
	private String downloadUrl;
	/**
	 * Percent computed by the download thread and read by the handler when UPDATE_PROGRESS
	 * arrives.
	 */
	private int progress = 0;
	private File apk = null;
	/**
	 * Set by the cancel button on the UI thread and read by the download loops on the worker
	 * thread, hence volatile; downloadApk also sets it itself when a sized download comes up
	 * short.
	 */
	private volatile boolean isCancelDownload = false;
	
	/**
	 * Values of update.type in the server JSON; any other value makes parseUpdate do nothing, with
	 * no listener call.
	 */
	private static final int AUTO_UPDATE = 1;
	private static final int OPTIONAL_UPDATE = 2;
	private static final int FORCE_UPDATE = 3;
	
	/**
	 * Handler message codes; they share numbers with the update types but the two sets are never
	 * compared.
	 */
	private static final int UPDATE_PROGRESS = 1;
	private static final int UPDATE_ERROR = 2;
	private static final int UPDATE_DOWNLOAD_NOT_COMPLETE = 99;
	
	/**
	 * Bound to the looper of the thread that constructs this manager, so the download thread
	 * touches progressDialog only through it; autoUpdateDialog creates that dialog before starting
	 * the thread.
	 */
	Handler handler = new Handler() {
		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case UPDATE_PROGRESS:
				progressDialog.setProgress(progress);
				break;

			case UPDATE_ERROR:
				progressDialog.setMessage(msg.getData().getString("ToastMsg"));
				break;

			case UPDATE_DOWNLOAD_NOT_COMPLETE:
				try {
					if(activity != null && activity instanceof BaseActivity){
						((BaseActivity)activity).showToast("下载升级包不完整,已取消这次升级。",Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	/**
	 * States passed to UpdateStateListener; the caller decides what each means, e.g. EXIT comes
	 * only from the forced dialog's exit button.
	 */
	public class UpdateState {
		public static final int CANCELED = 1;
		public static final int ERROR = 2;
		public static final int EXIT = 3;
		public static final int NOUPDATE = 4;
		public static final int SHOW = 5;

	}

	public interface UpdateStateListener {
		public void updateStateChanged(int state);
	}

	/**
	 * Must be set before excuteUpdateTask, because most paths call it without a null check.
	 */
	private UpdateStateListener listener;

	public AppUpdateManager(Activity activity) {
		this.activity = activity;
	}

	public void setUpdateStateListener(UpdateStateListener listener) {
		this.listener = listener;
	}

	/**
	 * onSuccess reads the body from the captured request object, not from the req argument; a
	 * failed request reports CANCELED.
	 */
	public void excuteUpdateTask(String updateURL) {
		final HttpRequestManager<String> httpRequestTask = new HttpRequestManager<String>();
		httpRequestTask.setMethod("GET");
		HttpIntent httpIntent = new HttpIntent(updateURL);
		httpRequestTask.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack<String>() {
					@Override
					public void onSuccess(HttpRequestManager<String> req) {
						parseUpdate(httpRequestTask.getDataString());
					}

					@Override
					public void onFailed(String failReason) {
						listener.updateStateChanged(UpdateState.CANCELED);
					}
				});
	}

	/**
	 * An update object means a newer version: version and desc become the dialog text, and
	 * download is kept for downloadApk. Any parse failure, including a null result, ends in the
	 * catch and reports CANCELED.
	 */
	private void parseUpdate(String jsonString) {
		try {
			Initial initial = JSON.parseObject(jsonString, Initial.class);

			if (initial.update != null) { // 有新版本

				int updateType = initial.update.type;
				downloadUrl = initial.update.download;
				String message = initial.update.version + "\n"
						+ initial.update.desc;

				if (updateType == FORCE_UPDATE) { // 必须强制更新
					
					forceUpdateDialog(message);
					
				} else if (updateType == OPTIONAL_UPDATE) { // 可选更新
					
					optionalDialog(message);
				
				} else if (updateType == AUTO_UPDATE) { // 自动更新

					autoUpdateDialog(message, true);
					
				}

			} else {
				listener.updateStateChanged(UpdateState.NOUPDATE);
			}
		} catch (Exception e) {
			listener.updateStateChanged(UpdateState.CANCELED);
			Logger.e(TAG, "parseUpdate Exception =", e);
		}
	}
	
	
	/**
	 * Non-cancelable dialog with two ways out: start the download without a cancel button, or
	 * report EXIT.
	 */
	public void forceUpdateDialog(final String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.init_can_update));
		dialog.setMessage(message);
		dialog.setPositiveButton(activity.getString(R.string.init_update_now),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						autoUpdateDialog(message, false);
					}
				});
		dialog.setNegativeButton(activity.getString(R.string.lib_exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.updateStateChanged(UpdateState.EXIT);
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The dialog is built before the thread starts because the handler and installApk read
	 * progressDialog. With cancelAble false there is no button and setCancelable(false) blocks
	 * back, so the user waits for install or error.
	 */
	public void autoUpdateDialog(String message, boolean cancelAble) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(activity.getString(R.string.init_dowloading));
		progressDialog.setMessage(message);
		new Thread() {
			public void run() {

				try {
					downloadApk(downloadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG,"autoUpdateDialog().IOException = ", e);
					// On failure the dialog text becomes the exit notice, the thread waits ten
					// seconds so it can be read, then reports ERROR unless the user already
					// cancelled.
					alert(activity.getString(R.string.init_willexit));
					SystemClock.sleep(10000);
					if(!isCancelDownload){
						listener.updateStateChanged(UpdateState.ERROR);
					}
				}
			}
		}.start();
		if (cancelAble) { // 询问更新,可以取消
			progressDialog.setButton(activity.getString(R.string.lib_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isCancelDownload = true;
							dialog.dismiss();
							// Without network the activity is closed instead of reporting
							// CANCELED.
							if (Util.hasInternet()) {
								listener.updateStateChanged(UpdateState.CANCELED);
							} else {
								activity.finish();
							}
							// the download thread may not have created the file yet
							if (apk != null && apk.exists()) {
								apk.delete();
							}
						}
					});
		} // end if cancelAble
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Streams the URL into a temp file in the app cache dir, picking one of two loops by whether
	 * the Content-Length header parsed to a nonzero length.
	 */
	private void downloadApk(String uri) throws IOException {
		File youkuFolder = activity.getCacheDir();
		Logger.d(TAG, youkuFolder.getAbsolutePath());
		// Assigned before any byte is read so the cancel button can delete a partial file.
		apk = File.createTempFile("youku", ".apk", youkuFolder);
		apk.deleteOnExit();
		FileOutputStream out = new FileOutputStream(this.apk);
		BufferedOutputStream bis = new BufferedOutputStream(out);

		URL url = new URL(uri);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);

		conn.connect();
		int downLoadFileSize = 0;
		double fileSize = conn.getContentLength();
		
		InputStream is = conn.getInputStream();
		int length = 0; //apk包的大小
		try {
			if (conn.getHeaderField("Content-Length") != null) {
				try {
					length = Integer.parseInt(conn.getHeaderField("Content-Length"));
				} catch (Exception e) {
					e.printStackTrace();
					length = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			length = 0;	
		} 
		final int content_length = length;
		Log.d(TAG,"!!== download apk size: " + length );
		
		// Unknown length: read 1 KB chunks until the stream ends, and treat that end as success by
		// finishing and installing.
		if(length == 0){
			byte[] buf = new byte[1024];
			while(!isCancelDownload){
				int numread = is.read(buf);
				downLoadFileSize += numread;
				if (numread <= 0) {		
					
					activity.finish();
					installApk();	
					break;		
				}
				progress = (int) ((downLoadFileSize / fileSize) * 100);
				Message msg = new Message();
				msg.what = UPDATE_PROGRESS;
				handler.sendMessage(msg);
				bis.write(buf, 0, numread);
				
			}
		}else{
			// Known length: each read asks for at most 64 KB or the bytes still expected, so it
			// never reads past the declared size. Example: length 150000 reads 65536, 65536, then
			// 18928.
			int BUFFER_SIZE = 1024 * 64 ;
			byte[] buff = new byte[BUFFER_SIZE];
			
			int downloaded = 0;
			while (length > 0 && !isCancelDownload) {
				int read = is.read(buff, 0, length > BUFFER_SIZE ? BUFFER_SIZE
						: length);
				if (read <= 0) {
					break;
				}
				downloaded += read;
				bis.write(buff, 0, read);
				length -= read;
				
				// Example: 32768 of 65536 bytes gives 50; a message is posted only when the
				// percentage rises, so repeated equal values are skipped.
				int tmp = (int) ((downloaded/ fileSize) * 100);
				try {
					if(tmp > progress && handler != null){
						progress = tmp;
						Log.d(TAG,"!!== download apk progress: " + progress + "%" );
						Message msg = new Message();
						msg.what = UPDATE_PROGRESS;
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				bis.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Complete only when bytes read equal the header value; a stream that ends early
			// counts as incomplete.
			boolean isDownloadedComplete = false;
			if(downloaded == content_length){//下载完整
				isDownloadedComplete = true;
			}
			Log.d(TAG,"!!== download apk is complete : " + isDownloadedComplete);
			// Captured before the incomplete case sets isCancelDownload, so a user cancel stays
			// silent while a short download shows a toast and reports CANCELED.
			boolean canceledByUser = isCancelDownload;
			
			if(!isDownloadedComplete){//包不完整，取消下载升级
				isCancelDownload = true;
			}
			
			// Installs only after the buffer is flushed; the activity is finished first, then the
			// installer is started from it.
			if(!isCancelDownload){
				activity.finish();
				installApk();
			}else if(!canceledByUser){
				if(handler != null){
					Message msg = new Message();
					msg.what = UPDATE_DOWNLOAD_NOT_COMPLETE;
					handler.sendMessage(msg);
				}
				if(listener != null){
					listener.updateStateChanged(UpdateState.CANCELED);
				}
			}	
			
		}	
	
		//完成操作
		bis.close();
		out.close();	
	}

	/**
	 * Dismisses the progress dialog, opens the file to all readers so the separate installer app
	 * can read it from the private cache dir, and launches it by file URI with the package-archive
	 * type.
	 */
	private void installApk() throws IOException {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		grant(this.apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(this.apk),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);

	}

	private void grant(File file) throws IOException {
		file.setReadable(true, false);
		file.setWritable(true, true);
	}

	/**
	 * Safe to call from the worker thread: the text travels under the ToastMsg key, and the
	 * handler sets it as the progress dialog's message.
	 */
	public void alert(Object msgString) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("ToastMsg", "" + msgString);
		msg.what = UPDATE_ERROR;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Both buttons first log the installed versionName, device model, OS release and screen info
	 * through Youku.umengStat; any Exception or Error there is swallowed so the user's choice
	 * still goes ahead.
	 */
	public void optionalDialog(final String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.init_can_update));
		dialog.setMessage(message);
		dialog.setPositiveButton(activity.getString(R.string.init_update_now),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionName;
							
							Log.d(TAG, "!!!--### AppUpdate ok ver : " + ver);
							
							HashMap<String, String> purchase = new HashMap<String, String>();
							purchase.put("操作","现在升级");
							purchase.put("原版本", ver);
							purchase.put("设备型号", android.os.Build.MODEL);
							purchase.put("Android版本", android.os.Build.VERSION.RELEASE);
							purchase.put("屏幕", Youku.getScreenInfo(activity));

							Youku.umengStat(activity, "UPDATE_APP", purchase);
							
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
						}
						
						// Unlike the forced flow, this download keeps a cancel button.
						autoUpdateDialog(message, true);
					}
				});
		dialog.setNegativeButton(activity.getString(R.string.init_update_nexttime),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionName;
							
							Log.d(TAG, "!!!--### AppUpdate cancel ver : " + ver);
							
							HashMap<String, String> purchase = new HashMap<String, String>();
							purchase.put("操作","稍后升级");
							purchase.put("原版本", ver);
							purchase.put("设备型号", android.os.Build.MODEL);
							purchase.put("Android版本", android.os.Build.VERSION.RELEASE);
							purchase.put("屏幕", Youku.getScreenInfo(activity));

							Youku.umengStat(activity, "UPDATE_APP", purchase);
							
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
						}
						
						dialog.dismiss();
						listener.updateStateChanged(UpdateState.CANCELED);
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}
}
