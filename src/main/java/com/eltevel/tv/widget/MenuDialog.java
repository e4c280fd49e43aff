/*
 * Builds a dialog with one button per item of a TinyMenu. Each button takes its item's id, so a
 * click hands that id to the registered listener and then closes the dialog. Releasing the menu
 * key while the dialog is open also closes it.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;

public class MenuDialog extends Dialog implements android.view.View.OnClickListener{

    private BaseActivity.TinyMenu mMenu;
    private OnTinyMenutItemClickListener mListener;
    
    public MenuDialog(Context context,BaseActivity.TinyMenu menu) {
        // A theme of 0 gives the platform's default dialog theme.
        this(context,menu,0);
    }
    
    public MenuDialog(Context context, BaseActivity.TinyMenu menu, int theme) {
        super(context,theme);
        mMenu = menu;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }
    
    private LinearLayout mContainer;
    private void initUI(){
        ViewGroup vp = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null);
        mContainer = (LinearLayout) vp.findViewById(R.id.menu_item_container);
        for(BaseActivity.TinyMenuItem item : mMenu.all()){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu_item, null);
            Button itemV = (Button)v.findViewById(R.id.temp_id);
            // Replacing the layout's placeholder id with the item id is what lets onClick report
            // the item through v.getId().
            itemV.setId(item.getId());
            itemV.setText(item.getTitle());
            itemV.setOnClickListener(this);
            mContainer.addView(v);
        }
        
        setContentView(vp);
    }
    
    
    public MenuDialog setOnTinyMenutItemClickListener(OnTinyMenutItemClickListener l){
        this.mListener = l;
        return this;
    }
    
    public interface OnTinyMenutItemClickListener{
        public void onTinyMentItemClick(int itemId);
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try{
            // Only the key-up of the menu key closes the dialog and is consumed; its key-down and
            // all other keys go through normal dispatch.
            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
                    event.getAction() == KeyEvent.ACTION_UP){
                
                dismiss();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }catch(Exception e){
           // Any exception during dispatch is printed and the event is reported as handled.
           e.printStackTrace();
           return true;
        }
    }
    
    @Override
    public void onClick(View v) {
        if(mListener != null){
            mListener.onTinyMentItemClick(v.getId());
        }
        // The dialog closes after every item click, whether or not a listener was set.
        dismiss();
    }
    
}
