/*
 * Two lists share one ListView. The main adapter works over the caller's names, checked flags and
 * beans. The search adapter works over three lists this dialog owns and refills on each search.
 * The adapter in place decides what a tap does: in search mode the result's flag flips directly,
 * otherwise toggleChecked handles grade and class rows. The checked list belongs to the caller and
 * is changed in place, so the caller sees the marks. Confirm hands over only the class ids checked
 * among the search results.
 */
package com.evtator.smartcampus.mainui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Choice of the classes to dismiss: grades with their classes (a tap on a grade's name opens or
 * closes it, a tap on a row checks it, a grade row checks its classes), and a search by class name
 * whose checked results are handed to the confirm listener as class ids.
 */
public class AfterSchoolSelDialog extends Dialog {

    public interface OnConfirmClickListener {
        void onClick(View view, List<String> selectItem);
    }

    /**
     * The same list object goes to mAdapter, so writes here show after notifyDataSetChanged. Its
     * entries match mBeans by position.
     */
    private final List<Boolean> mChecked;
    /**
     * Not final because updateData replaces it, while mChecked stays the list given at
     * construction.
     */
    private List<AfterSchoolClassBean> mBeans;
    private final AfterSchoolItemAdapter mAdapter;
    /**
     * Parallel lists for the search results, kept index for index. search clears and refills all
     * three together.
     */
    private final List<String> mSearchNames = new ArrayList<>();
    private final List<Boolean> mSearchChecked = new ArrayList<>();
    private final List<AfterSchoolClassBean> mSearchBeans = new ArrayList<>();
    private final AfterSchoolItemAdapter mSearchAdapter;
    private final EditText mEditText;
    private final ListView mListView;
    private OnConfirmClickListener mClickListener;

