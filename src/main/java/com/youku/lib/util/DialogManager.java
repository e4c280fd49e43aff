/*
 * Builds and shows the app's standard prompts from an integer mark. showDialog turns a mark into a
 * message resource id and up to three button label ids. For a few marks it also picks or replaces
 * the button callback. It then hands everything to SelectDialog.ShowDialog and returns the dialog
 * that call produces. Marks not listed in the switch fall through with every id left at 0. Two
 * marks also adjust SelectDialog through its static cancelable and setFocus calls before the
 * dialog is shown.
 */
package com.youku.lib.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

/**
 * 弹框管理类
 */
public class DialogManager {

	private static final String TAG  = "DialogManager";
	/**
	 * 没有网络-->退出程序
	 */
	public static final int NO_NETWORK_EXIT = 110;
	/**
	 * 没有网络-->结束当前Activity
	 */
	public static final int NO_NETWORK_FINISH = 100;
	/**
	 * 网络异常
	 */
	public static final int NETWORK_EXCEPTION_CALLBACK = 101;
	/**
	 * 网络异常 -> 退出程序
	 */
	public static final int NETWORK_EXCEPTION_EXIT = 201;
	/**
	 * 服务器超时
	 */
	public static final int SERVER_TIMEOUT_EXCEPTION = 198;
	/**
	 * 没有网络-->用户取消
	 */
	public static final int NO_NETWORK_CANCEL = 199;
	/**
	 * 主页网络异常
	 */
	public static final int HOME_EXCEPTION = 196;
	/**
	 * 退出播放器提示
	 */
	public static final int PLAYER_EXIT =  500;
	/**
	 * 再次确认退出
	 */
	public static final int EXIT = 200;

	/**
	 * 服务器异常
	 */
	public static final int SERVER_EXCEPTION_CALLBACK =  400;

	/**
	 * 从API返回playCode是f100的状态码
	 */
	public static final int PLAY_CODE_F100_CALLBACK =  -100;
	/**
	 * 从API返回playCode是f101的状态码
	 */
	public static final int PLAY_CODE_F101_CALLBACK =  -101;
	/**
	 * 从API返回playCode是f102的状态码
	 */
	public static final int PLAY_CODE_F102_CALLBACK =  -102;
	/**
	 * 从API返回playCode是f104的状态码
	 */
	public static final int PLAY_CODE_F104_CALLBACK =  -104;
	/**
	 * 从API返回playCode是f105的状态码
	 */
	public static final int PLAY_CODE_F105_CALLBACK =  -105;
	/**
	 * 从API返回playCode是f106的状态码
	 */
	public static final int PLAY_CODE_F106_CALLBACK =  -106;
	/**
	 * 从API返回playCode是f107的状态码
	 */
	public static final int PLAY_CODE_F107_CALLBACK =  -107;
	/**
	 * 从API返回playCode是f112的状态码
	 */
	public static final int PLAY_CODE_F112_CALLBACK =  -112;
	/**
	 * 从API返回playCode是f202的状态码
	 */
	public static final int PLAY_CODE_F202_CALLBACK =  -202;
	/**
	 * 用户需要付费
	 */
	public static final int USER_NEED_PAY =  188;
	/**
	 * 用户是否确认退出登录
	 */
	public static final int CONFIRM_LOGINOUT =  222;
	/**
	 * 用户需要重新登录
	 */
	public static final int NEED_LOGIN_AGAIN =  288;

	/**
	 * 清空播放历史记录对话框
	 */
	public static final int CLEAR_PLAYHISTORY_CALLBACK = 600;
	
	/**
	 * 播放超时
	 */
	public static final int PLAYER_TIMEOUT_CALLBACK = 300;
	/**
	 * 重试播放失败
	 */
	public static final int PLAYER_RETRY_FAILED_CALLBACK = 301;
	/**
	 * 播放器异常请重试
	 */
	public static final int PLAYER_SERVER_EXCEPTION_CALLBACK = 401;
	
