/*
 * Takes over D-pad arrow presses that the base activity did not consume and moves focus between
 * IFocusColleage groups. It first asks the system FocusFinder for the next focusable view from the
 * decor view. It then walks up from the focused and candidate views to their enclosing colleagues
 * and acts only when the two differ. A ViewRouteRecorder route looked up for the current colleague
 * and key is preferred over the geometric result. Each hand-off is passed to onSaveRoute, and the
 * target colleague places focus through restoreFocus.
 */
package com.eltevel.tv.ui.activity;

import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltevel.tv.ui.IFocusColleage;
import com.eltevel.tv.ui.ViewRouteRecorder;

/**
 * - AbsFocusActivity会尝试捕获所有控制焦点的方向键事件 <br/>
 * - 捕获的按键分别尝试用系统控制焦点的方法寻找下一个能获得焦点的view(外路径)<br/>
 * - 如果外路径获得焦点的view和当前的Colleage不属于一个Colleage,就将焦点转移交给将要获得焦点的IFoucsColleage，交给Colleage寻焦点(外路径)<br/>
 */
public abstract class AbsFocusActivity extends BaseActivity{
    private static final String TAG = "focus_debug";
    
    private ViewRouteRecorder routeRecorder = new ViewRouteRecorder();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Anything the base class handles is left alone; the rest of the method only runs for
    	// unconsumed keys.
    	boolean processed = super.onKeyDown(keyCode, event);
    	Log.i(TAG, "onKeyDown");
    	// Translates the arrow key to a View focus direction; -1 marks a non-arrow key and ends
    	// handling below.
    	int fousNextFocusErr = -1;
    	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
    		fousNextFocusErr = View.FOCUS_DOWN;
    	}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
    		fousNextFocusErr = View.FOCUS_UP;
    	}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
    		fousNextFocusErr = View.FOCUS_LEFT;
    	}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
    		fousNextFocusErr = View.FOCUS_RIGHT;
    	}
    	
    	if(processed || -1 == fousNextFocusErr){
    		return processed;
    	}
    	
    	// 外路径
    	View decorView = this.getWindow().getDecorView();
    	View focused = decorView.findFocus();
    	FocusFinder finder = FocusFinder.getInstance();
    	// Searches the whole window hierarchy from the decor view, the same search the system
    	// would run for this direction.
    	View nFocus = finder.findNextFocus((ViewGroup) decorView, focused, fousNextFocusErr);
    	if(nFocus == null) return processed; // 当没有可以获得焦点的view的时候
    	
    	IFocusColleage focusColleage = IFocusColleage.Util.findFocusColleageUp(focused);
    	IFocusColleage nFocusColleage = IFocusColleage.Util.findFocusColleageUp(nFocus);
    	// Both ends must sit inside a colleague; otherwise the default focus behaviour is kept.
    	if(focusColleage == null || nFocusColleage == null) return processed; // 只处理两边目前都有了焦点图，而且latter有IFocusColleage的情形。不处理可以由其他地方处理的情形
    	if(focusColleage == nFocusColleage) return processed; // 焦点依然在自己图里面
    	
    	// 走到这里，证明要交接焦点， 外路径决胜负
    	final IFocusColleage foucsColleage = routeRecorder.getRouteView(focusColleage, keyCode); // 看看现在有没有记录这段路线
    	if(foucsColleage != null){ // 如果已经记录，找出记录的目标，保存路线，并切换其焦点
    		routeRecorder.onSaveRoute(foucsColleage, keyCode, focusColleage); // 保存路线
    		processed = foucsColleage.restoreFocus(); // 还原路线的焦点点
    		
    	}else{ // 如果路径没有被记录过，按照普通的切换
    		Log.d(TAG, "focus escape from " + focusColleage + " to " + nFocusColleage + " keyCode: " + keyCode);
    		// The cast requires every IFocusColleage reaching here to be a View, so its
    		// nextFocus*Id attributes can be read.
    		View f = (View) focusColleage;
    		int id = -1;
    		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
    			id = f.getNextFocusDownId();
    		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
    			id = f.getNextFocusUpId();
    		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
    			id = f.getNextFocusLeftId();
    		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
    			id = f.getNextFocusRightId();
    		}
    		
    		// -1 equals View.NO_ID, meaning no explicit target was set; an explicit target is used
    		// only if it is itself a colleague.
    		if(id != -1){
    			f = decorView.findViewById(id);
    			if(f != null && f instanceof IFocusColleage){
    				nFocusColleage = (IFocusColleage) f;
    			}
    		}
    		
    		routeRecorder.onSaveRoute(nFocusColleage, keyCode, focusColleage); // 保存路线
    		processed = nFocusColleage.restoreFocus();
    	}
    	return processed;
    }
}
