/*
 * Base fragment whose key handling consumes nothing and whose requestFocus focuses its root view.
 */
package com.eltevel.tv.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class FocusableFragment extends Fragment{
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
    
    public void requestFocus() {
        getView().requestFocus();
    }
}
