/*
 * Lets the banner library load pages through Glide. createImageView inflates item_banner_image for
 * each page, and displayImage then finds iv_image inside that view and loads the given source into
 * it. The source is chosen by its runtime type.
 */
package com.evtator.smartcampus.mainui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.PLog;
import com.youth.banner.loader.ImageLoaderInterface;

import java.io.File;

public class GlideImageLoader implements ImageLoaderInterface<View> {

    @Override
    public void displayImage(Context context, Object img, View holder) {
        if(context == null || holder == null)
            return;

        // Looks inside the holder from createImageView; a holder without iv_image is left
        // untouched.
        ImageView imageView = holder.findViewById(R.id.iv_image);
        if(imageView == null)
            return;

        // An Integer is loaded as a drawable resource id, a String as a path or URL, and Uri and
        // File directly; any other type is only logged through PLog.e and nothing is loaded.
        if(img instanceof Integer) {
            int res = (int) img;
            Glide.with(context).load(res).into(imageView);
        }
        else if(img instanceof String) {
            String path = (String) img;
            Glide.with(context).load(path).into(imageView);
        }
        else if(img instanceof Uri) {
            Uri uri = (Uri) img;
            Glide.with(context).load(uri).into(imageView);
        }
        else if(img instanceof File) {
            File file = (File) img;
            Glide.with(context).load(file).into(imageView);
        }
        else
            PLog.e();
    }

    @Override
    public View createImageView(Context context, Object o) {
        // Inflated with a null parent and attachToRoot false, so the root's layout parameters are
        // not resolved against a container.
        return LayoutInflater.from(context).inflate(R.layout.item_banner_image, null, false);
    }
}
