/*
 * Lets a parent edit a student's overall remark and honor list, then save both to the server. The
 * student comes from the intent and is required, and a time window from the intent decides whether
 * the remark can be edited. On start the honor list is fetched into the shared static hlb and
 * shown in a list. Two flags drive the title-bar save button: remarked (the text differs from the
 * remark passed in) and modified (an honor entry was added, removed or changed). Saving sends the
 * remark first and then the honors, and pending_back makes a successful honor save close the
 * screen, while two snapping pickers supply the level and category written into the honor row
 * named by a view tag.
 */
package com.evtator.smartcampus.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ResourceUploadHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GradeBean;
import com.evtator.smartcampus.user.GradeList;
import com.evtator.smartcampus.user.GradeListAdapter;
import com.evtator.smartcampus.user.HonorListBean;
import com.evtator.smartcampus.user.HonorListDataBean;
import com.evtator.smartcampus.utils.MyBundleName;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EvaluateByParentActivity extends CustomTitleActivity {
	
	/**
	 * Required; onCreate throws when the intent lacks it, and its sid is part of every request the
	 * screen sends.
	 */
	StudentBean mStudent;	
	/**
	 * Remark passed in by the intent and the baseline afterEvaluationChanged compares against, so
	 * typing back to it clears remarked. When it is null, any text counts as a change, even an
	 * empty field.
	 */
	String parentRemark;
	
	/**
	 * Editing window read from the intent; outside it the remark field is disabled and covered by
	 * a tap-catching view.
	 */
	BeginEndTime bet;
	
	private LinearLayoutManager layoutManager_school;
    private LinearLayoutManager layoutManager_school_2;
    /**
     * Index of the first visible row, which is the checked one; it is also the snap target once
     * scrolling stops.
     */
    private int centerPosition_school;
    private int centerPosition_school_2;
    
    RecyclerView m_rv_school;
	RecyclerView m_rv_school_2;
	GradeListAdapter m_gla;
	TypeListAdapter m_tla;
	GradeList gradeList;
	TypeList typeList;
	RelativeLayout rl_shadow;
	RelativeLayout rl_shadow_2;

	/**
	 * True while the remark text differs from parentRemark.
	 */
	boolean remarked;

	/**
	 * Static, so it is shared by every instance of this activity and replaced each time the honor
	 * fetch succeeds; all honor edits write into its datas list.
	 */
	static HonorListBean hlb;

	boolean edit_mode;
	boolean type_mode;
	/**
	 * True once an honor entry was added, removed or changed; only a successful honor save clears
	 * it.
	 */
	boolean modified;
	/**
	 * When set, a successful honor save also finishes the activity.
	 */
	boolean pending_back;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_evaluate_by_parent);
		initTitleBar("家长评价");
	    setMoveBackEnable(false);

	    mStudent = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
		if (mStudent == null) {
			throw new RuntimeException("missing intent extra student bean!");
		}
		bet = new BeginEndTime(getIntent());
		
	    setTitleNextBtnClickListener("保存", (v)->{onSaveButtonClick(v);});
        setTitleBackBtnClickListener((v)->{onBackClick(v);});
        // Both flags start false, so the save button starts hidden; each setter shows the button
        // when either flag is true.
        setModified(false);
        setRemarked(false);
        setPending_back(false);

        initView();
    }
    
    private int getSchoolPosition() {
    	layoutManager_school = (LinearLayoutManager) m_rv_school.getLayoutManager();
        return layoutManager_school.findFirstVisibleItemPosition();
    }

    /**
     * Snaps the target item to the top edge. Returning null gives no direction toward an
     * off-screen target, which is enough here because the target is the last recorded
     * first-visible item and is already laid out.
     */
    class MySmoothScroller extends LinearSmoothScroller {

        public MySmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return null;
        }
    }
    
    private void setSchoolRecycleView() {
        RecyclerView.SmoothScroller smoothScroller = new MySmoothScroller(this);

        // Works as a picker: while scrolling, the first visible row becomes the checked grade, and
        // when scrolling stops that row is smoothly snapped to the top. The idle branch uses the
        // layoutManager_school that getSchoolPosition cached during onScrolled.
        m_rv_school.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PLog.d("newState=%d", newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    smoothScroller.setTargetPosition(centerPosition_school);
					layoutManager_school.startSmoothScroll(smoothScroller);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                centerPosition_school = getSchoolPosition();
                PLog.d("centerPosition_school=%d", centerPosition_school);
                gradeList.set_checked(centerPosition_school);
			}
        });
    }
    
    private int getTypePosition() {
    	layoutManager_school_2 = (LinearLayoutManager) m_rv_school_2.getLayoutManager();
        return layoutManager_school_2.findFirstVisibleItemPosition();
    }
    
    private void setTypeRecycleView() {
        RecyclerView.SmoothScroller smoothScroller_2 = new MySmoothScroller(this);

        // Same picker behaviour for categories, with the checked type kept in typeList.
        m_rv_school_2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PLog.d("newState=%d", newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    smoothScroller_2.setTargetPosition(centerPosition_school_2);
                    layoutManager_school_2.startSmoothScroll(smoothScroller_2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                centerPosition_school_2 = getTypePosition();
                PLog.d("centerPosition_school_2=%d", centerPosition_school_2);
                typeList.set_checked(centerPosition_school_2);
			}
        });
    }

	PicSelHelper mPicSelHelper = null;
	/**
	 * Builds both pickers, fills the remark from the intent, applies the time window and ends by
	 * starting the honor fetch. Each scroll listener is added only after its list's adapter is
	 * set.
	 */
	void initView() {
		//图片调用
		mPicSelHelper = new PicSelHelper(this);
		mPicSelHelper.setCircleCrop(false);
		mPicSelHelper.setCutImageMaxSize(1920, 1920);

		//年级
		rl_shadow = (RelativeLayout)findViewById(R.id.rl_shadow);
		m_rv_school = (RecyclerView)findViewById(R.id.rv_school);
		LinearLayoutManager m_ll_school= new LinearLayoutManager(this);
		m_rv_school.setLayoutManager(m_ll_school);
		gradeList = new GradeList(this, 0);
		m_gla = new GradeListAdapter(this, gradeList);
		m_rv_school.setAdapter(m_gla);
		
		setSchoolRecycleView();
		//类别
		rl_shadow_2 = (RelativeLayout)findViewById(R.id.rl_shadow_2);
		m_rv_school_2 = (RecyclerView)findViewById(R.id.rv_school_2);
		LinearLayoutManager m_ll_school_2= new LinearLayoutManager(this);
		m_rv_school_2.setLayoutManager(m_ll_school_2);
		typeList = new TypeList(this, 0);
		m_tla = new TypeListAdapter(this, typeList);
		m_rv_school_2.setAdapter(m_tla);
		
		setTypeRecycleView();
		//综合评语
		parentRemark = getIntent().getStringExtra(MyBundleName.PARENT_REMARK);
		final EditText et = ((EditText)findViewById(R.id.et_evaluation));

		if (parentRemark != null) {
			et.setText(parentRemark);
		}
		// The watcher is attached after the initial setText, so loading the saved remark does not
		// mark it as changed.
		et.addTextChangedListener(new MyTextWatcher());
		// Outside the window a covering view is shown to catch taps and explain why the field is
		// locked.
		if (!bet.isValidTime()) {
			View v = findViewById(R.id.et_view);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showShortToast("当前时段不可编辑");
				}
			});
		}
		et.setEnabled(bet.isValidTime());

		TextView tv_caution = (TextView) findViewById(R.id.tv_caution);
		tv_caution.setText(bet.getEndText());
		
		//获取荣誉列表
		getHonorList();
	}
	
	class MyTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			afterEvaluationChanged(s);
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Example: with a remark of "good", typing "good!" sets remarked and shows the save button.
	 * Deleting back to "good" clears it again, and the button hides unless honors are modified.
	 */
	void afterEvaluationChanged(Editable s) {
		PLog.v("editable.length=%d", s.length());
		String t = s.toString();
		t = (t == null ? "" : t);
		if (t.equals(parentRemark)) {
			setRemarked(false);
		} else {
			setRemarked(true);
		}
	}

	//荣誉按钮点击
	void onHonorAddButtonClick(View v) {
		// Appends a new entry through hlb and marks the list modified, so the honor fetch must
		// have filled hlb first.
		hlb.newData();
		setModified(true);
		init_honor_edit();
	}

	//初始化列表
	void update_honor_list() {
		// Rebuilds the adapter over a fresh cursor from hlb, replacing any earlier one.
		MatrixCursor cursor = hlb.getCursor();
		StudentHonorEditAdapter madapter = new StudentHonorEditAdapter(this, cursor);
		ListView listView = (ListView)findViewById(R.id.lv_honor_edit);
		listView.setAdapter(madapter);
	}

	void init_honor_edit() {
	}

	void update_honor_edit() {
	}
	//获取荣誉列表
	void getHonorList() {
		// Type 1 matches the type parameter that getParams sends when saving.
		int type = 1;
		String url = SmartCampusUrlUtils.getHonorList(String.valueOf(mStudent.sid), type);
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hlb = new HonorListBean(response);
				update_honor_list();
			}

			@Override
			public void onError(String msg) {
				reportToast(msg);
			}
		});

	}

	/**
	 * Second step of the save chain. With honor changes pending it saves them and lets that
	 * request close the screen; otherwise only the remark had changed, and the screen closes at
	 * once.
	 */
	void afterSaveRemark() {
		if (isModified()) {
			setPending_back(true);
			saveHonorList();
		} else {
			finish();
		}
	}

	//保存评语
	void saveRemark() {
		EditText et = ((EditText)findViewById(R.id.et_evaluation));
		// The remark is sent inside the URL, built from the field's current text.
		String url = SmartCampusUrlUtils.setStudentOverallRemarkParent(mStudent.sid, et.getText().toString());
		showCountProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				hideCountProgressDialog();
				// Success leads on to the honor save or to closing the screen. An error is shown
				// and the screen stays open with the typed remark.
				afterSaveRemark();
			}

			@Override
			public void onError(String errMsg) {
				PLog.e(errMsg);
				hideCountProgressDialog();
				reportToast(errMsg);
			}
		}, true);
	}

	//保存荣誉列表点击
	void onSaveButtonClick(View v) {
		// The remark goes first, since its success path chains into the honor save. With neither
		// flag set there is nothing to send, and the button is only hidden.
		if (isRemarked()) {
			saveRemark();
		} else if (isModified()) {
			setPending_back(true);
			saveHonorList();
		} else {
			setTitleNextBtnHide();
		}
	}
	
	//年级显示
	void onGradeShowButtonClick(View w) {
		// The tapped view's tag holds the honor row index that the submitted level will be written
		// to.
		grade_index = (int)w.getTag();
		setEdit_mode(true);
	}
		
	//年级取消点击
	public void onGradeCancelButtonClick(View v) {
		setEdit_mode(false);
	}
	
	//年级提交点击
	public void onGradeSubmitButtonClick(View v) {
		setEdit_mode(false);
		// The checked grade is the one the picker last snapped to the top.
		GradeBean gb = gradeList.get_checked();
		setGradeText(grade_index, gb.level);
    }
	
	int grade_index;
	//类别显示
	void onTypeShowButtonClick(View w) {
		// The tag holds the honor row index that the submitted category will be written to.
		type_index = (int)w.getTag();
		setType_mode(true);
	}
		
	//类别取消点击
	public void onTypeCancelButtonClick(View v) {
		setType_mode(false);
	}
	
	//类别提交点击
	public void onTypeSubmitButtonClick(View v) {
		setType_mode(false);
		TypeBean tb = typeList.get_checked();
		setTypeText(type_index, tb.type);
    }
	
	int type_index;
	//荣誉删除按钮点击
	void removeItem(int index) {
		// Removes the row at index from hlb and marks the list modified.
		setModified(true);
		hlb.datas.remove(index);
		init_honor_edit();
	}

	//年级水平文本写入
	void setGradeText(int index, int level) {
		// Writes the level only when it differs, so picking the same value again leaves modified
		// and the save button as they were.
		if (hlb.datas.get(index).level != level) {
			setModified(true);
			hlb.datas.get(index).level = level;
			update_honor_edit();
		}
	}

	//类别水平文本写入
	void setTypeText(int index, int type) {
		if (hlb.datas.get(index).honorType != type) {
			setModified(true);
			hlb.datas.get(index).honorType = type;
			update_honor_edit();
		}
	}

	public boolean isRemarked() {
		return remarked;
	}
	public void setRemarked(boolean remarked) {
		// Visibility is decided from the new value and the current modified field before the field
		// is stored, so the button shows while either flag is true.
		if (modified || remarked) {
			setTitleNextBtnShow();
		} else {
			setTitleNextBtnHide();
		}
		this.remarked = remarked;
	}
	public boolean isModified() {
		return modified;
	}
	public void setModified(boolean modified) {
		// Same rule seen from the other flag: the new modified value is combined with the stored
		// remarked field.
		if (modified || remarked) {
			setTitleNextBtnShow();
		} else {
			setTitleNextBtnHide();
		}
		this.modified = modified;
	}
	public boolean isPending_back() {
		return pending_back;
	}
	public void setPending_back(boolean pending_back) {
		this.pending_back = pending_back;
	}
	public boolean isEdit_mode() {
		return edit_mode;
	}
	public void setEdit_mode(boolean edit_mode) {
		// Opening a picker hides the save button; closing it hides that picker's overlay and shows
		// the button again.
		if (edit_mode) {
			setTitleNextBtnHide();
		} else {
			setTitleNextBtnShow();
			rl_shadow.setVisibility(View.GONE);
		}
		this.edit_mode = edit_mode;
	}
	public boolean isType_mode() {
		return type_mode;
	}
	public void setType_mode(boolean type_mode) {
		if (type_mode) {
			setTitleNextBtnHide();
		} else {
			setTitleNextBtnShow();
			rl_shadow_2.setVisibility(View.GONE);
		}
		this.type_mode = type_mode;
	}

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
	    // Back first closes an open grade picker. Otherwise only honor changes raise the prompt,
	    // and a changed remark alone leaves with RESULT_CANCELED.
	    if (isEdit_mode()) {
	        setEdit_mode(false);
        } else if (isModified()) {
            showDialog();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    void showDialog() {
        // Saving from the prompt follows the same chain as the save button, with pending_back set
        // so that success closes the screen. Declining still returns RESULT_OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("个人荣誉有变动，是否进行保存？");
        builder.setPositiveButton("立即保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isRemarked()) {
                    saveRemark();
                } else {
                    setPending_back(true);
                    saveHonorList();
                }
            }
        });
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.show();
    }

	boolean invalidHonorItem() {
    	// Returns true as soon as an entry lacks a name, level, category, date or photo id, and
    	// false for an empty list.
    	for (HonorListDataBean data: hlb.datas) {
    		if (data.name.isEmpty()) return true;
    		if (data.level == 0) return true;
    		if (data.honorType == 0) return true;
    		if (data.date.isEmpty()) return true;
    		if (data.fileId.isEmpty()) return true;
		}
    	return false;
	}

    List<NameValuePair> getParams(HonorListBean hlb) {
	    // Each entry adds the same five keys, so the body repeats them once per honor in list
	    // order, followed by a single type and sid. Only the text before the first space of the
	    // date is sent, so "A B" becomes "A".
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (HonorListDataBean data: hlb.datas) {
			params.add(new BasicNameValuePair("name", data.name));
			params.add(new BasicNameValuePair("level", String.valueOf(data.level)));
			params.add(new BasicNameValuePair("fileId", data.fileId));
			params.add(new BasicNameValuePair("date", data.date.split(" ")[0]));
			params.add(new BasicNameValuePair("studentHonourType", String.valueOf(data.honorType)));
		}
		params.add(new BasicNameValuePair("type", String.valueOf(1)));
		params.add(new BasicNameValuePair("sid", String.valueOf(mStudent.sid)));
        return params;
    }

    //保存荣誉列表
    void saveHonorList() {
    	// An invalid entry stops the save with a toast before any request is sent. On success
    	// modified is cleared, RESULT_OK is set and the screen closes only if pending_back was
    	// set. A failed request is only logged, so modified stays set.
    	if (invalidHonorItem()) {
			reportToast("类别，名称，级别，时间，照片不能为空！请检查输入项。");
			return;
		}
		String saveHonorListUrl = SmartCampusUrlUtils.getHonorSave();
		List<NameValuePair> params = getParams(hlb);
		Net.instance().getJson(saveHonorListUrl, params, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				reportToast("保存成功");
				setResult(RESULT_OK);
				setModified(false);
				if (isPending_back()) {
					finish();
				}
			}

			@Override
			public void onError(String errMsg) {
				PLog.e(errMsg);
			}
		}, true);
	}

	String getNameText(int index) {
		return hlb.datas.get(index).name;
	}

	void setNameText(int index, String name) {
		// Only a name that differs marks the list modified; setting the same text changes nothing.
		if (!hlb.datas.get(index).name.equals(name)) {
			setModified(true);
			hlb.datas.get(index).name = name;
			update_honor_edit();
		}
	}

	void setDateText(int index, String date) {
		// Only a date that differs marks the list modified.
		if (!hlb.datas.get(index).date.equals(date)) {
			setModified(true);
			hlb.datas.get(index).date = date;
			update_honor_edit();
		}
	}

	void setImageFile(int index, String fileId, String url) {
		// Unlike the other setters this always marks modified, without comparing values.
		setModified(true);
		hlb.datas.get(index).fileId = fileId;
		hlb.datas.get(index).imgUrl = url;
		update_honor_edit();
	}

	/**
	 * Maps levels 1 to 8, from grade level up to international; any other value, including 0,
	 * gives an empty string.
	 */
	static String getGrade(int grade) {
		String strGrade = "";
		switch (grade) {
			case 1:
				strGrade = "年级";
				break;
			case 2:
				strGrade = "校级";
				break;
			case 3:
				strGrade = "乡镇级";
				break;
			case 4:
				strGrade = "区级";
				break;
			case 5:
				strGrade = "市级";
				break;
			case 6:
				strGrade = "省级";
				break;
			case 7:
				strGrade = "国家级";
				break;
			case 8:
				strGrade = "国际级";
				break;
			default:
				break;
		}
		return strGrade;
	}

	/**
	 * 0 gives an empty string and 1 to 9 give named categories. Any other value falls back to the
	 * label for other.
	 */
	static String getType(int type) {
		//类别
		String strType = "";
		switch (type) {
			case 0:
				strType = "";
				break;
			case 1:
				strType = "学习竞赛";
				break;
			case 2:
				strType = "公益服务";
				break;
			case 3:
				strType = "作文竞赛";
				break;
			case 4:
				strType = "美术";
				break;
			case 5:
				strType = "音乐";
				break;
			case 6:
				strType = "舞蹈";
				break;
			case 7:
				strType = "创造发明";
				break;
			case 8:
				strType = "STEAM创课";
				break;
			case 9:
				strType = "编程";
				break;
			default:
				strType = "其它";
		}
		return strType;
	}

	/**
	 * Row that the next uploaded photo is stored into. It is read only when the upload succeeds,
	 * so it must point at the intended row by then.
	 */
	int image_index;
	void setImageIndex(int image_index) {
		this.image_index = image_index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PLog.d("onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
		// The helper gets the first chance at every result; a finished crop is uploaded only when
		// the helper does not take the result.
		if(true == mPicSelHelper.handleActivityResult(requestCode, resultCode, data)){
			return;
		}

		if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && mPicSelHelper.getImageUri()!=null){
			// 小图切割完成，上传图像
			PLog.v("%s", mPicSelHelper.getImageUri().getPath());
			sendMyImage(mPicSelHelper.getImageUri().getPath());
		}
	}
	private void sendMyImage(final String filePath) {
		ResourceUploadHelper.uploadProfileImage(this, filePath, 199, new ResourceUploadHelper.UploadListener() {
			@Override
			public void uploadSuccess(ArrayList<String> fileIds, ArrayList<String> fileUrls) {
				String id = fileIds.get(0);
				String url = fileUrls.get(0);
				setImageFile(image_index, id, "file://" + filePath);
				hideProgressDialog();
			}

			@Override
			public void uploadFailed() {
				hideProgressDialog();
				reportToast("上传失败，请重试。");
			}
		});
	}
}
