/*
 * Turns bitmaps grey and loads task images into ImageViews through the app's shared Volley
 * ImageLoader. A default drawable shows until a bitmap arrives, and the bitmap can optionally be
 * greyed. Each load stores a fresh token for its view in sLatestLoads, and a response applies its
 * bitmap only if its token is still that view's latest. This way a recycled view never shows an
 * older URL's image, and the weak keys let views be garbage-collected.
 */
package com.evtator.smartcampus.medalcontention;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.LogHelper;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class ContentionUtil {

    // The latest load started for each view; responses from earlier loads are ignored.
    private static final Map<ImageView, Object> sLatestLoads = new WeakHashMap<ImageView, Object>();

    /**
     * Uses the luminance weights 0.3, 0.59 and 0.11 and makes each result opaque. For example,
     * 0xFFFF0000 gives 255 × 0.3 = 76.5, which truncates to 76, so the result is 0xFF4C4C4C. A
     * pixel of exactly 0 stays transparent; every other pixel loses its alpha.
     */
    public static Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高

        int []pixels = new int[width * height]; //通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++)  {
            for(int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                // Masking before shifting keeps each channel in 0 to 255.
                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                if(grey!=0) {
                    grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                    grey = alpha | (grey << 16) | (grey << 8) | grey;
                }
                pixels[width * i + j] = grey;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static File getContentionCacheFile(String url) {
        return null;
    }

    public static void loadContentionImage(String url, ImageView imageView) {
        loadContentionImage(url, imageView, false);
    }

    public static void loadContentionImage(String url, final ImageView view, final boolean gray){
        // The placeholder and the new token are set before the URL check. An empty URL still shows
        // the default and cancels any earlier pending load for this view.
        view.setImageResource(R.drawable.default_contention);
        final Object token = new Object();
        sLatestLoads.put(view, token);
        if (url == null || url.isEmpty())
            return;
        LogHelper.d("imageUrl:" + url);
        InfoReleaseApplication.mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (sLatestLoads.get(view) != token)
                    return ;
                Bitmap m = response.getBitmap();
                // Volley first calls back with a null bitmap when the image is not cached, then
                // calls again once the image arrives.
                if (m == null)
                    return ;
                if(gray) {
                    m = ContentionUtil.convertGreyImg(m);
                    view.setImageBitmap(m);
                    return ;
                }
                view.setImageBitmap(m);
            }
            // A failed load leaves the placeholder in place.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
