/*
 * Shows a list of person certification records loaded from a path passed in the launching intent.
 * The user can narrow the list by a name substring, and by a date range and in/out direction
 * chosen in a ScreenPopupWindow. onCreate parses the records once into mAllDatas, already sorted
 * newest first, and hands that full list to a PersonCertAdapter. Each filter change runs search,
 * which builds a new filtered list from mAllDatas and swaps it into the adapter. The date bounds
 * and type index live here and are pushed back into the popup each time it opens, so the popup
 * starts from the last applied filter.
 */
package com.evtator.gatecontrollerlib.personcert;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.ParseUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PersonCertActivity extends CustomTitleActivity {
    /**
     * Intent extra keys: path names the data source handed to ParseUtils.parsePersonCertDatas, and
     * place is a label put in front of the list title.
     */
    public static final String INTENT_PATH_BUNDLE_NAME = "path";
    public static final String INTENT_PLACE_BUNDLE_NAME = "place";

    private PersonCertAdapter mStudentAdapter = null;
    private StickyListHeadersListView mStudentListView;
    /**
     * Complete parsed record list; the filters only read from it, so clearing them can rebuild the
     * full view.
     */
    private List<PersonCertData> mAllDatas = null;

    //title bar
    private EditText mSearchEt = null;
    private View mTitleLayout = null;
    private ScreenPopupWindow mScreenPopWindow = null;

    /**
     * Applied date bounds and direction filter; null bounds and TYPE_SEL_NONE mean no restriction.
     * The popup's confirm callback writes them and resetScreenData clears them.
     */
    private Calendar mBeginCal = null;
    private Calendar mEndCal = null;
    private int mTypeIndex = ScreenPopupWindow.TYPE_SEL_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcert);
        // The title views only exist once initTitleLayout has installed the custom title layout.
        initTitleLayout();

        String path = this.getIntent().getStringExtra(INTENT_PATH_BUNDLE_NAME);
        List<String> datas = ParseUtils.parsePersonCertDatas(path);
        mAllDatas = PersonCertData.getPersonCertDatas(datas);
        // initView must run after mAllDatas is built, because the adapter is created with that
        // list.
        initView();

        mStudentListView.requestFocus();
    }

    private void initTitleLayout() {
        // Puts the custom title layout into the window's title area; the findViewById calls below
        // rely on it being in place.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.personcert_title_layout);  //set custom view.
        mTitleLayout = findViewById(R.id.titlebar);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        mSearchEt = (EditText) findViewById(R.id.search_text);
        mSearchEt.setHint("请输入人员姓名");
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submitting a name search first clears any date or direction filter, so the
                // result is matched on the name alone.
                resetScreenData();
                search();
                // Toggles the soft keyboard, which closes it if it is still showing after typing.
                InputMethodManager manager = ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE));
                manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes the editor action for every action id.
                return true;
            }
        });
        TextView screenTv = (TextView) findViewById(R.id.screen_tv);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenView();
            }
        });
    }

    private void showScreenView() {
        // The popup is created once and reused; its own fields persist between openings but are
        // overwritten by setData below.
        if (mScreenPopWindow == null) {
            mScreenPopWindow = new ScreenPopupWindow(this);
        }
        mScreenPopWindow.showAsDropDown(mTitleLayout);
        // The listener is replaced on each opening. Confirm and reset both call it, reset with
        // null bounds and TYPE_SEL_NONE, which clears the filter here as well.
        mScreenPopWindow.setConfirmListener(new ScreenPopupWindow.ConfirmListener() {
            @Override
            public void filter(Calendar beginCal, Calendar endCal, int selectType) {
                mBeginCal = beginCal;
                mEndCal = endCal;
                mTypeIndex = selectType;
                search();
            }
        });
        // Syncs the popup controls to the applied filter, discarding any date that was picked and
        // then dismissed without confirming.
        mScreenPopWindow.setData(mBeginCal, mEndCal, mTypeIndex);
    }

    /**
     * Clears only the activity's copy of the filter; the popup picks up the cleared state the next
     * time showScreenView calls setData.
     */
    public void resetScreenData() {
        mBeginCal = null;
        mEndCal = null;
        mTypeIndex = ScreenPopupWindow.TYPE_SEL_NONE;
    }


    /**
     * The name key is read live from the search box, so a popup confirm still combines the typed
     * name with the new date and direction filter.
     */
    public void search() {
        LogHelper.d("");
        List<PersonCertData> datas = filterDatas();
        LogHelper.d("datas size:" + datas.size());
        mStudentAdapter.setDataList(datas);
        mStudentAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps a record only if it passes three checks in turn: the name contains the key, the
     * certification date is within the bounds, and the direction is not the opposite of the chosen
     * type. Input order is preserved, so the result stays newest first.
     */
    private List<PersonCertData> filterDatas() {
        Calendar cal = Calendar.getInstance();
        String key = mSearchEt.getText().toString();
        List<PersonCertData> datas = new ArrayList<>();
        for(PersonCertData data : mAllDatas) {
            // An empty key disables the name check; a record with no name fails any non-empty key.
            if (key != null && !key.isEmpty()
                    && (data.mName == null || !data.mName.contains(key))) {
                continue;
            }
            // mCertDate is non-null here because getPersonCertDatas drops records whose date
            // failed to parse. One Calendar is reused for every record.
            cal.setTime(data.mCertDate);
            // A null bound is open; otherwise the record is dropped when TimeUtils.isDateBefore
            // puts it before the begin or after the end.
            if ((mBeginCal != null && TimeUtils.isDateBefore(cal, mBeginCal))
                || (mEndCal != null && TimeUtils.isDateBefore(mEndCal, cal))) {
                continue;
            }
            // Only records of the opposite direction are excluded
            if (mTypeIndex != ScreenPopupWindow.TYPE_SEL_NONE) {
                // Example: with TYPE_SEL_OUT, a STATE_IN record is dropped while STATE_OUT and
                // unknown-state (0) records stay. TYPE_SEL_ALL matches neither branch and keeps
                // everything.
                if (mTypeIndex == ScreenPopupWindow.TYPE_SEL_OUT
                        && data.mState == PersonCertData.STATE_IN) {
                    continue;
                } else if (mTypeIndex == ScreenPopupWindow.TYPE_SEL_IN
                        && data.mState == PersonCertData.STATE_OUT) {
                    continue;
                }
            }
            datas.add(data);
        }
        return datas;
    }

    private void initView() {
        TextView totalTv = (TextView) findViewById(R.id.totalTv);
        // A missing place extra becomes an empty prefix, so the title never reads "null".
        String place = this.getIntent().getStringExtra(INTENT_PLACE_BUNDLE_NAME);
        if (place == null) {
            place = "";
        }
        totalTv.setText(place + "人员认证记录");

        mStudentListView = (StickyListHeadersListView)findViewById(R.id.student_list_view);
        LogHelper.d("size:" + mAllDatas.size());
        // The adapter starts on the same mAllDatas list object; search later swaps in fresh
        // filtered lists.
        mStudentAdapter = new PersonCertAdapter(this, mAllDatas);

        mStudentListView.setAdapter(mStudentAdapter);
    }
}
