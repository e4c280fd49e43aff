/*
 * Runs the splash screen that decides where the app goes after launch. onResume picks a partner or
 * normal layout from the launch Intent, then starts the multiscreen service if needed, creates a
 * desktop shortcut once, and hands the init URL to an UpdateDialog. The dialog reports back
 * through updateStateChanged, which either installs a downloaded APK, exits, shows the dialog, or
 * continues startup. A partner launch goes straight to the screen named in its URI. Any other
 * launch issues three home requests together and fetches channels one at a time through the
 * Handler, whose shared flags and counter decide when MainActivity opens.
 */
package com.eltevel.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.c.R;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.manager.AppUpdateManager;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UpdateDialog;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;
import com.eltevel.tv.util.RecycleBitmapInLayout;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.eltevel.vo.tudou.HomeRecommend;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.DeviceInfo;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.RequestResult;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.player.MultisreenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Splash activity that also acts as the update dialog's listener, so update results arrive here
 * through updateStateChanged.
 */
public class WelcomeActivity  extends BaseActivity implements    UpdateDialog.UpdateStateNewListener{

    private static final String TAG = "WelcomeActivity";

    /**
     * The logo view is looked up again on each initView and its bitmap is recycled in onDestroy.
     */
    ImageView ivLogo;
    
    private AppUpdateManager appUpdate;
    /**
     * Created in onCreate and set to null by onStop when it was showing, so checkAppUpdate and
     * updateStateChanged check it before use.
     */
    private UpdateDialog updateDialog;
    /**需要请求的频道的id的个数*/
    private int tagSize;
    
