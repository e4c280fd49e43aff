/*
 * Shows an app-update dialog that fetches update info over HTTP, downloads the APK on a worker
 * thread, and hands the finished file to a listener. excuteUpdateTask parses the JSON reply and
 * sets the download URL, the update type, cancelability, title and message. A button click, or
 * showAutoLayout, then calls startDownloadThread, and downloadApk streams the file into the cache
 * directory. The worker shares progress, isCancelDownload and apk with the UI thread, and posts
 * every view change as a message to mHandler. Cancel, Back and onStop set flags that the install
 * step checks before it calls installApk.
 */
package com.eltevel.tv.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.WelcomeActivity;
import com.eltevel.tv.c.R;
import com.eltevel.vo.Initial;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UpdateDialog extends Dialog {

    /**
     * Every constructor keeps the context, which is later used for the cache directory and string
     * resources and is cast to Activity and BaseActivity.
     */
    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * The SHOW_INSTALL and installApk paths cast this to Activity, and the not-complete toast
     * casts it to BaseActivity, so it must be an instance of those classes for those paths to
     * work.
     */
    private Context mContext;
    /**
     * Holds FORCE_UPDATE, OPTIONAL_UPDATE or AUTO_UPDATE. onCreate reads it to choose the layout
     * and the right button's listener, so a value set after the first show does not rewire that
     * button.
     */
    public int mUpdateType;
    private final String TAG = "UpdateDialog";

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public void setUpdateType(int updateType) {
        this.mUpdateType = updateType;
    }

    public void setUpdateStateListener(UpdateStateNewListener listener) {
        this.mListener = listener;
    }

    private UpdateStateNewListener mListener;
    /**
     * These are message codes for mHandler. SHOW_INSTALL's value 4 is also sent to the listener by
     * parseUpdate when the reply carries no update.
     */
    private static final int UPDATE_ERROR = 2;
    private static final int UPDATE_PROGRESS = 1;
    private static final int SHOW_PROGRESSBAR = 3;
    private static final int SHOW_INSTALL = 4;
    private static final int UPDATE_DOWNLOAD_NOT_COMPLETE = 99;
    private TextView tv_title, tv_message;
    private LinearLayout ll_proper;
    private ProgressBar pb_progress;
    private TextView tv_percent;
    private Button btn_left, btn_right, btn_centre;
    /**
     * Set by Cancel and Back and cleared by the left button. A finished download installs only
     * while this is false.
     */
    private boolean isCancelInstall = false;
    /**
     * Whole percent written by the download thread and read by mHandler on the UI thread.
     */
    private int progress = 0;
    /**
     * A new temp file is created for each download and passed to the listener by installApk.
     */
    private File apk = null;
    /**
     * Volatile because the UI thread sets it and the download loop polls it. downloadApk also sets
     * it when a sized download comes up short.
     */
    private volatile boolean isCancelDownload = false;
    private String mDownloadUrl;
    private LinearLayout ll_two, ll_one;
    /**
     * Set in onStop so that a download finishing after the dialog is gone does not start an
     * install.
     */
    private boolean dialogIsHide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setValues because the layout methods touch the views. For
        // AUTO_UPDATE, setValues already starts the download.
        setContentView(R.layout.dialog_update_tips);
        initView();
        setValues();
        setListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.dialog_update_tips_title);
        tv_message = (TextView) findViewById(R.id.dialog_update_tips_message);
        ll_proper = (LinearLayout) findViewById(R.id.dialog_update_tips_progressbarpercent);
        pb_progress = (ProgressBar) findViewById(R.id.dialog_update_tips_progressbar);
        tv_percent = (TextView) findViewById(R.id.dialog_update_tips_percent);
        btn_left = (Button) findViewById(R.id.dialog_update_tips_left);
        btn_right = (Button) findViewById(R.id.dialog_update_tips_right);
        btn_centre = (Button) findViewById(R.id.dialog_update_tips_centre);
        ll_two = (LinearLayout) findViewById(R.id.dialog_update_tips_two);
        ll_one = (LinearLayout) findViewById(R.id.dialog_update_tips_one);
    }

    private void setValues() {
        // Any other type value leaves the inflated layout as it is.
        if (mUpdateType == FORCE_UPDATE) {
            showForceLayout();
        } else if (mUpdateType == OPTIONAL_UPDATE) {
            showOptionalLayout();
        } else if (mUpdateType == AUTO_UPDATE) {
            showAutoLayout();
        }
    }

    private void setListener() {
        // Each click starts a new download thread.
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownloadThread();
                isCancelInstall = false;
            }
        });
        // The forced right button only reports FORCE_UPDATE and leaves the dialog open. Every
        // other type dismisses the dialog and reports AUTO_UPDATE.
        if (mUpdateType == FORCE_UPDATE) {
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.updateStateChanged(FORCE_UPDATE, null);
                }
            });
        } else {
            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    mListener.updateStateChanged(AUTO_UPDATE, null);
                }
            });
        }
    }

    private void showForceLayout() {
        ll_two.setVisibility(View.VISIBLE);
        ll_one.setVisibility(View.GONE);
        ll_proper.setVisibility(View.GONE);
        btn_left.setText("现在升级");
        btn_right.setText("退出");
    }

    private void showOptionalLayout() {
        ll_two.setVisibility(View.VISIBLE);
        ll_one.setVisibility(View.GONE);
        ll_proper.setVisibility(View.GONE);
        btn_left.setText("现在升级");
        btn_right.setText("稍后升级");
    }

    /**
     * AUTO_UPDATE skips the prompt and starts the download at once. The centre button gets its
     * cancel listener only when SHOW_PROGRESSBAR is handled.
     */
    private void showAutoLayout() {
        ll_two.setVisibility(View.GONE);
        ll_one.setVisibility(View.VISIBLE);
        ll_proper.setVisibility(View.VISIBLE);
        tv_percent.setText("0%");
        btn_centre.setText("取消");
        btn_centre.requestFocus();
        startDownloadThread();
    }

    /**
     * This overloads Dialog.setTitle for String arguments. A null or empty title hides the view
     * instead of clearing its text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty message hides the view instead of clearing its text.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        } else {
            tv_message.setVisibility(View.GONE);
        }
    }

    /**
     * mListener must be set before this call, because both callbacks use it. A failed request
     * reports AUTO_UPDATE with no file.
     */
    public void excuteUpdateTask(String updateURL) {
        final HttpRequestManager httpRequestTask = new HttpRequestManager<Initial>();
        httpRequestTask.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(updateURL);

        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                parseUpdate(httpRequestTask.getDataString());
            }

            @Override
            public void onFailed(String failReason) {
                mListener.updateStateChanged(AUTO_UPDATE, null);
            }

        });
    }

    /**
     * There are three outcomes: an update leads to settingUpdateDialog, no update reports state 4,
     * and a parse error reports AUTO_UPDATE. A null result throws NullPointerException on
     * initial.update, which the catch also turns into AUTO_UPDATE.
     */
    private void parseUpdate(String jsonString) {
        try {
            Initial initial = JSON.parseObject(jsonString, Initial.class);
            if (initial.update != null) {
                settingUpdateDialog(initial.update);
            } else {
                mListener.updateStateChanged(SHOW_INSTALL, null);
            }
        } catch (Exception e) {
            mListener.updateStateChanged(AUTO_UPDATE, null);
            Logger.e(TAG, "parseUpdate Exception =", e);
        }

    }

    /**
     * A forced update makes the dialog non-cancelable, so Back and outside touches cannot cancel
     * it. Listener state 5 is reported before the title and message are set, and those setters
     * dereference views that only exist after onCreate.
     */
    private void settingUpdateDialog(Initial.Update update) {
        setDownloadUrl(update.download);
        setUpdateType(update.type);
        if (mUpdateType == FORCE_UPDATE) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        mListener.updateStateChanged(5, null);
        if (!TextUtils.isEmpty(update.version)) {
            setTitle(mContext.getString(R.string.update_can_update, update.version));
        } else {
            setTitle("");
        }

        if (!TextUtils.isEmpty(update.desc)) {
            setMessage(update.desc);
        } else {
            setMessage("");
        }
    }

    /**
     * Posting SHOW_PROGRESSBAR first switches the UI to the progress layout before any bytes
     * arrive. On IOException the error text goes into the message view and the thread sleeps 3 s
     * so it can be read. Then, unless the user cancelled, a forced update reports FORCE_UPDATE and
     * keeps the dialog, and any other type dismisses it and reports OPTIONAL_UPDATE. These calls
     * run on the worker thread. Only IOException is caught here.
     */
    private void startDownloadThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
                    downloadApk(mDownloadUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.d(TAG, "autoUpdateDialog().IOException = ", e);
                    alert("下载新版本失败,请稍后尝试……");
                    SystemClock.sleep(3000);
                    if (!isCancelDownload) {
                        if (mUpdateType == FORCE_UPDATE) {
                            mListener.updateStateChanged(FORCE_UPDATE, null);
                        } else {
                            dismiss();
                            mListener.updateStateChanged(OPTIONAL_UPDATE, null);
                        }
                    }
                }
            }
        }).start();
    }

    // 下载APK
    private void downloadApk(String uri) throws IOException {
        // 取得保存升级文件的目录
        File youkuFolder = mContext.getCacheDir();
        // The file is created in the app's private cache directory under a unique temp name.
        Logger.d(TAG, youkuFolder.getAbsolutePath());
        // 创建临时升级文件
        apk = File.createTempFile("youku", ".apk", youkuFolder);
        // deleteOnExit removes the file only when the VM exits normally, so it survives until then
        // for the installer.
        apk.deleteOnExit();

        FileOutputStream out = new FileOutputStream(apk);
        BufferedOutputStream bis = new BufferedOutputStream(out);

        URL url = null;
        InputStream is = null;
        url = new URL(uri);
        URLConnection urlconn = url.openConnection();
        HttpURLConnection conn = (HttpURLConnection) urlconn;

        // A 10 s connect timeout and a 30 s per-read timeout. Expiry surfaces as an IOException
        // that startDownloadThread handles.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.connect();
        // getContentLength returns -1 when the size is unknown. Keeping it as a double makes the
        // percent division fractional before the int cast, so 2,500,000 of 10,000,000 bytes gives
        // 25.
        double fileSize = conn.getContentLength();
        int downLoadFileSize = 0;
        is = conn.getInputStream();
        int length = 0;
        // A missing or unparsable Content-Length leaves length at 0, which selects the unsized
        // read loop below.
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
        // Keeps the declared size, because length is counted down as bytes arrive and the
        // completeness check needs the original value.
        int content_length = length;
        Logger.d(TAG, "!!== download apk size: " + length);
        // Unsized path: reads 1 KB chunks until end of stream or cancel and posts progress after
        // every chunk. End of stream goes straight to SHOW_INSTALL with no completeness check. A
        // cancel exits without posting anything.
        if (length == 0) {
            byte[] buf = new byte[1024];
            int numread;
            while (!isCancelDownload) {
                numread = is.read(buf);
                downLoadFileSize += numread;
                if (numread <= 0) {
                    mHandler.sendEmptyMessage(SHOW_INSTALL);
                    break;
                } else {
                    progress = (int) (downLoadFileSize / fileSize * 100.0);
                    Message msg = new Message();
                    msg.what = UPDATE_PROGRESS;
                    mHandler.sendMessage(msg);
                    bis.write(buf, 0, numread);
                }
            }
        } else {
            // Sized path: reads in 64 KB chunks until the declared length is used up, the stream
            // ends or the user cancels.
            int BUFFER_SIZE = 64 * 1024;
            byte[] buff = new byte[BUFFER_SIZE];
            int read;
            int downloaded = 0;
            while (length > 0 && !isCancelDownload) {
                // The read size is capped at the remaining length, so the file never grows past
                // the declared size.
                read = is.read(buff, 0, (length > BUFFER_SIZE) ? BUFFER_SIZE : length);
                if (read <= 0) {
                    break;
                } else {
                    downloaded += read;
                    bis.write(buff, 0, read);
                    length -= read;
                }
                // A message is posted only when the whole percent rises, so at most about 100 are
                // sent. With 1,000,000 bytes, 150,000 gives 15, and a read reaching 155,000 still
                // gives 15 and posts nothing.
                final int tmp = (int) (downloaded / fileSize * 100.0);
                try {
                    if (tmp > progress && mHandler != null) {
                        progress = tmp;
                        Log.d(TAG, "!!== download apk progress: " + progress + "%");
                        Message msg = new Message();
                        msg.what = UPDATE_PROGRESS;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Flushing pushes buffered bytes to the file before the size check decides whether to
            // install.
            try {
                bis.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Complete means exactly the declared number of bytes. A stream that ends early or a
            // cancel mid-way makes this false.
            boolean isDownloadedComplete = downloaded == content_length;
            Log.d(TAG, "!!== download apk is complete : " + isDownloadedComplete);
            // wasCancelled is captured before an incomplete download marks itself cancelled. This
            // separates three cases: complete and not cancelled installs, short without a user
            // cancel warns and reports AUTO_UPDATE, and a user cancel does nothing more because
            // the cancel button already dismissed the dialog and notified the listener.
            boolean wasCancelled = isCancelDownload;
            if (!isDownloadedComplete) {
                isCancelDownload = true;
            }
            if (!isCancelDownload) {
                mHandler.sendEmptyMessage(SHOW_INSTALL);
            } else if (!wasCancelled) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = UPDATE_DOWNLOAD_NOT_COMPLETE;
                    mHandler.sendMessage(msg);
                }
                // This runs on the download thread. For non-forced updates the listener hears
                // AUTO_UPDATE here and again when the handler processes
                // UPDATE_DOWNLOAD_NOT_COMPLETE.
                if (mListener != null) {
                    mListener.updateStateChanged(AUTO_UPDATE, null);
                }
            }
        }
        // Closing the buffered stream also closes out, so the second close has nothing left to
        // release.
        bis.close();
        out.close();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so
     * messages from the download thread run there and the worker never touches views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A forced update outside WelcomeActivity shows an install button and waits for a
            // click. Every other case installs at once. Both paths skip installing if the user
            // cancelled or the dialog has stopped.
            case SHOW_INSTALL:
                ll_proper.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                btn_centre.setText("安装");
                btn_centre.requestFocus();
                if (mUpdateType == FORCE_UPDATE && !((Activity) mContext instanceof WelcomeActivity)) {
                    ll_one.setVisibility(View.VISIBLE);
                    btn_centre.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (!isCancelInstall && !dialogIsHide) {
                                    Logger.d(TAG, "force install apk in setting");
                                    installApk();
                                }
                            } catch (IOException e) {
                                Logger.d(TAG, "exception of force install apk in setting");
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ll_one.setVisibility(View.GONE);
                    try {
                        if (!isCancelInstall && !dialogIsHide) {
                            Logger.d(TAG, "install apk");
                            installApk();
                        }
                    } catch (IOException e) {
                        Logger.d(TAG, "exception of install apk");
                        e.printStackTrace();
                    }
                }
                break;
            // Reads the shared progress when the message is handled, so it can show a newer value
            // than the one current when the message was posted.
            case UPDATE_PROGRESS:
                pb_progress.setProgress(progress);
                tv_percent.setText(progress + "%");
                break;
            // The text goes into the message view through setMessage, so a null or empty value
            // hides that view.
            case UPDATE_ERROR:
                setMessage(msg.getData().getString("ToastMsg"));
                break;
            case SHOW_PROGRESSBAR:
                ll_proper.setVisibility(View.VISIBLE);
                tv_percent.setText("0%");

                ll_two.setVisibility(View.GONE);
                ll_one.setVisibility(View.VISIBLE);
                btn_centre.setText("取消");
                btn_centre.requestFocus();
                // For a forced update, cancel only reports FORCE_UPDATE and the download keeps
                // running. For other types, cancel stops the loop at its next check, dismisses the
                // dialog, and blocks any install that is still pending.
                if (mUpdateType == FORCE_UPDATE) {
                    btn_centre.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mListener.updateStateChanged(FORCE_UPDATE, null);
                        }
                    });
                } else {
                    btn_centre.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isCancelDownload = true;
                            dismiss();
                            mListener.updateStateChanged(AUTO_UPDATE, null);
                            isCancelInstall = true;
                        }
                    });
                }

                break;
            // If mContext is not a BaseActivity, the cast throws before the listener call, and the
            // catch swallows the exception.
            case UPDATE_DOWNLOAD_NOT_COMPLETE:
                try {
                    ((BaseActivity) mContext).showToast("下载升级包不完整,已取消这次升级。", Toast.LENGTH_LONG);
                    if (mUpdateType == FORCE_UPDATE) {
                        mListener.updateStateChanged(FORCE_UPDATE, null);
                    } else {
                        dismiss();
                        mListener.updateStateChanged(AUTO_UPDATE, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * The file is made readable first, then routed. Inside WelcomeActivity the listener receives
     * FORCE_UPDATE with the file, and elsewhere it receives AUTO_UPDATE. A forced update keeps the
     * dialog open and all other types dismiss it first.
     */
    private void installApk() throws IOException {
        grant(apk);

        if (mUpdateType == FORCE_UPDATE) {
            if ((Activity) mContext instanceof WelcomeActivity) {
                Logger.d(TAG, "force update: welcome activity");
                mListener.updateStateChanged(FORCE_UPDATE, apk);
            } else {
                Logger.d(TAG, "force update: other activity");
                mListener.updateStateChanged(AUTO_UPDATE, apk);
            }
        } else {
            if ((Activity) mContext instanceof WelcomeActivity) {
                Logger.d(TAG, "optional or auto update: welcome activity");
                dismiss();
                mListener.updateStateChanged(FORCE_UPDATE, apk);
            } else {
                Logger.d(TAG, "optional or auto update: other activity");
                dismiss();
                mListener.updateStateChanged(AUTO_UPDATE, apk);
            }
        }
    }

    private void grant(File file) throws IOException {

        // Mode 644 lets other processes read a file that sits in the app's private cache
        // directory.
        String command = "chmod 644 " + file.getAbsolutePath();

        Runtime runtime = Runtime.getRuntime();

        // exec starts the shell command and returns without waiting for it to finish.
        runtime.exec(command);
    }

    /**
     * Lets the worker thread change the message text through mHandler. Any object is turned into a
     * string by concatenation, so null becomes "null".
     */
    public void alert(Object msgString) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("ToastMsg", msgString + "");
        msg.what = UPDATE_ERROR;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A non-forced Back reports AUTO_UPDATE and blocks the install, then lets default handling
        // cancel the dialog. The download itself is not stopped here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mUpdateType == FORCE_UPDATE) {
                // 强制升级时屏蔽返回键
                return true;
            }else{
                mListener.updateStateChanged(AUTO_UPDATE, null);
                isCancelInstall = true;
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "updateDialog dismiss");
        // After this, a download that finishes no longer triggers installApk.
        dialogIsHide = true;
    }

    /**
     * Besides the documented codes 1 to 3, the listener also receives 4 when no update exists and
     * 5 when update info has been applied. The apk argument is non-null only when sent from
     * installApk.
     */
    public interface UpdateStateNewListener {
        /**
         * 
         * @param state
         *            可能的状态包括：FORCE_UPDATE 3 No Return 强制升级：按Back不能返回;
         *            OPTIONAL_UPDATE 2 Might Return可选升级：按Back可以返回; AUTO_UPDATE
         *            1 Back To Main返回主界面
         * @param apk
         *            安装包文件路径
         */
        public void updateStateChanged(int state, File apk);
    }

    /**
     * 立即强制升级
     */
    public final static int FORCE_UPDATE = 3;
    /**
     * 稍后可选升级，有稍后升级按钮
     */
    public final static int OPTIONAL_UPDATE = 2;
    /**
     * 自动升级,升级dialog还未显示之前的状态
     */
    public final static int AUTO_UPDATE = 1;

}
