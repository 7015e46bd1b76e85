/*
 * Shows a modal loading indicator: a spinning icon with optional text, sized to a fixed box when
 * resumed, whose animation is stopped when the dialog is destroyed. The context comes from the
 * constructor or, if none was given, from the host activity. That same context drives inflation,
 * animation loading and the size conversion in onResume.
 */
package com.evtator.smartband.Dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartband.utils.commonUtils;

public class LodingDialog extends DialogFragment {


    private Context mcontext;
    private Animation rotateAnimation;
    private String desc;

    public LodingDialog() {
    }

    @SuppressLint("ValidFragment")
    public LodingDialog(Context context,String des) {
        mcontext = context;
        desc = des;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.student_choose_bg));
        // Built through the empty constructor, no context was passed, so the host activity is used
        // instead; onResume relies on this being set first.
        if (mcontext == null) {
            mcontext = getActivity();
        }
        View root = LayoutInflater.from(mcontext).inflate(R.layout.loading_dialog, null, false);
        rotateAnimation = AnimationUtils.loadAnimation(mcontext, R.anim.rotate_anim);
        // A linear interpolator keeps the rotation at a constant speed instead of easing in and
        // out on each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        ((ImageView) root.findViewById(R.id.loading_icon)).startAnimation(rotateAnimation);

        // With no description given, loading_desc keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(desc)){
            ((TextView)root.findViewById(R.id.loading_desc)).setText(desc);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set here, after the dialog window is attached, rather than in onCreateView;
        // the 200 by 120 dp box is converted to pixels by dip2px.
        getDialog().getWindow().setLayout(commonUtils.dip2px(mcontext, 200.0F),
                commonUtils.dip2px(mcontext, 120.0F));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the repeating spin; the animation is null only if the view was never
        // created.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
