/*
 * Lets the user pick one student for a given band and submit that choice together with the band's
 * BleDevice. The constructor stores the data and builds a StudentAdapter whose selection callback
 * writes the chosen id into sid. The submit button later hands sid and the device to the
 * StudentSubmitCallBack. The close button only dismisses, while submit leaves the dialog open. A
 * dialog recreated without its data closes itself in onCreate.
 */
package com.evtator.smartband.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.evtator.smartband.R;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.interfaces.StudentChooseCallBack;
import com.evtator.smartband.interfaces.StudentSubmitCallBack;
import com.evtator.smartband.viewpagers.StudentAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class StudentChooseDialog extends DialogFragment {


    private boolean isDarkThem;
    private TextView title;
    private RecyclerView student_list;
    private TextView submit;
    private String bleName = "";
    private StudentAdapter adapter;
    private ImageView close;
    private StudentSubmitCallBack submitCallBack;
    private ArrayList<BandStudentBean> source;
    private String sid = "";
    private Context mContext;
    private StudentChooseCallBack chooseCallBack;
    private BleDevice bleDevice;

    public StudentChooseDialog() {
    }

    /**
     * The adapter is created here, so the list, theme and callback must all be passed at
     * construction; onCreate treats a missing adapter or submit callback as a recreated instance.
     */
    public StudentChooseDialog(Context context, StudentSubmitCallBack callBack, ArrayList<BandStudentBean> data, boolean isDarkThem, BleDevice device, String bleName) {

        this.mContext = context;
        this.submitCallBack = callBack;
        this.source = data;
        this.isDarkThem = isDarkThem;
        this.bleName = bleName;
        this.bleDevice = device;
        initAdapter();
    }

    /**
     * The null guard means repeated calls keep the first adapter and its current selection.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new StudentAdapter(mContext, source, callBack, isDarkThem);
        }
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * initAdapter passes it to the adapter; each selection overwrites sid, so only the latest
     * choice is kept.
     */
    private StudentChooseCallBack callBack = new StudentChooseCallBack() {
        @Override
        public void chooseBack(String id) {
            sid = id;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (submitCallBack == null || adapter == null) {
            // Recreated by the system through the empty constructor without its data
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.student_choose_bg));
        // The view is inflated with the application context, not with the context passed to the
        // constructor.
        View rootview = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.student_choose, null, false);
        close = (ImageView) rootview.findViewById(R.id.close);
        title = (TextView) rootview.findViewById(R.id.title);
        student_list = (RecyclerView) rootview.findViewById(R.id.student_list);
        submit = (TextView) rootview.findViewById(R.id.submit);

        // The title is a fixed prefix followed by the band name given at construction.
        title.setText("添加或修改" + bleName);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devlog", "submit sid = " + sid);
                // Sends whatever id the adapter last reported; if nothing was chosen, sid still
                // holds its initial value. Submitting does not dismiss the dialog.
                submitCallBack.submit(sid, bleDevice);
            }
        });
        student_list.setAdapter(adapter);
        student_list.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootview;
    }
}
