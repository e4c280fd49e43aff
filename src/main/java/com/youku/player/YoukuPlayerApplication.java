/*
 * Adds nothing to YoukuTVBaseApplication; onCreate only defers to it.
 */
package com.youku.player;

import com.youku.lib.YoukuTVBaseApplication;

public class YoukuPlayerApplication extends YoukuTVBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
