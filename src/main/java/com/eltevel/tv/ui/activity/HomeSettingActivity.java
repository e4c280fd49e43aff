/*
 * Builds the home settings screen, where eight radio groups each pick one SettingOption (quality,
 * language, skipping head and tail, decoder, aspect ratio, DLNA name, multi-screen, D-pad up/down
 * behaviour). The parallel static arrays of keys and defaults, the option table and the RadioGroup
 * list are all indexed by the same group position. onCreate reads stored preferences into the
 * static defaults, then checks the matching buttons and seeds the static homeSettings map from
 * them. Each click writes the choice both to homeSettings and to preferences right away, and BACK
 * or MENU writes the whole map again before finishing. The screen also opens feedback, and runs
 * the app update check whose results arrive through updateStateChanged.
 */
package com.eltevel.tv.ui.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Settings;
import com.youku.lib.data.Settings.SettingOption;
import com.youku.lib.http.URLContainer;
import com.youku.lib.image.BitmapManager;
import com.youku.player.MultisreenService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements UpdateDialog.UpdateStateNewListener so the update dialog started by checkAppUpdate
 * can report its outcome back through updateStateChanged.
 */
public class HomeSettingActivity extends BaseActivity implements UpdateDialog.UpdateStateNewListener {
    private static final String TAG = "HomeSettingActivity";
    private RelativeLayout layoutBg;

    // 每组RadioGroup
    private ArrayList<RadioGroup> parentGroups;
    
    /**
     * Guards against starting a second update task: checkAppUpdate clears it when it starts one,
     * and updateStateChanged sets it again on any reported state.
     */
    private boolean isCheckUpdate = true;

    /**
     * Static and replaced by a fresh Settings on every onCreate, then filled by setChild with the
     * checked option of each group and updated by every click.
     */
    public static Settings homeSettings;
    private UpdateDialog updateDialog;

    /**
     * Position i here, in defaultSettingValue, in selectionDatas and in parentGroups must all
     * describe the same setting, because every loop in this class pairs them by index alone.
     */
    public static String[] defaultSettingKey = { 
                                                "setting_quality",
                                                "setting_language", 
                                                "setting_skip_head_and_tail",
                                                "setting_player_type", 
                                                "setting_aspect_ratio",
                                                "setting_dlna_name",
                                                "setting_multi_screen",
                                                "setting_dpad_key_up_down"
                                                };
    /**
     * Static and mutable: readPreferencesFile overwrites entries with the stored choice, and
     * setDefaultPlayerType and setDefaultMultiScreenSwitch replace entries, so after those run an
     * entry holds the option to check rather than a fixed default.
     */
    public static SettingOption[] defaultSettingValue = { 
                                            SettingOption.FORMAT_HD,
                                            SettingOption.LANGUAGE_CH, 
                                            SettingOption.SKIP_HEAD_AND_TAIL_ON,
                                            SettingOption.PLAYER_TYPE_COMPATIBLE, 
                                            SettingOption.ASPECT_RATIO_ORIGINAL,
                                            SettingOption.DLNA_NAME_LARGESCREEN,
                                            SettingOption.MULTI_SCREEN_ON,
                                            SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR
                                            };

    // 每组可选择数据
    private SettingOption[][] selectionDatas = {
    // 画质
            { SettingOption.FORMAT_HD2, SettingOption.FORMAT_HD, SettingOption.FORMAT_SD },
            // 语言
            { SettingOption.LANGUAGE_CH, SettingOption.LANGUAGE_EG, SettingOption.LANGUAGE_YUE },
            // 跳过片头片尾
            { SettingOption.SKIP_HEAD_AND_TAIL_ON, SettingOption.SKIP_HEAD_AND_TAIL_OFF },
            // 解码
            { SettingOption.PLAYER_TYPE_COMPATIBLE, SettingOption.PLAYER_TYPE_HARDWARE,
                SettingOption.PLAYER_TYPE_SOFTWARE },
            // 画面比例
            { SettingOption.ASPECT_RATIO_ORIGINAL, SettingOption.ASPECT_RATIO_FULLSCREEN },
            {  SettingOption.DLNA_NAME_LARGESCREEN, SettingOption.DLNA_NAME_LIVINGROOM , SettingOption.DLNA_NAME_BEDROOM },
            //多屏互动
            { SettingOption.MULTI_SCREEN_ON, SettingOption.MULTI_SCREEN_OFF },
            //方向键上下键
            { SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR, SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME },
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_setting_activity);
        layoutBg = (RelativeLayout) findViewById(R.id.home_setting_full_screen);
        
