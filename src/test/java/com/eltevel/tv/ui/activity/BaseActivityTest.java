/*
 * Tests BaseActivity's menu key and network dialogs through Page, a subclass that can leave the
 * menu empty and counts retry and cancel clicks. pressMenu sends both halves of a MENU press and
 * idles the main looper so the dialog is shown before ShadowDialog is read. The dialog test reads
 * BaseDialog's static button1 and button2 right after each show, so each click reaches the dialog
 * just opened.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.eltevel.tv.c.R;
import com.eltevel.tv.widget.MenuDialog;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.widget.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

	public static class Page extends BaseActivity {
		/**
		 * When true, super is skipped and the menu gets no items.
		 */
		boolean withoutMenu;
		int retries;
		int cancels;

		@Override
		protected void onCreateTinyMenu(TinyMenu menu) {
			if (!withoutMenu) {
				super.onCreateTinyMenu(menu);
			}
		}

		@Override
		public void onClickDialogRetry() {
			retries++;
		}

		@Override
		public void onClickDialogCancel() {
			cancels++;
		}
	}

	@Before
	public void appContext() {
		// what Youku.onCreate sets: BaseActivity resends offline view counts through it
		YoukuTVBaseApplication.mContext = RuntimeEnvironment.getApplication();
	}

	/**
	 * Down and up are sent as a pair, then idling runs whatever the handler posted.
	 */
	private static void pressMenu(Page page) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuKeyShowsTheTinyMenuWhoseItemsOpenTheirPages() {
		Page page = Robolectric.buildActivity(Page.class).setup().get();
		pressMenu(page);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof MenuDialog);
		assertTrue(menu.isShowing());
		// The first item (id 1) is search and the second (id 2) is the play record.
		Button search = (Button) menu.findViewById(1);
		assertEquals(page.getString(com.youku.lib.R.string.lib_menu_search), search.getText().toString());
		assertEquals(page.getString(R.string.record_play), ((Button) menu.findViewById(2)).getText().toString());

		search.performClick();
		// Clicking an item closes the menu as well as starting SearchActivity.
		assertFalse(menu.isShowing());
		assertEquals(SearchActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyTinyMenuIsNotShown() {
		Page page = Robolectric.buildActivity(Page.class).setup().get();
		page.withoutMenu = true;
		pressMenu(page);
		// No dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void networkDialogButtonsReachRetryAndCancel() {
		Page page = Robolectric.buildActivity(Page.class).setup().get();
		page.showNetworkErrorDialog();
		assertNotNull(ShadowDialog.getLatestDialog());
		// On the network error dialog, button1 leads to retry and button2 to cancel.
		BaseDialog.button1.performClick();
		assertEquals(1, page.retries);
		page.showNetworkErrorDialog();
		BaseDialog.button2.performClick();
		assertEquals(1, page.cancels);

		// On the no-network dialog, button1 leads to cancel: retries stays 1 and cancels becomes
		// 2.
		page.showNoNetworkCancelDialog();
		BaseDialog.button1.performClick();
		assertEquals(1, page.retries);
		assertEquals(2, page.cancels);
	}
}
