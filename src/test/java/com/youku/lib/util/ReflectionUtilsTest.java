/*
 * Checks that the ReflectionUtils remote calls do nothing when no remote object is available on a
 * plain Activity.
 */
package com.youku.lib.util;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectionUtilsTest {

    @Test
    public void withoutTheVendorRemoteEveryCallDoesNothing() {
        // The activity is only built, not created, and getRemoteObject still returns null.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Object remote = ReflectionUtils.getRemoteObject(activity);
        assertNull(remote);
        ReflectionUtils.remote_displayCursor(remote, false);
        ReflectionUtils.remote_SetRcGestureOnly(remote);
        ReflectionUtils.remote_SetDefaultMode(remote);
        // An object of an unrelated type must also be ignored without throwing.
        ReflectionUtils.remote_SetDefaultMode(new Object());
    }
}
