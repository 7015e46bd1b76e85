/*
 * Loads an animation resource and applies it as a layout animation to a ListView's children in
 * forward order, or to a GridView's children in reverse order.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ListView;

public class ListViewAnimationFactory {


    public static void setListViewLayoutAnim(ListView listView, Context context, int animId ) {

        Animation animation = AnimationUtils.loadAnimation(context, animId);

        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation's duration per child, so a delay of 1 starts
        // each child a full duration after the one before it. With a 300 ms animation, the third
        // child starts at 600 ms.
        controller.setDelay(1f);//设置开始动画时间间隔
        listView.setLayoutAnimation(controller);

    }

    public static void setGridViewLayoutAnim(GridView gridView, Context context, int animId ) {

        Animation animation = AnimationUtils.loadAnimation(context, animId);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        controller.setDelay(1f);//设置开始动画时间间隔
        gridView.setLayoutAnimation(controller );

    }

}
