/*
 * Flips a watermark in two halves. applyRotation turns the container with an accelerating
 * Rotate3d; when it ends, the listener swaps the image between two drawables and posts a
 * decelerating Rotate3d that turns from ±90 back to 0. mWhich is the shared state: the listener
 * reads it to pick the drawable and the posted runnable flips it, so successive flips alternate
 * text and image.
 */
package com.youku.player.anim;

import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.youku.player.R;

public class WatermarkAnimManager {
	
	private static final int WATERMARK_IMG = R.drawable.watermark_img;
	private static final int WATERMARK_TXT = R.drawable.watermark_txt;
	
	private ViewGroup mContainer;
	private ImageView mImg;
	/**
	 * False means the next flip shows the text drawable; only SwapViews changes it, once the
	 * second half begins.
	 */
	private boolean mWhich = false;
	
	public WatermarkAnimManager(ViewGroup container, ImageView img) {
		mContainer = container;
		mImg = img;
	}
	
	private final class DisplayNextView implements Animation.AnimationListener {  
        @Override
        public void onAnimationStart(Animation animation) {  
        }  
  
        @Override
        public void onAnimationEnd(Animation animation) {  
        	// The drawable changes between the two halves; text pairs with direction 0, which
        	// starts the second half from -90, and image with direction 1, from 90.
        	if (!WatermarkAnimManager.this.mWhich) {
				mImg.setImageResource(WATERMARK_TXT);
				mContainer.post(new SwapViews(0));
			}  
			else {
				mImg.setImageResource(WATERMARK_IMG);
				mContainer.post(new SwapViews(1));
			}
        }  
  
        @Override
        public void onAnimationRepeat(Animation animation) {  
        }  
    }
	
	private final class SwapViews implements Runnable {  
        private final int mdirection;  
  
        public SwapViews(int direction) {  
            mdirection = direction;  
        }  
  
        public void run() {  
            // The centre is read when the runnable runs, so it uses the container's size at that
            // moment.
            final float centerX = mContainer.getWidth() / 2.0f;  
            final float centerY = mContainer.getHeight() / 2.0f;  
            Rotate3d rotation;  
  
            if (mdirection == 0) {  
                rotation = new Rotate3d(-90, 0, centerX, centerY, 0, false);
                WatermarkAnimManager.this.mWhich = true;
            } else {  
                rotation = new Rotate3d(90, 0, centerX, centerY, 0, false);
                WatermarkAnimManager.this.mWhich = false;
            }  
  
            rotation.setDuration(250);  
            // Keeps the final angle once the animation ends instead of snapping back.
            rotation.setFillAfter(true);  
            rotation.setInterpolator(new DecelerateInterpolator());  
            mContainer.startAnimation(rotation);  
        }  
    }
	
	public void applyRotation(int position, float start, float end) {  
        final float centerX = mContainer.getWidth() / 2.0f;  
        final float centerY = mContainer.getHeight() / 2.0f; 
          
        Rotate3d rotation = new Rotate3d(start, end, centerX,  
                centerY, 0, true);  
        rotation.setDuration(250);  
        rotation.setFillAfter(true);  
        rotation.setInterpolator(new AccelerateInterpolator());  
        rotation.setAnimationListener(new DisplayNextView()); 
        mContainer.startAnimation(rotation);  
    }
	
}
