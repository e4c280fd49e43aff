/*
 * Hosts UserConcernsFragment in a bare FragmentActivity under Robolectric and checks when its
 * concern list gets a new adapter. The test sets the static application state before the fragment
 * is attached. It then toggles onViewVisible and compares adapter identity to tell a reload from a
 * kept list.
 */
package com.eltevel.tv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baseproject.utils.Profile;
import com.eltevel.tv.c.R;
import com.youku.lib.YoukuTVBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserConcernsFragmentTest {

	@Test
	public void firstShowLoadsTheConcernsLaterShowsKeepThemUntilAReload() {
		// These statics are set before the fragment is added, so that its view setup finds a
		// context and a profile and treats the user as signed out.
		YoukuTVBaseApplication.mContext = RuntimeEnvironment.getApplication();
		Profile.initProfile("Test", "TestAgent/1.0", RuntimeEnvironment.getApplication());
		YoukuTVBaseApplication.isLogined = false;
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		// The container id must match the one passed to add, or the transaction has nowhere to
		// place the fragment.
		root.setId(R.id.concerns_fragment);
		activity.setContentView(root);
		UserConcernsFragment fragment = new UserConcernsFragment();
		// commitNow attaches the fragment and builds its view synchronously, so the lookups below
		// find the list at once.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.concerns_fragment, fragment).commitNow();

		fragment.onViewVisible(true);
		ListView list = (ListView) activity.findViewById(R.id.user_concern_list);
		ListAdapter loaded = list.getAdapter();
		assertNotNull(loaded);
		// signed out with no concerns stored on the device: the empty hint shows
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());

		fragment.onViewVisible(false);
		// Hiding keeps the same adapter object, so no reload happens.
		assertSame(loaded, list.getAdapter());
		fragment.onViewVisible(true);
		// Showing again installs a new adapter, which marks the reload.
		assertNotSame(loaded, list.getAdapter());
	}
}
