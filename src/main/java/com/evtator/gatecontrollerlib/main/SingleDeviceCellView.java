/*
 * A compound row view that shows one gate device: its name, left and right passage icons, a gate
 * animation and a horizontal strip of selectable modes. Every constructor runs initView, which
 * inflates the layout, finds the child views and attaches a DeviceModeAdapter holding a fixed list
 * of modes. updateData then binds one DeviceData. It sets the highlighted mode, rebinds the three
 * click handlers and picks icons, gate state and dimming from mDeviceState[0]. A mode tap writes
 * the chosen mode into that same slot before the tap is forwarded to the listener registered
 * through setOnClickListener.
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

public class SingleDeviceCellView extends RelativeLayout {
    public TextView mTitleView;
    public ImageView mLeftView;
    public ImageView mRightView;
    public GateView mGateView;
    public ImageButton mRightBtn;

    public RecyclerView timelineView;
    public View mBgGroup;

    /**
     * Receives mode, open and right-button events. It stays null until setOnClickListener is
     * called, and every forwarding call checks for null, so events are silently dropped while no
     * listener is set.
     */
    private DeviceCellViewListener mItemListener = null;

    public DeviceModeAdapter mDeviceModeAdapter;

    public SingleDeviceCellView(Context context){
        super(context);
        initView();
    }

    public SingleDeviceCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SingleDeviceCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The parameter type differs from View.setOnClickListener, so this overloads it rather than
     * overriding it. A plain View.OnClickListener set on this layout still works independently.
     */
    public void setOnClickListener(DeviceCellViewListener l){
        this.mItemListener = l;
    }


    /**
     * Safe to call again on the same view with other data: every handler is replaced, and alpha
     * and clickability are reset before the state switch. The position given here is captured into
     * the mode and right-button handlers.
     */
    public void updateData(final DeviceData data,final int position){
        mDeviceModeAdapter.setSelectedMode(data.mDeviceState[0]);
        mDeviceModeAdapter.setOnRecyItemClickListener(new DeviceModeAdapter.OnRecyItemClickListener(){
            @Override
            public void onClick(View view, int index, Object model) {
                // The model is one of the Integers from the list built in initView. Tapping the
                // GATE_MODE_NO_EXIT entry, for example, stores that constant in mDeviceState[0] of
                // the caller's DeviceData. The icons are not redrawn here; they change on the next
                // updateData call.
                int choice = (Integer) model;
                data.mDeviceState[0] = choice;
                if(mItemListener != null)
                    mItemListener.onModeClick(view,position,0,data);
            }
        });

        mTitleView.setText(data.mDeviceName);
        // These defaults matter because only the GATE_MODE_UNABLE branch dims the row and disables
        // opening. Without this reset, a row that was once disabled would stay faded after
        // rebinding to an enabled state.
        mBgGroup.setAlpha(1.0f);
        mGateView.setOpenViewClickable(true);
        mGateView.setOpenViewClickListener(new GateView.OpenClickListener(){
            @Override
            public void onClick(int position) {
                // The gate animation starts before the listener is told. The position forwarded is
                // the one GateView passes into onClick, which shadows this method's position
                // parameter.
                mGateView.startOpen();
                if(mItemListener != null)
                    mItemListener.openClick(0/*viewIndex*/,position,data);
            }
        });

        mRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemListener != null)
                    mItemListener.rightButtonClick(mRightBtn,position,data);
            }
        });

        // Any value not listed falls to default. That leaves the previous icons and gate state
        // untouched, with only the alpha and clickability reset above.
        switch (data.mDeviceState[0]){
            // Disabled mode shows the normal icons with a closed gate at half opacity, and turns
            // off the open button so the open listener cannot fire.
            case DeviceData.GATE_MODE_UNABLE:
                mLeftView.setImageResource(R.mipmap.device_exit);
                mRightView.setImageResource(R.mipmap.device_entry);
                mGateView.setGateClosed();
                mBgGroup.setAlpha(0.5f);
                mGateView.setOpenViewClickable(false);
                break;
            case DeviceData.GATE_MODE_ALWAYS_OPEN:
                mLeftView.setImageResource(R.mipmap.device_exit);
                mRightView.setImageResource(R.mipmap.device_entry);

                mGateView.setGateOpen();
                break;
            // The no-entry and no-exit modes each swap only the matching side's icon, and the
            // combined mode swaps both; the gate stays closed in all three.
            case DeviceData.GATE_MODE_NO_ENTRY:
                mLeftView.setImageResource(R.mipmap.device_exit);
                mRightView.setImageResource(R.mipmap.device_no_entry);

                mGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_EXIT:
                mLeftView.setImageResource(R.mipmap.device_no_exit);
                mRightView.setImageResource(R.mipmap.device_entry);

                mGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NO_ENTRY_EXIT:
                mLeftView.setImageResource(R.mipmap.device_no_exit);
                mRightView.setImageResource(R.mipmap.device_no_entry);

                mGateView.setGateClosed();
                break;
            case DeviceData.GATE_MODE_NOMAL:
                mLeftView.setImageResource(R.mipmap.device_exit);
                mRightView.setImageResource(R.mipmap.device_entry);

                mGateView.setGateClosed();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Passing attachToRoot true adds the inflated layout under this RelativeLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.single_deviceview_cell, this, true);
        mTitleView = (TextView) findViewById(R.id.nameTv);
        mLeftView = (ImageView) findViewById(R.id.leftIv);
        mRightView = (ImageView) findViewById(R.id.rightIv);
        mGateView = (GateView) findViewById(R.id.gateview);
        mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
        mBgGroup = findViewById(R.id.bg_group);

        timelineView = (RecyclerView) findViewById(R.id.htimelineview);
        // This list sets the order of the mode strip. GATE_MODE_UNABLE is not in it, so that state
        // can be shown by updateData but cannot be picked from the strip.
        ArrayList<Integer> data = new ArrayList<>();
        data.add(DeviceData.GATE_MODE_NOMAL);
        data.add(DeviceData.GATE_MODE_ALWAYS_OPEN);
        data.add(DeviceData.GATE_MODE_NO_ENTRY);
        data.add(DeviceData.GATE_MODE_NO_EXIT);
        data.add(DeviceData.GATE_MODE_NO_ENTRY_EXIT);
        mDeviceModeAdapter = new DeviceModeAdapter(getContext(),data);
        timelineView.setAdapter(mDeviceModeAdapter);
        timelineView.addItemDecoration(new DeviceItemDecoration(getContext()));
        // A horizontal LinearLayoutManager lays the modes out in one scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timelineView.setLayoutManager(manager);
    }

}
