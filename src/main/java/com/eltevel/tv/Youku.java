/*
 * Application subclass whose static helpers are shared across the app. onCreate installs a crash
 * handler after the base setup runs. The helpers cover screen-size scaling, starting activities,
 * launching the player and stats. goPlayer registers play-history and favourites callbacks on the
 * player activity, attaches view-statistics extras and then starts it through startActivity.
 * Several helpers depend on screen metrics stored by initScreenWidth or on the static mContext.
 */
package com.eltevel.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.baseproject.utils.Logger;
import com.eltevel.broadcast.CooperationBroadcastReceiver;
import com.eltevel.statistics.StatUtils;
import com.eltevel.statistics.StatisticsTask_TV;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.HomeSettingActivity;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.YoukuAnimation;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.utils.ICollectVideo;
import com.youku.player.utils.IPlayRecord;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Youku extends YoukuTVBaseApplication {
	private static final String TAG = "Youku";

	/**
	 * Stores the display's pixel size in the static fields. Until this runs, getScreenWidth and
	 * getScreenHeight return 0, and getAdpterInt returns its input unchanged.
	 */
	public static void initScreenWidth(Activity mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
	}

	private static int ScreenWidth, ScreenHeight;

	public static int getScreenWidth() {
		return ScreenWidth;
	}

	public static int getScreenHeight() {
		return ScreenHeight;
	}

	/**
	 * Scales values laid out for a 1920-wide screen. With a width of 1280, 300 becomes
	 * (int)(300*2.0f/3) = 200. Any other width, including 0 before initScreenWidth, returns the
	 * value as is.
	 */
	public static int getAdpterInt(int int1) {
		// 1280 : 1920 = int1 : resultXY
		if(ScreenWidth==1280){
			return (int) (int1*2.0f/3);
		} else {
			return int1;
		}
	}

	/**
	 * Any exception from starting the activity, such as a missing activity, is printed and
	 * swallowed. The open animation is skipped only when From.from is the FROM_CORPERATION
	 * instance itself, since `!=` compares references.
	 */
	public static void startActivity(Context context, Intent intent) {
		try{
			context.startActivity(intent);
	
			if(com.eltevel.tv.From.from != com.eltevel.tv.From.FROM_CORPERATION)
				YoukuAnimation.activityOpen(context);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String cookieSid = null;
	public static HomeRecommend mRecommend;
	public static GuessULike mGuessULike;
	public static HomeFirstTags mHomeTags;
	public static PlayHistory[] playHistory;

	public static final int TV = 5;

	// 默认的视频清晰度
	private final static String DefaultVideoFormat = "6,1,5,7";

	/**
	 * Always returns DefaultVideoFormat, the preference list of codes matching FORMAT_M3U8,
	 * FORMAT_MP4, FORMAT_FLV and FORMAT_FLVHD.
	 */
	public static String getCurrentFormat() {

		String suggestName = DefaultVideoFormat;

		return suggestName;
	}

	public final static String FORMAT_MP4 = "1";
	public final static String FORMAT_FLV = "5";
	public final static String FORMAT_3GP = "2";
	public final static String FORMAT_3GPHD = "4";
	public final static String FORMAT_FLVHD = "7";
	public final static String FORMAT_M3U8 = "6";

	public static int from = TV;

	//客户端-->服务器 超时
	public static final int TIMEOUT = 1000 * 30;

	public static SparseArray<POJOChannelData> mChanneldataMap = new SparseArray<POJOChannelData>();

	public static String TAB_IMAGE_DIRECTORY = "app_download";

	public static int REQUEST_CODE_SETTING = 101;

	@Override
	public void onCreate() {
		Log.e(TAG, "!!==!! Youku onCreate");
		// Forces AsyncTask's class initialisation on the thread running onCreate. Both Exception
		// and Error are caught, so a failure here does not stop startup.
		try {
			Class.forName("android.os.AsyncTask");
		} catch( Exception e){
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		super.onCreate();		
		// Runs after super.onCreate, so the handler it saves and wraps is whatever was the default
		// at that point.
		attachExceptionHandler();
	}

	public static String className = "com.youku.player.activity.YoukuTVPlayerActivity";

	/**
	 * A value that YoukuUtil.isNull accepts maps to "". Exact "4", "1", "2" or "5" are returned as
	 * given. Any other value containing "6" becomes "6", so "6,1,5,7" gives "6". Anything else,
	 * such as "7", is returned unchanged.
	 */
	public static String getFormat(String vt) {
		String vType = vt;
		if (YoukuUtil.isNull(vt)) {
			vType = "";
		} else if (vt.equals("4")) {
			Logger.d(TAG, "3gphd");
			vType = vt;
		} else if (vt.equals("1")) {
			Logger.d(TAG, "mp4");
			vType = vt;
		} else if (vt.equals("2")) {
			Logger.d(TAG, "3gp");
			vType = vt;
		} else if (vt.equals("5")) {
			Logger.d(TAG, "flv");
			vType = vt;
		} else if (vt.contains("6")) {
			Logger.d(TAG, "m3u8");
			vType = "6";
		}
		return vType;
	}

	public static void goPlayer(Context context, PlayHistory ph) {
		// Defaults the category to "no_cats".
		goPlayer(context, ph, "no_cats");
	}

	public static void goPlayer(Context context, PlayHistory ph, String cat) {
		goPlayer(context, ph, cat, null);
	}

	/**
	 * ph must be non-null because it is logged and stored in the intent. The two callbacks are set
	 * statically on YoukuTVPlayerActivity, so each call replaces the ones set before. They create
	 * a new service on the static mContext for every operation.
	 */
	public static void goPlayer(Context context, PlayHistory ph, String cat, String subcat) {
		final Intent intent = new Intent();
		intent.setClassName(context, className);
		Logger.d("YouKu.goPlayer", ph.getVideoid() + "===" + ph.getTitle() + "===");
		intent.putExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY, ph);
		if (com.eltevel.tv.From.from == com.eltevel.tv.From.FROM_CORPERATION) {
			// Adds the new-task flag when the launch source is the cooperation constant, matched
			// by reference.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// A null category is sent as the literal "cat_is_null", so the extra is never null.
		intent.putExtra("cat", cat == null ? "cat_is_null" : cat);
		YoukuTVPlayerActivity.setImplPlayRecord(new IPlayRecord() {

			@Override
			public PlayHistory checkRecord(String VideoId) {
				Logger.d(TAG, "checkRecord vid==" + VideoId);
				PlayHistory ph = null;
				PlayHistoryService ser = new PlayHistoryService(Youku.mContext);
				ph = ser.getHistoryByvideoid(VideoId);
				return ph;
			}

			@Override
			public void addRecord(PlayHistory history) {
				Logger.d(TAG, "addRecord history:" + history);
				new PlayHistoryService(Youku.mContext).addToPlayHistory(history);
				// 是否发送广播
				if (isSendBroadcast(Youku.mContext, history)) {
					CooperationBroadcastReceiver.sendBroadcastToCorperation(Youku.mContext, history);
				}
			}

		});

		YoukuTVPlayerActivity.setImplCollectVideo(new ICollectVideo() {

			@Override
			public void removeCollection(String vid) {
				new UserFavoriteService(Youku.mContext).remove(vid);
			}

			@Override
			public boolean checkCollection(String vid) {
				UserFavoriteService ser = new UserFavoriteService(Youku.mContext);
				boolean flag = ser.exist(vid);
	
				return flag;
			}

			@Override
			public void addCollection(Favorite favorite) {
				new UserFavoriteService(Youku.mContext).addToMyFavorite(favorite);
			}

		});
		// Statistics extras must be added before startActivity, because the intent is handed over
		// there.
		perparePlayStatics(context, intent);
		startActivity(context, intent);
	}

	/**
	 * Acts only when the context is a TVBaseActivity with a non-empty page-reference list. The
	 * last referrer is attached only if it is non-empty, but the VV stat is sent either way.
	 */
	private static void perparePlayStatics(Context context, Intent intent) {
		if (context instanceof TVBaseActivity) {
			TVBaseActivity tvActivity = (TVBaseActivity) context;
			ArrayList<TVBaseActivity.PageRef> pageRef = tvActivity.getPageRef();
			if (pageRef != null && pageRef.size() > 0) {
				String refer = StatUtils.getLastVVRef(pageRef);
				if (!TextUtils.isEmpty(refer)) {
					Log.i(TAG, "lastVVRef:" + refer);
					intent.putExtra(YoukuTVPlayerActivity.KEY_VV_FROM, refer);
				}
				
				StatUtils.sendVVStat(context, pageRef);
			}
		}
	}

	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel. For example, 3
	 * dip at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 是否发送广播
	 */
	private static boolean isSendBroadcast(Context context, PlayHistory history) {
		boolean result = false;
		boolean isPid = false;
		if (com.eltevel.tv.From.from == com.eltevel.tv.From.FROM_CORPERATION || TVAdapter.isPid(context, R.string.pid_haixin)) {
			isPid = true;
		}
		boolean isShowidOk = false;
		if (!TextUtils.isEmpty(history.getShowid()) && !history.getShowid().equals(history.getVideoid())) {
			isShowidOk = true;
		}
		result = isPid && isShowidOk ? true : false;
		return result;
	}

	/**
	 * The URL comes from the "VVBeginUrl" extra passed through URLContainer, and StatisticsTask_TV
	 * runs it asynchronously. playerEnd does the same with "VVEndUrl".
	 */
	public static void playerBegin(Intent intent) {
		String url = URLContainer.getStatVVBegin(intent.getStringExtra("VVBeginUrl"));
		StatisticsTask_TV st_tv = new StatisticsTask_TV(url);
		st_tv.execute();
	}

	public static void playerEnd(Intent intent) {
		String url = URLContainer.getStatVVEnd(intent.getStringExtra("VVEndUrl"));
		StatisticsTask_TV st_tv = new StatisticsTask_TV(url);
		st_tv.execute();
	}

	public static void clearList(List l) {
		if (l != null) {
			l.clear();
		}
	}

	public static String getValidateString(String str) {
		// Returns "NullString" for null, blank or "null" in any case after trimming, so " NULL "
		// becomes "NullString". Any other input is returned untrimmed.
		if (str == null || str.trim().equals("") || str.trim().equalsIgnoreCase("null")) {
			str = "NullString";
		}
		return str;
	}

	public static ArrayList<Settings.SettingOption> homeSettingOptions;

	//初始化个人设置相关的配置文件
	public static void initHomeSettingPreferencesFile() {
		HomeSettingActivity.setDefaultPlayerType();
		HomeSettingActivity.setDefaultMultiScreenSwitch();
		boolean isSofewareDecode = HomeSettingActivity.isDefaultSofewareDecode();
		Logger.d(TAG, "isDefSofewareDecode=" + isSofewareDecode);

		// Writes a default only for keys that are missing or empty, so values the user has already
		// stored are kept.
		for (int i = 0; i < HomeSettingActivity.defaultSettingKey.length; i++) {
			if (!preferenceContains(HomeSettingActivity.defaultSettingKey[i]) || TextUtils.isEmpty(getPreferenceString(HomeSettingActivity.defaultSettingKey[i]))) {
				if (HomeSettingActivity.defaultSettingKey[i].equals("setting_quality")
						&& HomeSettingActivity.defaultSettingValue[i].equals(Settings.SettingOption.FORMAT_HD2)) {
					//default quality is HD2
					if (isSofewareDecode && !YoukuTVBaseApplication.isHD2Supported()) {
						//HD2 not supported with software decoding, fall back to HD
						HomeSettingActivity.defaultSettingValue[i] = Settings.SettingOption.FORMAT_HD;
					}
				}

				putPreferenceString(HomeSettingActivity.defaultSettingKey[i], HomeSettingActivity.defaultSettingValue[i].getValue());
				Logger.d(TAG,
						"initHomeSettingPreferencesFile key:" + HomeSettingActivity.defaultSettingKey[i] + " value:" + HomeSettingActivity.defaultSettingValue[i].getValue());
			}

		}
	}

	/**
	 * Produces width x height _ densityDpi, for example "1920x1080_320".
	 */
	public static String getScreenInfo(Activity act) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		StringBuilder sb = new StringBuilder();
		sb.append(displayMetrics.widthPixels);
		sb.append("x");
		sb.append(displayMetrics.heightPixels);
		sb.append("_");
		sb.append(displayMetrics.densityDpi);
		return sb.toString();
	}

	public static String isInitOK = null;//标示程序是否真正进行了初始化

	/**
	 * Wraps the previous default handler. On a crash it writes a timestamp and stack trace to an
	 * app-private file, opens that file in a text viewer as a new task, and then hands the
	 * throwable to the saved handler.
	 */
	private void attachExceptionHandler() {
		final Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
		final Thread.UncaughtExceptionHandler eh = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(final Thread t, final Throwable e) {
				File outputFile = new File("/sdcard/00_" + getPackageName() + "_crash.log.txt");
				String exFileName = "00_" + getPackageName() + "_crash.log.txt";
				try {
					// The old log is deleted first, and openFileOutput recreates the file with
					// world-readable mode before it is written.
					getFileStreamPath(exFileName).delete();
					openFileOutput(exFileName, MODE_WORLD_READABLE);
					// Replaces the initial /sdcard path, so the log always goes to the app's files
					// directory.
					outputFile = getFileStreamPath(exFileName);
					outputFile.createNewFile();
					PrintStream ps = new PrintStream(outputFile);
					ps.append("crash at: " + new Date().toString());
					ps.append("\n");
					ps.flush();
					e.printStackTrace(ps);
					e.printStackTrace();
					ps.flush();
					ps.close();

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(outputFile), "text/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ueh.uncaughtException(t, e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(eh);
	}
}
