/*
 * Binds recharge records from a cursor to list items with the time text, a recharge type label and
 * the amount. The cursor must carry type, balance and time columns, which are looked up by name on
 * every bind.
 */
package com.evtator.smartcampus.canteen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.Locale;

public class RechargeListAdapter extends CursorAdapter {

    RechargeListActivity activity;

    public RechargeListAdapter(RechargeListActivity activity, Cursor c) {
        super(activity, c, false);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_recharge_list, parent, false);
        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);

        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String typeString = "";
        // Maps the numeric type to a fixed label: -1 is an account reset, 0 is an offline
        // recharge, and 1 to 3 each get one payment channel label; any other code leaves the label
        // empty.
        switch (type) {
            case -1:
                typeString = "账户清零";
                break;
            case 0:
                typeString = "线下充值";
                break;
            case 1:
                typeString = "招行";
                break;
            case 2:
                typeString = "支付宝";
                break;
            case 3:
                typeString = "微信";
                break;
            default:
                break;
        }
        int balance = cursor.getInt(cursor.getColumnIndex("balance"));
        // balance is in hundredths and is printed with two decimals, so 1234 shows as 12.34 and
        // -50 as -0.50.
        String str_balance = String.format(Locale.CHINA,"%.02f", balance / 100.0);
        tv_balance.setText(str_balance);
        String time = cursor.getString(cursor.getColumnIndex("time"));

        tv_type.setText(typeString);
        tv_time.setText(time);
    }
}
