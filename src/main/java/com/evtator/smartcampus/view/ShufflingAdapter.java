/*
 * Presents a list of drawable resource ids as a pager with no end: getCount reports
 * Integer.MAX_VALUE once there is any data, and each page wraps its position back onto the list.
 */
package com.evtator.smartcampus.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的适配器：页数不限，第position页显示第position%图片数张图片
 */
public class ShufflingAdapter extends PagerAdapter {
    private List<Integer> mData = new ArrayList<>();

    public void setData(List<Integer> data) {
        // Keeps the list reference it is given.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No pages at all when the list is empty, which also keeps instantiateItem from computing
        // position % 0.
        return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For example, with 3 images, page 7 shows image 7 % 3 = 1.
        imageView.setImageResource(mData.get(position % mData.size()));
        container.addView(imageView);
        // The view itself is the key object: isViewFromObject compares by identity, and
        // destroyItem removes it.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
