/*
 * An ImageView that loads its picture on demand from a URL stored as a view tag, and can drop the
 * picture again. removed is true while no image is loaded, from construction and after
 * removeImage. isRequesting blocks a second load while one is pending. The load callback clears
 * both flags.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baseproject.image.ImageCallback;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;

public class UGCImageView extends ImageView{
    
    private boolean removed = false;
    private boolean isRequesting = false;
    private Paint p;
    
    public UGCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public UGCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public UGCImageView(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        removed = true;
        isRequesting = false;
        p = new Paint();
        p.setColor(Color.RED);
    }
    
    public void requestImage(){
        if(removed && !isRequesting){
            // With no URL tag set, nothing is requested and both flags stay as they are.
            Object url = this.getTag(R.id.search_ugc_image_url);
            if(url != null){
                isRequesting = true;
                // The view's context must be a FragmentActivity, because it is cast to get the
                // image worker.
                Youku.getImageWorker((FragmentActivity) this.getContext()).loadImage(url.toString(), this, new ImageCallback() {
                    
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        removed = false;
                        isRequesting = false;
                    }
                });
            }
        }
    }

    public void removeImage() {
        setImageDrawable(null);
        // isRequesting is left as it is, so removing the image during a pending load does not
        // allow a second request until that load reports back.
        removed = true;
    }

}
