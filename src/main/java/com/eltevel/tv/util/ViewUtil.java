/*
 * Static view-tree helpers: depth-first searches that collect views by keyed tag, by tag value, or
 * by exact class name, and upward walks that test ancestry or find the nearest view with a given
 * id. getDrawableState renders four state flags as a short string for logging. The collecting
 * searches append in pre-order, so each view comes before its descendants.
 */
package com.eltevel.tv.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * util class to handle view related utils
 *
 */
public class ViewUtil {
    /**
     * Four characters in the fixed order focused, enabled, selected, pressed; a focused, enabled
     * view that is neither selected nor pressed gives "FN..".
     */
    public static String getDrawableState(View v){
        String s = "";
        s += v.isFocused()? "F":".";
        s += v.isEnabled()? "N":".";
        s += v.isSelected()? "S":".";
        s += v.isPressed()? "P":".";

        return s;
    }

    /**
     * find out view with specific tag in the view hierarchy with specific id
     */
    public static List<View> findViewsWithTagId(View root, int id) {
        ArrayList<View> viewList = new ArrayList<View>();
        findViewsWithTagId(root, viewList, id);
        return viewList;
    }

    /**
     * v must be non-null; a view is added before its children are searched, so ancestors come
     * before descendants in the list.
     */
    public static void findViewsWithTagId(View v, ArrayList<View> viewList, int id) {
        if (v.getTag(id) != null) {
            viewList.add(v);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                findViewsWithTagId(child, viewList, id);
            }
        }
    }

    public static void findViewsWithTag(View v, ArrayList<View> viewList,
            Object _tag) {
        if (_tag != null) {
            // Identity is checked before equals; a null _tag returns at once without visiting any
            // view, so views with no tag are never collected.
            if (v.getTag() == _tag || _tag.equals(v.getTag())) {
                viewList.add(v);
            }

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    findViewsWithTag(child, viewList, _tag);
                }
            }
        }
    }

    /**
     * check if the child is descendant of the parent
     */
    public static boolean isParentOf(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return false;
        }

        boolean found = false;
        ViewParent _parent = child.getParent();
        if (_parent != null && _parent instanceof View) {
            if (parent == _parent) {
                found = true;
            } else {
                found = isParentOf(parent, (View)_parent);
            }
        }

        return found;
    }

    public static List<View> findViews(ViewGroup v, String className) {
        List<View> result = new ArrayList<View>();
        findView(v, result, className);
        return result;
    }

    public static void findView(View v, List<View> result, String className) {
        if (v != null) {
            // Compares the exact runtime class name, so subclasses do not match; nested classes
            // must be given in binary form with '$'.
            if (v.getClass().getName().equals(className))
                result.add(v);

            if(v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)v;
                for (int i = 0 ; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    findView(child, result, className);
                }
            }
        }
    }


    public static View findParentWithId(View v, int id) {
        // -1 is View.NO_ID, so asking for it returns null at once; v itself is checked first and
        // is returned when it carries the id.
        if (v == null || id == -1) {
            return null;
        } else if (id != v.getId()) {
            ViewParent p = v.getParent();
            if (p instanceof View) {
                return findParentWithId((View)p, id);
            } else {
                return null;
            }
        } else {
            return v;
        }
    }
}
