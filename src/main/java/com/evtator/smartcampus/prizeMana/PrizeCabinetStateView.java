/*
 * A compound view showing one cabinet-slot state. init inflates prize_cabinet_state_layout into
 * the view itself and keeps its icon, label and count views, and setData fills them from a state
 * code and a count. Every constructor runs init, so the views exist before setData is called.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 * 货道状态
 */
public class PrizeCabinetStateView extends RelativeLayout {
    private Context mContext;
    private ImageView state_iv;
    private TextView state_tv;
    private TextView state_num;

    public PrizeCabinetStateView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }


    public PrizeCabinetStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public PrizeCabinetStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }


    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.prize_cabinet_state_layout, this, true);
        state_iv = findViewById(R.id.state_iv);
        state_tv = findViewById(R.id.state_tv);
        state_num = findViewById(R.id.state_num);
    }

    /**
     * @param state_num 商品个数
     */
    public void setData(int state, int state_num) {
        //0:空柜格，1:启用，2:停用，3:故障，4满
        if (state == 1) {
            //启用
            this.state_iv.setImageResource(R.drawable.prize_cabinet_state_enable);
            this.state_tv.setText("启用:");
        } else if (state == 4) {
            //启用-满
            this.state_iv.setImageResource(R.drawable.prize_cabinet_state_enable_fill);
            this.state_tv.setText("启用-满:");
        } else if (state == 2) {
            this.state_iv.setImageResource(R.drawable.prize_cabinet_state_disable);
            this.state_tv.setText("停用:");
        } else if (state == 3) {
            this.state_iv.setImageResource(R.drawable.prize_cabinet_state_fault);
            this.state_tv.setText("故障:");
        } else if (state == 0) {
            // An empty slot uses the same icon as an enabled one; only the label differs.
            this.state_iv.setImageResource(R.drawable.prize_cabinet_state_enable);
            this.state_tv.setText("空柜格:");
        }
        // The parameter shadows the field of the same name, so this.state_num is the view. A state
        // outside 0 to 4 leaves the icon and label as they were but still sets the count.
        this.state_num.setText(state_num + "");
    }
}
