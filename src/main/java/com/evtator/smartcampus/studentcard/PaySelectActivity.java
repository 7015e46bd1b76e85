/*
 * Payment screen for a card order. It shows the order name and price passed in the launching
 * intent and asks the server to create a pay order as soon as it opens. The user then pays through
 * the base activity's payClick. The intent must carry the name, price, sid, phone, addr and
 * consignee extras.
 */
package com.evtator.smartcampus.studentcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.pay.PayBaseActivity;

public class PaySelectActivity extends PayBaseActivity {
    ImageView wx_select_bn;
    Button ok_pay_select_btn;
    TextView order_detail_tv;
    TextView order_money_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);
        initTitleBar(MenuType.MENU_PAY_SELECT);
        initView();
        getCardPayOrder();
    }
    private void initView(){
        wx_select_bn=(ImageView)findViewById(R.id.wx_select_bn);
        ok_pay_select_btn =(Button)findViewById(R.id.ok_pay_select_btn);
        order_detail_tv=(TextView)findViewById(R.id.order_detail_tv);
        order_money_tv=(TextView)findViewById(R.id.order_money_tv);
        wx_select_bn.setBackgroundResource(R.drawable.icon_pay_select_success);
        // Only one pay option is offered, so its icon is shown as selected and payMode is set to 0
        // up front.
        payMode=0;
        ok_pay_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payClick();

            }
        });
        order_detail_tv.setText("订单详情："+getIntent().getStringExtra("name"));
        order_money_tv.setText("订单金额："+getIntent().getStringExtra("price"));
    }

    private void getCardPayOrder(){
        // The two fixed "1" arguments are passed as strings alongside the order details taken from
        // the intent.
        String newOrderUrl = SmartCampusUrlUtils.getNewPayOrderUrl(getIntent().getStringExtra("sid"),String.valueOf(1),String.valueOf(1),
                getIntent().getStringExtra("phone"),getIntent().getStringExtra("addr"),getIntent().getStringExtra("consignee"));
        getPayOrder(newOrderUrl, new Callback() {
            @Override
            public void success(Object o) {
                // Paying becomes possible once the server has created the order.
                ok_pay_select_btn.setEnabled(true);
            }

            @Override
            public void failed(String err) {
                // On failure the option icon reverts to the unselected circle, and the button's
                // state is not changed here.
                wx_select_bn.setBackgroundResource(R.drawable.pay_selecter_circle);
                showMessageDialog("生成订单失败:" + err);
            }
        });
    }
}
