/*
 * Declares the contract for focus-holding containers ("colleagues") and a static helper that moves
 * D-pad focus between them. handleFocusKeyEvent is the entry point. When the framework's next
 * focus would land in a different colleague, it records the currently focused view for the current
 * colleague in a shared static map. It then sends focus to the view last recorded for the target
 * colleague, or to the target itself, and a colleague can redirect or block that move through its
 * nextFocus*Id values. saveFocus(View) feeds the same map, while the deprecated saveFocus(View,
 * Bundle) instead hands a bundle to the colleague's own saveFocus.
 */
package com.eltevel.tv.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.eltevel.tv.c.R;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

public interface IFocusColleage {
    /**
     * The implementations shown keep this bundle and later read its "position" int in
     * restoreFocus; the deprecated Util.saveFocus(View, Bundle) routes here.
     */
    void saveFocus(Bundle focusState);

    /**
     * In the implementations shown, true means focus was requested on a remembered child; false
     * leaves focus untouched.
     */
    boolean restoreFocus();

    void clearFocus();

    /**
     * Static helpers; colleague lookups walk the view hierarchy upward, and the remembered-focus
     * map is static, so it is shared across the whole process.
     */
    public static class Util {

        private static final String TAG = IFocusColleage.class.getSimpleName();

        public static final boolean DEBUG = false;

        public static final int VIEW_ID_KEEP_FOCUS_HISTORY = R.id.VIEW_ID_KEEP_FOCUS_HISTORY;
        /**
         * Tag keys read by nextFocus, each expected to hold a SoftReference to the neighbouring
         * view in that direction.
         */
        public static final int VIEW_ID_NEXT_LEFT = R.id.VIEW_ID_NEXT_LEFT;
        public static final int VIEW_ID_NEXT_RIGHT = R.id.VIEW_ID_NEXT_RIGHT;
        public static final int VIEW_ID_NEXT_UP = R.id.VIEW_ID_NEXT_UP;
        public static final int VIEW_ID_NEXT_DOWN = R.id.VIEW_ID_NEXT_DOWN;

        /**
         * Sentinel id: a colleague whose next-focus id for the pressed key equals this value keeps
         * focus from leaving it in handleFocusKeyEvent.
         */
        public static final int VIEW_ID_MY_SELF = R.id.VIEW_ID_MY_SELF;
        public static final int VIEW_ID_MARK_FOCUS_COLLEAGE = R.id.VIEW_ID_MARK_FOCUS_COLLEAGE;

        private static Object sLock = new Object();
        /**
         * Maps each colleague to the view that last held focus inside it. SoftReference compares
         * by identity, so lookups scan the key set and compare referents rather than calling get
         * with a new reference; neither reference stops the garbage collector from reclaiming its
         * object under memory pressure.
         */
        private static Map<SoftReference<IFocusColleage>, SoftReference<View>> sFocusMap = new Hashtable<SoftReference<IFocusColleage>, SoftReference<View>>();

        /**
         * Linear scan; true when some key's referent is the very same object as colleage.
         */
        static boolean hasSavedFocusColleage(IFocusColleage colleage) {
            boolean result = false;

            for (SoftReference<IFocusColleage> s : sFocusMap.keySet()) {
                if (s == null) {
                    continue;
                }

                if (s.get() == colleage) {
                    result = true;
                    break;
                }
            }

            return result;
        }

        /**
         * Returns the remembered view for colleage, or null when there is no entry or its view
         * reference has been cleared.
         */
        static View getSavedFocusViewFromColleage(IFocusColleage colleage) {
            View saved = null;

            for (SoftReference<IFocusColleage> s : sFocusMap.keySet()) {
                if (s == null) {
                    continue;
                }

                if (s.get() == colleage) {
                    saved = sFocusMap.get(s).get();
                    break;
                }
            }

            return saved;
        }

