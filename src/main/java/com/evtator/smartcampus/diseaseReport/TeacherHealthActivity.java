/*
 * Lets the user submit a daily health report (a temperature, symptom text and up to three pictures
 * in each of three groups: files, health codes and trip codes) and shows a seven-day temperature
 * chart. On create, three requests run in a fixed chain: getNormalRange, then getDayData, then
 * getWeekData, and each step starts the next from both its success and its error callback. Each
 * picture list keeps a trailing null entry as an "add" slot while it holds fewer than three
 * pictures, and the click listeners, delete callbacks, onActivityResult and uploadFile all depend
 * on that shape. Submitting checks the input, uploads the local pictures in one batch, splits the
 * returned ids back into the three groups, and sends everything through commotData.
 */
package com.evtator.smartcampus.diseaseReport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartband.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.diseaseReport.adapter.CottomsFileAdapter;
import com.evtator.smartcampus.diseaseReport.family.ReportTempBean;
import com.evtator.smartcampus.diseaseReport.family.TemperatureZigzagLineView;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.view.WordWrapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GlobalMessageData.getUserType() picks the subject of every request: when true, a student's sid
 * with type 1; when false, the logged-in account's own sid with type 2.
 */
public class TeacherHealthActivity extends CustomTitleActivity {
	private TemperatureZigzagLineView zigzaglineView;
	private TextView commotBtn;
	private EditText tempEt,healthEt;
	private RelativeLayout healthRl,pathRl;
	private CottomsFileAdapter cottomsFileAdapter,healthFileAdapter,tripFileAdapter;
	private GridView gridView, gridView2,gridView3;
	/**
	 * Seven chart labels built in initData: index i is 6 - i days before today, with the first and
	 * last as MM/dd and the ones in between as dd.
	 */
	private String[] dateList;
	private double[] normalRanges;
	private StudentBean studentBean;
	/**
	 * Holds one chip per symptom, in the same order as symptomList; each chip's tag is its index,
	 * which is how the click handler finds its Symptom.
	 */
	private List<TextView> Tviews = new ArrayList<TextView>();
	private List<Symptom> symptomList = new ArrayList<Symptom>();
	private ReportTempBean mBean;
	/**
	 * Created only in getDayData's success path. The grids get their adapters in that same
	 * callback, so grid item clicks cannot reach the listeners before this field is set.
	 */
	private ReportHealthBean mReportHealthBean;
	/**
	 * Minimum picture counts from the server's normal-range response. A value of 0 hides that
	 * picture section and skips its check on submit.
	 */
	private int minHealthPicNum = 0,minPathPicNum = 0;
	/**
	 * A null entry is the trailing add slot, so img_count is the number of pictures already
	 * present: [a, b, null] sends 2. Because the slot is always last, the clicked position equals
	 * the index in the null-free preview list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mReportHealthBean.files.get(position) == null) {
				Intent intent = new Intent(TeacherHealthActivity.this,PictureAddActivity.class);
				intent.putExtra("img_count", mReportHealthBean.files.size() - 1);
				intent.putExtra("fileType", 19);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(TeacherHealthActivity.this,EvtatorPicPreviewActivity.class);
				Bundle bundle = new Bundle();
				// 图片组的url数组，大图加载失败的填充背景图片，用户点击的图片位置
				final ArrayList<String> picList = new ArrayList<>();
				for (int i = 0; i < mReportHealthBean.files.size(); i++) {
					if(mReportHealthBean.files.get(i) != null)picList.add(mReportHealthBean.files.get(i).fileUrl);
				}
				bundle.putInt("default_image", R.drawable.default_pic);
				bundle.putStringArrayList("images", picList);
				bundle.putInt("position", position);//当前点击的图片
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	/**
	 * Same flow as itemClickListener but for the health code list, using request code 2.
	 */
	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mReportHealthBean.healthCodes.get(position) == null) {
				Intent intent = new Intent(TeacherHealthActivity.this,PictureAddActivity.class);
				intent.putExtra("img_count", mReportHealthBean.healthCodes.size() - 1);
				intent.putExtra("fileType", 19);
				startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(TeacherHealthActivity.this,EvtatorPicPreviewActivity.class);
				Bundle bundle = new Bundle();
				// 图片组的url数组，大图加载失败的填充背景图片，用户点击的图片位置
				final ArrayList<String> picList = new ArrayList<>();
				for (int i = 0; i < mReportHealthBean.healthCodes.size(); i++) {
					if(mReportHealthBean.healthCodes.get(i) != null)picList.add(mReportHealthBean.healthCodes.get(i).fileUrl);
				}
				bundle.putInt("default_image", R.drawable.default_pic);
				bundle.putStringArrayList("images", picList);
				bundle.putInt("position", position);//当前点击的图片
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	/**
	 * Same flow as itemClickListener but for the trip code list, using request code 3.
	 */
	private AdapterView.OnItemClickListener itemClickListener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mReportHealthBean.tripCodes.get(position) == null) {
				Intent intent = new Intent(TeacherHealthActivity.this,PictureAddActivity.class);
				intent.putExtra("img_count", mReportHealthBean.tripCodes.size() - 1);
				intent.putExtra("fileType", 19);
				startActivityForResult(intent, 3);
			} else {
				Intent intent = new Intent(TeacherHealthActivity.this,EvtatorPicPreviewActivity.class);
				Bundle bundle = new Bundle();
				// 图片组的url数组，大图加载失败的填充背景图片，用户点击的图片位置
				final ArrayList<String> picList = new ArrayList<>();
				for (int i = 0; i < mReportHealthBean.tripCodes.size(); i++) {
					if(mReportHealthBean.tripCodes.get(i) != null)picList.add(mReportHealthBean.tripCodes.get(i).fileUrl);
				}
				bundle.putInt("default_image", R.drawable.default_pic);
				bundle.putStringArrayList("images", picList);
				bundle.putInt("position", position);//当前点击的图片
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	/**
	 * Selection state behind one symptom chip; clicking the chip toggles isSel, and setSymptomData
	 * reads it.
	 */
	private class Symptom {
        public String  name;
        public boolean isSel = false;    //是否已选，默认为false

        public Symptom(String name) {
            this.name = name;
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(com.evtator.edurelease.R.layout.activity_teacher_health_layout);
		
		PermissionUtils permissionUtils = new PermissionUtils(this);
		permissionUtils.checkToOpenLocationService("检测到您的位置信息权限未开启，会影响此模块某些功能的使用，请开启位置信息权限。");
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("健康打卡");
		this.setTitleNextImageBtnClickListener(R.drawable.disease_query_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TeacherHealthActivity.this,TeacherHealthStatisticsActivity.class);
				TeacherHealthActivity.this.startActivity(i);
			}
		});
		WordWrapView wordWrapView = (WordWrapView)findViewById(com.evtator.edurelease.R.id.wordWrapView);
		zigzaglineView = (TemperatureZigzagLineView) findViewById(com.evtator.edurelease.R.id.zigzagline_view);
		commotBtn = (TextView) findViewById(com.evtator.edurelease.R.id.commot_btn);
		tempEt = (EditText) findViewById(com.evtator.edurelease.R.id.temp_et);
		healthEt = (EditText) findViewById(com.evtator.edurelease.R.id.health_et);
		View v2 = findViewById(com.evtator.edurelease.R.id.v2);
		TextView t2 = (TextView) findViewById(com.evtator.edurelease.R.id.t2);
		// The v2 and t2 views are hidden when the user type is false.
		if(!GlobalMessageData.instance().getUserType()){
			v2.setVisibility(View.GONE);
			t2.setVisibility(View.GONE);
		}
		// Each entry of the string array becomes both a Symptom and a chip at the same index.
		String[] strArray = getResources().getStringArray(com.evtator.edurelease.R.array.teacher_disease_name);
		Tviews.clear();
		for (int i = 0; i < strArray.length; i++) {
			symptomList.add(new Symptom(strArray[i]));
			TextView tv = new TextView(getApplicationContext());
			tv.setBackgroundResource(com.evtator.edurelease.R.drawable.gray_stroke_20);
			tv.setTextSize(14);
			tv.setTextColor(getResources().getColor(com.evtator.edurelease.R.color.color4));
			tv.setText(strArray[i]);
			tv.setTag(i);
			Tviews.add(tv);
			wordWrapView.addView(tv);
		}
		for (int i = 0; i < Tviews.size(); i++) {
			Tviews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView)v;
                    Symptom symptom = symptomList.get((int)v.getTag());
					if(symptom.isSel){
						tv.setBackgroundResource(com.evtator.edurelease.R.drawable.gray_stroke_20);
						tv.setTextSize(14);
						tv.setTextColor(getResources().getColor(com.evtator.edurelease.R.color.color4));
                        symptom.isSel = false;
					}else{
						tv.setBackgroundResource(com.evtator.edurelease.R.drawable.blue_stroke_20);
						tv.setTextSize(14);
						tv.setTextColor(getResources().getColor(R.color.blue2));
                        symptom.isSel = true;
					}
					// Rebuilds healthEt from the selected chips, so any text the user typed into
					// it is replaced.
					setSymptomData();
				}
			});
		}
		commotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = tempEt.getText().toString();
				String health = healthEt.getText().toString();
				// Spaces are removed from the symptom text before it is checked and sent.
				if(health != null){
					health = health.replace(" ","");
				}
				// At least one of temperature or symptom text is required; the other may stay
				// empty.
				if ((temp == null || temp.isEmpty()) && (health == null || health.isEmpty())) {
					ToastUtils.showLongToast("请输入体温或健康状况");
				} else {
					// When the add slot is present, the list size counts it, so one is added to
					// the needed size. With a minimum of 2, [a, null] has size 2, which is below 3
					// and is rejected; [a, b, null] has size 3 and passes; [a, b, c] has no slot
					// and passes with 3 >= 2.
					if (minHealthPicNum > 0) {
						int picNum = minHealthPicNum;
						if(mReportHealthBean.healthCodes.size() > 0 && mReportHealthBean.healthCodes.get(mReportHealthBean.healthCodes.size()-1) == null){
							picNum += 1;
						}
						if (mReportHealthBean.healthCodes.size() < picNum) {
							ToastUtils.showLongToast("请至少上传" + minHealthPicNum + "张健康码");
							return;
						}
					}
					if (minPathPicNum > 0) {
						int picNum = minPathPicNum;
						if(mReportHealthBean.tripCodes.size() > 0 && mReportHealthBean.tripCodes.get(mReportHealthBean.tripCodes.size()-1) == null){
							picNum += 1;
						}
						if (mReportHealthBean.tripCodes.size() < picNum) {
							ToastUtils.showLongToast("请至少上传" + minPathPicNum + "张行程码");
							return;
						}
					}
					String touchTemp = null;
					if (temp != null && !temp.isEmpty()) {
						Double tmp;
						try {
							tmp = Double.parseDouble(temp);
						} catch (NumberFormatException e) {
							ToastUtils.showLongToast("超出人类体温范围，请重新输入");
							return;
						}
						// Only readings strictly between 34 and 42 are accepted, so 34 and 42
						// themselves are rejected. A non-numeric entry is rejected with the same
						// message.
						if (!(tmp < 42) || !(tmp > 34)) {
							ToastUtils.showLongToast("超出人类体温范围，请重新输入");
							return;
						} else {
							// Rounds half up to one decimal place: 36.75 becomes "36.8" and 37
							// becomes "37.0".
							touchTemp = String.format("%.1f", tmp);//取第一位小数
						}
					}
					// touchTemp stays null when no temperature was entered.
					uploadFile(touchTemp,health);
				}

			}
		});

		gridView = (GridView)findViewById(R.id.grid_view);
		gridView2 = (GridView)findViewById(com.evtator.edurelease.R.id.grid_view2);
		gridView3 = (GridView)findViewById(com.evtator.edurelease.R.id.grid_view3);
		healthRl = (RelativeLayout)findViewById(com.evtator.edurelease.R.id.t4_rl);
		pathRl = (RelativeLayout)findViewById(com.evtator.edurelease.R.id.t5_rl);
		// Both minimums are still 0 at this point, so both picture sections start hidden until
		// getNormalRange reports real values.
		resetGridView();
		gridView.setOnItemClickListener(itemClickListener);
		gridView2.setOnItemClickListener(itemClickListener2);
		gridView3.setOnItemClickListener(itemClickListener3);
	}

	/**
	 * Shows each of the health code and trip code sections only when its minimum count is
	 * positive; it is called again once the server values arrive.
	 */
	void resetGridView(){
		if (minHealthPicNum > 0) {
			healthRl.setVisibility(View.VISIBLE);
		}else{
			healthRl.setVisibility(View.GONE);
		}
		if (minPathPicNum > 0) {
			pathRl.setVisibility(View.VISIBLE);
		}else{
			pathRl.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// The offset arithmetic stays inside int range: the largest offset is 6 * 86,400,000 =
		// 518,400,000 ms.
		dateList = new String[7];
		for (int i = 0; i < dateList.length; i++) {
			if(i == 0){
				dateList[i] = TimeUtils.formatDate(TimeUtils.getCurrentDateLong() - (7-1-i) * 24 * 60 * 60 * 1000, "MM/dd");
			}else{
				if(i == dateList.length -1){
					dateList[i] = TimeUtils.formatDate(TimeUtils.getCurrentDateLong(), "MM/dd");
				}else{
					dateList[i] = TimeUtils.formatDate(TimeUtils.getCurrentDateLong() - (7-1-i) * 24 * 60 * 60 * 1000, "dd");
				}
			}
		}
		// The passed StudentBean is read only when the user type is true; otherwise studentBean
		// stays null.
		if(GlobalMessageData.instance().getUserType()){
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			if (b != null) {
				studentBean = (StudentBean) b.getSerializable(MyBundleName.STUDENT_BEAN);
			}
		}
		getNormalRange();
	}

	/**
	 * Uses the passed student's school id when the user type is true and a student was passed;
	 * otherwise it uses the global school id.
	 */
	private void getNormalRange() {
		showProgressDialog();
		String schoolId = GlobalData.instance().getSchoolId();
		String url =  SmartCampusUrlUtils.getNormalRangeUrl(GlobalMessageData.instance().getUserType() && studentBean != null ?studentBean.schoolId+"" :schoolId);
		
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onError(String arg0) {
				getDayData();
				ToastUtils.showLongToast(arg0);
			}

			@Override
			public void onSuccess(JSONObject arg0) {
				try {
					// Only a response with code 0 is applied. optInt returns 0 for a missing key,
					// which keeps that picture section hidden.
					if(arg0!=null&& arg0.getInt("code")==0){
						int healthCodeNum = arg0.optInt("healthCodeNum");
						int tripCodeNum = arg0.optInt("tripCodeNum");
						minHealthPicNum = healthCodeNum;
						minPathPicNum = tripCodeNum;
						LogHelper.d("healthCodeNum "+healthCodeNum+" tripCodeNum "+tripCodeNum);
						resetGridView();
						String str = arg0.getString("normalRange");
						// normalRange is a comma-separated string; its first two parts are parsed
						// in order and stored globally.
						if(str != null && str.contains(",")){
							String[] strArray = str.split(",");
		                    double[] ranges = new double[strArray.length];
		                    ranges[0] = Double.valueOf(strArray[0]);
		                    ranges[1] = Double.valueOf(strArray[1]);
		                    GlobalData.instance().setNormalRanges(ranges);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// getDayData runs after every response, including one whose code is not 0 or whose
				// JSON parsing failed.
				getDayData();
			}
		}); 
	}
	/**
	 * Requests the current report. When the user type is true it uses the passed student, or the
	 * global student if none was passed, with type 1; otherwise it uses the account's own sid with
	 * type 2.
	 */
	private void getDayData(){
		showProgressDialog();
		String url;
		if(GlobalMessageData.instance().getUserType()){
			if(studentBean!=null){
				url = SmartCampusUrlUtils.getHealthUrl(studentBean.sid, 1);
			}else{
				url = SmartCampusUrlUtils.getHealthUrl(GlobalMessageData.instance().getStudentBean().sid, 1);
			}
		}else{
			url = SmartCampusUrlUtils.getHealthUrl(InfoReleaseApplication.authenobjData.sid, 2);
		}
		
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onError(String arg0) {
				getWeekData();
				ToastUtils.showLongToast(arg0);
			}

			@Override
			public void onSuccess(JSONObject arg0) {
				JSONArray studentArray;
				if (arg0 != null) {
					studentArray = arg0.optJSONArray("students");
					if (studentArray != null && studentArray.length() > 0) {
						// Only the first entry of "students" is used to pre-fill the form.
						mReportHealthBean = new ReportHealthBean(
								(JSONObject) studentArray.opt(0));
						// The temperature is pre-filled only when it is positive, so a value of 0
						// leaves the field empty.
						if(mReportHealthBean.selfReportTemp > 0.0) {
							tempEt.setText(mReportHealthBean.selfReportTemp
									+ "");
						}
						// A symptom stored as the text "null" or as an empty string is shown as
						// the default healthy phrase instead.
						if (mReportHealthBean.symptom != null) {
							if(mReportHealthBean.symptom != null && !mReportHealthBean.symptom.equals("null") && !mReportHealthBean.symptom.equals("")) {
								healthEt.setText(mReportHealthBean.symptom);
							}else{
								healthEt.setText("身体健康");
							}
						}
					} else {
						// With no stored report, an empty bean starts the form.
						mReportHealthBean = new ReportHealthBean();
					}
					// Appends the add slot only when the list has room and has no slot yet: two
					// pictures give [a, b, null], while three pictures get no slot.
					if(mReportHealthBean.files.size() < 3 && !mReportHealthBean.files.contains(null)){
						mReportHealthBean.files.add(null);
					}
					if(mReportHealthBean.healthCodes.size() < 3 && !mReportHealthBean.healthCodes.contains(null)){
						mReportHealthBean.healthCodes.add(null);
					}
					if(mReportHealthBean.tripCodes.size() < 3 && !mReportHealthBean.tripCodes.contains(null)){
						mReportHealthBean.tripCodes.add(null);
					}
					// Each adapter wraps the bean's own list, so edits to that list followed by
					// notifyDataSetChanged show up directly in the grid.
					cottomsFileAdapter = new CottomsFileAdapter(TeacherHealthActivity.this, mReportHealthBean.files);
					cottomsFileAdapter.setOnDelBtnClickListener(new CottomsFileAdapter.OnDelBtnClickListener() {
						@Override
						public void onDelPic(int position) {
							// After a removal the list may drop below three, so the slot is
							// restored: deleting b from [a, b, c] gives [a, c, null].
							mReportHealthBean.files.remove(position);
							if(mReportHealthBean.files.size() < 3 && !mReportHealthBean.files.contains(null)){
								mReportHealthBean.files.add(null);
							}
							cottomsFileAdapter.notifyDataSetChanged();
						}
					});
					healthFileAdapter = new CottomsFileAdapter(TeacherHealthActivity.this, mReportHealthBean.healthCodes);
					healthFileAdapter.setOnDelBtnClickListener(new CottomsFileAdapter.OnDelBtnClickListener() {
						@Override
						public void onDelPic(int position) {
							mReportHealthBean.healthCodes.remove(position);
							if(mReportHealthBean.healthCodes.size() < 3 && !mReportHealthBean.healthCodes.contains(null)){
								mReportHealthBean.healthCodes.add(null);
							}
							healthFileAdapter.notifyDataSetChanged();
						}
					});
					tripFileAdapter = new CottomsFileAdapter(TeacherHealthActivity.this, mReportHealthBean.tripCodes);
					tripFileAdapter.setOnDelBtnClickListener(new CottomsFileAdapter.OnDelBtnClickListener() {
						@Override
						public void onDelPic(int position) {
							mReportHealthBean.tripCodes.remove(position);
							if(mReportHealthBean.tripCodes.size() < 3 && !mReportHealthBean.tripCodes.contains(null)){
								mReportHealthBean.tripCodes.add(null);
							}
							tripFileAdapter.notifyDataSetChanged();
						}
					});
					// The grids get adapters only here, so they stay empty if the day request
					// fails.
					gridView.setAdapter(cottomsFileAdapter);
					gridView2.setAdapter(healthFileAdapter);
					gridView3.setAdapter(tripFileAdapter);
				}
				
				// The week chart loads whether or not the day data arrived or parsed.
				getWeekData();
			}
		});
	}
	/**
	 * Loads the week's temperatures for the same subject as getDayData. It does not open the
	 * progress dialog itself but closes the one left open by the earlier requests, and it runs
	 * again after a successful submission.
	 */
	private void getWeekData(){
		String url;
		if(GlobalMessageData.instance().getUserType()){
			if(studentBean!=null){
				url = SmartCampusUrlUtils.getParentQueryTemperatureUrl(studentBean.sid);
			}else{
				url = SmartCampusUrlUtils.getParentQueryTemperatureUrl(GlobalMessageData.instance().getStudentBean().sid);
			}
		}else{
			url = SmartCampusUrlUtils.getParentQueryTemperatureUrl(InfoReleaseApplication.authenobjData.sid);
		}
		
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onError(String arg0) {
				hideProgressDialog();
				ToastUtils.showLongToast(arg0);
			}
			
			@Override
			public void onSuccess(JSONObject arg0) {
				hideProgressDialog();
				if(arg0!=null){
					JSONObject jsonObject=arg0.optJSONObject("datas");
					// datas may be absent, in which case ReportTempBean receives null.
					mBean = new ReportTempBean(jsonObject);
					zigzaglineView.setData(mBean.selfReportTemp, mBean.schoolReportTemp, dateList);
				}
			}
		});
	}
	
	/**
	 * Each id string arrives with a trailing comma, which is cut off here: "12,15," becomes
	 * "12,15", and an empty string stays empty.
	 */
	private  void commotData(String temp,String symptom,String fids,String hids,String tids){
		showProgressDialog();
		if (fids != null && fids.length() > 0) {
			fids = fids.substring(0, fids.length() - 1);
		}
		if (hids != null && hids.length() > 0) {
			hids = hids.substring(0, hids.length() - 1);
		}
		if (tids != null && tids.length() > 0) {
			tids = tids.substring(0, tids.length() - 1);
		}
		String url;
		// The subject and type are chosen by the same rule as in getDayData.
		if(GlobalMessageData.instance().getUserType()){
			if(studentBean!=null){
				url = SmartCampusUrlUtils.getParentHealthcheckUrl(studentBean.sid,temp,symptom,1,fids,hids,tids);
			}else{
				url = SmartCampusUrlUtils.getParentHealthcheckUrl(GlobalMessageData.instance().getStudentBean().sid,temp,symptom,1,fids,hids,tids);
			}
		}else{
			url = SmartCampusUrlUtils.getParentHealthcheckUrl(InfoReleaseApplication.authenobjData.sid,temp,symptom,2,fids,hids,tids);
		}
		
		
		Net.instance().getJson(url, new Net.JsonListener() {
			
			// Any response that reaches onSuccess refreshes the chart and shows the success
			// dialog; arg0 is not read.
			@Override
			public void onSuccess(JSONObject arg0) {
				hideProgressDialog();
				getWeekData();
				showHintDialog(1);
			}
			
			@Override
			public void onError(String arg0) {
				hideProgressDialog();
				showHintDialog(0);
			}
		});
	}
	/**
	 * Type 1 shows the success text, and confirming it closes the activity. Any other type shows
	 * the failure text and leaves the screen open so the user can retry.
	 */
	private void showHintDialog(final int type) {
		StringBuilder builder = new StringBuilder();
		if (type == 1) {
			builder.append("上报成功！");
		} else {
			builder.append("上报失败，请检查原因！");
		}

		CommonSimpleHintDialog statusDialog = new CommonSimpleHintDialog(this, builder.toString(), "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 1) {
							finish();
						}
					}
				});
		statusDialog.show();
	}
	/**
	 * Joins the names of the selected symptoms with commas in list order: if the first and third
	 * are selected, the result is "A,C".
	 */
	private void setSymptomData() {
        String str = "";
        for (int i = 0; i < symptomList.size(); i++) {
            if (symptomList.get(i).isSel) {
                str = str + symptomList.get(i).name + ",";
            }
        }
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }

        healthEt.setText(str);

    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1, 2 and 3 match the files, health code and trip code grids.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// New pictures are marked local with fileType 307 and inserted just before the
				// last element, which is the add slot.
				ArrayList<String> picList = data.getStringArrayListExtra("img_data");
				if (picList != null && picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++){
						CottomsFileBean bean = new CottomsFileBean();
						bean.isLocal = true;
						bean.fileType = 307;
						bean.fileUrl = picList.get(i);
						if(mReportHealthBean!=null)mReportHealthBean.files.add(mReportHealthBean.files.size() -1,bean);
					}
					// When the list grows past three, index 3 is removed: [a, null] plus picks b
					// and c becomes [a, b, c, null], and dropping index 3 removes the slot to give
					// [a, b, c].
					if(mReportHealthBean!=null && mReportHealthBean.files.size() > 3){
						mReportHealthBean.files.remove(3);
					}
					cottomsFileAdapter.notifyDataSetChanged();
				}
			}else if (requestCode == 2) {
				// Same insertion and trimming as request code 1, for the health code list.
				ArrayList<String> picList = data.getStringArrayListExtra("img_data");
				if (picList != null && picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++){
						CottomsFileBean bean = new CottomsFileBean();
						bean.isLocal = true;
						bean.fileType = 307;
						bean.fileUrl = picList.get(i);
						if(mReportHealthBean!=null)mReportHealthBean.healthCodes.add(mReportHealthBean.healthCodes.size() -1,bean);
					}
					if(mReportHealthBean!=null && mReportHealthBean.healthCodes.size() > 3){
						mReportHealthBean.healthCodes.remove(3);
					}
					healthFileAdapter.notifyDataSetChanged();
				}
			}else if (requestCode == 3) {
				// Same insertion and trimming as request code 1, for the trip code list.
				ArrayList<String> picList = data.getStringArrayListExtra("img_data");
				if (picList != null && picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++){
						CottomsFileBean bean = new CottomsFileBean();
						bean.isLocal = true;
						bean.fileType = 307;
						bean.fileUrl = picList.get(i);
						if(mReportHealthBean!=null)mReportHealthBean.tripCodes.add(mReportHealthBean.tripCodes.size() -1,bean);
					}
					if(mReportHealthBean!=null && mReportHealthBean.tripCodes.size() > 3){
						mReportHealthBean.tripCodes.remove(3);
					}
					tripFileAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * These are fields rather than locals because the upload callback appends the new ids to them
	 * after uploadFile returns.
	 */
	private String fileIds = "",healthCodeIds = "",tripCodeIds = "";
	/**
	 * Split picPathList into three consecutive runs (files, then health codes, then trip codes) so
	 * the returned ids can be mapped back to their groups.
	 */
	private int count0=0,count1=0,count2=0;
	/**
	 * Sorts the pictures into two kinds: local ones go into picPathList to be uploaded, and
	 * pictures already on the server add their fileId to the id string for their group. The null
	 * slots are skipped.
	 */
	private void uploadFile(final String temp,final String symptom) {
		List<String> picPathList = new ArrayList<String>();
		fileIds = "";
		healthCodeIds = "";
		tripCodeIds = "";
		if(mReportHealthBean!=null && mReportHealthBean.files != null )
			for (int i = 0; i < mReportHealthBean.files.size(); i++) {
				if(mReportHealthBean.files.get(i) != null) {
					if (mReportHealthBean.files.get(i).isLocal) {
						picPathList.add(mReportHealthBean.files.get(i).fileUrl);
					} else {
						fileIds = fileIds + mReportHealthBean.files.get(i).fileId + ",";
					}
				}
			}
		// Example: one local file, two local health codes and no local trip codes give count0 = 1,
		// count1 = 2 and count2 = 0.
		count0 = picPathList.size();
		if(mReportHealthBean!=null && mReportHealthBean.healthCodes != null )
			for (int i = 0; i < mReportHealthBean.healthCodes.size(); i++) {
				if(mReportHealthBean.healthCodes.get(i) != null) {
					if (mReportHealthBean.healthCodes.get(i).isLocal) {
						picPathList.add(mReportHealthBean.healthCodes.get(i).fileUrl);
					} else {
						healthCodeIds = healthCodeIds + mReportHealthBean.healthCodes.get(i).fileId + ",";
					}
				}
			}
		count1 = picPathList.size() - count0;
		if(mReportHealthBean!=null && mReportHealthBean.tripCodes != null )
			for (int i = 0; i < mReportHealthBean.tripCodes.size(); i++) {
				if(mReportHealthBean.tripCodes.get(i) != null) {
					if (mReportHealthBean.tripCodes.get(i).isLocal) {
						picPathList.add(mReportHealthBean.tripCodes.get(i).fileUrl);
					} else {
						tripCodeIds = tripCodeIds + mReportHealthBean.tripCodes.get(i).fileId + ",";
					}
				}
			}
		count2 = picPathList.size() - count0 - count1;
		if (picPathList.size() > 0) {
			showProgressDialog();
			// The upload starts 300 ms after the progress dialog is shown, on a Handler bound to
			// the current thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ImgUploadUtil.uploadNotifyImgs(TeacherHealthActivity.this, picPathList, 307, new UploadImgListener() {
						
						@Override
						public void uploadImgSuccessListener(List<Integer> fileId) {
							// The returned ids are matched to picPathList by position: with counts
							// 1, 2 and 0, id 0 goes to files and ids 1 and 2 go to health codes.
							// Ids beyond the total count are ignored.
							if(fileId != null) {
								for (int i = 0; i < fileId.size(); i++) {
									if(i < count0) {
										fileIds = fileIds + fileId.get(i) + ",";
									}else if (i < count0 + count1) {
										healthCodeIds = healthCodeIds + fileId.get(i) + ",";
									}else if (i < count0 + count1 + count2) {
										tripCodeIds = tripCodeIds + fileId.get(i) + ",";
									}
								}
							}
							LogHelper.d("fileIds "+fileIds + "healthCodeIds "+healthCodeIds + "tripCodeIds "+tripCodeIds);
							commotData(temp,symptom,fileIds,healthCodeIds,tripCodeIds);
						}
						
						@Override
						public void uploadImgErrorListener(String errorMsg) {
							// On an upload error nothing is submitted; the toast is shown only
							// while the activity is still alive.
							if(!isDestroyed())ToastUtils.showLongToast(errorMsg);
							hideProgressDialog();
						}
					});
				}
			}, 300);
		} else {
			// With no local pictures, the report is submitted right away using only the ids of
			// pictures already on the server.
			commotData(temp,symptom,fileIds,healthCodeIds,tripCodeIds);
		}
	}
}