	/**
	 * This field is mutable, and its value 101 equals NETWORK_EXCEPTION_CALLBACK, so passing it to
	 * showDialog would show the network exception prompt.
	 */
	public static int REQUEST_CODE_SETTING = 101; //跳转系统设置, 请求码

	/**
	 * 显示弹框
	 * @param mark ： 弹框的唯一标记
	 */
	public static SelectDialog showDialog(final Activity activity ,int mark) {
		// Delegates with a null callback, so marks that keep the caller's callback (such as
		// NO_NETWORK_CANCEL or SERVER_EXCEPTION_CALLBACK) pass null on to SelectDialog.
		return showDialog(activity, mark,null) ;
	}

	/**
	 * 显示弹框
	 * @param mark ： 弹框的唯一标记
	 */
	public static SelectDialog showDialog(final Activity activity ,int mark,BaseDialog.ButtonCallback callback) {
		// Ids stay 0 for any slot a mark does not set, and the three button slots are filled
		// independently; for example, NETWORK_EXCEPTION_CALLBACK fills slots 0 and 2 and leaves
		// slot 1 at 0.
		int resId = 0;
		int buttonId0 = 0;
		int buttonId1 = 0;
		int buttonId2 = 0;
		switch(mark) {
		// Both static SelectDialog settings are applied before ShowDialog is reached at the end;
		// only this case and CONFIRM_LOGINOUT make such calls.
		case EXIT :{ // 再次确认退出程序
			SelectDialog.cancelable(true);
			SelectDialog.setFocus(DialogInterface.BUTTON_NEGATIVE);
			resId = R.string.dialog_msg_ask_exit;
			buttonId0 = R.string.lib_ensure;
			buttonId1 = R.string.lib_cancel;
			// Replaces any callback the caller passed in; only BUTTON_POSITIVE acts, exiting the
			// whole application, and every other button value does nothing.
			callback = new BaseDialog.ButtonCallback(){
				@Override
				public void callback(int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						YoukuTVBaseApplication.exit(activity);
						break;
					default:
						break;
					}
				}
			};
			break;
		}
		case NO_NETWORK_EXIT:{ //网络没链接, 退出程序
			resId = R.string.dialog_msg_no_network;
			buttonId1 = R.string.lib_ensure;
			// The caller's callback is discarded here too; the application exits when the callback
			// receives BUTTON_NEGATIVE.
			callback = new BaseDialog.ButtonCallback(){
				@Override
				public void callback(int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						YoukuTVBaseApplication.exit(activity);
						break;
					default:
						break;
					}
				}
			};
			break;
		}
		case NO_NETWORK_FINISH: {//网络没有链接
			resId = R.string.dialog_msg_no_network;
			buttonId1 = R.string.lib_ensure;
			// Unlike NO_NETWORK_EXIT, a caller-supplied callback wins here; only when none is
			// given does a default finish this activity on BUTTON_NEGATIVE.
			if(callback == null) {
				callback = new BaseDialog.ButtonCallback(){
					@Override
					public void callback(int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							activity.finish();
							break;
						default:
							break;
						}
					}
				};
				
				
			}