        /**
         * Any earlier entry is removed first: a new SoftReference never equals the old key, so a
         * plain put would leave two entries for one colleague and the scans could find the stale
         * one first.
         */
        static void saveColleageAndFocusView(IFocusColleage colleage, View focus) {
            if (hasSavedFocusColleage(colleage)) {
                SoftReference<IFocusColleage> it = null;

                for (SoftReference<IFocusColleage> s : sFocusMap.keySet()) {
                    if (s == null) {
                        continue;
                    }

                    if (s.get() == colleage) {
                        it = s;
                        break;
                    }
                }

                if (it != null) {
                    sFocusMap.remove(it);
                }
            }

            sFocusMap.put(new SoftReference<IFocusColleage>(colleage), new SoftReference<View>(focus));
        }

        /**
         * @deprecated
         * @see IFocusColleage.Util#saveFocus(View)
         */
        @Deprecated
        public static void saveFocus(View childView, Bundle focusState) {
            // Hands the bundle to the enclosing colleague's own saveFocus; nothing is recorded in
            // sFocusMap, and nothing happens when no colleague encloses childView.
            IFocusColleage c = findFocusColleageUp(childView);
            if (c != null) {
                c.saveFocus(focusState);
            }
        }

        /**
         * Records childView as the last focused view of its enclosing colleague, so
         * handleFocusKeyEvent can return to it later.
         */
        public static void saveFocus(View childView) {
            IFocusColleage c = findFocusColleageUp(childView);
            if (c != null) {
                saveColleageAndFocusView(c, childView);
            }
        }

        /**
         * Returns child itself if it is a colleague, otherwise the nearest ancestor that is one.
         * The walk stops at the first parent that is not a View, such as the window root, and
         * returns null then or for a null child; any result is therefore a View, which the casts
         * in handleFocusKeyEvent rely on.
         */
        public static IFocusColleage findFocusColleageUp(View child) {
            IFocusColleage c = null;
            if (child == null) {
                c = null;
            } else {
                if (child instanceof IFocusColleage) {
                    c = (IFocusColleage) child;
                } else {
                    ViewParent p = child.getParent();
                    while (p != null && p instanceof View) {
                        if (p instanceof IFocusColleage) {
                            c = (IFocusColleage) p;
                            break;
                        }
                        p = ((View) p).getParent();
                    }
                }
            }
            return c;
        }

