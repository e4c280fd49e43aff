/*
 * A minimal plugin whose only behaviour beyond the base class is mapping setVisible onto its
 * view's visibility. It uses GONE when hidden, so the view takes no layout space.
 */
package com.youku.player.ui;

import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

/**
 * The controls of a small-screen player embedded in a page. The TV player always plays full
 * screen (YoukuBasePlayerActivity.goFullScreen), so this plugin is handed to the activity but
 * never attached: it has no view and does nothing with the player's events.
 */
public class PluginDetailPlay extends PluginOverlay {

	public PluginDetailPlay(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context, mediaPlayerDelegate);
	}

	@Override
	public void setVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}
}
