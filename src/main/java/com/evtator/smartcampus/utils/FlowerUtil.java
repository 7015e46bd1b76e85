/*
 * Loads an image URL into the ImageView with Glide, showing the flower drawable until the image
 * arrives.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;

public class FlowerUtil {
    public static void loadFlower(Context mContext,ImageView iv,String flowerName,String imgUrl){
        Glide.with(mContext).load(imgUrl)
                .placeholder(R.drawable.flower)
                .into(iv);
    }
}
