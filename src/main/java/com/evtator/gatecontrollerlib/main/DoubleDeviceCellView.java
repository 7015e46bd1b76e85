/*
 * Cell for a two-gate device: a title, a background group, two gate icons with GateViews, and two
 * horizontal mode pickers backed by one shared five-mode list. initView inflates the layout and
 * sets up the pickers once. updateData runs on each bind: it rewires every listener to the given
 * DeviceData and position, then sets the icons and gate state from mDeviceState[0] for the left
 * gate and mDeviceState[1] for the right. Mode taps write the new mode into the data and report it
 * through onModeClick, but do not redraw this view.
 */
package com.evtator.gatecontrollerlib.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleDeviceCellView extends RelativeLayout {

    public TextView mTitleView;
    public ImageView mLeftView;
    public ImageView mRightView;
    public GateView mLeftGateView;
    public GateView mRightGateView;
    public RecyclerView timelineView1;
    public RecyclerView timelineView2;
    public DeviceModeAdapter mDeviceModeAdapter1;
    public DeviceModeAdapter mDeviceModeAdapter2;
    public ImageButton mRightBtn;
    public View mBgGroup;

    private DeviceCellViewListener mItemListener = null;

    public DoubleDeviceCellView(Context context) {
        super(context);
        initView();
    }

    public DoubleDeviceCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DoubleDeviceCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnClickListener(DeviceCellViewListener listener) {
        mItemListener = listener;
    }

    /**
     * Relies on the views and adapters that initView creates in every constructor. The adapter and
     * button listeners are replaced rather than added, so a recycled cell responds only for its
     * new data.
     */
    public void updateData(final DeviceData data, final int position) {

        mDeviceModeAdapter1.setSelectedMode(data.mDeviceState[0]);
        mDeviceModeAdapter1.setOnRecyItemClickListener(new DeviceModeAdapter.OnRecyItemClickListener() {
            @Override
            public void onClick(View v,int clickindex, Object object) {
                // The picker passes the mode as an Integer, which is unboxed here and stored in
                // slot 0 for the left gate. The highlighted row does not move until the next
                // updateData.
                int mode = (int) object;
                data.mDeviceState[0]=mode;
                if(mItemListener!=null){
                    mItemListener.onModeClick(v,position,0,data);
                }
            }
        });
        
        mDeviceModeAdapter2.setSelectedMode(data.mDeviceState[1]);
        mDeviceModeAdapter2.setOnRecyItemClickListener(new DeviceModeAdapter.OnRecyItemClickListener() {
            @Override
            public void onClick(View v,int clickindex, Object object) {
                int mode = (int) object;
                data.mDeviceState[1]=mode;
                if(mItemListener!=null){
                    mItemListener.onModeClick(v,position,1,data);
                }
            }
        });

        mTitleView.setText(data.mDeviceName);

        // Alpha and clickability are reset to their enabled values first, because a recycled cell
        // may still carry the dimmed, unclickable state set by the GATE_MODE_UNABLE cases below.
        mBgGroup.setAlpha(1.0f);
        
        mLeftGateView.setOpenViewClickable(true);
        mLeftGateView.setOpenViewClickListener(new GateView.OpenClickListener() {
            @Override
            public void onClick(int state) {
                // startOpen is called before the listener is told, so it runs even when no
                // listener is set; state is the value GateView passes in.
                mLeftGateView.startOpen();
                if(mItemListener!=null){
                    mItemListener.openClick(0,state,data);
                }
            }
        });
        mRightGateView.setOpenViewClickable(true);
        mRightGateView.setOpenViewClickListener(new GateView.OpenClickListener() {
            @Override
            public void onClick(int state) {
                mRightGateView.startOpen();
                if(mItemListener!=null){
                    mItemListener.openClick(1,state,data);
                }
            }
        });

        //右侧按钮
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemListener!=null){
                    mItemListener.rightButtonClick(mRightBtn,position,data);
                }
            }
        });

        //左侧门界面
        switch (data.mDeviceState[0]) {
            case DeviceData.GATE_MODE_ALWAYS_OPEN:
                //常开
                mLeftView.setImageResource(R.mipmap.device_entry);
                mLeftGateView.setGateOpen();
                break;
            case DeviceData.GATE_MODE_NOMAL:
                //正常
                mLeftView.setImageResource(R.mipmap.device_entry);
                mLeftGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_ENTRY:
                //禁入
                mLeftView.setImageResource(R.mipmap.device_no_entry);
                mLeftGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_EXIT:
                //禁出
                mLeftView.setImageResource(R.mipmap.device_no_exit);
                mLeftGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_ENTRY_EXIT:
                mLeftView.setImageResource(R.mipmap.device_no_entry_exit);
                mLeftGateView.setGateClosed();
                break;
            // An unavailable left gate dims the whole background group and disables its open
            // control.
            case DeviceData.GATE_MODE_UNABLE:
                //不可用
                mLeftView.setImageResource(R.mipmap.device_entry);
                mLeftGateView.setGateClosed();
                mBgGroup.setAlpha(0.5f);
                mLeftGateView.setOpenViewClickable(false);
                break;
        }

        //右侧门界面
        switch (data.mDeviceState[1]){
            case DeviceData.GATE_MODE_ALWAYS_OPEN:
                //常开
                mRightView.setImageResource(R.mipmap.device_entry);
                mRightGateView.setGateOpen();
                break;
            case DeviceData.GATE_MODE_NOMAL:
                //正常
                mRightView.setImageResource(R.mipmap.device_entry);
                mRightGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_ENTRY:
                //禁入
                mRightView.setImageResource(R.mipmap.device_no_entry);
                mRightGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_EXIT:
                //禁出
                mRightView.setImageResource(R.mipmap.device_no_exit);
                mRightGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_ENTRY_EXIT:
                mRightView.setImageResource(R.mipmap.device_no_entry_exit);
                mRightGateView.setGateClosed();
                break;
            // An unavailable right gate disables its open control but leaves the background at
            // full alpha; only the left gate's state dims it.
            case DeviceData.GATE_MODE_UNABLE:
                //不可用
                mRightView.setImageResource(R.mipmap.device_entry);
                mRightGateView.setGateClosed();
                mRightGateView.setOpenViewClickable(false);
                break;
        }

    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.double_deviceview_cell,this,true);
        mTitleView = (TextView) findViewById(R.id.nameTv);
        mLeftView = (ImageView) findViewById(R.id.leftgate_ic);
        mRightView = (ImageView) findViewById(R.id.rightgate_ic);
        mLeftGateView = (GateView) findViewById(R.id.leftGateView);
        mRightGateView = (GateView) findViewById(R.id.rightGateView);
        mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
        mBgGroup = findViewById(R.id.bg_group);
        timelineView1 = (RecyclerView) findViewById(R.id.htimelineview1);
        timelineView2 = (RecyclerView) findViewById(R.id.htimelineview2);

        // One list instance backs both adapters, so adding or removing a mode changes both
        // pickers. GATE_MODE_UNABLE is not included, so an unavailable gate shows no selected
        // mode.
        List<Integer> datas = new ArrayList<>();
        datas.add(DeviceData.GATE_MODE_NOMAL);
        datas.add(DeviceData.GATE_MODE_ALWAYS_OPEN);
        datas.add(DeviceData.GATE_MODE_NO_ENTRY);
        datas.add(DeviceData.GATE_MODE_NO_EXIT);
        datas.add(DeviceData.GATE_MODE_NO_ENTRY_EXIT);
    
        mDeviceModeAdapter1 = new DeviceModeAdapter(getContext(),datas);
    
        timelineView1.setAdapter(mDeviceModeAdapter1);        
        timelineView1.addItemDecoration(new DeviceItemDecoration(getContext()));

        // Horizontal layout managers put each picker's modes in a single row, which matches the
        // horizontal lines DeviceItemDecoration draws between items.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        timelineView1.setLayoutManager(layoutManager1);
        
        mDeviceModeAdapter2 = new DeviceModeAdapter(getContext(),datas);
    
        timelineView2.setAdapter(mDeviceModeAdapter2);
        timelineView2.addItemDecoration(new DeviceItemDecoration(getContext()));

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        timelineView2.setLayoutManager(layoutManager2);
        
    }
}
