/*
 * Loads the signed-in teacher's honors of one type from the server and lists them, one row per
 * HonorListDataBean with name, level label, day and photo. The list is held in the static hlb,
 * which is shared with HonorEditActivity, so it is cleared on create and replaced whole by each
 * successful load. The edit button only works once a load has succeeded. When the editor returns
 * RESULT_OK, the list is fetched again and a new adapter is built from the new hlb.
 */
package com.evtator.smartcampus.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import org.json.JSONObject;

/**
 * A teacher's honors of one kind (the "honor_type" extra: personal, class or party), from the
 * server; "编辑" opens HonorEditActivity on the same list, which is reloaded after a save.
 */
public class HonorViewActivity extends CustomTitleActivity {
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only the editor's
     * result triggers a reload.
     */
    static final int REQUEST_EDIT = 1;
    /**
     * The list shown here and edited by HonorEditActivity; null until the server answers.
     */
    static HonorListBean hlb;
    /**
     * Read from the "honor_type" extra, which is 0 when the extra is missing; it is sent both to
     * the server query and to the editor.
     */
    int honor_type;
    String honor;
    String teacher_sid;
    ListView lv_honor;
    TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        honor_type = getIntent().getIntExtra("honor_type", 0);
        teacher_sid = getIntent().getStringExtra("teacher_sid");
        honor = getHonorName(honor_type);
        // hlb is static, so a list from an earlier visit to this screen, possibly of another honor
        // type, would otherwise stay set and let the edit button open before this type's list has
        // arrived.
        hlb = null;
        setContentView(R.layout.activity_honor_view);
        initTitleBar(honor);
        lv_honor = (ListView) findViewById(R.id.lv_honor_view);
        tv_empty = (TextView) findViewById(R.id.tv_honor_empty);
        // AdapterView shows the empty view both while no adapter is set and when the adapter is
        // empty, so tv_empty is visible until a non-empty list loads.
        lv_honor.setEmptyView(tv_empty);
        setTitleNextBtnClickListener("编辑", v -> {
            // Editing starts only on a list the server gave, as the editor saves the whole list.
            if (hlb == null) {
                return;
            }
            Intent intent = new Intent(this, HonorEditActivity.class);
            intent.putExtra("honor_type", honor_type);
            intent.putExtra("honor", honor);
            intent.putExtra("teacher_sid", teacher_sid);
            startActivityForResult(intent, REQUEST_EDIT);
        });
        // Runs after the views and the button are set up, because the success callback calls
        // showHonorList, which needs lv_honor.
        getHonorList();
    }

    /**
     * Only the CLASS_HONOR and PARTY_HONOR constants get their own labels; every other value,
     * including the default 0, gets the personal label.
     */
    static String getHonorName(int type) {
        switch (type) {
            case TeacherUserAdminActivity.CLASS_HONOR:
                return "班级荣誉";
            case TeacherUserAdminActivity.PARTY_HONOR:
                return "党员荣誉";
            default:
                return "个人荣誉";
        }
    }

    /**
     * Levels 1 to 8 have labels; any other value gives an empty string.
     */
    public static String getGrade(int level) {
        switch (level) {
            case 1:
                return "年级";
            case 2:
                return "校级";
            case 3:
                return "乡镇级";
            case 4:
                return "区级";
            case 5:
                return "市级";
            case 6:
                return "省级";
            case 7:
                return "国家级";
            case 8:
                return "国际级";
            default:
                return "";
        }
    }

    /**
     * Each call shows the progress dialog and replaces hlb only on success. On failure the
     * previous list and adapter stay as they are; on a first failure hlb stays null, so editing
     * stays blocked.
     */
    void getHonorList() {
        showProgressDialog();
        Net.instance().getJson(SmartCampusUrlUtils.getHonorList(teacher_sid, honor_type), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // A new bean replaces the old one, and showHonorList then builds a fresh adapter
                // over its datas, so the edit reload never mixes old and new rows.
                hlb = new HonorListBean(response);
                showHonorList();
            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
                reportToast(msg);
            }
        });
    }

    void showHonorList() {
        // The resource id 0 is never used, because getView is overridden and inflates
        // item_honor_view itself.
        lv_honor.setAdapter(new ArrayAdapter<HonorListDataBean>(this, 0, hlb.datas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and every field is set again below, so no
                // values are left over from the row's previous item.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_honor_view, parent, false);
                // The date shown is only the text before the first space: "day time" shows as
                // "day", and a date without a space shows whole.
                HonorListDataBean data = getItem(position);
                ((TextView) view.findViewById(R.id.tv_honor_name)).setText(data.name);
                ((TextView) view.findViewById(R.id.tv_honor_grade)).setText(getGrade(data.level));
                ((TextView) view.findViewById(R.id.tv_honor_date)).setText(data.date.split(" ")[0]);
                // Glide shows camera_default until the photo at imgUrl loads.
                Glide.with(getContext()).load(data.imgUrl).placeholder(R.drawable.camera_default)
                        .into((ImageView) view.findViewById(R.id.iv_honor_image));
                return view;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns another result code and keeps the list as it is; only a save
        // reloads it.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            getHonorList();
        }
    }
}
