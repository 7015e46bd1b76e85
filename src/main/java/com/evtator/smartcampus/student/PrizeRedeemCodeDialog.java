/*
 * Builds a dialog with no title and a transparent background that shows a redeem code, a number, a
 * validity date and one remaining-stock line for each prize terminal. All views are built in the
 * constructor through init, so the terminal list must be non-null when the dialog is created, and
 * later changes to that list are not shown. The remember button only dismisses the dialog.
 */
package com.evtator.smartcampus.student;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class PrizeRedeemCodeDialog extends Dialog {
    private Context mContext;
    private TextView redeemCodeView;
    private TextView redeemNumberView;
    private final String mCode;
    private final String mNumber;
    private final String mDate;
    private List<PrizeTerminalBean> prizeInfoDatas = new ArrayList<>();

    public PrizeRedeemCodeDialog(@NonNull Context context, String code, String number, String date, List<PrizeTerminalBean> info) {
        super(context);
        mContext = context;
        mCode = code;
        mNumber = number;
        mDate = date;
        prizeInfoDatas = info;
        init();

    }
    private void init(){
        View view = this.getLayoutInflater().inflate(R.layout.prize_redeem_dialog_layout,null);
        // The window feature is requested before setContentView, as the platform requires;
        // setContentView is called last, after every view is filled.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        redeemCodeView = view.findViewById(R.id.redeem_code_content);
        redeemNumberView = view.findViewById(R.id.redeem_number_content);
        TextView dataHintView = view.findViewById(R.id.date_hint);
        // With a null code, the code view keeps its layout text.
        if(mCode != null) {
            redeemCodeView.setText(mCode);
        }
        redeemNumberView.setText(mNumber);
        dataHintView.setText(mContext.getResources().getString(R.string.string_exchange_validity)+mDate);

        TextView rememberView = view.findViewById(R.id.remember_btn);
        rememberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //终端信息
        ScrollView scrollView = view.findViewById(com.example.tpns.R.id.scrollView);
        RelativeLayout.LayoutParams layoutParams = null;
        // Six or fewer terminals let the scroll view wrap its content; seven or more cap it at
        // 120dp high so the list scrolls inside the dialog. Both cases are 205dp wide.
        if(prizeInfoDatas.size() <= 6) {
            layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(205),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else{
            layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(205),
                    SizeUtils.dp2px(120));
        }
        scrollView.setLayoutParams(layoutParams);
        LinearLayout root = view.findViewById(R.id.prize_info_rl);
        // Each terminal gets its own centered RelativeLayout holding one TextView, added in list
        // order to the prize_info_rl container.
        for(int i = 0; i < prizeInfoDatas.size(); i++) {
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.gravity = Gravity.CENTER;
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            relativeLayout.setLayoutParams(relativeParams);
            TextView title = new TextView(mContext);
            setData(title, prizeInfoDatas.get(i).installplace, prizeInfoDatas.get(i).awardNum);
            relativeLayout.addView(title);
            root.addView(relativeLayout);

        }
        this.setContentView(view);
    }

    /**
     * Adds the 兑奖柜 suffix only when the name lacks it, then fills the prize_remain_info format
     * string with the place and the count as text. A terminal named 一楼 with 3 left gives the place
     * 一楼兑奖柜, while 一楼兑奖柜 stays unchanged.
     */
    public void setData(TextView view, String terminalName, int remainderNum) {

        String dataSource = mContext.getResources().getString(R.string.prize_remain_info);
        String place = terminalName + (terminalName.endsWith("兑奖柜") ? "" : "兑奖柜");
        view.setText(String.format(dataSource, place, remainderNum+""));
    }
}
