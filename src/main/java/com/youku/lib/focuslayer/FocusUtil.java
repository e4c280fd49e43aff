/*
 * Moves D-pad focus between focus containers and remembers, for each container, the last view that
 * held focus inside it. A container is any view that implements ISimpleFocusColleage or carries a
 * tag under VIEW_ID_MARK_FOCUS_COLLEAGE, and findFocusColleageUp finds the nearest one by walking
 * up the parent chain. handleFocusKeyEvent asks FocusFinder for the next view; when that step
 * crosses from one container into another, it records the current focus in sFocusMap and then
 * focuses either the target's remembered view or the target container itself. The shared map holds
 * weak references on both sides, so every lookup scans the keys and compares their referents by
 * identity.
 */
package com.youku.lib.focuslayer;

import android.os.Bundle;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.baseproject.utils.Logger;
import com.youku.lib.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class FocusUtil {

	private static final String TAG = FocusUtil.class.getSimpleName();
	public final static boolean DEBUG = false;
	/**
	 * Container to last focused child inside it. WeakReference does not override equals, so two
	 * references to the same view are different keys; get() cannot find a container, hence the key
	 * scans in the methods below.
	 */
	private static Map<Reference<View>, Reference<View>> sFocusMap = new Hashtable<Reference<View>, Reference<View>>();
	
	/**
	 * Resource ids used as tag keys and as a nextFocus id; VIEW_ID_MY_SELF as a container's
	 * next-focus id pins focus inside that container.
	 */
	public final static int VIEW_ID_MARK_FOCUS_COLLEAGE = R.id.VIEW_ID_MARK_FOCUS_COLLEAGE;
	public final static int VIEW_ID_MY_SELF = R.id.VIEW_ID_MY_SELF;
	public final static int VIEW_ID_KEEP_FOCUS_HISTORY = R.id.VIEW_ID_KEEP_FOCUS_HISTORY;
	public final static int VIEW_ID_NEXT_LEFT = R.id.VIEW_ID_NEXT_LEFT;
	public final static int VIEW_ID_NEXT_RIGHT = R.id.VIEW_ID_NEXT_RIGHT;
	public final static int VIEW_ID_NEXT_UP = R.id.VIEW_ID_NEXT_UP;
	public final static int VIEW_ID_NEXT_DOWN = R.id.VIEW_ID_NEXT_DOWN;
	
	/**
	 * Marker only: implementing it makes a view count as a container without needing the tag.
	 */
	public interface ISimpleFocusColleage {

	}

	/**
	 * Only the deprecated saveFocus(View, Bundle) calls into these methods here.
	 */
	public interface IFocusColleage extends ISimpleFocusColleage {

		void saveFocus(Bundle out);

		boolean restoreFocus();

		void clearFocus();

	}

	static boolean hasSavedFocusColleage(View colleage) {
		boolean result = false;
		Set<Reference<View>> keys = sFocusMap.keySet();
		for (Reference<View> r : keys) {
			// Reference identity is useless, so the match is on the referent.
			if (r != null && r.get() == colleage) {
				result = true;
				break;
			}
		}

		return result;
	}

	static View getSavedFocusViewFromColleage(View colleage) {
		View result = null;
		Set<Reference<View>> keys = sFocusMap.keySet();
		for (Reference<View> r : keys) {
			if (r != null && r.get() == colleage) {
				// The value's referent may already be collected, giving null; handleFocusKeyEvent
				// checks for that before requesting focus.
				result = sFocusMap.get(r).get();
				break;
			}
		}
		return result;
	}

	static void saveColleageAndFocusView(View colleage, View focus) {
		// The old entry must be removed first: a fresh WeakReference key never equals the old one,
		// so put alone would leave two entries for the same container.
		if (hasSavedFocusColleage(colleage)) {
			Reference<View> reference = null;
			Set<Reference<View>> keys = sFocusMap.keySet();
			for (Reference<View> r : keys) {
				if (r != null && r.get() == colleage) {
					reference = r;
					break;
				}
			}

			if (reference != null) {
				sFocusMap.remove(reference);
			}
		}
		sFocusMap.put(new WeakReference<View>(colleage),
				new WeakReference<View>(focus));
	}
	
	/**
	 * 需要保存子控件的焦点是在在子控件必须手动调用FocusColleage的saveFocus(Bundle out)
	 * 否则注意使用saveFocus(View),两者区别：
	 * 1.两者的实现逻辑上差距比较大；
	 * 2.第一种方法的第一个参数可以是FocusColleage内部的任何一个子控件
	 * 3.第一种方法Bundle out的作用，需要你自己定义实现了
	 * @param childView FocusColleage内部的任何一个子控件
	 * @param out 传出到FocusColleage类
	 */
	@Deprecated
	public static void saveFocus(View childView, Bundle out) {
		// Containers marked only by tag or by ISimpleFocusColleage are silently skipped, since the
		// cast needs IFocusColleage.
		View c = findFocusColleageUp(childView);
		if (c != null && c instanceof IFocusColleage) {
			((IFocusColleage) c).saveFocus(out);
		}
	}
	
	/**
	 * 记住焦点抽屉的焦点。
	 * 
	 * 和saveFoucs(View,Bundle)的使用方法不同，并且实现的逻辑不同。
	 * 
	 * 1.只需要调用saveFocus(View child);
	 * 2.参数为抽屉里面的某一个子控件。可以传null;
	 * 
	 * @param child 容器内所能接收焦点的的某一个子控件
	 */
	public static void saveFocus(View child) {
		// A null child yields no container and nothing is stored; a child that is itself a
		// container is mapped to itself.
		View c = findFocusColleageUp(child);
		if (c != null) {
			saveColleageAndFocusView(c, child);
		}
	}
	
	/**
	 * 查找焦点容器。可能是IFocusColleage或者ISimpleFocusColleage
	 * @param view
	 * @return
	 */
	public static View findFocusColleageUp(View view) {
		View c = null;
		if (view == null) {
			return c;
		}
		// The view itself counts, so a container is its own nearest container.
		if (isFocusColleage(view)) {
			return view;
		}
				
		ViewParent parent = view.getParent();
		while (parent != null) {
			if (parent instanceof View) {
				View p = ((View) parent);
				if (isFocusColleage(p)) {
					c = p;
					break;
				}
				parent = p.getParent();
			} else {
				// A non-View parent means the top of the hierarchy was reached without a
				// container, so null is returned.
				break;
			}
		}
		return c;
	}

	public static boolean isFocusColleage(View view) {
		return (view != null && (view instanceof ISimpleFocusColleage || view
				.getTag(VIEW_ID_MARK_FOCUS_COLLEAGE) != null));
	}
	
	public static boolean handleFocusKeyEvent(KeyEvent event, Window window) {
		// -1 turns off the extra specialDirection search.
		return handleFocusKeyEvent(event, window, -1);
	}
	
	/**
	 * 处理焦点事件。
	 * 
	 * 补齐控件ID之间的断裂
	 * 
	 * @param event
	 * @param window
	 * @param specialDirection
	 * @return
	 */
	public static boolean handleFocusKeyEvent(KeyEvent event, Window window, int specialDirection) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only key-down of the four D-pad keys is handled; everything else returns false.
		if (action == KeyEvent.ACTION_DOWN) {
			int direction = -1;
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				direction = View.FOCUS_DOWN;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				direction = View.FOCUS_UP;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				direction = View.FOCUS_LEFT;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				direction = View.FOCUS_RIGHT;
			}

			if (-1 != direction) {
				View decorView = window.getDecorView();
				// If nothing is focused, currentfocus is null, findFocusColleageUp returns null
				// and the crossing branch below is skipped.
				View currentfocus = decorView.findFocus();
				View nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup)decorView, currentfocus, direction);
				if (nextFocus != null) {
					View currentFocusColleage = findFocusColleageUp(currentfocus);
					View nextFocusColleage = findFocusColleageUp(nextFocus);
					
					// 下一个焦点不在容器内时，再沿specialDirection方向查找容器
					if (nextFocusColleage == null && specialDirection != -1) {
						View nextRightFocus = FocusFinder.getInstance().findNextFocus((ViewGroup)decorView, nextFocus, specialDirection);
						nextFocusColleage = findFocusColleageUp(nextRightFocus);
					}
					
					// Moves within one container, or to or from views outside containers, return
					// false so normal focus handling runs.
					if (currentFocusColleage != null && nextFocusColleage != null && currentFocusColleage != nextFocusColleage) {
						View colleageView = currentFocusColleage;
						// The current container's nextFocus id for this key can replace the
						// FocusFinder target, but only when it names a view in the window that is
						// itself a container.
						int nextId = -1;
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							nextId = colleageView.getNextFocusDownId();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							nextId = colleageView.getNextFocusUpId();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							nextId = colleageView.getNextFocusLeftId();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							nextId = colleageView.getNextFocusRightId();
						}
						
						if (nextId == VIEW_ID_MY_SELF) {
							// The key is consumed without moving focus or saving history.
							return true;
						} else {
							View nColleageView = decorView.findViewById(nextId);
							if (nColleageView != null && isFocusColleage(nColleageView)) {
								nextFocusColleage = nColleageView;
							}
						}

						// 保存使用focus的历史
						saveColleageAndFocusView(currentFocusColleage, currentfocus);
						
						if (hasSavedFocusColleage(nextFocusColleage)) {
							// 获取焦点
							View view2restore = getSavedFocusViewFromColleage(nextFocusColleage);
							if (view2restore != null) {
								// If the remembered view refuses focus, nothing else is tried and
								// false is returned.
								boolean success = view2restore.requestFocus();
								if (success) {
									view2restore.playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
									return true;
								}
							}
						} else {
							// A container without history gets the request itself and chooses the
							// child; TvAnimatorFocusLayout overrides requestFocus for this.
							boolean result = nextFocusColleage.requestFocus();
							if (result) {
								nextFocusColleage.playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
								return true;
							}
						}
					}
				}
			}
		}
		
		//其他按键，直接将事件交给父控件处理
		return false;
	}
	
	/**
	 * 记住两个控件之间可以移动的焦点。
	 * 雷同于XML布局文件中的nextFocusUp，nextFocusDown，nextFocusRight，nextFocusLeft
	 * 
	 * 例如
	 * 1. 有两个控件A，B
	 * 2. 如果想要让DPAD_RIGHT的时候由左边向右移动焦点。调用参数为：
	 *    remmberFocusStateById(A, B, KeyEvent.KEYCODE_DPAD_RIGHT);
	 *    效果为：B的nextFocusLeft为A。
	 * 3. 如果想要让DPAD_LEFT的时候由右边向左移动焦点。调用参数为：
	 *    remmberFocusStateById(B, A, KeyEvent.KEYCODE_DPAD_LEFT);
	 *    效果为：A的nextFocusRight为B。
	 * @param from
	 * @param to
	 * @param direction
	 */
	public static void remmberFocusStateById(View from, View to, int direction) {
		// direction is a KeyEvent key code, not a View.FOCUS_ constant. Only the reverse link is
		// written, on to pointing back at from; from must have an id other than -1, differing from
		// to's.
		if (from != null && to != null && from != to) {
			int fromId = from.getId();
			int toId = to.getId();
			if (fromId != toId && -1 != fromId) {
				switch (direction) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					to.setNextFocusLeftId(fromId);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					to.setNextFocusRightId(fromId);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					to.setNextFocusDownId(fromId);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					to.setNextFocusUpId(fromId);
					break;

				// Other key codes leave both views unchanged.
				default:
					break;
				}
			}
		}
	}
	
	private static void LoggerFocusId(String tag, View view) {
		// Prints the four next-focus ids of the view, prefixed by the caller's label.
		Logger.d(TAG, tag + " d:" + view.getNextFocusDownId() + " u:" + view.getNextFocusUpId() + " l:" + view.getNextFocusLeftId() + " r:" + view.getNextFocusRightId());
	}
	
	/**
	 * Returns null when the direction is not one of the four, the tag is missing or not a
	 * WeakReference, or its view has been collected.
	 */
	private static View nextFocus(View v, int direction) {
		View next = null;
		
		// tag中保存的是指向下一个控件的WeakReference
		Object tag = null;
		switch (direction) {
		case View.FOCUS_DOWN:
			tag = v.getTag(VIEW_ID_NEXT_DOWN);
			break;
			
		case View.FOCUS_RIGHT:
			tag = v.getTag(VIEW_ID_NEXT_RIGHT);
			break;
			
		case View.FOCUS_UP:
			tag = v.getTag(VIEW_ID_NEXT_UP);
			break;
			
		case View.FOCUS_LEFT:
			tag = v.getTag(VIEW_ID_NEXT_LEFT);
			break;

		default:
			break;
		}
		
		if (tag != null && tag instanceof WeakReference<?>) {
			next = (View)((WeakReference<?>)tag).get();
		}
		
		return next;
	}
	
	/**
	 * Example: FOCUS_DOWN gives VIEW_ID_NEXT_UP, the key for moving back up. Directions outside
	 * the four fall back to VIEW_ID_NEXT_DOWN.
	 */
	private static int direction2Key(int direction) {
		int key = VIEW_ID_NEXT_DOWN;

		// 返回相反方向的key
		switch (direction) {
		case View.FOCUS_DOWN:
			key = VIEW_ID_NEXT_UP;
			break;
		case View.FOCUS_RIGHT:
			key = VIEW_ID_NEXT_LEFT;
			break;
		case View.FOCUS_UP:
			key = VIEW_ID_NEXT_DOWN;
			break;
		case View.FOCUS_LEFT:
			key = VIEW_ID_NEXT_RIGHT;
			break;
		default:
			break;
		}
		return key;
	}
}
