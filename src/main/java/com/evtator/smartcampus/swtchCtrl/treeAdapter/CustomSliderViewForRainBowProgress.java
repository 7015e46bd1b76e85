/*
 * A fragment that inflates a circular progress layout and exposes its root container and progress
 * view as public fields. show switches the root between visible and invisible. updateSumText
 * writes a number with at most two decimals into a text view. The views are assigned only in
 * onCreateView, so callers must wait until the view is created.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.text.DecimalFormat;

// 创建自定义的子布局
public class CustomSliderViewForRainBowProgress extends Fragment {

    private String Tag = "CustomSliderViewForRainBowProgress";

    public ConstraintLayout root;

    public RainBowCircleProgressView circleProgressView;

    private TextView sumTextView;

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = getContext();
        LayoutInflater inflaer = LayoutInflater.from(context);
        View view = inflaer.inflate(R.layout.swtch_ctrl_circle_progress, null);
        root = view.findViewById(R.id.cirleParent);
        circleProgressView =  view.findViewById(R.id.mark_progress);

        sumTextView = view.findViewById(R.id.sumTextView);
        return view;
    }

    public void show(boolean flag){
        if(flag) {
            root.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE hides the content but keeps its layout space.
            root.setVisibility(View.INVISIBLE);
        }
    }

    public void updateSumText(float value){
        // This guard skips the update when the view has not been created yet.
        if (sumTextView != null){
            Log.d(Tag, "updateSumText");

            // "#.##" drops trailing zeros, so 3.456 shows as "3.46" and 5.0 as "5".
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String valueString = decimalFormat.format(value);
            sumTextView.setText(valueString);
        }
    }
}
