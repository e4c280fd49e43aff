/*
 * Shows a player settings dialog with rows of radio buttons for quality, aspect ratio, audio
 * language and up/down key behaviour, plus a collect check box. initSettingView builds four
 * RadioGroups and four option items in the same index order, and setChildItem pairs them by index
 * to fill and pre-check the buttons. One shared click listener routes each tap by the button's
 * parent group. A changed choice is saved to preferences and reported to statistics; quality,
 * language and aspect ratio also send message 602, 600 or 601 to the player's Handler, and the
 * dialog then closes. The cur* fields hold the selection shown and are compared against each
 * click.
 */
package com.youku.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Settings;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.player.ConfigForPlayer;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoUrl;
import com.youku.player.utils.CommUtil;
import com.youku.player.utils.MessageID_TV;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerSettingDialog extends Dialog implements MessageID_TV {
    private static final String TAG = "PlayerSetting";
    /**
     * 数据类 用于传递 RadioGroup 选项设置和默认值
     */
    public class PlayerSettingOptionItem {
        /**
         * A null options array makes setItem hide the whole row; defaultValue is compared with
         * each option's getValue to decide which button starts checked.
         */
        public Settings.SettingOption[] options = null;
        public String defaultValue = "";
    }

    private Context context;
    /**
     * Receives the change messages; when it is null, choices are still saved to preferences but no
     * message is sent.
     */
    private Handler baseHandler;
    /**
     * When null, the collect row is always shown; otherwise isShowCollect decides.
     */
    private ConfigForPlayer configuration;
    /**
     * Index order is quality, aspect ratio, language, up/down keys, and it must match
     * OptionsAndDefaultValues; setCurFocus relies on index 0 being the quality row.
     */
    private ArrayList<RadioGroup> parentGroups;
    private ArrayList<PlayerSettingOptionItem> OptionsAndDefaultValues;

    private String curQuality;
    private String curLanguage;
    private String curAspectRatio;
    private boolean curCollected;
    private String curDpadKeyUpDownFunction;
    private CheckBox cbCollectVideo;
    /**
     * Holds only three entries, which is why initLanguageOptionsAndDefaultValue takes at most
     * three audio languages; their title and value are overwritten with the video's language
     * strings.
     */
    private Settings.SettingOption[] languageOptions = new Settings.SettingOption[]{
        Settings.SettingOption.LANGUAGE1,
        Settings.SettingOption.LANGUAGE2,
        Settings.SettingOption.LANGUAGE3};
    private Settings.SettingOption[] aspectRatioOptions = new Settings.SettingOption[]{
        Settings.SettingOption.ASPECT_RATIO_ORIGINAL,
        Settings.SettingOption.ASPECT_RATIO_FULLSCREEN
    };
    private Settings.SettingOption[] dpadKeyUpDownOptions = new Settings.SettingOption[]{
        Settings.SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR,
        Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME
    };
    private ArrayList<Settings.SettingOption> allQuality;
    /**
     * Stays null when the video has fewer than two audio languages, which leaves the language
     * options null and hides that row.
     */
    private ArrayList<Settings.SettingOption> allLanguage;

    public PlayerSettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PlayerSettingDialog(Context context, int theme, Handler baseHandler) {
        super(context, theme);
        this.context = context;
        this.baseHandler = baseHandler;
    }

    public PlayerSettingDialog(Context context, int theme, Handler baseHandler, ConfigForPlayer configuration) {
        super(context, theme);
        this.context = context;
        this.baseHandler = baseHandler;
        this.configuration = configuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_setting);
        initSettingView();
        // Must run after initSettingView, because it reads parentGroups and the checked state that
        // setItem set.
        setCurFocus();
        try {
            // The cast throws if context is not a YoukuTVPlayerActivity; that, or a null view when
            // no aspect-ratio button is checked, is only logged by the catch below.
            if (((YoukuTVPlayerActivity) context).isFromMultiscreenInteractive()) {
                //tv端自已推送过来的视频点击设置时，只显示画面比例，其它设置项都隐藏
                findViewById(R.id.layout_player_select_quality).setVisibility(View.GONE);
                findViewById(R.id.layout_player_select_language).setVisibility(View.GONE);
                findViewById(R.id.layout_player_collect_video).setVisibility(View.GONE);
                findViewById(R.id.layout_player_select_dpad_key_up_down).setVisibility(View.GONE);
                // Moves focus away from the quality row that setCurFocus chose, to the
                // aspect-ratio row, which is the only one left visible.
                findViewById(((RadioGroup) findViewById(R.id.parent_player_select_aspect_ratio)).getCheckedRadioButtonId()).requestFocus();
            }
        } catch (Exception e) {
            Logger.d(TAG, "isFromDmc goneView e=" + e);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            // After dismissing, the key still falls through to super.onKeyDown, so the dialog's
            // default handling also runs.
            dismiss();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setCurFocus() {
        try {
            // If no quality button is checked, getCheckedRadioButtonId returns -1, findViewById
            // returns null, and the resulting exception is caught and logged, leaving the default
            // focus.
            findViewById(parentGroups.get(0).getCheckedRadioButtonId()).requestFocus();
        } catch (Exception e) {
            Logger.d(TAG, "setCurFocus e=" + e);
        }
    }

    private void initSettingView() {
        initParentGroups();
        initOptionsAndDefaultValues();
        setChildItem();
        // A missing configuration counts as showing the collect row.
        if (configuration == null || configuration.isShowCollect()) {
            initCollect();
        } else {
            findViewById(R.id.layout_player_collect_video).setVisibility(View.GONE);
        }
        logSelection();
    }

    private void initParentGroups() {
        parentGroups = new ArrayList<RadioGroup>();
        parentGroups.add((RadioGroup) findViewById(R.id.parent_player_select_quality));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_player_select_aspect_ratio));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_player_select_language));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_player_select_dpad_key_up_down));
    }

    private void initOptionsAndDefaultValues() {
        if (parentGroups != null && parentGroups.size() > 0) {
            // The four adds must stay in the same order as initParentGroups; the capacity argument
            // only presizes the list.
            OptionsAndDefaultValues = new ArrayList<PlayerSettingDialog.PlayerSettingOptionItem>(parentGroups.size());
            OptionsAndDefaultValues.add(initQualityOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initAspectOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initLanguageOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initDpadKeyUpDownOptionsAndDefaultValue());

            /*打印选中和备选的option*/
            int j = 0;
            try {
                for (j = 0; j < OptionsAndDefaultValues.size(); j++) {
                    // The null checks skip the option loop for a row without options, such as
                    // language with a single audio track.
                    if (null != OptionsAndDefaultValues.get(j) && null != OptionsAndDefaultValues.get(j).options) {
                        for (int j2 = 0; j2 < OptionsAndDefaultValues.get(j).options.length; j2++) {
                            Logger.d(TAG, "allOptions: " + j + "=" + j2 + " option=" + OptionsAndDefaultValues.get(j).options[j2].getValue());
                        }
                    }
                    Logger.d(TAG, "defaultValue: j=" + j + " defaultValue=" + OptionsAndDefaultValues.get(j).defaultValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "log options e=" + e);
            }
        } else {
            Logger.d(TAG, "parentGroups is empty what initialize OptionsAndDefaultValues ");
        }
    }

    private PlayerSettingOptionItem initQualityOptionsAndDefaultValue() {
        /*全部清晰度，并初始化当前清晰度*/
        if (PlayData.videoUrl != null && PlayData.videoUrl.results != null) {
            allQuality = PlayData.getAllQuality(PlayData.getVideoFormat());
            setCurQuality(PlayData.finalFormatAndUrl.videoFormat.videoLevel);
        } else {
            allQuality = new ArrayList<Settings.SettingOption>();
            allQuality.add(Settings.SettingOption.FORMAT_HD2);
            allQuality.add(Settings.SettingOption.FORMAT_HD);
            allQuality.add(Settings.SettingOption.FORMAT_SD);
            setCurQuality(PlayData.getVideoFormat().videoLevel);//当前清晰度

        }
        PlayerSettingOptionItem optionItem = new PlayerSettingOptionItem();
        if (null != allQuality) {
            // toArray with a zero-length array returns a new array sized to the list.
            optionItem.options = allQuality.toArray(new Settings.SettingOption[0]);
        }
        // curQuality is the string from levelToQuality, so a button starts checked only if that
        // string equals one option's getValue.
        optionItem.defaultValue = curQuality;
        return optionItem;
    }

    /*初始化画面比例选项，默认值为原大小*/
    private PlayerSettingOptionItem initAspectOptionsAndDefaultValue() {
        PlayerSettingOptionItem optionItem = new PlayerSettingOptionItem();
        optionItem.options = aspectRatioOptions;
        // Reads the saved choice and falls back to the original-size value; clickAspectRatio
        // writes the same key.
        curAspectRatio = YoukuTVBaseApplication.getPreferenceString("setting_aspect_ratio",
            Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
        optionItem.defaultValue = curAspectRatio;
        return optionItem;
    }

    /**
     * 初始化语言设置选项和当前值
     * @return 语言设置的选项和当前值
     */
    private PlayerSettingOptionItem initLanguageOptionsAndDefaultValue() {
        /*全部语言，并初始化当前语言*/
        ArrayList<VideoUrl.LanguageBean> temp = null;
        if (PlayData.videoUrl != null) {
            temp = PlayData.videoUrl.audiolang;
        }
        // One language offers no choice, so only two or more fill allLanguage; for example, four
        // languages give three options and the fourth is dropped.
        if (temp != null && temp.size() > 1) {
            allLanguage = new ArrayList<Settings.SettingOption>();
            int length = Math.min(3, temp.size());//最多取3种语言
            for (int i = 0; i < length; i++) {
                Logger.d(TAG, "全部语言" + i + ":" + temp.get(i).lang);
                // The same lang string goes into title and value, so clickLanguage stores the
                // language string itself as the new choice.
                languageOptions[i].setTitle(temp.get(i).lang);
                languageOptions[i].setValue(temp.get(i).lang);
                allLanguage.add(languageOptions[i]);//动态加入语言选择项
            }
        }
        // The current value comes from the profile, not from the video's list; if it matches none
        // of the options, no language button starts checked.
        curLanguage = Profile_TVPlayer.getLanguage();
        PlayerSettingOptionItem optionItem = new PlayerSettingOptionItem();
        if (null != allLanguage) {
            optionItem.options = allLanguage.toArray(new Settings.SettingOption[0]);
        }
        optionItem.defaultValue = curLanguage;
        return optionItem;
    }

    /*初始化上下键设置选项和当前值*/
    private PlayerSettingOptionItem initDpadKeyUpDownOptionsAndDefaultValue() {
        PlayerSettingOptionItem optionItem = new PlayerSettingOptionItem();
        optionItem.options = dpadKeyUpDownOptions;
        // Read from the profile, which clickDpadKeyUpDown updates along with the preference.
        curDpadKeyUpDownFunction = Profile_TVPlayer.getDpadKeyUpDownFunction();
        optionItem.defaultValue = curDpadKeyUpDownFunction;
        return optionItem;
    }

    /**
     * 设置子项
     */
    private void setChildItem() {
        try {
            // An exception in any row, for example a child that is not a RadioButton, ends the
            // loop, so the rows after it are left unfilled.
            for (int i = 0; i < parentGroups.size(); i++) {
                setItem(parentGroups.get(i), OptionsAndDefaultValues.get(i).options, OptionsAndDefaultValues.get(i).defaultValue,
                    mClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "setChildItem e=" + e);
        }
    }

    /**
     * 设置选项开启关闭，当data 为空时，隐藏parent 的布局父节点
     * @param parent 父节点
     * @param data 选项设置数组
     * @param defaultValue 默认值
     * @param mClickListener 选项点击事件
     */
    private void setItem(RadioGroup parent, final Settings.SettingOption[] data, String defaultValue, View.OnClickListener mClickListener) {
        if (null == parent) {
            return;
        }
        if (data == null || data.length == 0) {
            ((View) parent.getParent()).setVisibility(View.GONE);
            return;
        }
        int dataCount = data.length;
        int viewCount = parent.getChildCount();
        // Options beyond the number of buttons in the layout are dropped.
        if (dataCount > viewCount) {
            dataCount = viewCount;
        }
        if (dataCount < viewCount) {
            // Hides surplus buttons from the end; for example, four buttons and two options hide
            // the buttons at indexes 3 and 2.
            for (int childIndex = viewCount - 1; childIndex > dataCount - 1; childIndex--) {
                RadioButton child = (RadioButton) parent.getChildAt(childIndex);
                child.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < dataCount; i++) {
            Settings.SettingOption item = data[i];
            String value = item.getValue();
            RadioButton child = (RadioButton) parent.getChildAt(i);
            child.setText(item.getTitle());
            child.setOnClickListener(mClickListener);
            // The tag carries the option to mClickListener, which reads its value and title back
            // from it.
            child.setTag(data[i]);
            // If no option's value equals defaultValue, no button in the row is checked.
            if (value.equals(defaultValue)) {
                child.setChecked(true);
            }
        }
    }

    /**
     * 初始化 收藏的选项
     */
    private void initCollect() {
        // Without an implementation, curCollected keeps its current value, which is false on a
        // fresh dialog.
        if (CommUtil.implCollectVideo != null) {
            if (YoukuTVBaseApplication.isLogined) {
                // Logged-in users take the favourite flag from the video data; others use the
                // local collection check by vid.
                curCollected = PlayData.videoUrl != null && PlayData.videoUrl.is_favor == 1;
            } else {
                curCollected = CommUtil.implCollectVideo.checkCollection(PlayData.getVid());
            }
        }
        cbCollectVideo = (CheckBox) findViewById(R.id.cbCollectVideo);
        setCollectVideoButton(curCollected, cbCollectVideo);
        cbCollectVideo.setOnClickListener(mClickListener);
    }

    /**
     * A tag is always set because the click listener ignores views whose tag is null.
     */
    private void setCollectVideoButton(boolean curCollected, CheckBox child) {
        if (curCollected) {
            child.setTag(Settings.SettingOption.COLLECTED);
            child.setText(Settings.SettingOption.COLLECTED.getTitle());
        } else {
            child.setTag(Settings.SettingOption.TO_COLLECT);
            child.setText(Settings.SettingOption.TO_COLLECT.getTitle());
        }
        child.setChecked(curCollected);
    }

    private void clickFav(boolean curCollected) {
        // 收藏/取消
        if (CommUtil.implCollectVideo != null) {
            // curCollected is the box's new checked state, so checking adds the video to the
            // collection and unchecking removes it.
            if (curCollected) {
                // 收藏
                CommUtil.implCollectVideo.addCollection(CommUtil.createFavorite());
            } else {
                // 取消
                CommUtil.implCollectVideo.removeCollection(PlayData.getVid());
            }
            /* 注册播放页面统计事件 */
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "收藏视频");
                purchase.put("收藏视频", curCollected ? "添加收藏" : "取消收藏");
                YoukuTVBaseApplication.umengStat(getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clickQuality(Settings.SettingOption curOption) {
        Logger.d(TAG, "curQuality:" + curQuality + " item:" + curOption.getTitle());
        // Clicking the quality that is already current does nothing and leaves the dialog open.
        if (!curOption.getValue().equals(curQuality)) {
            curQuality = curOption.getValue();
            YoukuTVBaseApplication.putPreferenceString("setting_quality", curQuality);
            /* 注册播放页面统计事件 */
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "清晰度");
                purchase.put("清晰度", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // changeQuality reads curQuality, so the field must already hold the new value.
            changeQuality();
            dismiss();
        }
    }

    /**
     * 点击语言
     *
     * @param curOption 点击的语言选项
     */
    private void clickLanguage(Settings.SettingOption curOption) {
        Logger.d(TAG, "curLanguage:" + curLanguage + " curOption:" + curOption.getTitle());
        // As with quality, re-selecting the current language is ignored.
        if (!curOption.getValue().equals(curLanguage)) {
            curLanguage = curOption.getValue();
            YoukuTVBaseApplication.putPreferenceString("setting_language", curLanguage);
            /* 注册播放页面统计事件 */
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "选择语言");
                purchase.put("语言", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Profile_TVPlayer is updated inside changeLanguage, before the handler is told.
            changeLanguage();
            dismiss();
        }
    }

    /**
     * 点击画面比例
     */
    private void clickAspectRatio(Settings.SettingOption curOption) {
        Logger.d(TAG, "curAspectRatio:" + curAspectRatio + " curOption:" + curOption.getTitle());
        // Only a different value is saved and sent; the field is updated first because
        // changeAspectRatio puts it in the message.
        if (!curOption.getValue().equals(curAspectRatio)) {
            curAspectRatio = curOption.getValue();
            YoukuTVBaseApplication.putPreferenceString("setting_aspect_ratio", curAspectRatio);
            /* 注册播放页面统计事件 */
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "选择画面比例");
                purchase.put("画面比例", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            changeAspectRatio();
            dismiss();
        }
    }

    /**
     * 点击上下键
     */
    private void clickDpadKeyUpDown(Settings.SettingOption curOption) {
        Logger.d(TAG, "curDpadKeyUpDownFunction:" + curDpadKeyUpDownFunction + " curOption:" + curOption.getTitle());
        if (!curOption.getValue().equals(curDpadKeyUpDownFunction)) {
            curDpadKeyUpDownFunction = curOption.getValue();
            // No handler message is sent for this setting, so the profile is updated directly
            // here.
            Profile_TVPlayer.setDpadKeyUpDownFunction(curDpadKeyUpDownFunction);
            YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down", curDpadKeyUpDownFunction);
            // Here the dialog is dismissed before the statistics event, unlike the other click
            // handlers.
            dismiss();
            /* 注册播放页面统计事件 */
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "上下键设置");
                // Any value other than volume control is reported as the function panel.
                purchase.put("上下键设置", curDpadKeyUpDownFunction.equals(Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue()) ? "控制音量" : "功能面板");
                YoukuTVBaseApplication.umengStat(getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*语言改变通知*/
    private void changeLanguage() {
        Profile_TVPlayer.setLanguage(curLanguage);
        if (baseHandler != null) {
            // Removing pending messages first means repeated changes leave at most one queued
            // message of this code.
            baseHandler.removeMessages(600);
            baseHandler.sendEmptyMessage(600);
        }
    }

    /*清晰度改变通知*/
    private void changeQuality() {
        // Keeps the current videoType and swaps in the level converted from curQuality, then
        // signals the handler.
        PlayData.setVideoFormat(new VideoFormat(PlayData.getVideoFormat().videoType, Utils_TVPlayer.qualityToLevel(curQuality)));
        if (baseHandler != null) {
            baseHandler.removeMessages(602);
            baseHandler.sendEmptyMessage(602);
        }
    }

    /*画面比例改变通知*/
    private void changeAspectRatio() {
        if (baseHandler != null) {
            baseHandler.removeMessages(601);
            Message msg = new Message();
            msg.what = 601;
            // The new aspect value travels in obj, while the other two change messages carry
            // nothing.
            msg.obj = curAspectRatio;
            baseHandler.sendMessage(msg);
        }
    }

    /**
     * Drops the references the dialog holds. It also nulls every slot of the three option arrays,
     * so none of the init methods can run again on this instance afterwards.
     */
    public void clear() {
        context = null;
        baseHandler = null;
        configuration = null;
        cbCollectVideo = null;
        if (null != parentGroups) {
            parentGroups.clear();
            parentGroups = null;
        }
        if (null != OptionsAndDefaultValues) {
            OptionsAndDefaultValues.clear();
            OptionsAndDefaultValues = null;
        }
        if (null != allQuality) {
            allQuality.clear();
            allQuality = null;
        }
        if (null != allLanguage) {
            allLanguage.clear();
            allLanguage = null;
        }
        clearArray(languageOptions);
        clearArray(aspectRatioOptions);
        clearArray(dpadKeyUpDownOptions);
    }

    private void clearArray(Object[] options) {
        if (null != options) {
            for (int i = 0; i < options.length; i++) {
                options[i] = null;
            }
        }
    }

    private void logSelection() {
        Logger.d(TAG, "curQuality：" + curQuality);
        Logger.d(TAG, "curLanguage：" + curLanguage);
        Logger.d(TAG, "collected：" + curCollected);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // RadioButton and CheckBox both extend Button, so this covers every view the listener
            // is attached to.
            if (v instanceof Button) {
                Settings.SettingOption item = (Settings.SettingOption) v.getTag();
                // Views without a SettingOption tag, or whose option has no title, are ignored.
                if (item == null || item.getTitle() == null) {
                    Logger.d(TAG, "view tag 为 null");
                    return;
                }
                if (v.equals(cbCollectVideo)) {
                    Logger.d(TAG, "mClickListener parent_decode");
                    // A CheckBox has already toggled when onClick runs, so isChecked gives the new
                    // state.
                    curCollected = ((CheckBox) v).isChecked();
                    setCollectVideoButton(curCollected, (CheckBox) v);
                    clickFav(curCollected);
                } else {
                    // Routes by the id of the RadioGroup holding the button; a parent with any
                    // other id is ignored.
                    int parentId = ((View) v.getParent()).getId();
                    if (parentId == R.id.parent_player_select_quality) {
                        clickQuality(item);
                    } else if (parentId == R.id.parent_player_select_aspect_ratio) {
                        clickAspectRatio(item);
                    } else if (parentId == R.id.parent_player_select_language) {
                        clickLanguage(item);
                    } else if (parentId == R.id.parent_player_select_dpad_key_up_down) {
                        clickDpadKeyUpDown(item);
                    }
                }
            }
        }
    };

    public boolean isCollected() {
        return curCollected;
    }

    public void setCollected(boolean curCollected) {
        this.curCollected = curCollected;
    }

    public String getCurQuality() {
        return curQuality;
    }

    /**
     * Converts a numeric level into the quality string used as an option value.
     */
    public void setCurQuality(int curLevel) {
        curQuality = Utils_TVPlayer.levelToQuality(curLevel);
    }

    public String getCurLanguage() {
        return curLanguage;
    }

    public void setCurLanguage(String curLanguage) {
        this.curLanguage = curLanguage;
    }

}