    public AfterSchoolSelDialog(Context context, List<String> names, List<Boolean> checked,
                                List<AfterSchoolClassBean> beans, String title, String confirmText) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_after_school_sel);
        mChecked = checked;
        mBeans = beans;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        mEditText = findViewById(R.id.et_search);
        mListView = findViewById(R.id.lv_class);
        mAdapter = new AfterSchoolItemAdapter(context, names, checked, beans);
        // The expand listener is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        mAdapter.setOnItemExpandListener((holder, position) -> {
            toggleExpand(position);
            return Unit.INSTANCE;
        });
        mSearchAdapter = new AfterSchoolItemAdapter(context, mSearchNames, mSearchChecked, mSearchBeans);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever adapter is showing, so this check picks the list it
                // belongs to.
                if (mListView.getAdapter() == mSearchAdapter) {
                    mSearchChecked.set(position, !mSearchChecked.get(position));
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    toggleChecked(position);
                }
            }
        });
        Button confirm = findViewById(R.id.btn_confirm);
        confirm.setText(confirmText);
        // With no listener set, confirm does nothing, and the dialog is not dismissed here either
        // way.
        confirm.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onClick(v, getSearchSelected());
            }
        });
    }

    /**
     * The open state is stored on every bean with the tapped row's gradeId, grade row and class
     * rows alike, so they all flip together. The new state is the opposite of the tapped row's:
     * tapping a closed grade opens all of its rows.
     */
    private void toggleExpand(int position) {
        AfterSchoolClassBean grade = mBeans.get(position);
        boolean expanded = !grade.isExpanded();
        for (AfterSchoolClassBean bean : mBeans) {
            if (bean.gradeId.equals(grade.gradeId)) {
                bean.setExpanded(expanded);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A class row flips; a grade row sets itself and all its classes to the flipped state.
     */
    private void toggleChecked(int position) {
        // The new state is the opposite of the tapped row's own. For example, tapping an unchecked
        // grade checks all its classes, even ones already checked, and tapping a checked grade
        // unchecks them all.
        AfterSchoolClassBean bean = mBeans.get(position);
        boolean checked = !mChecked.get(position);
        mAdapter.setItemSelected(position, checked);
        if (bean.isGrade) {
            for (int i = 0; i < mBeans.size(); i++) {
                if (!mBeans.get(i).isGrade && mBeans.get(i).gradeId.equals(bean.gradeId)) {
                    mAdapter.setItemSelected(i, checked);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads only the search lists, so before any search, or after the search is cleared, it
     * returns an empty list.
     */
    private List<String> getSearchSelected() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mSearchBeans.size(); i++) {
            if (mSearchChecked.get(i)) {
                ids.add(mSearchBeans.get(i).classId);
            }
        }
        return ids;
    }

    /**
     * The number of different classes checked: in the search results when any is checked there,
     * else in the list.
     */
    public int getSelectedNum() {
        // Ids go into a set, so a class id on two checked rows counts once.
        List<String> searched = getSearchSelected();
        if (!searched.isEmpty()) {
            return searched.size();
        }
        Set<String> ids = new HashSet<>();
        // Bounded by both sizes, because updateData can replace mBeans while mChecked stays the
        // original list.
        for (int i = 0; i < mBeans.size() && i < mChecked.size(); i++) {
            if (!mBeans.get(i).isGrade && mChecked.get(i)) {
                ids.add(mBeans.get(i).classId);
            }
        }
        return ids.size();
    }

    public void setClickListener(OnConfirmClickListener listener) {
        mClickListener = listener;
    }

    /**
     * The search button shows the classes whose name holds the text (all of the list when it is
     * empty), then calls the listener.
     */
    public void setSearchClickListener(View.OnClickListener listener) {
        // The search runs before the listener, so the listener already sees the adapter the search
        // chose.
        findViewById(R.id.iv_search).setOnClickListener(v -> {
            search(mEditText.getText().toString().trim());
            listener.onClick(v);
        });
    }

    public void setClearClickListener(View.OnClickListener listener) {
        findViewById(R.id.iv_clear).setOnClickListener(listener);
    }

    private void search(String text) {
        mSearchNames.clear();
        mSearchChecked.clear();
        mSearchBeans.clear();
        // Empty text brings back the main list. The search lists have just been cleared, so no
        // search result stays checked.
        if (text.isEmpty()) {
            mListView.setAdapter(mAdapter);
            return;
        }
        Set<String> ids = new HashSet<>();
        for (AfterSchoolClassBean bean : mBeans) {
            // ids.add returns false for a class id already taken, so each class appears once.
            // Grade rows never match.
            if (!bean.isGrade && bean.className.contains(text) && ids.add(bean.classId)) {
                // A new bean is built from the original and set open, so the result shows whatever
                // its grade's state is, and the main list's beans are not changed.
                AfterSchoolClassBean copy = new AfterSchoolClassBean(bean);
                copy.setExpanded(true);
                mSearchBeans.add(copy);
                mSearchNames.add(copy.className);
                mSearchChecked.add(false);
            }
        }
        mListView.setAdapter(mSearchAdapter);
    }

    public void clearSearchData() {
        // Clears the text and restores the main list, as an empty search does.
        mEditText.setText("");
        search("");
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void clearSelected() {
        // Unchecks both lists in place. The main list's flags are the caller's list as well.
        for (int i = 0; i < mChecked.size(); i++) {
            mChecked.set(i, false);
        }
        for (int i = 0; i < mSearchChecked.size(); i++) {
            mSearchChecked.set(i, false);
        }
        mAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * The rebuilt list after a dismissal, nothing checked; whether its grades start open is set on
     * the beans.
     */
    public void updateData(List<AfterSchoolClassBean> beans, boolean hasDefaultExpanded) {
        // The new beans go to mAdapter, but mChecked is still the list from construction; only its
        // current entries are reset to false.
        mBeans = beans;
        mAdapter.updateData(beans);
        clearSelected();
        mAdapter.notifyDataSetChanged();
    }
}
