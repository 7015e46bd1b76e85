/*
 * Lets a student pick classmates to invite for evaluation, up to eight in all, and sends the
 * invitations. onCreate requires a StudentBean extra. getStudentList then fetches the class
 * roster, and updateStudentList marks classmates already invited, binds the grid through
 * InviteEvaluationAdapter and builds the initial-letter index bar from calcList. Grid taps toggle
 * each classmate's checked flag in the shared studentListBean, which the adapter reads to draw
 * selection frames. The title-bar button collects the checked sids and sends one invite request,
 * closing the screen when it succeeds.
 */
package com.evtator.smartcampus.evaluation;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.view.IndexBarView;
import com.evtator.smartcampus.view.InitialIndexGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class InviteEvaluationActivity extends CustomTitleActivity {
	InviteEvaluationAdapter inviteAdapter;
	StudentBean mStudent;
	InitialIndexGridView gv_invite_student;
	/**
	 * Positions in mListItems where each new initial letter starts; handed to the index bar
	 * together with mNameInitialList.
	 */
	private ArrayList<Integer> mListSectionPos=new ArrayList<Integer>();
    private ArrayList<String> mListItems=new ArrayList<String>();
    /**
     * Names prefixed with their initial and sorted; replaced by a new list on every calcList call.
     */
    private ArrayList<String> mNameInitialList;
	/**
	 * Roster shared with the adapter; it stays null until the first roster response has been
	 * applied, which the early return in onNextButtonClicked relies on.
	 */
	SystemApiStudentListBean studentListBean;
	/**
	 * Without the student extra the screen has no sid or groupId to build its requests from, so it
	 * stops at once with an exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_evaluate);
		initTitleBar("邀请同学评价");
		mStudent = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
		if (mStudent ==null) {
			throw new RuntimeException("missing intent extra student bean!");
		}
		setTitleNextBtnClickListener("发送邀请", this::onNextButtonClicked);
		gv_invite_student = findViewById(R.id.gv_invite_student);
		gv_invite_student.setOnItemClickListener(this::onGridItemCLick);
		initView();
	}

	/**
	 * Counts every student that takes an invite slot, both those invited earlier and those checked
	 * now; this total is what gets compared with the limit of eight.
	 */
	int getInvitedCount() {
		int count = 0;
		for (SystemApiStudentBean bean : studentListBean.students) {
			if (bean.checked || bean.invited) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Counts only the students selected on this screen, which are the ones sent in the next
	 * request.
	 */
	int getCheckedCount() {
		int count = 0;
		for (SystemApiStudentBean bean : studentListBean.students) {
			if (bean.checked) {
				++count;
			}
		}
		return count;
	}

	void onNextButtonClicked(View v) {
		PLog.v();
		if (studentListBean == null) {
			return;
		}
		// With nothing checked, the limit message is shown if all eight slots are already used by
		// earlier invites; otherwise the user is asked to select someone.
		int count = getCheckedCount();
		if (count == 0) {
			if (getInvitedCount() >= 8) {
				reportToast("最多邀请8位同学");
			} else {
				reportToast("请选中邀请的同学");
			}
			return;
		}
		// The array is sized by getCheckedCount and filled in roster order using the same checked
		// test, so index ends equal to count.
		int[] array = new int[count];
		int index = 0;
		for (SystemApiStudentBean bean : studentListBean.students) {
			if (bean.checked) {
				array[index++] = bean.sid;
			}
		}
		String url = SmartCampusUrlUtils.setStaffInviteEvaluate(mStudent.sid, array);
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				onInviteSuccess();
			}

			// Failure is only logged; the screen stays open with its selections kept.
			@Override
            public void onError(String errorMessage) {
				PLog.e(errorMessage);
			}
		}, true);

	}

	/**
	 * Closing on success means the same checked flags cannot be sent a second time from this
	 * screen.
	 */
	void onInviteSuccess() {
		reportToast("邀请成功。");
		finish();
	}

	/**
	 * Builds a cursor with _id, name and gender columns from the rows of sample_data.
	 */
	MatrixCursor getSampleData() {
		String[] names = {"_id", "name", "gender"};
		MatrixCursor matrixCursor = new MatrixCursor(names);
		for (int i=0;i<sample_data.length;++i) {
			matrixCursor.addRow(sample_data[i]);
		}
		return matrixCursor;
	}

	ArrayList<String>getSampleList() {
		ArrayList<String> list = new ArrayList<>();
		for (int i=0; i<sample_data.length;++i) {
			list.add(((String)sample_data[i][1]));
		}
		return list;
	}

	/**
	 * The view tag is the _id value that InviteEvaluationAdapter.bindView stored, used here as the
	 * key into studentListBean.get.
	 */
	void onGridItemCLick(AdapterView<?> parent, View view, int position, long id) {
		int index = (Integer)view.getTag();
		SystemApiStudentBean studentBean = studentListBean.get(index);
		if (mStudent.sid == studentBean.sid) {
			reportToast("不能邀请自己。");
			// Selecting oneself is refused and the flag is forced off.
			studentBean.checked = false;
			return;
		}
		if (studentBean.invited) {
			reportToast("已经发送邀请的同学不能取消");
			return;
		}
		// The flag is toggled first and the total checked afterwards; for example, with six
		// invited and two checked, checking one more gives nine, which is over eight, so the flag
		// is turned back off.
		studentBean.checked = !studentBean.checked;
		if (getInvitedCount()>8) {
			reportToast("最多邀请8位同学");
			studentBean.checked = false;
		} else {
			inviteAdapter.notifyDataSetChanged();
		}

	}

	void initView() {
		getStudentList();
	}

	static Object[][] sample_data = {
			{1, "李四", 1},
			{2, "李五", 1},
			{3, "王五", 0},
			{4, "王六", 0},
			{5, "张三", 0},
			{6, "张四", 0},
			{7, "纸张", 0},
	};

	/**
	 * Marks each roster student whose sid appears in the invite list; the nested loops cost roster
	 * size times invite count.
	 */
	void setInvited(SystemApiStudentListBean studentListBean, List<EvaluateInviteBean> beanList) {
		PLog.v(studentListBean.students);
		PLog.v(beanList);
		for (SystemApiStudentBean studentBean: studentListBean.students){
			for (EvaluateInviteBean bean: beanList) {
				if (bean.sid == studentBean.sid) {
					studentBean.invited = true;
				}
			}
		}
	}
	/**
	 * setInvited runs before the adapter is created, so the first bind already shows frames for
	 * earlier invites.
	 */
	void updateStudentList(SystemApiStudentListBean studentListBean) {
		setInvited(studentListBean, mStudent.evaluateInviteList);
		inviteAdapter = new InviteEvaluationAdapter(this, studentListBean.getCursor());
		gv_invite_student.setAdapter(inviteAdapter);

		calcList(studentListBean.getList());

		IndexBarView mIndexBarView = (IndexBarView) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.index_bar_view, gv_invite_student,
						false);

		mIndexBarView.setData(gv_invite_student, mNameInitialList, mListSectionPos);
		gv_invite_student.setIndexBarView(mIndexBarView);
		this.studentListBean = studentListBean;
	}

	void getStudentList() {

		// The dialog is hidden in both callbacks, so it does not stay up after an error.
		showCountProgressDialog();
		String url = SmartCampusUrlUtils.getClassStudentListUrl(String.valueOf(mStudent.groupId));
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The student's own sid is passed along with the response to build the roster
				// bean.
				SystemApiStudentListBean studentListBean = new SystemApiStudentListBean(json, mStudent.sid);
				updateStudentList(studentListBean);
				hideCountProgressDialog();
			}

			@Override
            public void onError(String errorMessage) {
				hideCountProgressDialog();
			}
		}, true);

	}
	/**
	 * Compares the initial-prefixed names as whole strings ignoring case, so names group by
	 * initial and then sort by the characters that follow.
	 */
	private class SortIgnoreCase implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    }
	
    /**
     * Turns the roster names into a sorted list with section start positions for the index bar; it
     * always returns null. Each name is prefixed with its initial from PinyinUtils, the list is
     * sorted, and the first character is removed again. Example: if two names got initials W and
     * L, the prefixed list sorts L before W, mListItems holds the two names in that order and
     * mListSectionPos is [0, 1]. An empty input leaves both lists empty.
     */
    protected Void calcList(ArrayList<String> fridenList) {
        mListItems.clear();
        mListSectionPos.clear();
        mNameInitialList = new ArrayList<>();
        if (fridenList.size() > 0) {
            for(String name: fridenList) {
            	String pyinitial = PinyinUtils.getSurnameFirstLetter(name);
                mNameInitialList.add(pyinitial + name);
            }
            Collections.sort(mNameInitialList,new SortIgnoreCase());//通过添加的首字母化为单词，进行忽略大小写排序，从而得到正确的字符排序
            PLog.d("mNameInitialList size:"+mNameInitialList.size()+",mListItems:"+mListItems.size());
            String letter = "";
            for (String name: mNameInitialList) {
                //获得每个首字母要大写
                String firstLetter = name.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!letter.equals(firstLetter)) {
                    mListItems.add(name.substring(1, name.length()));
                    // A new section starts at the name just added, whose position is found by
                    // looking it up in mListItems.
                    mListSectionPos.add(mListItems.indexOf(name.substring(1,name.length())));
                    letter = firstLetter;
                } else {
                    mListItems.add(name.substring(1, name.length()));
                }
            }
            PLog.d("mListItems size:"+mListItems.size());
            for (int i : mListSectionPos) {
				PLog.d("mListSectionPos i:"+i);
			}
        }

        PLog.d("param=%s", fridenList);
        PLog.d("mNameInitialList=%s", mNameInitialList);
        PLog.d("mListItems=%s", mListItems);
        PLog.d("mListSectionPos=%s", mListSectionPos);
        return null;
    }
}
