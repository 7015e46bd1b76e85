/*
 * Shows a student's canteen recharge history. onCreate takes the student id and selection index
 * from saved state or from the launching intent, then initView finds the list and starts a JSON
 * request. On success the response is wrapped in MealRechargeListBean and its MatrixCursor is
 * handed to a new RechargeListAdapter, while errors become a toast.
 */
package com.evtator.smartcampus.canteen;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import org.json.JSONObject;

public class RechargeListActivity extends Activity {

    ListView lv_record;

    MealRechargeListBean mrlb;

    /**
     * mStudentId defaults to -1 when the intent has no student_id and mSelIndex defaults to 0;
     * both survive recreation through onSaveInstanceState.
     */
    int mStudentId;
    int mSelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance reads the keys saved in onSaveInstanceState rather than the intent.
        if(savedInstanceState!=null){
            mStudentId = savedInstanceState.getInt("student_id");
            mSelIndex = savedInstanceState.getInt("sel_index");
        }else{
            mStudentId = getIntent().getIntExtra("student_id",-1);
            mSelIndex = getIntent().getIntExtra("sel_index",0);
        }

        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_record);
        Ext.fullScreen(this,false);

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("student_id", mStudentId);
        outState.putInt("sel_index", mSelIndex);
    }

    void initView(){
        lv_record = findViewById(R.id.lv_record);
        get_recharge_list();
    }

    /**
     * Each successful response builds a new adapter over the fresh cursor and replaces the one on
     * the list.
     */
    void update_recharge_record(){
        MatrixCursor cursor = mrlb.getCursor();
        RechargeListAdapter adapter = new RechargeListAdapter(this,cursor);
        lv_record.setAdapter(adapter);
    }

    void get_recharge_list(){
        String url = SmartCampusUrlUtils.getMealRechargeList(mStudentId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                mrlb = new MealRechargeListBean(object);
                update_recharge_record();
            }

            @Override
            public void onError(String error) {
                reportToast(error);
            }
        });
    }

    public void reportToast(String msg) {
        // Drops the message when the activity is finishing or destroyed, since the network reply
        // can arrive after the screen has gone.
        if(checkActivityFinish())
            return;
        Toast.makeText(getApplicationContext(), msg, 1500).show();
    }

    public boolean checkActivityFinish() {
        if(isFinishing())
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(isDestroyed())
                return true;
        }
        return false;
    }

    public void onBackButtonClick(View view) {
        finish();
    }
}
