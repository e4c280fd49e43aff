/*
 * A select dialog variant with its own title, second title, message and button names, plus a
 * worker thread that, while the dialog is showing, calls a DelayCallback about once a second. show
 * starts the loop and moves focus to the button stored in the static focus. dismiss saves the
 * focused button into that same field and stops the loop, so the next dialog reopens on the last
 * focused button. Title, message, buttons and callback must be set before show, because onCreate
 * reads them once.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.widget.DelayCallback;
import com.youku.lib.R;

public class SelectDialog_delay extends SelectDialog
{
  String btnName1;
  String btnName2;
  /**
   * onCreate sets each of these to R.id.buttonN when that button is shown, so the shared click
   * listener can tell buttons apart by view id.
   */
  public static int BTNID1;
  public static int BTNID2;
  public static int BTNID3;
  String btnName3;
  public Context context;
  public static final int FOCUS_NEUTRAL = 0;
  public static final int FOCUS_POSITIVE = 1;
  public static final int FOCUS_NEGATIVE = 2;
  static public String TAG = "SelectDialog";
  /**
   * Shared by all instances and separate from BaseDialog.focus; 0, 1 and 2 mean button1, button2
   * and button3, and the default is 1.
   */
  public static int focus = 1;
  String title;
  String secondtitle;
  String message;
  View.OnClickListener ls;
  public Button button1;
  public Button button2;
  public Button button3;
  DelayCallback delayCallback;
  boolean delaying = false;

  /**
   * Bound only when a second title was set before onCreate; otherwise the setText in
   * updateSecondTitle fails and the exception is logged.
   */
  TextView secondTitleView;

  public static void setDefaultFocus(int defaultFocus)
  {
    focus = defaultFocus;
  }

  public SelectDialog_delay(Context context, int theme)
  {
    super(context, theme, R.layout.dialog_select_delay);
    this.context = context;
  }

  protected void onStop()
  {
    Log.d(TAG, "+++++++++++++++++++++++++++");
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setSecondTitle(String title)
  {
    this.secondtitle = title;
  }

  public void updateSecondTitle(String title) {
    try {
      this.secondTitleView.setText(title);
    } catch (Exception e) {
      Logger.e(TAG, e);
    }
  }

  /**
   * A zero id leaves that name null, so onCreate leaves the button unbound; one listener serves
   * all three buttons.
   */
  public void setBtns(int btn1, int btn2, int btn3, View.OnClickListener imgOnClickListener)
  {
    if (btn1 != 0) {
      this.btnName1 = context.getString(btn1);
    }
    if (btn2 != 0) {
      this.btnName2 = context.getString(btn2);
    }
    if (btn3 != 0) {
      this.btnName3 = context.getString(btn3);
    }
    this.ls = imgOnClickListener;
  }

  public void delay(DelayCallback delayCallback) {
    this.delayCallback = delayCallback;
  }

  public void requestFocus(int Focus)
  {
    switch (Focus)
    {
    case 0:
      if (this.button1 == null)
        break;
      this.button1.setFocusable(true);
      this.button1.requestFocus();
      break;
    case 1:
      if (this.button2 == null)
        break;
      this.button2.setFocusable(true);
      this.button2.requestFocus();
      break;
    case 2:
      if (this.button3 != null) {
        this.button3.setFocusable(true);
        this.button3.requestFocus();
      }

    }
  }

  /**
   * If no button has focus, the last stored value is returned unchanged.
   */
  public int getFocus()
  {
    if ((this.button1 != null) && (this.button1.isFocused())) {
      Logger.d("delay", "getFocus  button1");
      focus = 0;
    } else if ((this.button2 != null) && (this.button2.isFocused())) {
      Logger.d("delay", "getFocus  button2");
      focus = 1;
    } else if ((this.button3 != null) && (this.button3.isFocused())) {
      Logger.d("delay", "getFocus  button3");
      focus = 2;
    }
    return focus;
  }

  /**
   * Focus is read before super.dismiss, while the buttons can still hold it; clearing delaying
   * ends the worker loop at its next check.
   */
  public void dismiss() {
    getFocus();
    super.dismiss();
    this.delaying = false;
  }

  public void removeCallback() {
    if (this.delayCallback != null)
      this.delayCallback = null;
  }

  public void show() {
    super.show();
    requestFocus(focus);
    this.delaying = true;
    Logger.d("delay", "show 1");
    new Thread(new Runnable()
    {
      public void run()
      {
        // The flag is checked only before each one-second sleep, so the first callback comes about
        // one second after show and one more may still run after dismiss; callbacks run on this
        // worker thread, not the main thread.
        while (SelectDialog_delay.this.delaying)
          try
          {
            Thread.sleep(1000L);
            Logger.d("delay", "show 2");
            if (SelectDialog_delay.this.delayCallback != null)
              SelectDialog_delay.this.delayCallback.callback();
            else
              Logger.d(SelectDialog_delay.TAG, "delayCallback is null");
          }
          catch (InterruptedException e)
          {
            Logger.e(SelectDialog_delay.TAG, e);
          }
      }
    }).start();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set again after super.onCreate, so the views bound below come from this fresh
    // inflation; 0 passed to setVisibility is View.VISIBLE.
    setContentView(R.layout.dialog_select_delay);

    if (this.title != null) {
      TextView titleView = (TextView)findViewById(R.id.title);
      titleView.setText(this.title);
      titleView.setVisibility(0);
    }

    if (this.secondtitle != null) {
      this.secondTitleView = ((TextView)findViewById(R.id.secondtitle));
      this.secondTitleView.setText(this.secondtitle);
      this.secondTitleView.setVisibility(0);
    }

    if (this.message != null) {
      TextView titleView = (TextView)findViewById(R.id.message);
      titleView.setText(this.message);
      titleView.setVisibility(0);
    }

    if (this.btnName1 != null) {
      BTNID1 = R.id.button1;
      this.button1 = ((Button)findViewById(R.id.button1));
      this.button1.setVisibility(0);
      this.button1.setText(this.btnName1);

      this.button1.setOnClickListener(this.ls);
    }
    if (this.btnName2 != null) {
      BTNID2 = R.id.button2;
      this.button2 = ((Button)findViewById(R.id.button2));
      this.button2.setVisibility(0);
      this.button2.setText(this.btnName2);
      this.button2.setOnClickListener(this.ls);
    }
    if (this.btnName3 != null) {
      BTNID3 = R.id.button3;
      this.button3 = ((Button)findViewById(R.id.button3));
      this.button3.setVisibility(0);
      this.button3.setText(this.btnName3);
      this.button3.setOnClickListener(this.ls);
    }
  }
}
