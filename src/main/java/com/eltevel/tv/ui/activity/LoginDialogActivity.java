/*
 * Shows a login dialog that can offer account-and-password login, QR-code login, or both, and
 * returns the outcome to the caller through setResult. On creation the launching Intent's data URI
 * is parsed first to set two mode flags, and only then is the layout wired up, because initUI
 * reads those flags to decide which panel is visible and whether the QR views are bound at all.
 * The login button, the switch button and the back key move between the two panels with fade
 * animations and a vertical scale of the dialog background. Both login paths report through the
 * same inner callback, which finishes with RESULT_OK on success or shows the error text on
 * failure.
 */
package com.eltevel.tv.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManagerImpl;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.QrCodeImageView;

/**
 * @Description 登录对话框界面,支持账号登录和二维码登录
 */
@SuppressLint("NewApi")
public class LoginDialogActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    private QrCodeImageView ivQRCode;
    private TextView tvLoginError;
    private ImageView ivDialogBg;
    private EditText etUserName;
    private EditText etPwd;
    private Button btnAccountLogin;
    private Button btnLogin;
    private View layoutAccountLogin;
    private View layoutDialog;
    private View layoutQRcode;
    protected static final String TAG = LoginDialogActivity.class.getSimpleName();

    /**
     * Vertical scale given to the dialog background while the account panel is shown; the QR panel
     * uses the full height of 1.0.
     */
    private final float BG_SCALE_RATE = 0.73551637f;
    /**
     * With both flags left at true, the dialog is account-only unless the URI sets loginMode to 2
     * or 3.
     */
    private boolean ACCOUNT_LOGIN_FIRST = true; // 首次显示是否显示账号登录。
    private boolean ACCOUNT_LOGIN_ONLY = true; // 是否只用账号登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        // Must run before initUI, since the flags it sets decide which panels initUI shows and
        // which views it binds.
        setLogin();
        initUI();
    }

    private void setLogin() {
        String scheme = getIntent().getScheme();// 获取到scheme
        String data = getIntent().getDataString();// 获取到scheme及详细信息
        Logger.i("devtester", "scheme = " + scheme);
        Logger.i("devtester", "data = " + data);
        String ssp = getSchemeSpecialPart();// 获取到功能标识符,即://后到?前的部分
        Logger.i("devtester", "ssh = " + ssp);

        parseUriFromIntent(ssp, getIntent().getData());
    }

    /**
     * 获取scheme://后,?前的功能标识符
     * 
     * @return 功能标识符,解析失败时为空字符串
     */
    private String getSchemeSpecialPart() {
        // Stays empty when parsing fails, so parseUriFromIntent can call equals on it without a
        // null check.
        String ssp = "";
        String data = getIntent().getDataString();
        try {
            ssp = data.substring(data.indexOf("://") + 3, data.indexOf("?"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssp;
    }

    /**
     * 解析intent获取的Uri,设置来源和登录模式
     * 
     * @param ssp 功能标识符
     * @param uriFromIntent intent中的Uri
     * @return 始终为false
     */
    private boolean parseUriFromIntent(String ssp, Uri uriFromIntent) {
        // Never set to true here, so the method returns false in every case.
        boolean bStatEvent = false;

        // Only a URI whose scheme-specific part equals From.LOGIN changes any state; any other
        // keeps the default account-only mode.
        if (ssp.equals(From.LOGIN)) {
            if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("from"))) {
                String tagName = uriFromIntent.getQueryParameter("from");
                Logger.i("devtester", "tagName = " + tagName);
                // A from value of "youngJump" rewrites the shared static From.from; any other
                // value is only logged.
                if (tagName.equals("youngJump")) {
                    From.from = "youku_corperation";
                }

            }
            if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("loginMode"))) {

                // Falls back to 1, account only, when the parameter is not an integer, e.g.
                // loginMode=abc.
                int loginMode = 1;
                try {
                    loginMode = Integer.valueOf(uriFromIntent.getQueryParameter("loginMode"));
                } catch (Exception e) {
                    Logger.e("Exception", e);
                }
                Logger.i("devtester", "loginMode = " + loginMode);
                setLoginMode(loginMode);
            }

        }

        return bStatEvent;
    }

    /**
     * Maps the mode number to the two flags: 2 shows account login first with a switch to QR, 3
     * shows QR first with a switch to account, and 1 or any other number keeps account login only.
     */
    private void setLoginMode(int modeNum) {
        switch (modeNum) {
            case 1:
                ACCOUNT_LOGIN_FIRST = true;
                ACCOUNT_LOGIN_ONLY = true;
                break;
            case 2:
                ACCOUNT_LOGIN_FIRST = true;
                ACCOUNT_LOGIN_ONLY = false;
                break;
            case 3:
                ACCOUNT_LOGIN_FIRST = false;
                ACCOUNT_LOGIN_ONLY = false;
                break;
            default:
                ACCOUNT_LOGIN_FIRST = true;
                ACCOUNT_LOGIN_ONLY = true;
                break;
        }
    }

    private void initUI() {

        layoutDialog = (View) findViewById(R.id.rl_login_dialog_activity);
        ivDialogBg = (ImageView) findViewById(R.id.iv_dialog_bg);

        layoutAccountLogin = findViewById(R.id.rl_account_login_mode);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnLogin.setOnFocusChangeListener(this);
        btnLogin.setNextFocusRightId(btnLogin.getId());
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserName.setOnFocusChangeListener(this);
        etUserName.setOnEditorActionListener(this);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etPwd.setOnFocusChangeListener(this);
        etPwd.setOnEditorActionListener(this);
        etUserName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing key code 66 or 23 on the user-name field focuses it and asks for the
                // soft keyboard; returning false still lets the key go on to normal handling.
                if (keyCode == 66 || keyCode == 23) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
                return false;
            }
        });

        etUserName.setOnFocusChangeListener(this);
        etPwd.setOnFocusChangeListener(this);
        tvLoginError = (TextView) findViewById(R.id.tv_login_error_info);
        tvLoginError.setVisibility(View.INVISIBLE);

        layoutQRcode = findViewById(R.id.rl_qr_login_mode);
        // With account login first, the background starts shrinking to BG_SCALE_RATE at once so it
        // fits the smaller account panel.
        if (ACCOUNT_LOGIN_FIRST) {
            layoutQRcode.setVisibility(View.INVISIBLE);
            layoutAccountLogin.setVisibility(View.VISIBLE);

            addScaleAnimation(ivDialogBg, 1.0f, BG_SCALE_RATE);
        } else {
            layoutQRcode.setVisibility(View.VISIBLE);
            layoutAccountLogin.setVisibility(View.INVISIBLE);
        }

        // Account-only removes the QR panel from the layout, overriding the branch above; the QR
        // view and switch button are bound only in the other case, so ivQRCode and btnAccountLogin
        // stay null in this mode.
        if (ACCOUNT_LOGIN_ONLY) {
            layoutQRcode.setVisibility(View.GONE);
            layoutAccountLogin.setVisibility(View.VISIBLE);
        } else {
            ivQRCode = (QrCodeImageView) findViewById(R.id.iv_qr_code);
            // A completed QR login goes through the same CallBackInfo as account login.
            ivQRCode.setLoginCallBack(new CallBackInfo());

            btnAccountLogin = (Button) findViewById(R.id.btn_account_login);
            btnAccountLogin.setOnClickListener(this);
        }
    }

    /**
     * Returns true and shows an error when a field is empty; the user name is checked first, so
     * with both empty only its message appears. The user-name message sets the left padding to
     * px100, while the password message keeps the px768 padding that onClick sets just before.
     */
    private boolean isTextNull() {
        boolean flag = false;
        if (TextUtils.isEmpty(etUserName.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_username);
            tvLoginError.setPadding(getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px100), 0, 0, 0);
            flag = true;
        } else if (TextUtils.isEmpty(etPwd.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_pwd);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the login button hides the keyboard; focus on either text field clears the
        // error text and, on gaining focus, opens the keyboard.
        if (v.getId() == R.id.btn_login && hasFocus) {
            hideSoftKeyBoard();
        }
        if (v instanceof EditText) {
            tvLoginError.setVisibility(View.INVISIBLE);
            if (hasFocus) {
                showSoftKeyBoard(v);
            }
        }
    }

    /**
     * @Description 关闭虚拟键盘
     * @return void
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(layoutAccountLogin.getWindowToken(), 0);
    }

    /**
     * @Description 显示虚拟键盘
     * @return void
     */
    private void showSoftKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onClick(View v) {
        // Hides any earlier error and resets its padding before the click is handled, so
        // isTextNull starts from a clean message line.
        tvLoginError.setVisibility(View.INVISIBLE);
        tvLoginError.setPadding(getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px768), 0, 0, 0);
        switch (v.getId()) {
            case R.id.btn_login:
                Logger.i("devtester", "btnLogin");
                if (!isTextNull()) {
                    excuteLogin();
                }
                break;

            case R.id.btn_account_login:
                changeLoginMode();
                break;

            default:
                break;
        }

    }

    private void excuteLogin() {
        // The button shows the in-progress text until onFailed or onStop restores it; inputs are
        // trimmed, so a user name of only spaces passes isTextNull but is sent as an empty string.
        btnLogin.setText(getString(R.string.logining));
        LoginManagerImpl mLogin = new LoginManagerImpl();
        mLogin.login(etUserName.getText().toString().trim(), etPwd.getText().toString().trim(), null,
                new CallBackInfo());
    }

    @Override
    protected void onStop() {
        // Clears both inputs and the error on stop so the dialog shows a blank form when it comes
        // back.
        btnLogin.setText(getString(R.string.btn_unlogin_text));
        etUserName.setText("");
        etPwd.setText("");
        tvLoginError.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    /**
     * Toggles by whether the QR panel is visible; visibility is set before the fades because
     * addAlphaAnimation picks fade-out or fade-in from the new visibility. Going to QR hides the
     * keyboard and grows the background back from BG_SCALE_RATE to 1.0.
     */
    private void changeLoginMode() {
        if (layoutQRcode.getVisibility() == View.VISIBLE) {
            layoutQRcode.setVisibility(View.INVISIBLE);
            layoutAccountLogin.setVisibility(View.VISIBLE);
            addAlphaAnimation(layoutQRcode);
            addAlphaAnimation(layoutAccountLogin);
            addScaleAnimation(ivDialogBg, 1.0f, BG_SCALE_RATE);
        } else {
            hideSoftKeyBoard();
            layoutQRcode.setVisibility(View.VISIBLE);
            layoutAccountLogin.setVisibility(View.INVISIBLE);
            addAlphaAnimation(layoutQRcode);
            addAlphaAnimation(layoutAccountLogin);
            addScaleAnimation(ivDialogBg, BG_SCALE_RATE, 1.0f);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        Logger.i("devtester", "onKeyDown");
        // Back while the account panel is shown switches to the QR panel instead of closing, but
        // only when QR login is allowed; in every other case the default back handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && layoutAccountLogin.getVisibility() == View.VISIBLE
                && !ACCOUNT_LOGIN_ONLY) {
            changeLoginMode();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private void addAlphaAnimation(View view) {
        AlphaAnimation mAlpha = null;
        // A view just made INVISIBLE fades from 1 to 0; any other visibility, GONE included, fades
        // in from 0 to 1, over 500 ms.
        if (view.getVisibility() == View.INVISIBLE) {
            mAlpha = new AlphaAnimation(1, 0);

        } else {
            mAlpha = new AlphaAnimation(0, 1);
        }
        mAlpha.setDuration(500);
        view.setAnimation(mAlpha);
    }

    private void addScaleAnimation(View view, float fromY, float toY) {
        final int durTime = 500;
        if (view != null) {
            // Scales only the height, around the view's centre; setFillAfter keeps the final scale
            // after the 500 ms run, so the background stays at its new size.
            ScaleAnimation mScale = new ScaleAnimation(1.0f, 1.0f, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mScale.setDuration(durTime);
            mScale.setFillAfter(true);
            view.setAnimation(mScale);
        }
    }

    /**
     * Shared result handler for both account and QR login.
     */
    private class CallBackInfo implements ILogin.ICallBack {

        @Override
        public void onSuccess() {
            // Returns "success" plus the avatar URL and user name read from Youku's static fields,
            // then closes the dialog.
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            Logger.i("devtester", "login onsuccess ");
            bundle.putString("resultInfoKey", "success");
            bundle.putString("iconUrl", Youku.AVATAR_URL);
            bundle.putString("userName", Youku.userName);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailed(LoginException e) {
            // Restores the button text and shows the exception's error info so the user can try
            // again; the dialog stays open.
            btnLogin.setText(getString(R.string.btn_unlogin_text));
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(e.getErrorInfo());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCodeKey", e.getErrorCode());
            bundle.putString("resultInfoKey", e.getErrorInfo());
            setResult(RESULT_OK, intent);
            intent.putExtras(bundle);
            if (e.getErrorCode() == R.string.network_error) {

            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.i("devtester", "actionId = " + actionId);
        // The Next action moves focus to the view set as this field's right focus neighbour; if
        // none is found, returning false lets the default editor handling run.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            View nextView = findViewById(v.getNextFocusRightId());
            if (nextView != null) {
                nextView.requestFocus();
                return true;
            }
        }

        return false;
    }

}
