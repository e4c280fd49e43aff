/*
 * Shows an account login form. A login click checks that neither field is empty, then sends the
 * trimmed name and password to the shared LoginManager instance, with this dialog as the callback.
 * A successful login closes the dialog and tells the registered LoginStateListener. A failure
 * shows the error text and tells the listener only for a network error. Stopping the dialog resets
 * the button label, both fields and the error line, and removes any pending countdown message, so
 * each showing starts from a blank form.
 */
package com.eltevel.tv.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.c.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 帐户登录
 */

@SuppressLint("NewApi")
public class LoginDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, ILogin.ICallBack {
    
    protected static final String TAG = LoginDialog.class.getSimpleName();
    private Context context;
    private Button btnLogin, btnCancel;
    private EditText etUserName, etPwd;
    private TextView tvLoginError;
    
    /**
     * Must be set through setLoginStateListener before a login result arrives, because onSuccess,
     * and onFailed on a network error, call it without a null check.
     */
    private LoginStateListener listener;
    
    public LoginDialog(Context context){
        super(context);
        this.context = context;
    }
    
    public LoginDialog(Context context,int theme){
        super(context,theme);
        this.context = context;
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_qrcode);
        initUI();
    }
    
    public void show(){
        excuteGetQRCode();
        
        // On the first call onCreate has not run yet, so the views are still null and focus is not
        // requested; super.show() below then creates them. On later calls the user name field gets
        // focus before the dialog appears.
        if (etUserName != null) {
            etUserName.requestFocus();
        }
        super.show();
    }
    
    private void excuteGetQRCode(){
    }
    
    /**
     * Countdown ticks left. initTimeLenth sets 600 and posts the first tick one second later, and
     * each tick lowers the value by one. The value reaches -1 on the 601st tick, about 601 seconds
     * after the start, and then excuteGetQRCode is called instead of another tick being posted.
     */
    private int timeLenth = 0;
    private void initTimeLenth(){
        timeLenth  = 600;
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 1000);
    }
    
    final Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            // Message code 1 is the only tick; each one reposts itself with a one-second delay
            // until the count runs out, and onStop removes any pending one.
            switch (msg.what) {  
                case 1:{  
                    timeLenth--;
                    if(timeLenth < 0){
                        excuteGetQRCode();
                    }else{
                        Message msgTemp = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msgTemp, 1000);
                    }
                    break;  
                }  
            }
        }
    };
    
    public interface LoginStateListener{
        public void onSuccess();
        public void onFailed();
    }

	public void setLoginStateListener(LoginStateListener listener) {
		this.listener = listener;
	}

    private void initUI() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etUserName.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad center on the user name field brings up the soft keyboard for it;
                // returning false lets the key event continue its normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) LoginDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
                return false;
            }
        });
        etUserName.setOnFocusChangeListener(this);
        etPwd.setOnFocusChangeListener(this);
        tvLoginError = (TextView) findViewById(R.id.tv_login_error);
        tvLoginError.setVisibility(View.INVISIBLE);
        
        layoutQRcode = findViewById(R.id.layoutQRcode);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
    }
    
    @SuppressWarnings("unused")
    private void updateSuggest() {
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("suggestusername", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        set = mSharedPreferences.getStringSet("name", set);
        String[] data = new String[set.size()];
        int i = 0;
        for (Object s : set.toArray()) {
            data[i] = s.toString();
            i++;
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, data);
    }
    
    @SuppressLint("NewApi")
    private void saveSuggest() {
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("suggestusername", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        mSharedPreferences.getStringSet("name", set);
        String username = etUserName.getText().toString();
        set.add(username);
        mSharedPreferences.edit().putStringSet("name", set).commit();
    }
    
    /**
     * 判断输入是否为空
     */
    private boolean isTextNull() {
        // Checks the user name first, so when both fields are empty only the user name message
        // shows. Returns true and shows the error line for the first empty field found, or false
        // if both have text.
        boolean isNull = false;
        if (TextUtils.isEmpty(etUserName.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_username);
            isNull = true;
        } else if (TextUtils.isEmpty(etPwd.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_pwd);
            isNull = true;
        }
        return isNull;
    }
    
    
    private View layoutQRcode;
    private ImageView ivQRCode;
    
    @Override
    public void onSuccess() {
        // Dismissing triggers onStop, which clears the typed name and password before the listener
        // hears of the success.
        dismiss();
        listener.onSuccess();
    }
    
    public void onFailed(LoginException exception) {
        // Resets the label that excuteLogin changed to the logging-in text. The listener hears
        // only of failures whose error code equals the network error string id; any other failure
        // is only shown on screen.
        btnLogin.setText(context.getString(R.string.btn_unlogin_text));
        tvLoginError.setVisibility(View.VISIBLE);
        tvLoginError.setText(exception.getErrorInfo());
        if(exception.getErrorCode() == R.string.network_error){
        	listener.onFailed();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Any click first hides the old error, so only the message from this click, if any, is
        // visible.
        tvLoginError.setVisibility(View.INVISIBLE);
        switch (v.getId()) {
        case R.id.btnLogin:
            if (!isTextNull()) {
                excuteLogin();
            }
            break;
        case R.id.btnCancel:
            dismiss();
            break;
            
        }
    }
    
    private void excuteLogin() {
        btnLogin.setText(context.getString(R.string.logining));
        ILogin iLogin = LoginManager.getInstance();
        // Both values are trimmed, so leading or trailing spaces, even in the password, are not
        // sent. isTextNull checks the untrimmed text, so a field holding only spaces passes
        // validation and is sent as an empty string.
        iLogin.login(etUserName.getText().toString().trim(),
                etPwd.getText().toString().trim(), null,
                this);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moving onto or off either text field hides the error line.
        if (v instanceof EditText) {
            tvLoginError.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onStop() {
        btnLogin.setText(context.getString(R.string.btn_unlogin_text));
        etUserName.setText("");
        etPwd.setText("");
        tvLoginError.setVisibility(View.INVISIBLE);
        // Removing message 1 ends the countdown chain, so no tick runs after the dialog has
        // stopped.
        handler.removeMessages(1);
        super.onStop();
    }
    
    private void setTextViewState(View v, int textSizeOnFocus, int textSizeLostFocus, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSizeOnFocus);
            ((EditText) v).setTextColor(Color.parseColor("#ffffff"));
        } else {
            ((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSizeLostFocus);
            ((EditText) v).setTextColor(Color.parseColor("#a3a3a3"));
        }
    }
    
}
