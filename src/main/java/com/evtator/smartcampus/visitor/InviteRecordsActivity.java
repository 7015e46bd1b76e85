/*
 * Loads the school's invitation list from the server into mRecords and shows each record's cause,
 * time and cancelled flag in a ListView. Opening a record starts InviteParentsActivity for a
 * result, passing the record's id, and any RESULT_OK reply reloads the whole list. mRecords is the
 * one list shared by the network callback, the adapter and the click handler. It changes only
 * inside onSuccess, after which the adapter is told to redraw.
 */
package com.evtator.smartcampus.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the invite records list, opened from the records button. A record opens its
 * details (InviteParentsActivity in mode 9, which picks its mode from the record itself); a
 * cancelled invitation comes back with RESULT_OK and the list is loaded again.
 */
public class InviteRecordsActivity extends BaseActivity {

    /**
     * Final and reused: getRecords clears and refills it in place, so the adapter, which reads it
     * directly, never needs a new reference.
     */
    private final List<InviteRecordItem> mRecords = new ArrayList<InviteRecordItem>();
    private RecordAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_records_layout);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_view)).setText("邀访记录");

        ListView listView = (ListView) findViewById(R.id.list_invite_records);
        mAdapter = new RecordAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InviteRecordsActivity.this, InviteParentsActivity.class);
                intent.putExtra("function_type", 9);
                // The record's server id, not the row position, identifies the invitation for the
                // opened screen.
                intent.putExtra("invite_id", mRecords.get(position).id);
                // onActivityResult does not check request code 1, so a result from this launch is
                // handled by the RESULT_OK test alone.
                startActivityForResult(intent, 1);
            }
        });
        getRecords();
    }

    private void getRecords() {
        showProgressDialog();
        Net.instance().getJson(SmartCampusUrlUtils.getInvitationListUrl(GlobalData.instance().getSchoolId()),
                new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // Clearing before adding makes a repeated load replace the rows instead of
                // appending duplicates; a missing "data" array leaves the list empty.
                mRecords.clear();
                JSONArray array = response.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    mRecords.add(new InviteRecordItem(array.optJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // On failure the previously loaded rows stay as they were; only the dialog is
                // dismissed and the error is shown.
                hideProgressDialog();
                // Concatenating with "" passes a String to reportToast even when error is null.
                reportToast("" + error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            getRecords();
        }
    }

    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_record, parent, false);
            }
            // Every text view is set on every bind, including an empty status for records that are
            // not cancelled, so a recycled row never keeps another record's text.
            InviteRecordItem item = mRecords.get(position);
            ((TextView) convertView.findViewById(R.id.invite_cause)).setText(item.content);
            ((TextView) convertView.findViewById(R.id.invite_time)).setText(item.attTime);
            // status -1 is a cancelled invitation
            ((TextView) convertView.findViewById(R.id.invite_status)).setText(item.status == -1 ? "已取消" : "");
            return convertView;
        }
    }
}
