/*
 * Base activity for the app's pages. Releasing MENU builds a fresh TinyMenu through
 * onCreateTinyMenu and shows it in a MenuDialog; the id of the chosen item comes back to
 * onTinyMenuItemClick. By default the menu holds search and play history, and subclasses add or
 * remove items. Every onCreate also resends stored offline VV statistics, and the network dialogs
 * pass their buttons to the subclass's onClickDialogRetry or onClickDialogCancel.
 */
package com.eltevel.tv.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.eltevel.statistics.OfflineStatistics_TV;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.widget.MenuDialog;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用内页面的基类：MENU 键弹出页面的快捷菜单（TinyMenu），提供提示和网络对话框。
 * 对话框的按钮交给子类的 onClickDialogRetry / onClickDialogCancel 处理。
 */
public abstract class BaseActivity extends TVBaseActivity {

	/** 快捷菜单项：搜索 */
	private static final int TINY_MENU_SEARCH = 1;
	/** 快捷菜单项：播放记录 */
	private static final int TINY_MENU_HISTORY = 2;

	/**
	 * 记录页面上选中的序号和获得焦点的View，翻页后据此把焦点放回原处
	 */
	public FocusView mFocusView = new FocusView();

	public static class FocusView {
		public int selectIndex;
		public View focusView;
	}

	/**
	 * 每个页面打开时补发之前发送失败、存在本地的VV统计
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new OfflineStatistics_TV().sendVV();
	}

	public static class TinyMenuItem {
		private final int id;
		private final String title;

		public TinyMenuItem(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * 快捷菜单的菜单项，按加入的顺序排列；id 在一个菜单里要唯一（MenuDialog 把它用作按钮id）
	 */
	public static class TinyMenu {
		/**
		 * Kept in insertion order. Duplicate ids are not checked here; keeping them unique is up
		 * to whoever adds items.
		 */
		private final List<TinyMenuItem> items = new ArrayList<TinyMenuItem>();

		public void addItem(int id, String title) {
			items.add(new TinyMenuItem(id, title));
		}

		/** 去掉 id 为该值的菜单项 */
		public void remove(int id) {
			// Iterator removal, so every item with that id is removed, not just the first; an
			// absent id changes nothing.
			for (Iterator<TinyMenuItem> it = items.iterator(); it.hasNext();) {
				if (it.next().getId() == id) {
					it.remove();
				}
			}
		}

		public List<TinyMenuItem> all() {
			// Returns the live list, not a copy, so changes made through it change the menu.
			return items;
		}
	}

	/**
	 * 每次按 MENU 键时调用，子类在这里增删菜单项；不调用 super 时没有默认的搜索和播放记录项。
	 * 菜单为空时不弹出。
	 */
	protected void onCreateTinyMenu(TinyMenu menu) {
		// The defaults take ids 1 and 2. Subclasses adding their own items need other ids, or
		// clicks on them also open search or history through onTinyMenuItemClick.
		menu.addItem(TINY_MENU_SEARCH, getString(com.youku.lib.R.string.lib_menu_search));
		menu.addItem(TINY_MENU_HISTORY, getString(R.string.record_play));
	}

	protected void onTinyMenuItemClick(int id) {
		// Ids other than the two defaults are ignored here. Subclasses override this for their own
		// items and call super to keep search and history working.
		switch (id) {
		case TINY_MENU_SEARCH:
			Youku.startActivity(this, new Intent(this, SearchActivity.class));
			break;
		case TINY_MENU_HISTORY:
			Youku.startActivity(this, new Intent(this, HistoryActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 菜单在 MENU 抬起时弹出：MenuDialog 在下一次 MENU 抬起时关闭自己。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When no menu is shown because it is empty, the key goes on to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && showTinyMenu()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean showTinyMenu() {
		// A new menu is built on every press, so the items can follow the page's current state.
		TinyMenu menu = new TinyMenu();
		onCreateTinyMenu(menu);
		if (menu.all().isEmpty()) {
			return false;
		}
		new MenuDialog(this, menu).setOnTinyMenutItemClickListener(
				new MenuDialog.OnTinyMenutItemClickListener() {
					@Override
					public void onTinyMentItemClick(int itemId) {
						onTinyMenuItemClick(itemId);
					}
				}).show();
		return true;
	}

	public void showToast(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	/**
	 * 网络异常：重试调用 onClickDialogRetry，取消调用 onClickDialogCancel
	 */
	public void showNetworkErrorDialog() {
		SelectDialog.ShowDialog(this,
				R.string.dialog_msg_network_exception, R.string.lib_retry,
				R.string.lib_cancel, 0, new BaseDialog.ButtonCallback() {
					@Override
					public void callback(int btnStringId) {
						// Any other button id calls neither method.
						switch (btnStringId) {
						case DialogInterface.BUTTON_POSITIVE:
							onClickDialogRetry();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							onClickDialogCancel();
							break;
						}
					}
				});
	}

	/**
	 * 没有网络：唯一的确定按钮调用 onClickDialogCancel
	 */
	public void showNoNetworkCancelDialog() {
		SelectDialog.ShowDialog(this,
				R.string.dialog_msg_no_network, R.string.lib_ensure,
				0, 0, new BaseDialog.ButtonCallback() {

					@Override
					public void callback(int btnStringId) {
						// Whatever button id arrives, the cancel handler is called.
						onClickDialogCancel();
					}
				});
	}

	public abstract void onClickDialogRetry();

	public abstract void onClickDialogCancel();
}
