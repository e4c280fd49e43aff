/*
 * Decodes drawable resources into bitmaps at a reduced sample size and caches them by resource id
 * under soft references, so a resource is decoded again only when its entry is missing or its
 * bitmap has been collected. initManager must run first, because readResBitMap reaches resources
 * through the static mContext.
 */
package com.youku.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapManager {
    // 用于缓存背景图片
    public static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * An inSampleSize of 2 halves width and height, so a 1920x1080 resource decodes to 960x540, a
     * quarter of the pixels.
     */
    public static final int BG_SAMPLE_SIZE = 2;// 设置图片压缩比例
    public static Context mContext;

    public static void initManager(Context con) {
        mContext = con;
    }

    public static Drawable getBackgroundDrawable(int Id) {
        return getResDrawable(Id, BG_SAMPLE_SIZE);
    }

    public static Drawable getResDrawable(int Id, int sampleSize) {

        if (imageCache == null)
            imageCache = new HashMap<String, SoftReference<Bitmap>>();

        // A cache hit needs the key present, a non-null reference and a live referent; any other
        // case decodes the resource and replaces the entry.
        if (!imageCache.containsKey("" + Id) || imageCache.get("" + Id) == null
                || imageCache.get("" + Id).get() == null) {
            Bitmap bm = readResBitMap(sampleSize, Id);

            SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(bm);
            imageCache.put("" + Id, bitmapcache);
        }

        return new BitmapDrawable(imageCache.get("" + Id).get());
    }

    public static Bitmap readResBitMap(int sampleSize, int resId) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;// inPreferredConfig 的默认值就是Bitmap.Config.ARGB_8888。
        opt.inSampleSize = sampleSize;// 图片像素压缩比例
        opt.inPurgeable = true;// 系统内存不足时可回收
        opt.inInputShareable = true;// 与输入数据共享引用
        // 获取资源图片
        InputStream is = mContext.getResources().openRawResource(resId);
        bitmap = BitmapFactory.decodeStream(is, null, opt);

        return bitmap;
    }

}