        /**
         * Returns true only when the event was consumed or focus was moved here; false leaves the
         * key to normal focus handling. The decor view must be a ViewGroup.
         */
        public static boolean handleFocusKeyEvent(KeyEvent event, Window window) {
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            boolean result = false;

            // Only key-down of the four D-pad keys is handled; every other event returns false.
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
                    View currentfocus = decorView.findFocus();

                    // Asks the framework where focus would go; if nothing is focused or nothing
                    // lies in that direction, the method returns false.
                    View nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) decorView, currentfocus, direction);
                    if (nextFocus != null) {

                        IFocusColleage currentFocusColleage = findFocusColleageUp(currentfocus);
                        IFocusColleage nextFocusColleage = findFocusColleageUp(nextFocus);

                        // Only moves that cross from one colleague into a different one are taken
                        // over; moves inside a colleague, or involving views outside any
                        // colleague, return false.
                        if ((currentFocusColleage != null) && (nextFocusColleage != null) && (currentFocusColleage != nextFocusColleage)) {
                            View colleageView = (View) currentFocusColleage;
                            // Reads the current colleague's own next-focus id for the pressed key,
                            // which is View.NO_ID when unset.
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
                            // VIEW_ID_MY_SELF blocks the move: the event is consumed and focus
                            // stays where it is.
                            if (nextId == VIEW_ID_MY_SELF) {
                                result = true;
                            } else {
                                // A next-focus id that names a colleague redirects the move to it;
                                // otherwise the framework's target colleague is kept. Example: a
                                // colleague whose next-right id names another colleague sends
                                // RIGHT there even if that colleague is not geometrically to the
                                // right.
                                View nColleageView = decorView.findViewById(nextId);
                                if (nColleageView != null && nColleageView instanceof IFocusColleage) {
                                    nextFocusColleage = ((IFocusColleage) nColleageView);
                                }
                                // The leaving view is recorded before focus changes, so a later
                                // return to this colleague lands on it.
                                saveColleageAndFocusView(currentFocusColleage, currentfocus);
                                View view2restore = null;
                                // If the target's remembered view reference has been cleared,
                                // nothing is focused and false is returned.
                                if (hasSavedFocusColleage(nextFocusColleage)) {
                                    view2restore = getSavedFocusViewFromColleage(nextFocusColleage);
                                    if (view2restore != null) {
                                        result = view2restore.requestFocus();
                                    }
                                } else {
                                    // With no history for the target, focus is requested on the
                                    // colleague view itself.
                                    result = ((View) nextFocusColleage).requestFocus();
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Sets the reverse link on `to` so that the opposite key leads back to `from`. Example: UP
         * from A reaching B sets B's next-down id to A's id, so DOWN on B returns to A; direction
         * is a D-pad key code, not a View.FOCUS_ value.
         */
        public static void remmberFocusStateById(View from, View to, int direction) {
            if (from == null || to == null || (from == to)) {
                return;
            }

            int fromId = from.getId(), toId = to.getId();

            // Skips when both views share an id or when from has no id (-1 is View.NO_ID).
            if (fromId == toId || -1 == fromId) {
                return;
            }

            switch (direction) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    to.setNextFocusDownId(fromId);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:

                    to.setNextFocusUpId(fromId);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:

                    to.setNextFocusRightId(fromId);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    to.setNextFocusLeftId(fromId);
                    break;

                default:
                    break;
            }
        }

        /**
         * Debug log of the four next-focus ids of view, prefixed with tag.
         */
        private static void logFocusId(String tag, View view) {
            Log.d(TAG, tag + " d:" + view.getNextFocusDownId() + " u:" + view.getNextFocusUpId() + " l:" + view.getNextFocusLeftId() + " r:" + view.getNextFocusRightId());
        }

        /**
         * Reads the neighbour stored under the direction's tag key. Returns null when the tag is
         * missing, is not a SoftReference or has been cleared, or when direction is not one of the
         * four View.FOCUS_ values.
         */
        private static View nextFocus(View v, int direction) {
            View next = null;

            if (direction == View.FOCUS_DOWN) {

                Object tag = v.getTag(IFocusColleage.Util.VIEW_ID_NEXT_DOWN);

                if (tag != null && tag instanceof SoftReference) {
                    next = ((SoftReference<View>) tag).get();
                }

            } else if (direction == View.FOCUS_UP) {

                Object tag = v.getTag(IFocusColleage.Util.VIEW_ID_NEXT_UP);

                if (tag != null && tag instanceof SoftReference) {
                    next = ((SoftReference<View>) tag).get();
                }
            } else if (direction == View.FOCUS_LEFT) {

                Object tag = v.getTag(IFocusColleage.Util.VIEW_ID_NEXT_LEFT);

                if (tag != null && tag instanceof SoftReference) {
                    next = ((SoftReference<View>) tag).get();
                }
            } else if (direction == View.FOCUS_RIGHT) {

                Object tag = v.getTag(IFocusColleage.Util.VIEW_ID_NEXT_RIGHT);

                if (tag != null && tag instanceof SoftReference) {
                    next = ((SoftReference<View>) tag).get();
                }
            }

            return next;
        }

        /**
         * Maps a focus direction to the tag key for the opposite side, e.g. FOCUS_LEFT gives
         * VIEW_ID_NEXT_RIGHT; any other value keeps the initial VIEW_ID_NEXT_DOWN.
         */
        private static int direction2Key(int direction) {

            int key = IFocusColleage.Util.VIEW_ID_NEXT_DOWN;

            switch (direction) {
                case View.FOCUS_UP:

                    key = VIEW_ID_NEXT_DOWN;
                    break;

                case View.FOCUS_DOWN:

                    key = VIEW_ID_NEXT_UP;
                    break;

                case View.FOCUS_LEFT:

                    key = VIEW_ID_NEXT_RIGHT;
                    break;

                case View.FOCUS_RIGHT:

                    key = VIEW_ID_NEXT_LEFT;
                    break;

                default:
                    break;
            }

            return key;
        }
    }
}