			break;
		}
		// Same message and button as NO_NETWORK_FINISH but with no default action: the caller's
		// callback, possibly null, is passed through unchanged.
		case NO_NETWORK_CANCEL: {//网络没有链接
			resId = R.string.dialog_msg_no_network;
			buttonId1 = R.string.lib_ensure;
			break;
		}
		case HOME_EXCEPTION:{ //主页网络错误
			// Reuses the server-timeout message rather than a separate home-page one.
			resId = R.string.dialog_msg_server_timeout;
			buttonId0 = R.string.lib_retry;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		case NETWORK_EXCEPTION_CALLBACK: {//请检查网络设置
			resId = R.string.dialog_msg_network_exception;
			buttonId0 = R.string.lib_retry;
			// The cancel label goes into the third slot, not the second as in most other cases.
			buttonId2 = R.string.lib_cancel;
			break;
		}
		case NETWORK_EXCEPTION_EXIT: {//网络异常,退出程序
			resId = R.string.dialog_msg_network_exception;
			buttonId0 = R.string.lib_retry;
			buttonId2 = R.string.lib_exit;
			break;
		}
		case SERVER_EXCEPTION_CALLBACK: { //服务器异常
			resId = R.string.dialog_msg_server_exception;
			buttonId0 = R.string.lib_retry;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		case PLAYER_SERVER_EXCEPTION_CALLBACK: {//播放器异常
			resId = R.string.player_server_exception;
			buttonId0 = R.string.lib_retry;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		case PLAYER_EXIT: { //退出播放器
			resId = R.string.dialog_msg_player_exit;
			buttonId0 = R.string.lib_ensure;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		case PLAYER_TIMEOUT_CALLBACK: { //播放超时
			resId = R.string.dialog_msg_player_timeout;
			buttonId0 = R.string.lib_retry;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		case PLAYER_RETRY_FAILED_CALLBACK: { //重试播放失败
			resId = R.string.dialog_msg_player_retry_failed;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case SERVER_TIMEOUT_EXCEPTION: { //服务器超时
			resId = R.string.dialog_msg_server_timeout;
			buttonId0 = R.string.lib_retry;
			buttonId1 = R.string.lib_exit;
			break;
		}
		// Each PLAY_CODE case shows one error message with a single confirm button, and its mark
		// is the negated code number; for example, f104 becomes -104.
		case PLAY_CODE_F100_CALLBACK: {
			resId = R.string.player_error_f100;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F101_CALLBACK: {
			resId = R.string.player_error_f101;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F102_CALLBACK: {
			resId = R.string.player_error_f102;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F104_CALLBACK: {
			resId = R.string.player_error_f104;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F105_CALLBACK: {
			resId = R.string.player_error_f105;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F106_CALLBACK: {
			resId = R.string.player_error_f106;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F107_CALLBACK: {
			resId = R.string.player_error_f107;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F112_CALLBACK: {
			resId = R.string.player_error_f112;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case PLAY_CODE_F202_CALLBACK: {
			resId = R.string.player_error_f202;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		case CLEAR_PLAYHISTORY_CALLBACK: {//用户确认删除播放历史
			resId = R.string.dialog_msg_clear_playhistory;
			buttonId0 = R.string.lib_ensure;
			buttonId1 = R.string.lib_cancel;
			// The login check picks the cloud-history wording; if it throws, resId keeps the
			// local-history message set just above, so the dialog still shows.
			try {
				if(YoukuTVBaseApplication.isLogined) {
					resId = R.string.dialog_msg_clear_cloud_playhistory;
				}else {
					resId = R.string.dialog_msg_clear_playhistory;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		case USER_NEED_PAY: { //用户需要付费才能观看
			resId = R.string.dialog_msg_user_pay;
			buttonId0 = R.string.lib_ensure;
			break;
		}
		
		case CONFIRM_LOGINOUT: { // 用户确认退出登录
			// Makes the dialog cancelable, as EXIT does, but without changing the focused button.
			SelectDialog.cancelable(true);
			resId = R.string.lib_confirm_login_out;
			buttonId0 = R.string.lib_ensure;
			buttonId1 = R.string.lib_cancel;
			break;
		}
		
		case NEED_LOGIN_AGAIN: {// 用户需要重新登录
			resId = R.string.dialog_msg_login_again;
			buttonId0 = R.string.lib_login_again;
			buttonId1 = R.string.lib_exit;
			break;
		}
		// Unknown marks reach ShowDialog with every id at 0 and with the caller's callback.
		default: {
			break;
		}
		
			
		
		}
			// Every case ends here, so the returned SelectDialog is whatever ShowDialog produces
			// for the gathered ids and callback.
			return SelectDialog.ShowDialog(activity, resId, buttonId0, buttonId1, buttonId2,callback);
	

	}
	


}
