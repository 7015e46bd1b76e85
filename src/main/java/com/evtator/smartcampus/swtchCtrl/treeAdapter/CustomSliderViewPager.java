/*
 * Hosts a ViewPager of fragments inside a RelativeLayout that inflates its own layout, with a
 * two-image page indicator. The three constructors chain to the three-argument one. It inflates
 * the layout, looks up the pager and both indicator images, and attaches an internal page
 * listener. When a page is selected, that listener marks the first image selected for page 0 and
 * the second for any other page, then passes the position on to the optional outside listener.
 * addSliders adds fragments to the shared list and installs a new adapter over it.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSliderViewPager extends RelativeLayout {

    /**
     * Optional outside listener; only onPageSelected is forwarded to it, never the scroll
     * callbacks.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPager.OnPageChangeListener getmOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public void setmOnPageChangeListener(ViewPager.OnPageChangeListener mOnPageChangeListener) {
        this.mOnPageChangeListener = mOnPageChangeListener;
    }

    /**
     * Grows across addSliders calls, and each adapter is built over this same list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    ViewPager mViewPager;
    LinearLayout indicator;
    ImageView imageView1;
    ImageView imageView2;
    public CustomSliderViewPager(final Context context) {
        this(context,null);
    }

    public CustomSliderViewPager(final Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }



    public CustomSliderViewPager(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custom_slider_viewpager_layout, this);
        mViewPager = (ViewPager)findViewById(R.id.pages);
        indicator = (LinearLayout)findViewById(R.id.indicator);
        imageView1 = (ImageView) indicator.findViewById(R.id.imageNo1);
        imageView2 = (ImageView) indicator.findViewById(R.id.imageNo2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // There are only two indicator images, so every position other than 0 (for example
                // 1, or 2 if a third page is added) lights the second one.
                if(position == 0) {
                    imageView1.setImageDrawable(context.getDrawable(R.drawable.selected_indicator));
                    imageView2.setImageDrawable(context.getDrawable(R.drawable.unselected_indicator));
                } else {
                    imageView1.setImageDrawable(context.getDrawable(R.drawable.unselected_indicator));
                    imageView2.setImageDrawable(context.getDrawable(R.drawable.selected_indicator));
                }
                if(mOnPageChangeListener != null){
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Fragments from earlier calls are kept: calls with lists of 2 and then 3 leave an adapter
     * over 5 fragments. Each call builds and sets a new adapter.
     */
    public void addSliders(List<Fragment> list, FragmentManager fragmentManager) {
        fragments.addAll(list);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fragmentManager, fragments);
        if(mViewPager!=null) {
            mViewPager.setAdapter(adapter);
        }
    }


}
