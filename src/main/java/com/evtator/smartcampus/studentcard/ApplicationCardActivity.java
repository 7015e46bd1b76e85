/*
 * Collects a student, a parent phone, an address and a contact for a card application, checks
 * them, and on a second tap asks the server for the card's product details before opening the
 * payment screen. The apply button works in two steps driven by applicationDone: the first tap
 * validates and locks the fields, the next tap calls checkCommodity, and onResume unlocks
 * everything and clears the flag. Entered values are saved in SharedPreferences, with a different
 * file and key set for the family version, and initContent reloads them, falling back to intent
 * extras. The student id sid comes from those stores or from StudentListActivity's result and is
 * sent with the product query.
 */
package com.evtator.smartcampus.studentcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.utils.UtilHelper;

import org.json.JSONObject;

public class ApplicationCardActivity extends CustomTitleActivity {
    
    Button select_stu_btn;
    Button apply_btn;
    EditText pnum_et;
    EditText addr_et;
    EditText contact_et;
    
    /**
     * Name returned by StudentListActivity and shown on the select button.
     */
    String empName = null;
    
    /**
     * Student id sent in the product query and passed to payment; stays null when no store, extra
     * or picker result supplies it.
     */
    String sid = null;
    
    /**
     * Form values captured on the first tap; the second tap reuses them without reading the fields
     * again.
     */
    String mName;
    String mParentPhone;
    String mAddr;
    String mContact;
    
    /**
     * False means the next tap validates the form; true means it runs the product query.
     */
    boolean applicationDone = false;
    