        layoutBg.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(com.youku.lib.R.drawable.bg_tudou));
        ((TextView)findViewById(com.youku.lib.R.id.left_title)).setText(R.string.setting);
        
        // homeSettings must exist before initView, since setChild puts into it while checking
        // buttons.
        homeSettings = new Settings();
        initView();
        initHandler();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // onStop drops the handler in clearObject, so returning to the screen recreates it to let
        // the multi-screen re-enable be posted again.
        if (handler == null) {
            initHandler();
        }
        Logger.d(TAG, "curFocus=" + getCurrentFocus());
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearObject();
    }
    /**
     * Used only for postDelayed from the multi-screen click; it is null between onStop and the
     * next onResume.
     */
    private Handler handler;

    /**
     * Runs from onStop. Pending delayed runnables, such as the multi-screen re-enable, are dropped
     * and handler is set to null until onResume creates it again.
     */
    private void clearObject() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initHandler() {
        // handleMessage adds nothing, so this handler serves only as a main-thread queue for
        // delayed runnables.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void initView() {
        // Order matters: groups are collected first, stored choices are merged into the defaults,
        // and only then setItem checks buttons. Any exception here skips the remaining steps,
        // including the listeners and initial focus.
        try {
            initParentGroups();
            // 从本地Preference文件读取用户设置，以便恢复用户上次选择
            readPreferencesFile();

            setItem();
            findViewById(R.id.settings_feedback).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    YoukuTVBaseApplication.umengStat(HomeSettingActivity.this, "FEEDBACK_CLICK", "反馈页面点击");
                    startActivity(new Intent(HomeSettingActivity.this, FeedbackActivity.class));
                }
            });
            findViewById(R.id.settings_update).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "check app update");
                    checkAppUpdate();
                }
            });
            setCurFocus();
            
        } catch (Exception e) {
            Log.e(TAG, "initView e" + e);
        }
        // Runs separately so the D-pad row can still be hidden when the setup above failed.
        try {
            if(TVAdapter.isDpadUpDownSetVolumeSwitchOff(this)){
                findViewById(R.id.layout_dpad_key_up_down).setVisibility(View.GONE);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void setCurFocus() {
        // Gives initial focus to the checked button of the first group (quality), which setChild
        // has already checked.
        RadioGroup parentGroup = parentGroups.get(0);
        if (parentGroup != null) {
            findViewById(parentGroup.getCheckedRadioButtonId()).requestFocus();
        }
    }
    
    private void initParentGroups() {
        // The add order defines the group index used with defaultSettingKey, defaultSettingValue
        // and selectionDatas, so it must follow the key array order.
        parentGroups = new ArrayList<RadioGroup>();
        parentGroups.add((RadioGroup) findViewById(R.id.parent_quality));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_language));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_skip_head_tail));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_decode));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_aspect_ratio));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_dlna_name));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_multi_screen));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_dpad_key_up_down));
    }

    /**
     * Looks up the player type slot by key and reports whether its current value is
     * PLAYER_TYPE_SOFTWARE; after readPreferencesFile this reflects the saved choice, not only the
     * built-in default.
     */
    public static boolean isDefaultSofewareDecode(){
        boolean isDefaultSoft=false;
        for (int i = 0; i < defaultSettingKey.length; i++) {
            if (defaultSettingKey[i].equals("setting_player_type")&&defaultSettingValue[i].equals(SettingOption.PLAYER_TYPE_SOFTWARE)) {
                isDefaultSoft= true;
                break;
            }
        }
        return isDefaultSoft;
    }
    
    /**
     * Only the first slot whose key is setting_player_type changes, then the loop stops. The
     * choice goes software when YoukuTVBaseApplication.isUseUPlayer() is true, otherwise
     * compatible when Youku.isUsePlayerProxy() is true, otherwise hardware.
     */
    public static void setDefaultPlayerType() {
        for (int i = 0; i < defaultSettingKey.length; i++) {
            if (!defaultSettingKey[i].equals("setting_player_type")) {
                continue;
            }
            if (YoukuTVBaseApplication.isUseUPlayer()) {
                defaultSettingValue[i] = SettingOption.PLAYER_TYPE_SOFTWARE;
                Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_SOFTWAR");
            } else if (Youku.isUsePlayerProxy()) {
                defaultSettingValue[i] = SettingOption.PLAYER_TYPE_COMPATIBLE;
                Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_COMPATIBLE");
            } else {
                defaultSettingValue[i] = SettingOption.PLAYER_TYPE_HARDWARE;
                Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_HARDWARE");
            }
            Logger.d(TAG, "setDefaultPlayerType finalPlayerType" + defaultSettingValue[i]);
            break;
        }
    }
    
    /**
     * When TVAdapter reports the default multi-screen switch as off for Youku.mContext, every slot
     * keyed setting_multi_screen becomes MULTI_SCREEN_OFF; any exception is printed and the
     * defaults stay unchanged.
     */
    public static void setDefaultMultiScreenSwitch(){
        try {
            if(TVAdapter.isDefaultMultiScreenSwitchOff(Youku.mContext)){
                for (int i = 0; i < defaultSettingKey.length; i++) {
                    if (defaultSettingKey[i].equals("setting_multi_screen")){
                        defaultSettingValue[i] = SettingOption.MULTI_SCREEN_OFF;
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    /**
     * Labels and checks every group first, so that the hiding calls below can find buttons by the
     * tags setChild assigned.
     */
    private void setItem() {
        for (int g = 0; g < parentGroups.size(); g++) {
            setChild(g);
        }
        // The software decoder button is hidden in every case, though it stays in selectionDatas
        // and can still be the checked button if it was stored or set as the default.
        setChildItemVisibility(R.id.parent_decode, SettingOption.PLAYER_TYPE_SOFTWARE, View.GONE);
        // HD2 is hidden only when the device lacks HD2 support and the player type in effect is
        // software, the same rule the decode click applies.
        if(!YoukuTVBaseApplication.isHD2Supported() && isDefaultSofewareDecode()){
            setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.GONE);
        }
        logSelection();
    }
    
    /**
     * Shared by every button; the group is found from the parent view id, and the chosen option
     * from the tag setChild set on the button. Each case stores the option in homeSettings and in
     * preferences at once, so a choice survives even without BACK or MENU.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                SettingOption item = (SettingOption) v.getTag();
                switch (((View)v.getParent()).getId()) {
                    case R.id.parent_quality:
                        Logger.d(TAG, "mClickListener parent_quality");
                        homeSettings.put("setting_quality", item);
                        Youku.putPreferenceString("setting_quality", item.getValue());
                        break;
                    case R.id.parent_language:
                        Logger.d(TAG, "mClickListener parent_language");
                        homeSettings.put("setting_language", item);
                        Youku.putPreferenceString("setting_language", item.getValue());
                        break;
                    case R.id.parent_skip_head_tail:
                        Logger.d(TAG, "mClickListener parent_skip_head_tail");
                        homeSettings.put("setting_skip_head_and_tail", item);
                        Youku.putPreferenceString("setting_skip_head_and_tail", item.getValue());
                        break;
                    case R.id.parent_decode:
                        Logger.d(TAG, "mClickListener parent_decode");
                        homeSettings.put("setting_player_type", item);
                        Youku.putPreferenceString("setting_player_type", item.getValue());
                        // Switching to software on a device without HD2 hides HD2 and forces
                        // quality to HD in the UI, the map and preferences. Any other decoder
                        // makes HD2 visible again.
                        if(item != null && item.getValue().equals(SettingOption.PLAYER_TYPE_SOFTWARE.getValue())){
                            if(!YoukuTVBaseApplication.isHD2Supported()){
                                setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.GONE);
                                checkChildItem(R.id.parent_quality, SettingOption.FORMAT_HD, true);
                                homeSettings.put("setting_quality", SettingOption.FORMAT_HD);
                                Youku.putPreferenceString("setting_quality", SettingOption.FORMAT_HD.getValue());
                            }
                        }else{
                            setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.VISIBLE);
                        }
                        break;
                    case R.id.parent_aspect_ratio:
                        Logger.d(TAG, "mClickListener parent_aspect_ratio");
                        homeSettings.put("setting_aspect_ratio", item);
                        Youku.putPreferenceString("setting_aspect_ratio", item.getValue());
                        break;
                    case R.id.parent_dlna_name:
                        Logger.d(TAG, "mClickListener parent_dlna_name");
                        // The toast appears only when the name differs from the one already in
                        // homeSettings, so clicking the selected name again is silent.
                        if(item != null && !item.equals(homeSettings.get("setting_dlna_name"))){
                            showToast(Youku.getStr(R.string.home_setting_dlna_name) + "将在重启设备后更新", Toast.LENGTH_SHORT);
                        }
                        
                        homeSettings.put("setting_dlna_name", item);
                        Youku.putPreferenceString("setting_dlna_name", item.getValue());
                        break;
                    case R.id.parent_multi_screen:
                       Logger.d(TAG, "mClickListener parent_multi_screen");
                       homeSettings.put("setting_multi_screen", item);
                       Youku.putPreferenceString("setting_multi_screen", item.getValue());
                       if(item != null){
                           if(item.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())){
                               try {
                                   stopService(new Intent(getApplicationContext(), MultisreenService.class));
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }else {
                               try {
                                   checkDMRService();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       
                       toastForSwitchMultiScreen(item);
                      
                       // The multi-screen group loses focus while the service stops or starts, and
                       // regains it after DELAY_TIME_ENABLE_MULTISCREEN (6000 ms) together with
                       // the success toast. curOption is captured because the runnable runs after
                       // the click returns.
                       setRadioGroupFocusable(R.id.parent_multi_screen, false);
                       final Settings.SettingOption curOption = item;
                       if(handler != null){
                           handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                toastForSwitchMultiScreenOnSuccess(curOption);
                                setRadioGroupFocusable(R.id.parent_multi_screen, true);
                            }
                            }, DELAY_TIME_ENABLE_MULTISCREEN);
                       }
                       break;
                       
                    case R.id.parent_dpad_key_up_down:
                        Logger.d(TAG, "mClickListener parent_dpad_key_up_down");
                        homeSettings.put("setting_dpad_key_up_down", item);
                        Youku.putPreferenceString("setting_dpad_key_up_down", item.getValue());
                    default:
                        break;
                }
            }
            logSelection();
        }
    };
    
    /**
     * Button i of group groupId gets option selectionDatas[groupId][i] as text and tag, so a group
     * may not hold more buttons than its row has options, or the lookup goes out of bounds.
     */
    private void setChild(final int groupId) {
        RadioGroup parentGroup = parentGroups.get(groupId);
        int viewCount = parentGroup.getChildCount();
        for (int i = 0; i < viewCount; i++) {
        	RadioButton child = (RadioButton) parentGroup.getChildAt(i);
            final SettingOption item = selectionDatas[groupId][i];
            String title = item.getTitle();
            child.setText(title);
            child.setFocusable(true);
            child.setClickable(true);
            child.setOnClickListener(mClickListener);
            child.setTag(item);
            

            // Matching is done by title, not by object. For example, if readPreferencesFile set
            // slot 0 to FORMAT_SD, the third quality button is checked and homeSettings gets
            // setting_quality mapped to FORMAT_SD.
            if (defaultSettingValue[groupId].getTitle().equals(title)) {
                parentGroup.check(parentGroup.getChildAt(i).getId());
                Logger.d(TAG, "item.title:" + item.getTitle() + " item.value:" + item.getValue() + " parentIndex:" + groupId);
                homeSettings.put(defaultSettingKey[groupId], item);
            }
        }
    }

    /**
     * Logs every non-null key and option pair in homeSettings; it changes nothing.
     */
    private void logSelection() {
        Map<String, SettingOption> map = homeSettings.getSelection();
        Iterator<HashMap.Entry<String, SettingOption>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, SettingOption> entry = (HashMap.Entry<String, SettingOption>) iterator.next();
            if (entry.getKey() != null && entry.getValue() != null)
                Logger.d(TAG, entry.getKey() + "：" + entry.getValue().getTitle() + "：" + entry.getValue().getValue());
        }
    }

    
    /**
     * Milliseconds the multi-screen group stays unfocusable after a click, 6 seconds.
     */
    private final int DELAY_TIME_ENABLE_MULTISCREEN = 6000;
    /**
     * Builds the multi-screen label followed by an in-progress message. A value that is neither
     * MULTI_SCREEN_ON nor MULTI_SCREEN_OFF gets no on/off word; a null option shows no toast.
     */
    private void toastForSwitchMultiScreen(SettingOption option){
        if(option != null){
            StringBuffer sbTips = new StringBuffer(Youku.getStr(R.string.home_setting_multi_screen)).append("正在");
            if(option.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())){
                sbTips.append("关闭");
            }else if(option.getValue().equals(SettingOption.MULTI_SCREEN_ON.getValue())){
                sbTips.append("开启");
            }
            sbTips.append("，请稍后……");
            showToast(sbTips.toString(), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Same structure as the in-progress toast, but with a success wording and no trailing wait
     * message; it runs from the delayed runnable.
     */
    private void toastForSwitchMultiScreenOnSuccess(SettingOption option){
        if(option != null){
            StringBuffer sbTips = new StringBuffer(Youku.getStr(R.string.home_setting_multi_screen)).append("已成功");
            if(option.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())){
                sbTips.append("关闭");
            }else if(option.getValue().equals(SettingOption.MULTI_SCREEN_ON.getValue())){
                sbTips.append("开启");
            }
            showToast(sbTips.toString(), Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Changes focusability only; the buttons stay clickable, so moving focus away is what keeps
     * the D-pad user from clicking again during the delay.
     */
    private void setRadioGroupFocusable(int groupId , boolean enable) {
        RadioGroup parentGroup = (RadioGroup) findViewById(groupId);
        for (int i = 0, length = parentGroup.getChildCount(); i < length; i++) {
            RadioButton child = (RadioButton) parentGroup.getChildAt(i);
            child.setFocusable(enable);
        }
        parentGroup.setFocusable(enable);
    }
    
    /**
     * Starts MultisreenService only when isServiceRunning finds no running service with its class
     * name, so repeated ON clicks do not start it again.
     */
    private void checkDMRService(){
        boolean isRunning = isServiceRunning(this, MultisreenService.class.getName());
        if(!isRunning)
            startService(new Intent(getApplicationContext(),MultisreenService.class));
    }
    
    /**
     * 返回指定service是否正在运行
     */
    private boolean isServiceRunning(Context context, String serviceName) {  
        boolean isWork = false;  
        ActivityManager myAM = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // Integer.MAX_VALUE asks ActivityManager for every running service it will report; an
        // empty list returns false at once.
        List<RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);  
        if (myList.size() <= 0) {  
            return false;  
        }  
  
        // Scans the whole list without stopping at a match, logging each class name, and returns
        // true if any entry's class name equals serviceName.
        for (int i = 0; i < myList.size(); i++) {  
        		Log.e(TAG, myList.get(i).service.getClassName());
        		if(myList.get(i).service.getClassName().equals(serviceName)){
        			isWork = true;
        		}
        }  
        Log.e(TAG,"!!==!! "+MultisreenService.class.getName()+" running:"+isWork) ;
        
        return isWork;  
    }
    
    /**
     * Changes only the first button whose tag equals the option; if no button carries that tag,
     * nothing changes.
     */
    private void setChildItemVisibility(int groupId, SettingOption tag, int visibility) {
        RadioGroup parentGroup = (RadioGroup) findViewById(groupId);
        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            RadioButton child = (RadioButton) parentGroup.getChildAt(i);
            if(child != null){
                if(child.getTag() != null && child.getTag().equals(tag)){
                    child.setVisibility(visibility);
                    break;
                }
            }
        }
    }
    /**
     * Same lookup by tag as setChildItemVisibility; checking a button inside a RadioGroup unchecks
     * its siblings.
     */
    private void checkChildItem(int groupId, SettingOption tag,boolean isChecked) {
        RadioGroup parentGroup = (RadioGroup) findViewById(groupId);
        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            RadioButton child = (RadioButton) parentGroup.getChildAt(i);
            if(child != null){
                if(child.getTag() != null && child.getTag().equals(tag)){
                    child.setChecked(isChecked);
                    break;
                }
            }
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key release is handled here; key-down events and all other keys go to the
        // superclass.
        switch (event.getAction()) {
        case KeyEvent.ACTION_UP:
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    // BACK and MENU both save the full selection and close the screen, and
                    // returning true consumes the event so the default back handling does not also
                    // run.
                    savePreferencesFile();
                    finish();
                    return true;

            }
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * 保存用户设置
     */
    private void savePreferencesFile() {
        // Writes every non-null entry, including the settings seeded from defaults that were never
        // clicked, so each key ends up stored after leaving the screen.
        Map<String, SettingOption> map = homeSettings.getSelection();
        Iterator<HashMap.Entry<String, SettingOption>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, SettingOption> entry = iterator.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                Logger.d(TAG, "savePreferencesFile " + entry.getKey() + "：" + entry.getValue().getTitle() + "：" + entry.getValue().getValue());
                Youku.putPreferenceString(entry.getKey(), entry.getValue().getValue());
            }
        }
    }

    /**
     * 读取用户设置
     */
    private void readPreferencesFile() {
        // Keys that are missing or stored as empty keep their default. A stored value equal to the
        // default's value also leaves it alone. Otherwise the option in that group's row with the
        // same value replaces the default; a value matching no option leaves the default as it
        // was.
        for (int i = 0; i < defaultSettingKey.length; i++) {
            String defaltKey = defaultSettingKey[i];
            if (!(Youku.preferenceContains(defaltKey) && !TextUtils.isEmpty(Youku.getPreferenceString(defaltKey)))) {
                continue;
            }
            String value = Youku.getPreferenceString(defaultSettingKey[i], defaultSettingValue[i].getValue());
            if(!value.equals(defaultSettingValue[i].getValue())){
            		for (int k = 0; k < selectionDatas[i].length; k++) {
            			if (value.equals(selectionDatas[i][k].getValue())) {
            				defaultSettingValue[i] = selectionDatas[i][k];
            			}
            		}
            		 Logger.d(TAG, "readPreferencesFile " + defaultSettingKey[i] + "：" + defaultSettingValue[i]);
              }
        }
    }
    
	@Override
	public void onClickDialogRetry() {
		
	}

	@Override
	public void onClickDialogCancel() {
		
	}
	
	/**
	 * Without internet a no-network dialog is shown. Otherwise a new UpdateDialog runs the update
	 * task against URLContainer.getUpdateURL(), and a second click before it reports back only
	 * shows a checking toast.
	 */
	private void checkAppUpdate() {
		if (!Util.hasInternet()) {
			showNoNetworkCancelDialog();
		} else {
			if (isCheckUpdate) {
				updateDialog = new UpdateDialog(HomeSettingActivity.this,
						R.style.dialog_update);
				updateDialog.setUpdateStateListener(HomeSettingActivity.this);
				updateDialog.excuteUpdateTask(URLContainer.getUpdateURL());
				isCheckUpdate = false;
			} else {
				showToast("正在检查升级信息", Toast.LENGTH_LONG);
			}
		}
	}
	@Override
	public void updateStateChanged(int state, File apk) {
		// A non-null apk launches the system package installer for that file in a new task,
		// whatever the state value.
		if(apk != null) {
			Logger.d(TAG, "shutdown app, install");
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setIsPrepareNextIntent(false);
			startActivity(installIntent);
		}
		// Reset before the state switch so that a later click can check again, even when state 5
		// returns early.
		isCheckUpdate = true;
		
		// State 3 finishes this screen and calls Youku.exit. State 4 shows the up-to-date toast.
		// States 1 and 2 only log.
		switch(state){
		case 1:
		case 2:
			Logger.d(TAG, "download apk is not finished, or be canceled");
			break;
		case 3:
			Logger.d(TAG, "force update, no update no beforeground");
			finish();
			Youku.exit(HomeSettingActivity.this);
			break;
		case 4:
			Logger.d(TAG, "app is new, no update, show toast");
			showToast(getString(R.string.update_is_newest), Toast.LENGTH_SHORT);
			break;
		case 5:
			// State 5 shows the dialog only when it exists and is not already showing, and
			// otherwise returns without doing anything else.
			if(updateDialog == null || updateDialog.isShowing()){ 
				return;	
			}
			Logger.d(TAG, "show updateDialog");
			updateDialog.show();
			break;
		}
	}
}