	/**
	 * Except channelDataTime, these hold milliseconds since startTime, which excuteHomeInfoTask
	 * sets, and are used only in log lines.
	 */
	private long startTime,channelDataTime,allDataTime,homeRecommendTime,homeGuesTime;
    /**
     * Shared by every channel request; this is safe only because the next channel starts after the
     * current channel's body callback has stored the pair.
     */
    private ChannelRecommend mChannelRecommend;
    private  ChannelBody mChannelBody;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Window features must be requested before any content is added; setContentView only runs
    	// later, from initView in onResume.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Reads the launch Intent's debug query parameter before any other startup work logs.
        setDebug();
        LoginManager.getInstance().clearRefreshCookieTime();
        // Created early so checkAppUpdate can reuse it and only has to rebuild it after onStop has
        // dropped it.
        updateDialog=new UpdateDialog(this, R.style.dialog_update);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.i("trace_resume", "onResume");
        // initView runs on every resume, so the layout is inflated again and From.from is reset
        // before init reads it.
        initView();
        // Both branches run init; the only difference is that an unadapted start bumps a retry
        // counter first.
        if(YoukuTVBaseApplication.isAdapter) { // 适配过，可以显示正常界面
            init();
            
        } else {
        	YoukuTVBaseApplication.addNotAdapterRetryCount();
        	init();
        }
    }
    
    
    private void init()
    {
        // The update check comes last because its callback is what moves the app on to the next
        // screen.
        initUmeng();
        checkDMRService();
        
        checkIconOnDesktop();
        
        // 检测软件更新
        checkAppUpdate();
    }
    
	private void checkIconOnDesktop() { // 创建桌面快捷方式
        // Only normal launches get a shortcut; initView sets From.from before init calls this.
        if (From.from == "youku_tv") {
        	try {
                // The addicon preference is a run-once marker; it is written before the broadcast,
                // so an exception after this point does not cause a second attempt on later
                // launches.
                String addicon = Youku.getPreferenceString("addicon");
                if (TextUtils.isEmpty(addicon)) {
                	Youku.putPreferenceString("addicon", "icon");
                	
                	Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                	// 不允许重复创建 
                	shortcut.putExtra("duplicate", false);
                	// 快捷方式名称 
                	shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.tv_app_name));
                	Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
                	shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                	
                	// The shortcut reopens this activity as a MAIN/LAUNCHER intent, so a launch
                	// from the shortcut passes through the splash again.
                	Intent intent2 = new Intent(this, getClass());
                	intent2.setAction("android.intent.action.MAIN");
                	intent2.addCategory("android.intent.category.LAUNCHER");
                	shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
                	
                	sendBroadcast(shortcut);
                	
                }
                } catch (Exception e) {
                e.printStackTrace();
                }
           }
	}

	private void checkDMRService(){
		
		// The service starts only when it is not already running and the default multi-screen
		// switch is on.
		if(!isServiceRunning(WelcomeActivity.this, MultisreenService.class.getName()) &&
		   Youku.getDefaultMultiScreenSwitch()){
			Log.e(TAG, "======开机自动服务自动启动.....3333");
			startService(new Intent(getApplicationContext(),MultisreenService.class));
		}
	}
	
	/**
	 * Scans the running services for an exact class-name match; every name is logged along the
	 * way.
	 */
	private boolean isServiceRunning(Context ctx, String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		// An empty list means not running.
		if (serviceList.size() <= 0) {
			isRunning = false;
		} else {
			// The loop does not stop at the first match; the result is true if any entry matches.
			for (int i = 0; i < serviceList.size(); i++) {
				Log.e(TAG, serviceList.get(i).service
						.getClassName());
				if (serviceList.get(i).service
						.getClassName().equals(className)) {
					isRunning = true;
				}
			}
			Log.e(TAG, "!!==!! "+MultisreenService.class.getName() +" running:" +isRunning);
		}
		return isRunning;
	}
    
    public void initView()
    {
    	// Screen width is set up before a layout is chosen.
    	Youku.initScreenWidth(this);
        Logger.d(TAG, "initView");
        
        // The partner layout needs both the tudoutv scheme and an ssp listed in
        // R.array.intent_ssp; a tudoutv launch with an unlisted ssp takes the normal layout and
        // the normal home path.
        if (isStartFromOther() && isDataValid()) {
            Logger.d(TAG, "from corperation");
            
            // From.from is read later by checkIconOnDesktop and prepareDataWhetherCheckUpdate, so
            // it must be set here before init runs.
            From.from = "youku_corperation";
            
            setContentView(R.layout.welcome_ykew);
            
            this.ivLogo = (ImageView) this.findViewById(R.id.ivLogo);
        } else {
            Logger.d(TAG, "from tv");
            
            From.from = "youku_tv";
            
            setContentView(R.layout.welcome);
            
            this.ivLogo = (ImageView) this.findViewById(R.id.ivLogo);

            // The metrics feed only the debug text appended below.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            TextView txtVersion = (TextView) findViewById(R.id.txt_version);
            String version = "V "+ Youku.versionName;
            try {
                // A beta name replaces the normal version when it contains "beta" in any letter
                // case. For example, "2.1Beta3" shows as "V 2.1Beta3".
                if(YoukuTVBaseApplication.betaVersionName != null  && YoukuTVBaseApplication.betaVersionName.toLowerCase().indexOf("beta") != -1) {
                	version = "V "+YoukuTVBaseApplication.betaVersionName;
                }
            }catch(Exception e) {
            	e.printStackTrace();
            }
            if(TVAdapter.sDebuggable) {
            	// In debuggable builds a second line is added. For a 1920x1080 screen at density
            	// 1.0 and 160 dpi it reads " 1920px 1080px 1.0 160 " followed by the values_dir
            	// string.
            	version +=  "\r\n "+metrics.widthPixels + "px "+metrics.heightPixels+"px "+metrics.density +" " +metrics.densityDpi + " "+ getString(R.string.values_dir);
            }
            txtVersion.setText(version);
        }
    }
    
    private void initUmeng() {
    	try {
	        // Online config is fetched only when the device is adapted, the app is not in debug,
	        // and Umeng stats are enabled; the listener only logs what it receives.
	        if(YoukuTVBaseApplication.isAdapter && !YoukuTVBaseApplication.isDebug && YoukuTVBaseApplication.isUseUmengStat()) {
	        	MobclickAgent.updateOnlineConfig(this);
	        	MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
	        		@Override
	        		public void onDataReceived(JSONObject data) {
	        			String str = "";
	        			if(data != null) {
	        				str = data.toString();
	        			}
	        			Log.e("WelcomeActivity","#### OnlineConfigureListener: "+str);
	        		}
	        	});
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    // 检测软件更新
    private void checkAppUpdate()
    {
        // Without a network no update check or home request is issued from here, so startup does
        // not continue on this path.
        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
        } else {
            // Runs before checkVersionName; on a first run this stores the current version, so the
            // comparison finds the two equal.
            recordActiveTimeAndVersion();
            
            checkVersionName();
            
            // onStop may have set the dialog to null, so a later resume rebuilds it here.
            if (updateDialog == null) {
                updateDialog = new UpdateDialog(this, R.style.dialog_update);
            }
            updateDialog.setUpdateStateListener(this);
            // The init URL response comes back through updateStateChanged, which decides the next
            // step.
            updateDialog.excuteUpdateTask(URLContainer.getInitURL());
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Only a showing dialog is dismissed and dropped; one that is not showing is kept for the
        // next resume.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    // 检测设置服务器参数
    private void setDebug() {
    	 try {
             Intent intent = getIntent();
             
             String scheme = intent.getScheme();
             Logger.d(TAG, "setDebug");
             Logger.d(TAG, "##scheme=" + scheme);
     
             // Only a URI launch carries a scheme; a plain launcher start skips all of this.
             if (!TextUtils.isEmpty(scheme)) {
                 String data = intent.getDataString();
                 Logger.d(TAG, "##data=" + data);
                 if (scheme.equals("tudoutv")) {
                     // A missing debug parameter becomes "", so only the exact value "true" turns
                     // on debug logging.
                     String isDebug = intent.getData().getQueryParameter("debug") == null?"":intent.getData().getQueryParameter("debug");
                      Log.d(TAG, "!!==!! debug: " + isDebug);
                     if(scheme.equals("tudoutv") && isDebug.equals("true"))
                     {
                         Logger.setDebugMode(true);
                     }
                 }
             }
         } catch (Exception e) {
             // Any parse error is swallowed so a malformed URI cannot stop startup.
             e.printStackTrace();
         }
    }
    
    // 判断是否为第三方启动
    private boolean isStartFromOther()
    {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        
        Logger.d(TAG, "isStartFromOther");
        Logger.d(TAG, "##scheme=" + scheme);
        
        if (!TextUtils.isEmpty(scheme)) {
            // The comparison is exact and case-sensitive; no other scheme counts as a partner
            // launch.
            if (scheme.equals("tudoutv")) {
                return true;
            }
        }
        return false;
    }
    
    // 判断第三方传过来的数据是否合法
    private boolean isDataValid()
    {
        boolean isValid = false;
        Logger.d(TAG, "isDataValid");
        
        String ssp = getSchemeSpecialPart();
        
        // An empty ssp is rejected before the resource-array check.
        if (!TextUtils.isEmpty(ssp) && YoukuUtil.isContains(ssp, getResources().getStringArray(R.array.intent_ssp))) {
            isValid = true;
        }
        
        return isValid;
    }
    
    // 获取ssp
    private String getSchemeSpecialPart()
    {
        // Falls back to "" when the data string is null or cannot be cut. The NPE or index
        // exception is caught, a toast is shown, and "" is returned.
        String ssp = "";
        String data = getIntent().getDataString();
        
        try {
            ssp = data.substring(data.indexOf("://") + 3, data.indexOf("?") == -1 ? data.length() : data.indexOf("?"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "invalid uri");
            Toast.makeText(WelcomeActivity.this, "invalid URI", Toast.LENGTH_LONG).show();
        }
        
        Logger.e(TAG, "ssp=" + ssp);
        
        return ssp;
    }
    
    // 解析intent的uri
    private boolean parseUriFromIntent(String ssp, Uri uriFromIntent)
    {
        // Returns false for an unmatched ssp, or when the DETAIL or PLAY branch throws. The
        // unmatched case neither navigates nor finishes, and the only caller here ignores the
        // result.
        boolean flag = true;
        Logger.d(TAG, "ssp:" + ssp);
        
        // uriFromIntent can be null when parsing failed; in the DETAIL and PLAY branches the
        // resulting exception is caught.
        if (ssp.equals(From.DETAIL)) {
            try {
                int tagId = 0;
                // Missing numeric parameters default to 0. A non-numeric value throws
                // NumberFormatException, which is caught: the flag becomes false and the activity
                // still finishes.
                if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagId"))) {
                    tagId = Integer.valueOf(uriFromIntent.getQueryParameter("tagId"));
                }
                int tagType = 0;
                
                if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagType"))) {
                    tagType = Integer.valueOf(uriFromIntent.getQueryParameter("tagType"));
                }
                
                String tagName = "";
                if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagName"))) {
                    tagName = uriFromIntent.getQueryParameter("tagName");
                }
                
                ArrayList<String> filterTags = new ArrayList<String>();
                if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("filterTags"))) {
                    // Every value of a repeated parameter is kept. For example,
                    // "?filterTags=a&filterTags=b" gives [a, b].
                    filterTags = new ArrayList<String>(uriFromIntent.getQueryParameters("filterTags"));
                }
                
                String filterSort = "";
                if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("filterSort"))) {
                    filterSort = uriFromIntent.getQueryParameter("filterSort");
                }
                
                Logger.d(TAG, "from launcher to " + From.DETAIL + ", tagId="+tagId+", tagType=" + tagType + ", tagName="+tagName+", filterTags="+filterTags+", filterSort="+filterSort);

                VideoListActivity.launch(this, tagId, tagType, tagName, filterTags, filterSort);
            }catch (Exception e) {
            	e.printStackTrace();
            	flag = false;
            }
            // Finishes whether or not the list screen was launched.
            finish();
        } else if (ssp.equals(From.MYCONCERNS)) {
            Logger.d(TAG, "from launcher to " + From.MYCONCERNS);

            Intent in_concerns = new Intent(this, UserCenterActivity.class);
            in_concerns.putExtra("whichTag", From.MYCONCERNS);
            startActivity(in_concerns);
            finish();
        } else if (ssp.equals(From.MYFAVORIES)) {
            Logger.d(TAG, "from launcher to " + From.MYFAVORIES);
            
            Intent in_favories = new Intent(this, UserCenterActivity.class);
            in_favories.putExtra("whichTag", From.MYFAVORIES);
            
            startActivity(in_favories);
            finish();
        } else if (ssp.equals(From.MYUPLOADS)) {
            Logger.d(TAG, "from launcher to " + From.MYUPLOADS);
            
            Intent in_uploads = new Intent(this, UserCenterActivity.class);
            in_uploads.putExtra("whichTag", From.MYUPLOADS);
            
            startActivity(in_uploads);
            finish();
        } else if (ssp.equals(From.PLAYHISTORY)) {
            Logger.d(TAG, "from launcher to " + From.PLAYHISTORY);
            
            Intent in_history = new Intent(this, HistoryActivity.class);
            startActivity(in_history);
            finish();
        } else if (ssp.equals(From.PLAY)) {
            try {
                String videoId = uriFromIntent.getQueryParameter("videoId");
                String title = uriFromIntent.getQueryParameter("title");
                Logger.d(TAG, "from launcher to " + From.PLAY + ", videoId="+videoId+", title=" + title);
                
                // Without a videoId nothing is played and the splash just closes.
                if(videoId != null)
                {
                	// An existing history entry keeps its saved position; otherwise a new entry
                	// starts at point 0 with the given title.
                	PlayHistory ph = new PlayHistoryService(this).getHistoryByvideoid(videoId);
                	if(ph == null)
                	{
                		ph = new PlayHistory();
                		ph.setVideoid(videoId);
    					ph.setTitle(title);
    					ph.setPoint(0);
                	}
                	Youku.goPlayer(this, ph);
                }
                else
                {
                	finish();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	flag = false;
			}
            finish();
        } else if (ssp.equals(From.SEARCH)) {
            Logger.d(TAG, "from launcher to " + From.SEARCH);
            
            Intent in_search = new Intent(this, SearchActivity.class);
            startActivity(in_search);
            finish();
        } else {
        	flag = false;
        }
        return flag;
    }
    
    // 记录启动时间和版本号
    private void recordActiveTimeAndVersion()
    {
        // Only the first run, when no guid is stored, writes the guid, the activation time and the
        // version; later runs leave the stored version untouched.
        String tmpGuid = Youku.getPreferenceString("guid");
        if (TextUtils.isEmpty(tmpGuid)) {
        	Youku.putPreferenceString("guid", URLContainer.GUID);
        	
            DeviceInfo.ACTIVE_TIME = String.valueOf(System.currentTimeMillis());
            Youku.putPreferenceString("active_time", DeviceInfo.ACTIVE_TIME);
            Youku.putPreferenceString("version", Youku.versionName);
        }
    }
    
    // 检测是否同一个版本
    private void checkVersionName()
    {
        String versionName = Youku.getPreferenceString("version");
        // When the stored version differs from the running one, the saved tab preference, if any,
        // is reset to "0".
        if (!versionName.equals(Youku.versionName)) { // 旧版本
            if (Youku.getPreferenceString("tab") != null) {
            	Youku.putPreferenceString("tab", "0");
            }
        }
    }
    
    @Override
    public void updateStateChanged(int state, File apk)
    {
        // A non-null apk means the download is finished. The installer is opened in a new task,
        // and this activity finishes and the app exits so the package can be replaced.
        if (apk != null) { // 已下载安装包
            Logger.d(TAG, "shutdown app, install");
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            setIsPrepareNextIntent(false);
            startActivity(intent);
            finish();
            
            Youku.exit(this);
        } else { // state值
            // Only these codes are acted on: 1, 2 and 4 continue startup, 3 closes the app, and 5
            // shows the dialog. Any other value is ignored.
            switch (state) {
            case 1:
            case 2:
            case 4:
                prepareDataWhetherCheckUpdate();
                break;
            case 3:
                finish();
                Youku.exit(this);
                break;
            case 5:
                Logger.d(TAG, "show updateDialog");
                
                // The dialog may be null after onStop, and it is not shown twice.
                if (updateDialog != null && !updateDialog.isShowing()) {
                    updateDialog.show();
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * The settings still missing are first written with their defaults, which follow the per-device
     * config fetched at start. Partner launches skip the home requests and jump straight to the
     * target screen. All other launches load the home data first.
     */
    private void prepareDataWhetherCheckUpdate()
    {
        // Runs before either branch, so both paths have the home settings file in place.
        Youku.initHomeSettingPreferencesFile();
        if (From.from == "youku_corperation") {
            Logger.d(TAG, "from corperation");
            // Set before jumping to the target screen, just as goHome does for the normal path.
            Youku.isInitOK = "ok";
            String ssp = getSchemeSpecialPart();
            // Stays null if the data string cannot be parsed; parseUriFromIntent then fails inside
            // its own try blocks.
            Uri uriFromIntent = null;
            try {
                String data = getIntent().getDataString();
                uriFromIntent = Uri.parse(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "invalid uri");
                Toast.makeText(WelcomeActivity.this, "invalid URI", Toast.LENGTH_LONG).show();
            }
            
            parseUriFromIntent(ssp, uriFromIntent);
            // Uses the "none" animation for both directions, applied after the start and finish
            // calls made in parseUriFromIntent.
            overridePendingTransition(com.youku.lib.R.anim.none, com.youku.lib.R.anim.none);
        } else {
            excuteHomeInfoTask();
        }
    }
    
    // 跳转Home
    private void goHome()
    {
    	Logger.d(TAG, "---------goHome-----------");
        // The init flag is set before MainActivity is started.
        Youku.isInitOK = "ok";
        Intent homeIntent = new Intent(this, MainActivity.class);
        Youku.startActivity(this, homeIntent);
        finish();
    } 
    
    private void excuteHomeInfoTask() {
    	// Reset on every call, including a retry after a failed tags request, so the logged times
    	// count from the latest attempt.
    	startTime = System.currentTimeMillis();
    	Logger.i("tracetime", "excuteHomeInfoTask");
    	// The three requests are issued back to back and may complete in any order. Each success
    	// sets its own flag and posts MSG_GET_HOME_DATA_SUCCEED.
    	excuteHomeTagsTask();
    	excuteHomeRecommend();
    	excuteGetULike();
    }
    
    /**
     * Each flag is set only on success and never cleared here, so a retried request keeps the
     * flags the earlier requests already set.
     */
    private boolean FLAG_HOME_TAGS = false;
    private boolean FLAG_HOME_GUESSULIKE = false;
    private boolean FLAG_HOME_RECOMMEND = false;
    private boolean FLAG_ALL_CHANNEL_DATA = false;
    // 请求后台Home接口信息
    private void excuteHomeTagsTask() {
        HttpRequestManager<HomeFirstTags> httpRequestTask = new HttpRequestManager<HomeFirstTags>();
        httpRequestTask.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getHomeFirstTags());
        Logger.d(TAG, "homeTags url=" + URLContainer.getHomeFirstTags());
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<HomeFirstTags>() {
        	@Override
        	public void onSuccess(HttpRequestManager<HomeFirstTags> httpRequestManager) {
                try {
                    // Stored on the shared Youku holder. A missing or malformed body throws inside
                    // this try and is handled as a tags failure with an empty reason.
                    Youku.mHomeTags = JSON.parseObject(httpRequestManager.getDataString(), HomeFirstTags.class);
                    FLAG_HOME_TAGS = true;
                    // Cleared so a retry does not add the ids twice; the list is created with the
                    // field, so the null check never fails.
                    if(mChannelTags!=null)
                    	mChannelTags.clear();
                    Log.i("trace_welcom", "excuteHomeTagsTask");
                      
                    	for(int i=0;i<Youku.mHomeTags.homeTags.size();i++){
                    		// Skips ids equal to TYPE_HOME_TAGS (1) and 9999. For example, tags
                    		// [1, 5, 9999, 7] give mChannelTags [5, 7] and tagSize 2.
                    		if(Youku.mHomeTags.homeTags.get(i).id!=TYPE_HOME_TAGS&&Youku.mHomeTags.homeTags.get(i).id!=9999){
                    			mChannelTags.add(Youku.mHomeTags.homeTags.get(i).id);
                    		}
                    	}
                    	tagSize = mChannelTags.size();
                    	Log.i("trace_welcom", "tagSize is:"+tagSize);
                    	Message mMessage = new Message();
                		// Restarts the channel chain at index 0 and drops any channel message
                		// still queued from an earlier run.
                		for_j = 0;
                		mMessage.arg1 = for_j;
                		mMessage.what = MSG_GET_CHANNEL_DATA;
                		handler.removeMessages(MSG_GET_CHANNEL_DATA);
                		handler.sendMessage(mMessage);
                		/**为了处理并发赋值的情况，在这标记频道信息已经获取完成**/
                		FLAG_ALL_CHANNEL_DATA = true;
                		handler.removeMessages(MSG_GET_HOME_DATA_SUCCEED);
                        // Drops earlier queued home messages and posts a new one, so home opens
                        // now if recommend and guess-you-like have already succeeded.
                        handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
                    
                } catch(Exception e) {
                    // Covers parse errors and a missing homeTags list; the empty reason sends
                    // handleFailResponse to its non-parsed path.
                    handleFailResponse("", TYPE_HOME_TAGS);
                }
            }

            @Override
            public void onFailed(String failReason) {
				Logger.i("tracetime", "excuteHomeTagsTask is Failed");
                handleFailResponse(failReason, TYPE_HOME_TAGS);
            }
        });
    }
    /**
     * Handler message codes: 1 requests the channel at index arg1, and 2 checks whether all home
     * data is ready.
     */
    private final int MSG_GET_CHANNEL_DATA = 1;
    /**获取Home数据，同时获取频道具体的数据的信息**/
    private final int MSG_GET_HOME_DATA_SUCCEED = 2;
    private void excuteHomeRecommend() {
        HttpRequestManager httpRequestTask = new HttpRequestManager<HomeRecommend> ();
        httpRequestTask.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getHomeData());
        Logger.d(TAG, "mRecommend url=" + URLContainer.getHomeData());
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                Logger.d(TAG, "----RECOMMEND_SHOW_SUCCESS----");
                try {
                    // Uses the raw HttpRequestManager type; the body is still parsed into
                    // HomeRecommend here.
                    Youku.mRecommend = JSON.parseObject(httpRequestManager.getDataString(), HomeRecommend.class);
                    FLAG_HOME_RECOMMEND = true;
                    homeRecommendTime = System.currentTimeMillis()-startTime;
                    Logger.i("tracetime", "homeRecommendTime :"+homeRecommendTime);
                    // Posted after the flag is set, so the handler sees this request as done.
                    handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
                } catch(Exception e) {
                    handleFailResponse("", TYPE_HOME_RECOMMEND);
                }
            }

            @Override
            public void onFailed(String failReason) {
                handleFailResponse(failReason, TYPE_HOME_RECOMMEND);
            }
        });
    }

    private void excuteGetULike() {
        HttpRequestManager<GuessULike> httpRequestManager = new HttpRequestManager<GuessULike>();
        HttpIntent httpIntent;
        // A logged-in user is sent with the session cookie to the login URL. Otherwise the local
        // play history goes into the anonymous URL.
        if(Youku.isLogined) {
            httpRequestManager.setCookie(Youku.COOKIE);
            httpIntent = new HttpIntent(URLContainer.getGuessULikeForLogin(), true);
        } else {
            List<PlayHistory> playHistories = new PlayHistoryDatabase(this).queryAll("");
            httpIntent = new HttpIntent(URLContainer.getGuessULikeForUnlogin(playHistories));
        }
        httpRequestManager.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<GuessULike>() {
            @Override
            public void onSuccess(HttpRequestManager<GuessULike> httpRequestManager) {
                try {
                    Youku.mGuessULike = JSON.parseObject(
                            httpRequestManager.getDataString(), GuessULike.class);
                    FLAG_HOME_GUESSULIKE = true;
                    handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
                    homeGuesTime = System.currentTimeMillis()-startTime;
                    Logger.i("tracetime", "homeGuesTime :"+homeGuesTime);
                } catch (Exception e) {
                    handleFailResponse("", TYPE_HOME_GUESS_ULIKE);
                }
            }

            @Override
            public void onFailed(String failReason) {
                handleFailResponse(failReason, TYPE_HOME_GUESS_ULIKE);
            }
        });
    }
    /**
     * TYPE_HOME_TAGS doubles as the channel id that excuteHomeTagsTask skips, so changing its
     * value changes which channel is left out.
     */
    private final int TYPE_HOME_TAGS = 1;
    private final int TYPE_HOME_RECOMMEND = 2;
    private final int TYPE_HOME_GUESS_ULIKE = 3;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Frees the logo bitmap when the activity is destroyed; the System.gc call is only a hint.
        RecycleBitmapInLayout.recycleImageView(ivLogo);
        ivLogo = null;
        
        System.gc();
    }
    
    // 返回数据请求超时的dialog
    private void showServerTimeOutDialog(BaseDialog.ButtonCallback callback) {
        DialogManager.showDialog(this, 198, callback);
    }
    
    /**
     * 处理请求数据失败的情况
     */
    private void handleFailResponse(String failReason,final int failType) {
    	// All three branches show the same dialog with the same callback, so the parsed result
    	// only picks a log line. A null result takes the second branch and a parse exception the
    	// catch.
    	Logger.i("trace_welcom","failType is:"+failType);
    	try {
    	RequestResult result = JSON.parseObject(failReason, RequestResult.class);
    	if(result != null){
    		showServerTimeOutDialog(new BaseDialog.ButtonCallback(){
            	@Override
    			public void callback(int btnStringId) {
    				switch(btnStringId){
    				// -1 retries according to failType; a tags failure reruns all three home
    				// requests, not only the tags one.
    				case -1:
    					if(failType==TYPE_HOME_TAGS){
    						excuteHomeInfoTask();
    					}else if(failType==TYPE_HOME_GUESS_ULIKE){
    						excuteGetULike();
    					}else if(failType==TYPE_HOME_RECOMMEND){
    						excuteHomeRecommend();
    					}
    					break;
    				// -2 closes the splash without going home.
    				case -2:
    					finish();
    					break;
    				}
    			}
            }); 
    	}else{
    		Log.i("trace_welcom","result code is null");
    		showServerTimeOutDialog(new BaseDialog.ButtonCallback(){
            	@Override
    			public void callback(int btnStringId) {
    				switch(btnStringId){
    				case -1:
    					if(failType==TYPE_HOME_TAGS){
    						excuteHomeInfoTask();
    					}else if(failType==TYPE_HOME_GUESS_ULIKE){
    						excuteGetULike();
    					}else if(failType==TYPE_HOME_RECOMMEND){
    						excuteHomeRecommend();
    					}
    					break;
    				case -2:
    					finish();
    					break;
    				}
    			}
            }); 
    	}
    	 } catch (Exception e) {
         	e.printStackTrace();
         	showServerTimeOutDialog(new BaseDialog.ButtonCallback(){
            	@Override
    			public void callback(int btnStringId) {
    				switch(btnStringId){
    				case -1:
    					if(failType==TYPE_HOME_TAGS){
    						excuteHomeInfoTask();
    					}else if(failType==TYPE_HOME_GUESS_ULIKE){
    						excuteGetULike();
    					}else if(failType==TYPE_HOME_RECOMMEND){
    						excuteHomeRecommend();
    					}
    					break;
    				case -2:
    					finish();
    					break;
    				}
    			}
            }); 
         }
    }
    @Override
    public void onClickDialogRetry(){
    	
    }
    @Override
    public void onClickDialogCancel(){
    	// Cancel exits the whole app, not just this activity.
    	YoukuTVBaseApplication.exit(WelcomeActivity.this);
    }
    
    // 当前请求的频道下标，每个频道数据返回后递增并请求下一个
    private int for_j=0;
    /**
     * Channel ids in request order, filled by the tags callback and indexed by the Handler using
     * arg1.
     */
    private ArrayList<Integer> mChannelTags = new ArrayList<Integer>();
    
    /**
     * Fetches one channel in two steps: the recommend request first, then the body request in
     * every outcome (success, parse error or failure), so the chain always moves on.
     */
    private void excuteChannelRecommend(final int channelId){
    	Logger.i("trace_welcom", "excuteChannelRecommend :"+channelId);
    	// Each channel starts empty, so a failed request stores null, not the previous channel's data.
    	mChannelRecommend = null;
    	mChannelBody = null;
        HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager<ChannelRecommend>();
        httpRequestTaskRecommend.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelRecommendData(channelId));
        Logger.i("trace_welcom", "URLContainer.getChannelRecommendData() :"+URLContainer.getChannelRecommendData(channelId));
        httpRequestTaskRecommend.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Logger.i("trace_welcom", "onsuccess");
				try {
					// mChannelRecommend is a shared field, cleared when each channel starts, so a
					// failed request stores no recommend for this channel.
					mChannelRecommend  = JSON.parseObject(httpRequestManager.getDataString(), ChannelRecommend.class);
					// If videos is null, the NPE here is caught after mChannelRecommend was
					// already assigned, so the parsed recommend is still kept.
					Logger.i("trace_welcom", "after jason ----mChannelRecommend is:"+ mChannelRecommend.videos.size());
					excuteChannelBody(channelId);
				}catch(Exception e) {
					Logger.i("trace_welcom", "catch excuteChannelRecommend exception"+e);
					excuteChannelBody(channelId);
				}
			}
			@Override
			public void onFailed(String failReason) {
				Logger.i("trace_welcom", "onFailed:"+channelId);
				excuteChannelBody(channelId);
			}
        });
    }
    
    /**
     * In every outcome this stores a POJOChannelData under channelId, in which the recommend or
     * the body may be null, advances for_j and posts the next index.
     */
    private void excuteChannelBody(final int channelId){
    	HttpRequestManager httpRequestTaskBody = new HttpRequestManager<ChannelBody>();
    	httpRequestTaskBody.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelBodyData(channelId));
        httpRequestTaskBody.cancel();
        httpRequestTaskBody.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
					try {
					// If parsing throws, mChannelBody stays null from the reset in
					// excuteChannelRecommend, so the stored pair has no body.
					mChannelBody = JSON.parseObject(httpRequestManager.getDataString() , ChannelBody.class);
					Logger.i("trace_welcom", "step new -excuteChannelBody---ID"+channelId);
					POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
					Youku.mChanneldataMap.put(channelId, mPojoChannelData);
					// The chain ends when the posted index reaches tagSize. With tagSize 2,
					// indexes 0 and 1 are fetched; index 2 is posted and then ignored by the
					// Handler.
					for_j++;
	        		Message mMessage = new Message();
	        		mMessage.arg1 = for_j;
	        		mMessage.what = MSG_GET_CHANNEL_DATA;
	        		handler.sendMessage(mMessage);
					}catch(Exception e) {
						Logger.i("trace_welcom", "catch channel body json exception:"+e);
						POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
						Youku.mChanneldataMap.put(channelId, mPojoChannelData);
						for_j++;
		        		Message mMessage = new Message();
		        		mMessage.arg1 = for_j;
		        		mMessage.what = MSG_GET_CHANNEL_DATA;
		        		handler.sendMessage(mMessage);
					}
			}
			@Override
			public void onFailed(String failReason) {
				Logger.i("trace_welcom", " body onFailed:"+failReason);
				POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
				Youku.mChanneldataMap.put(channelId, mPojoChannelData);
				for_j++;
        		Message mMessage = new Message();
        		mMessage.arg1 = for_j;
        		mMessage.what = MSG_GET_CHANNEL_DATA;
        		handler.sendMessage(mMessage);
			}
        });
    }
    /**
     * Created as a field during construction on the main thread, so it runs messages on the main
     * looper, where the flag checks and goHome happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_CHANNEL_DATA:
                	// Channel messages are ignored until the tags have been parsed.
                	if(FLAG_HOME_TAGS){
	                	int channel_tag_index = msg.arg1;
	                		/**防止越界**/
		                	if(channel_tag_index<tagSize){
		                		Logger.i("trace_welcom", "for_j is:"+for_j+";channel_tag_index:"+channel_tag_index);
		                		Logger.i("trace_welcom", "id:----------------:"+mChannelTags.get(channel_tag_index));
		                		excuteChannelRecommend(mChannelTags.get(channel_tag_index));
		                	}
                	}
	                break;
                case MSG_GET_HOME_DATA_SUCCEED:
                	Logger.i("trace_welcom", "handle message 2");
                	// Home is opened only when all three flags are set. Each request that succeeds
                	// posts this message; the first one handled with all flags set triggers goHome
                	// and drops the ones still queued, and later ones (a retry's) find it finishing.
                	if(FLAG_ALL_CHANNEL_DATA&&FLAG_HOME_GUESSULIKE&&FLAG_HOME_RECOMMEND&&!isFinishing()){
                	removeMessages(MSG_GET_HOME_DATA_SUCCEED);
                	allDataTime = System.currentTimeMillis()-startTime;
                	Logger.i("tracetime", "allallDataTime is:"+allDataTime);
                	Logger.i("trace_welcom", "gohome");
                	Logger.i("trace_welcom", "Youku.mChanneldataMap size is:"+Youku.mChanneldataMap.size());
                	// goHome finishes this activity, so the isFinishing check above stops any
                	// later message from opening home a second time.
                	goHome();
                	}
                    break;
            }
        }
    };
}