    /**
     * Assigned in initContent, where the version decides which preferences file is opened.
     */
    SharedPreferences sharedPreferences = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_card);
        
        initTitleBar(MenuType.MENU_APPLICATIONCARD_TITLE);
        
        // initView must come first because initContent writes into the views it looks up.
        initView();
        initContent();
    }
    
    private void initView() {
        select_stu_btn = (Button) findViewById(R.id.select_stu_btn);
        apply_btn = (Button) findViewById(R.id.apply_btn);
        pnum_et = (EditText) findViewById(R.id.pnum_et);
        addr_et = (EditText) findViewById(R.id.addr_et);
        contact_et = (EditText) findViewById(R.id.contact_et);
        
        select_stu_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In the family version the student is already known, so a tap only turns off
                // clicking; otherwise the list opens with request code 5, which onActivityResult
                // matches.
                if (SmartCampusApplication.mFamilyVersion) {
                    select_stu_btn.setClickable(false);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ApplicationCardActivity.this, StudentListActivity.class);
                    intent.putExtra("student_app_type", 5);
                    startActivityForResult(intent, 5);
                }
            }
        });
        
        apply_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                
                if (!applicationDone) {
                    mName = select_stu_btn.getText().toString().trim();
                    mContact = contact_et.getText().toString().trim();
                    mParentPhone = pnum_et.getText().toString().trim();
                    mAddr = addr_et.getText().toString().trim();

                    // Trimmed values are checked; a name still equal to the button's prompt label
                    // means no student was picked.
                    if(mName.equals("选择学生") ||
                            mContact.equals("") ||
                            mParentPhone.equals("") ||
                            mAddr.equals("")){
                        Toast.makeText(ApplicationCardActivity.this,
                                "请填写完整每项信息", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // These length limits use the untrimmed text, so leading and trailing spaces
                    // count toward 10 and 100.
                    if(contact_et.getText().toString().length() > 10){
                        Toast.makeText(ApplicationCardActivity.this,"联系人信息不能超过10个字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(addr_et.getText().toString().length() > 100){
                        Toast.makeText(ApplicationCardActivity.this,"地址信息不能超过100个字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the parent phone gets a format check.
                    if(!UtilHelper.isPhone(mParentPhone)){
                        reportToast("联系电话格式错误");
                        return;
                    }
                    
                    // Locking the fields keeps the values captured above from drifting before the
                    // query runs.
                    select_stu_btn.setEnabled(false);
                    pnum_et.setEnabled(false);
                    addr_et.setEnabled(false);
                    contact_et.setEnabled(false);
                    apply_btn.setText("开始支付");
                    applicationDone = true;
                } else {
                    // Runs on the second tap with the values captured on the first tap.
                    checkCommodity();
                }
                
                // Reached after a first tap that passed every check and after every second tap; a
                // failed check returns before anything is saved.
                if (SmartCampusApplication.mFamilyVersion) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // These keys match the ones initContent reads in the family version, and sid
                    // is stored too.
                    editor.putString(MyBundleName.STUDENT_CARD_NAME, mName);
                    editor.putString(MyBundleName.PARENT_PHONE, mParentPhone);
                    editor.putString(MyBundleName.STUDENT_ID, sid);
                    editor.putString("contact", mContact);
                    editor.putString("address", mAddr);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The contact is stored under teaUserName, which initContent puts back into
                    // the contact field.
                    editor.putString("teaPhoneNum", mParentPhone);
                    editor.putString("teaAddress", mAddr);
                    editor.putString("teaUserName", mContact);
                    editor.commit();
                }
            }
        });
    }
    
    /**
     * Posts the query with sid and the fixed "1"; when code is 0, the datas name and price go with
     * the form values to PaySelectActivity under request code 1, a result onActivityResult does
     * not handle. A nonzero code shows the server message, and a missing field throws, which is
     * caught and reported through optString.
     */
    public void checkCommodity() {
        showProgressDialog();
        String url = SmartCampusUrlUtils.getCheckCommodityUrl("1",sid);
        LogHelper.d("url:" + url);
        
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                if(ApplicationCardActivity.this == null)
                    return;
                // Hidden before parsing so every success path closes the dialog.
                hideProgressDialog();
                try {
                    if (response.getInt("code") == 0) {
                        JSONObject tmp_js = response.getJSONObject("datas");
                        String cardName = tmp_js.getString("name");
                        String cardPrice = tmp_js.getString("price");
                        
                        Intent intent = new Intent();
                        intent.setClass(ApplicationCardActivity.this, PaySelectActivity.class);
                        intent.putExtra("sid", sid);
                        intent.putExtra("phone", mParentPhone);
                        intent.putExtra("name", cardName);
                        intent.putExtra("price", cardPrice);
                        intent.putExtra("addr", mAddr);
                        intent.putExtra("consignee", mContact);
                        
                        startActivityForResult(intent, 1);
                    } else {
                        showMessageDialog("查询商品信息错误:"+response.getString("msg"));
                    }
                } catch (Exception e) {
                    showMessageDialog("错误：" + response.optString("msg"));
                }
                
            }
            
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast depends on this helper's result, but the dialog is hidden in both
                // cases.
                if (InfoReleaseApplication.showNetWorkFailed(ApplicationCardActivity.this)) {
                    Toast.makeText(ApplicationCardActivity.this, "查询商品信息失败", Toast.LENGTH_SHORT).show();
                }
                hideProgressDialog();
            }
            
        });
        // Attaches the cookie held by the downloader singleton before queuing on the shared Volley
        // queue.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }
    
    /**
     * Saved values take priority; intent extras fill only the ones still null.
     */
    private void initContent() {
        if (SmartCampusApplication.mFamilyVersion) {
            sharedPreferences = getSharedPreferences(MyBundleName.STUDENT_ID, 0);
            mName = sharedPreferences.getString(MyBundleName.STUDENT_CARD_NAME, null);
            sid = sharedPreferences.getString(MyBundleName.STUDENT_ID, null);
            mParentPhone = sharedPreferences.getString(MyBundleName.PARENT_PHONE, null);
            mAddr = sharedPreferences.getString("address", null);
            mContact = sharedPreferences.getString("contact", null);
            if (mName == null) {
                mName = getIntent().getStringExtra(MyBundleName.STUDENT_CARD_NAME);
            }
            select_stu_btn.setText(mName);

            if (mParentPhone == null) {
                mParentPhone = getIntent().getStringExtra(MyBundleName.PARENT_PHONE);
            }
            pnum_et.setText(mParentPhone);

            // Contact and address have no intent fallback here, so they stay empty on first use.
            if (mContact != null) {
                contact_et.setText(mContact);
            }
            if (mAddr != null) {
                addr_et.setText(mAddr);
            }
            // Outside the family version sid is never loaded here and stays null until a student
            // is picked.
            if (sid == null) {
                sid = getIntent().getStringExtra(MyBundleName.STUDENT_ID);
            }
        } else {
            sharedPreferences = getSharedPreferences(MyBundleName.STUDENT_CARD_NAME, 0);
            mName = sharedPreferences.getString("teaUserName", null);
            mParentPhone = sharedPreferences.getString("teaPhoneNum", null);
            mAddr = sharedPreferences.getString("teaAddress", null);
            if (mName == null) {
                mName = getIntent().getStringExtra("teaUserName");
            }
            // The stored contact name goes into the contact field, matching how the apply handler
            // saves it.
            contact_et.setText(mName);
            if (mParentPhone == null) {
                mParentPhone = getIntent().getStringExtra("teaPhoneNum");
            }
            pnum_et.setText(mParentPhone);
            if (mAddr == null) {
                mAddr = getIntent().getStringExtra("teaAddress");
            }
            addr_et.setText(mAddr);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result code 1 from the student list is accepted; any other result leaves the
        // current selection, and empName and sid are replaced together.
        if(requestCode == 5
                 && resultCode == 1){
             empName = intent.getStringExtra("empName");
             sid = intent.getStringExtra("sid");
             select_stu_btn.setText(empName);
        } 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // This also runs on return from PaySelectActivity, so the fields unlock and the next tap
        // validates again before another query.
        select_stu_btn.setEnabled(true);
        pnum_et.setEnabled(true);
        addr_et.setEnabled(true);
        contact_et.setEnabled(true);
        // Clearing the flag makes the button start again at the validation step.
        applicationDone = false;
        apply_btn.setText("申    请");
    }
    
    

}
