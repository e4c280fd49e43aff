/*
 * Base for ad overlays in the TV player. It keeps the player activity and a layout inflater for
 * subclasses, and declares the key-handling, view-setup and teardown hooks each subclass must
 * supply.
 */
package com.youku.player.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.util.DetailMessage;
import com.youku.player.utils.MessageID_TV;

public abstract class PluginAD extends PluginOverlay implements MessageID_TV, DetailMessage {
    protected LayoutInflater mLayoutInflater;
    protected YoukuTVPlayerActivity mActivity;
    protected View containerView;

    public PluginAD(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
        super(context, mediaPlayerDelegate);
        // Throws ClassCastException unless the context passed in is a YoukuTVPlayerActivity.
        mActivity = (YoukuTVPlayerActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void dismissExitDialog() {}

    /**
     * Posts the change to the UI thread and returns true only when the view exists and differs
     * from the requested visibility; the change may not be applied yet when it returns.
     */
    protected boolean setVisibilityOfView(final View view, final int visibility) {
        boolean handled = false;
        if (view != null && view.getVisibility() != visibility) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
            handled = true;
        }
        return handled;
    }

    public abstract boolean ownKeyDown(int keyCode, KeyEvent event);

    public abstract boolean ownDispatchKeyEvent(KeyEvent event);

    protected abstract void initView();

    public abstract void destory();
}
