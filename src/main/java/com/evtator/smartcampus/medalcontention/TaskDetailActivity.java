/*
 * Shows the subtasks of one medal task one page at a time, in a mode chosen from intent extras:
 * browse only, show answers, write answers, or change scores. onCreate reads the extras, initView
 * wires the views, and initData fetches the subtask list. setData then snapshots the original
 * answers and builds the answer-file adapter. Each page change runs setAnswerLayout and then
 * setAnswerData. In write mode, paging first calls saveModifyAnswer, which stores the page's
 * answer and uploads new local files through uploadAnswerFile. The handler swaps the returned IDs
 * into the answer and resumes through the OnUpEndListener. commitTaskAnswerData finally posts
 * every answer. itemBeans, itemTag, the fileIds placeholders and the upload ID queues are state
 * shared across these steps.
 */
package com.evtator.smartcampus.medalcontention;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.communicine.LMediaPlayerManger.PlayMusicCompleteListener;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.medalcontention.SubjectiveItemAdapter.MyDeleteClickListener;
import com.evtator.smartcampus.medalcontention.SubjectiveItemAdapter.MyOnItemClickListener;
import com.evtator.smartcampus.medalcontention.SubjectiveItemAdapter.MyOnTouchListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.MyConstant;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.TimeConvertUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.utils.UploadVideoImgListener;
import com.evtator.smartcampus.utils.VideoImgUploadUtil;
import com.evtator.smartcampus.utils.VideoUploadUtil;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.widgets.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the page buttons and the score plus and minus buttons share the
 * single onClick switch below.
 */
public class TaskDetailActivity extends CustomTitleActivity implements OnClickListener{
	
	private Button taskFrontBtn;//任务上一页按钮   
	private Button taskNextBtn;//任务下一页按钮   
	private String taskName = "";//任务名称
	private TextView taskCountTv;//任务页面计数   
	private HorizontalListView taskAnswerLv;//任务答案列表    
	private EditText taskEdit;//任务答案输入框 
	
	private ImageView scoreAddBtn;//主观题分数增加按钮    
	private ImageView scoreDelBtn;//主观题分数减少按钮   
	private TextView taskScoreTv;//任务分数   
	private RelativeLayout subjectiveItemRl;//主观答案布局
	private RelativeLayout objectiveItemRl;//客观答案布局（包括选择题和判断题）
	private TextView taskTimeTv;//限时答题时间   
	
	private WebView webView;
	private ProgressBar webLoading;
	
	private boolean taskIsOnlyBrowse;//是否只浏览，默认为false   
	private boolean taskIsShowAnswer;//是否显示答案（查看答案）  
	
	private boolean taskIsModifyAnswer;//是否修改答案（写答案） 
	private boolean taskIsModifyScore;//是否修改分数（改评分）  
	private boolean taskIsEnd;//本次任务是否已结束
	private boolean isParent;//是否从家长端进入
	/**
	 * Read only in parent mode by setAnswerData; otherwise the obtained score (getscore) is always
	 * shown.
	 */
	private boolean scoreType;//分数类型   true--显示得分    false--显示题目分值
	/**
	 * Set after a successful score change; the title back button then returns RESULT_OK so the
	 * caller can refresh.
	 */
	private boolean scoreIsChange;//分数是否改变过     如果改变过，返回时通知列表刷新界面
	/**
	 * Time limit in minutes; 0 means the task is not timed. The UPDATETIME handler compares
	 * elapsed whole minutes against it.
	 */
	private int taskTime;//限时答题时间
	
	private int studentId;//学生Id
	private int taskId;//任务Id
	private int medalid;//勋章Id
	
	/**
	 * Points at the element of beanList for the current page, so answer and score edits made
	 * through it land directly in beanList.
	 */
	private TaskAnswerBean currentAnswerBean;//当前回答的问题类
	private TaskAnswerBean currentAnswerBeanTag;//当前题目的副本
	/**
	 * Filled from the "datas" array of the subtask list response, one bean per page; page indexes
	 * into it.
	 */
	private List<TaskAnswerBean> beanList = new ArrayList<>();//题目数据列表        
	/**
	 * Built by setData in the same order as beanList, so setFinish can compare the two lists index
	 * by index.
	 */
	private List<TaskAnswerBean> answerBeanListTag = new ArrayList<>();//题目原始数据列表，用于保存(与beanList比较问题是否有修改)
	/**
	 * Current page index, kept between 0 and beanList.size() - 1 by the bounds checks around every
	 * increment and decrement.
	 */
	private int page = 0;//页面计数  
	
	private SubjectiveItemAdapter mAdapter;//答案适配器（列表类）   
	private File mAudioFile;//录音文件
	private AudioManager mAudioManager;//媒体文件控制类  
	private boolean isSelectType = false;//选择题是否是多选
	/**
	 * Adapter data for the horizontal answer list. Answer files (fileType 0 image, 1 audio, 2
	 * video) come first, followed by itemTag add-button entries (fileType 3, 4, 5) at the tail.
	 * New files are always inserted at size - itemTag so they stay in front of the buttons.
	 */
	private ArrayList<AnswerItemBean> itemBeans = new ArrayList<>();//列表数据类  
	private ArrayList<AnswerItemBean> itemList = new ArrayList<>();//添加按钮数据类
	/**
	 * Cleared by startRecord when the recorder cannot open the microphone or start. The next
	 * release or cancel event stops recording and sets it back to true.
	 */
	private boolean isPermission = true;//权限检查标签
	/**
	 * Filled by getMyImgList, which only appends; callers clear it first.
	 */
	private ArrayList<String> myImgList = new ArrayList<>();//用于储存该题目所有图片的地址
	/**
	 * Eight option boxes A to H, parallel to boxImgList: index i is option i of the current choice
	 * question.
	 */
	private List<CheckBox> boxList = new ArrayList<>();//选择题按钮
	private List<ImageView> boxImgList = new ArrayList<>();//选择题答案图标
	
	private MediaRecorder mMediaRecorder = null;
	private String mFilePath = "";
	private long startTime = 0;
	private long endTime = 0;
	private LMediaPlayerManger mediaPlayer;
	/**
	 * Written by playback code and read by the RECORDTIME handler case; volatile keeps the latest
	 * value visible across threads.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Path of the most recent recording; becomes the url of the audio item added when the press
	 * ends.
	 */
	private String recordPath;
	private TextView recordTimeView;
	/**
	 * Seconds counted by the recording timer; reaching HOMEWORK_RECORD_MAX_LENGTH stops the
	 * recorder.
	 */
	private int recordTime;
	private int currTime;
	private Timer myTimer;
	private Timer mTimer;
	private AnimationDrawable animDrawable;
	private ProgressDialog progressDialog;//加载进度框
	/**
	 * Set by the delete button so the list item click raised by the same tap is swallowed once.
	 */
	private boolean isDeleteRes = false;
	/**
	 * Once set by a delete, setFinish treats the task as changed no matter what the answers
	 * compare as.
	 */
	private boolean isRemoveTag = false;
	private int currentTime = 0;
	/**
	 * Length of the audio being played, kept so playEndOrFail can restore the label to the full
	 * duration.
	 */
	private String autioTime = null;
	private boolean isEqual;
	/**
	 * Message codes for the handler; the two timers post their ticks through it so that views are
	 * only touched on the thread that owns the handler.
	 */
	private static final int RECORDTIME = 3;
    private static final int UPDATETIME = 4;
	
	/**
	 * Message codes shared by the upload chain, the submit request and the handler switch.
	 */
	public static final int UPLOAD_PIC_AUDIO = 1;//上传成功
	public static final int UPLOADSTATUS = 0;
	public static final int UPLOAD_ERROR = 2;//上传失败
	private static final int FILE_UPLOAD_ERROR = 5;//文件上传错误
	private static final int COMPLETE_ERROR = 6;//完成任务错误
	private static final String TAG = "TaskDetailActivity";
	
	private Timer mTaskTimer;//任务定时器   
	/**
	 * Elapsed seconds of a timed answer, sent to the server as completeTime when the task is
	 * submitted.
	 */
	private int taskTimeTad = 0;//限时答题已用时间（秒）
	/**
	 * Tells the upload failure dialog which way the user was moving so its skip and retry buttons
	 * can continue in that direction.
	 */
	private int taskBtnClickType = 0;//按钮点击类型    0：下一页按钮或完成任务按钮    1：上一页按钮  
	
	/**
	 * Passed to the adapter in setData; false for show-answer and score modes so files cannot be
	 * removed there.
	 */
	private boolean isShowDelBtn;//是否显示删除按钮（查看答案和修改评分时不显示）  
	private boolean isTag = false;
	/**
	 * Types of the already uploaded files of the current answer, filled by saveModifyAnswer. Its
	 * size is the offset the handler adds when it looks for placeholder slots for new files.
	 */
	List<Integer> itemFileTypeTags = new ArrayList<>();//该答案已上传文件类型  
	/**
	 * Types of the current answer's new local files, in list order, each matched by an empty
	 * placeholder in fileIds.
	 */
	List<Integer> itemLocalFileTypeTags = new ArrayList<>();//该答案新加文件类型（本地文件） 
	/**
	 * Queues of IDs returned by the uploads, each with a type suffix such as "_184". The handler
	 * consumes them from the front as it meets local items of that type.
	 */
	private List<String> imgFileIds = new ArrayList<>();//该答案新加图片文件Id（组合已上传到服务上的文件Id）
	private List<String> audioFileIds = new ArrayList<>();//该答案新加音频文件Id（组合已上传到服务上的文件Id）
	private List<String> videoFileIds = new ArrayList<>();//该答案新加视频文件Id（组合已上传到服务上的文件Id）  
	/**
	 * Preview image URLs for uploaded videos, consumed in step with videoFileIds.
	 */
	private List<String> videoFileImgs = new ArrayList<>();// 用于获取新加视频文件图片地址（上传结束后）  
	/**
	 * Stored by saveModifyAnswer and invoked either directly, when nothing needs uploading, or by
	 * the UPLOAD_PIC_AUDIO case once all uploads have finished.
	 */
	private OnUpEndListener onUpListener;//文件上传监听    用于获取所上传所有文件（图片、音频、视频等）都上传结束
	/**
	 * Number of add-button entries at the tail of itemBeans. Every loop over real answer files
	 * stops at itemBeans.size() - itemTag.
	 */
	private int itemTag = 0;//添加按钮数量：图片、录音、视频添加按钮
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Upload callbacks,
	 * the submit request and the timers all reach the UI through it.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Every upload succeeded. Each local item still lacking a fileId gets the next ID
                // of its type, both in the list item and in the matching placeholder slot of
                // currentAnswerBean.fileIds.
                case UPLOAD_PIC_AUDIO:
                    for(int i = 0;i<itemBeans.size() - itemTag;i++){
                        if(itemBeans.get(i).isLocal){
                            if(itemBeans.get(i).fileType == 0 && itemBeans.get(i).fileId.equals("")){//图片
                                //若是新传图片，将图片fileId添加到fileIds对应的本地文件位置上
                                List<Integer> tempIndexs = new ArrayList<>();
                                for(int j = 0;j<itemLocalFileTypeTags.size();j++){
                                    if(itemLocalFileTypeTags.get(j) == 0){
                                        tempIndexs.add(itemFileTypeTags.size() + j);
                                    }
                                }
                                // Only the first slot still holding "" is filled, so successive
                                // images of the same type take successive slots.
                                for(int j = 0;j<tempIndexs.size();j++){
                                    if(currentAnswerBean.fileIds.get(tempIndexs.get(j)).equals("")){
                                        currentAnswerBean.fileIds.set(tempIndexs.get(j), imgFileIds.get(0));
                                        break;
                                    }
                                }
                                // Removes the 4-character type suffix; for example an image ID
                                // "57_184" leaves "57" as the item's own fileId.
                                itemBeans.get(i).fileId = imgFileIds.get(0).substring(0, imgFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                // Drops the consumed ID so the next local image takes the next one
                                // in the queue.
                                imgFileIds.remove(0);
                            }else if(itemBeans.get(i).fileType == 1 && itemBeans.get(i).fileId.equals("")){//音频
                                //若是新传音频，将音频fileId添加到fileIds对应的本地文件位置上
                                List<Integer> tempIndexs = new ArrayList<>();
                                for(int j = 0;j<itemLocalFileTypeTags.size();j++){
                                    if(itemLocalFileTypeTags.get(j) == 1){
                                        tempIndexs.add(itemFileTypeTags.size() + j);
                                    }
                                }
                                for(int j = 0;j<tempIndexs.size();j++){
                                    if(currentAnswerBean.fileIds.get(tempIndexs.get(j)).equals("")){
                                        // Audio slots also carry the clip length, for example
                                        // "60_186_audioDuration=5".
                                        currentAnswerBean.fileIds.set(tempIndexs.get(j), audioFileIds.get(0) + "_audioDuration=" + itemBeans.get(i).audioLength);
                                        break;
                                    }
                                }
                                itemBeans.get(i).fileId = audioFileIds.get(0).substring(0, audioFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                audioFileIds.remove(0);
                            }else if(itemBeans.get(i).fileType == 2 && itemBeans.get(i).fileId.equals("")) {//视频
                                //若是新传视频，将视频fileId添加到fileIds对应的本地文件位置上
                                List<Integer> tempIndexs = new ArrayList<>();
                                for(int j = 0;j<itemLocalFileTypeTags.size();j++){
                                    if(itemLocalFileTypeTags.get(j) == 2){
                                        tempIndexs.add(itemFileTypeTags.size() + j);
                                    }
                                }
                                for(int j = 0;j<tempIndexs.size();j++){
                                    if(currentAnswerBean.fileIds.get(tempIndexs.get(j)).equals("")){
                                        // Video slots carry the preview URL that was uploaded for
                                        // the same video, taken from the head of videoFileImgs.
                                        currentAnswerBean.fileIds.set(tempIndexs.get(j), videoFileIds.get(0) + "_url=" + videoFileImgs.get(0));
                                        break;
                                    }
                                }
                                itemBeans.get(i).fileId = videoFileIds.get(0).substring(0, videoFileIds.get(0).length() - 4);
                                itemBeans.get(i).isLocal = false;
                                videoFileIds.remove(0);
                                videoFileImgs.remove(0);
                            }
                            Log.e("run", "UPLOAD_FILE");
                        }
                    }
                    // materialList holds the same item objects that were copied from itemBeans, so
                    // this clears the local flag on everything the page now holds.
                    for(int i = 0;i<currentAnswerBean.materialList.size();i++){
                        currentAnswerBean.materialList.get(i).isLocal = false;//重置所有资源缓存状态  
                    }
                    // Hides the loader and resumes the paging or submit step that saveModifyAnswer
                    // was started for.
                    if(onUpListener != null){
                    	hideLoadDialog();
                        onUpListener.upEnd();
                    }
                    break;
                case UPLOAD_ERROR:
                    String errorStr = msg.getData().getString("errorStr");
                    Log.e("run", errorStr + "");
                    Toast.makeText(TaskDetailActivity.this, errorStr + "", 1500).show();
                    hideLoadDialog();
                    break;
                // A file upload failed. Placeholder IDs are removed so that the answer only keeps
                // files that really have server IDs.
                case FILE_UPLOAD_ERROR://文件上传错误
                	String hint = msg.getData().getString("errorStr");//错误提示
            		for (Iterator<String> iterator = currentAnswerBean.fileIds.iterator(); iterator.hasNext();) {//删除未上传文件的占位ID
						String id = iterator.next();
						if(id.equals("")){
							iterator.remove();
						}
					}
            		String title = "文件上传失败，是否跳过本题，提交答案?";//标题
            		String buttonText = "提交";//按钮文字
            		// The dialog text depends on the direction of travel and, when going forward,
            		// on whether this is the last page (submit) or not (next question). The
            		// server's reason is inserted when one was sent.
            		if(taskBtnClickType == 0){//点下一页或完成任务按钮的错误提示 
            			if(beanList.size() == 0 || page == beanList.size() - 1){//完成任务
            				title = "文件上传失败，是否跳过本题，提交答案?";
            				buttonText = "提交";
            				if(hint != null && !hint.isEmpty()){
            					title = "文件上传失败（原因:" + hint + "）" + "，是否跳过本题，提交答案?";
            				}
            				
            			}else{//进入下一页页面
            				title = "文件上传失败，是否跳过本题，进入下一题?";
            				buttonText = "下一题";
            				if(hint != null && !hint.isEmpty()){
            					title = "文件上传失败（原因:" + hint + "），是否跳过本题，进入下一题?";
            				}
            			}
            		}else{//上翻页面的错误提示
            			title = "文件上传失败，是否跳过本题，进入上一题?";
            			buttonText = "上一题";
            			if(hint != null && !hint.isEmpty()){
            				title = "文件上传失败（原因:" + hint + "），是否跳过本题，进入上一题?";
            			}
            		}
            			
            		// The first listener skips the failed files and continues as planned. The
            		// second runs saveModifyAnswer again, which rebuilds the lists from itemBeans
            		// and uploads the still-local files once more before continuing.
            		CommonSimpleDialog dialog = new CommonSimpleDialog(TaskDetailActivity.this, title, "重新上传", buttonText,
            				new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same last-page test as the next button: finishing the task
									// submits, otherwise the page moves with bounds checks.
									if(taskBtnClickType == 0 && (beanList.size() == 0 || page == beanList.size() - 1)){//完成任务
										commitTaskAnswerData();
									}else{
										if(taskBtnClickType == 0){//下一题
			            					if(page < beanList.size() - 1){
			            						page ++;
			            					}
			            				}else{//上一题
			            					if(page > 0){
			            						page--;
			            					}
			            				}
			            				setAnswerLayout();
			            				setAnswerData(page);
									}
								}
					}, new OnClickListener() {//重新上传后再翻页或提交
						@Override
						public void onClick(View v) {
							if(taskBtnClickType == 0 && (beanList.size() == 0 || page == beanList.size() - 1)){//完成任务
								saveModifyAnswer(new OnUpEndListener() {//检测文件上传是否结束
									@Override
									public void upEnd() {
										commitTaskAnswerData();
									}
								});
							}else{
								saveModifyAnswer(new OnUpEndListener() {//检测文件上传是否结束
									@Override
									public void upEnd() {
										if(taskBtnClickType == 0){//下一题
			            					if(page < beanList.size() - 1){
			            						page ++;
			            					}
			            				}else{//上一题
			            					if(page > 0){
			            						page--;
			            					}
			            				}
			            				setAnswerLayout();
			            				setAnswerData(page);
									}
								});
							}
						}
					}, 4);
				    dialog.show();
                    break;
                // Submit failed (error code or network error). The user can only retry the submit
                // or leave, because touches outside the dialog do not close it.
                case COMPLETE_ERROR:     //完成任务错误   提交时网络波动等原因
                	CommonSimpleDialog dialog1 = new CommonSimpleDialog(TaskDetailActivity.this, "提交失败，是否重新提交?", "重新提交", "退出", 
                    		new OnClickListener() {//退出（取消任务）
								@Override
								public void onClick(View v) {
									finish();
								}
					}, new OnClickListener() {//重试（提交任务答案）
							@Override
							public void onClick(View v) {
								commitTaskAnswerData();
							}
					}, 4);
                	dialog1.setCanceledOnTouchOutside(false);
                	dialog1.show();
                	break;
                // Playback ticks arriving after playback stopped are ignored, so the label keeps
                // the full length restored by playEndOrFail.
                case RECORDTIME:
                    if (isPlaying == false) {
                        return;
                    }
                    currentTime = msg.arg1;
                    recordTimeView.setText(TimeConvertUtil.formatTurnM(String.valueOf(currentTime)));

                    break;
                // arg1 holds elapsed seconds, split into minutes and seconds with zero padding.
                // Example: 125 gives 2 minutes and 5 seconds, shown as "02   05".
                case UPDATETIME:        //已用时间
                	int taskTimeRest = msg.arg1;
                	int minurte = taskTimeRest / 60;
                	// The display turns red once elapsed whole minutes equal the time limit.
                	if(minurte == taskTime){
                		taskTimeTv.setTextColor(Color.parseColor("#FF0000"));
                	}
                	int mill = taskTimeRest % 60;
                	if (minurte < 10 && mill < 10) {
                    	taskTimeTv.setText("0" + minurte + "   " + "0" + mill);
					} else if (minurte < 10 && mill >= 10) {
						taskTimeTv.setText("0" + minurte + "   " + mill);
					} 
                	else if (minurte >= 10 && mill < 10) {
						taskTimeTv.setText(minurte + "   " + "0" + mill);
					} else {
						taskTimeTv.setText(minurte + "   " + mill);
					}
                    break;
            }
        }
    };
    
    private List<String> videoFiles = new ArrayList<>();//添加的视频文件（用于删除缓存）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_task_detail_layout);
		
		// Recordings are written here, and onDestroy empties the whole folder.
		mFilePath = getFilesDir()+"/record/";
		
		taskIsOnlyBrowse = getIntent().getBooleanExtra("taskOnlyBrowse", false);
		taskIsShowAnswer = getIntent().getBooleanExtra("taskShowAnswer", false);
		taskIsModifyAnswer = getIntent().getBooleanExtra("taskModifyAnswer", false);
		taskIsModifyScore = getIntent().getBooleanExtra("taskModifyScore", false);
		taskTime = getIntent().getIntExtra("taskAnswerTime", 0);  
		taskName = getIntent().getStringExtra("taskName"); 
		taskIsEnd = getIntent().getBooleanExtra("taskEnd", false);
		isParent = getIntent().getBooleanExtra("contentionFromParent", false);
		scoreType = getIntent().getBooleanExtra("taskShowGetScore", false);
		
		int stateType = getIntent().getIntExtra(ContentionTaskBean.STATE_TYPE, -1);
		if(stateType == ContentionTaskBean.STATE_NOT_BEGIN) 
			ToastUtils.showShortToast("任务还没开始，不能答题");
		else if(stateType == ContentionTaskBean.STATE_FINISH)
			ToastUtils.showShortToast("当前任务只能答一次，已完成，不能再答题");
		else if (stateType == ContentionTaskBean.STATE_TO_ANSWER_NOT || stateType == ContentionTaskBean.STATE_ANSWERED_NOT  || stateType == ContentionTaskBean.STATE_ANSWERED_PART_NOT) 
			ToastUtils.showShortToast("不在当前任务答题时间段，不可答题");
		else if (stateType == ContentionTaskBean.STATE_OVER_END) 
			ToastUtils.showShortToast("当前任务答已结束");
		else if(stateType == ContentionTaskBean.STATE_ANSWERED_FINISH_1 || stateType == ContentionTaskBean.STATE_ANSWERED_FINISH_2 || stateType == ContentionTaskBean.STATE_ANSWERED_FINISH_3)
			ToastUtils.showShortToast("当前任务已颁章，不能再答题");
		
		// Score mode and write mode both switch off show-answer. initView still checks browse
		// first, so browse wins over every other flag.
		if(taskIsModifyScore)//修改分数模式
			taskIsShowAnswer =  false;
		if(taskIsModifyAnswer)//写答案模式
			taskIsShowAnswer =  false;
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// initView must run before initData because the network callback in initData fills the
		// views created here.
		initView();
		initData();
	}
	
	//初始化UI和控件点击事件  
	private void initView() {
		initTitleBar(taskName);
		setTitleBackground(getResources().getDrawable(com.evtator.scanner.R.drawable.shape_blue_gradient)); 
		setMoveBackEnable(false);
		
		// The help dialog opens by itself only on a parent's first visit; the flag is then stored
		// as false, and the title icon reopens it on demand.
		final SharedPreferences sPreferences = getSharedPreferences("task_detail_help", Context.MODE_PRIVATE);
		final boolean isShowHelpDialog = sPreferences.getBoolean("isShow", true);
		if(isParent){
			if(isShowHelpDialog){
				showHelpDialog();
				sPreferences.edit().putBoolean("isShow", false).commit(); 
			}
			setTitleNextImageBtnClickListener(R.drawable.eyas_task_help_icon, new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelpDialog();
				}
			});
		}
		
		setTitleBackBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setFinish sets isHint when any answer changed and then shows a confirm dialog;
				// the activity closes here only when nothing changed.
				if(taskIsModifyAnswer){//写答案模式  
					setFinish();
					if(isHint){
						return;
					}
					finish();
				}else if(!isParent && currentAnswerBean != null){//非家长端返回前提交修改的分数 
					// A changed score is submitted first, and changeSubtaskScore closes the
					// activity with RESULT_OK on success.
					if(currentAnswerBean.getscore != currentAnswerBean.getscoreTag){//分数有变化时，提交更改后再返回
						changeSubtaskScore(currentAnswerBean.testResultId, currentAnswerBean.getscore, true);
					}else{
						finish();
					}
				}else{
					if(scoreIsChange){//列表里是否修改过分数
						setResult(RESULT_OK);
						finish();
					}else{
						finish();
					}
				}
			}
		});
		
		taskFrontBtn = (Button) findViewById(R.id.task_front_btn);
		taskNextBtn = (Button) findViewById(R.id.task_next_btn);
		
		taskFrontBtn.setOnClickListener(this);
		taskNextBtn.setOnClickListener(this);
		
		taskCountTv = (TextView) findViewById(R.id.task_count_tv);
		subjectiveItemRl = (RelativeLayout) findViewById(R.id.subjective_item_rl);
		objectiveItemRl = (RelativeLayout) findViewById(R.id.objective_item_rl);
		
		taskAnswerLv = (HorizontalListView) findViewById(R.id.task_answer_lv);
		taskEdit = (EditText) findViewById(R.id.task_edit);	
		
		// Key 3 of answerList marks a question that accepts text; for other questions a tap on the
		// box only shows a toast.
		taskEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(3)){
					return;
				}
				ToastUtils.showShortToast("本题答案不支持输入文本！");
			}
		});
		
		CheckBox tesk_a_img = (CheckBox) findViewById(R.id.tesk_a_img);//选择题A
		CheckBox tesk_b_img = (CheckBox) findViewById(R.id.tesk_b_img);//选择题B
		CheckBox tesk_c_img = (CheckBox) findViewById(R.id.tesk_c_img);//选择题C
		CheckBox tesk_d_img = (CheckBox) findViewById(R.id.tesk_d_img);//选择题D
		CheckBox tesk_e_img = (CheckBox) findViewById(R.id.tesk_e_img);//选择题E
		CheckBox tesk_f_img = (CheckBox) findViewById(R.id.tesk_f_img);//选择题F
		CheckBox tesk_g_img = (CheckBox) findViewById(R.id.tesk_g_img);//选择题G
		CheckBox tesk_h_img = (CheckBox) findViewById(R.id.tesk_h_img);//选择题H
		
		ImageView answer_option_a_tag = (ImageView) findViewById(R.id.answer_option_a_tag);//选择题A图标
		ImageView answer_option_b_tag = (ImageView) findViewById(R.id.answer_option_b_tag);//选择题B图标
		ImageView answer_option_c_tag = (ImageView) findViewById(R.id.answer_option_c_tag);//选择题C图标
		ImageView answer_option_d_tag = (ImageView) findViewById(R.id.answer_option_d_tag);//选择题D图标
		ImageView answer_option_e_tag = (ImageView) findViewById(R.id.answer_option_e_tag);//选择题E图标
		ImageView answer_option_f_tag = (ImageView) findViewById(R.id.answer_option_f_tag);//选择题F图标
		ImageView answer_option_g_tag = (ImageView) findViewById(R.id.answer_option_g_tag);//选择题G图标
		ImageView answer_option_h_tag = (ImageView) findViewById(R.id.answer_option_h_tag);//选择题H图标
		
		// Both lists are filled in A to H order so that option index i maps to box i and to its
		// result icon i.
		boxList.clear();
		boxList.add(tesk_a_img);
		boxList.add(tesk_b_img);
		boxList.add(tesk_c_img);
		boxList.add(tesk_d_img);
		boxList.add(tesk_e_img);
		boxList.add(tesk_f_img);
		boxList.add(tesk_g_img);
		boxList.add(tesk_h_img);
		
		boxImgList.clear();
		boxImgList.add(answer_option_a_tag);
		boxImgList.add(answer_option_b_tag);
		boxImgList.add(answer_option_c_tag);
		boxImgList.add(answer_option_d_tag);
		boxImgList.add(answer_option_e_tag);
		boxImgList.add(answer_option_f_tag);
		boxImgList.add(answer_option_g_tag);
		boxImgList.add(answer_option_h_tag);
		
		scoreAddBtn = (ImageView) findViewById(R.id.task_add_btn);
		scoreDelBtn = (ImageView) findViewById(R.id.task_del_btn);
		taskScoreTv = (TextView) findViewById(R.id.task_score_tv);
		scoreAddBtn.setOnClickListener(this);
		scoreDelBtn.setOnClickListener(this);
		taskTimeTv = (TextView) findViewById(R.id.task_time_tv);
		
		// Browse hides both answer layouts. Show-answer and score modes lock the text box and
		// option boxes. Write mode only adds the timer display.
		if(taskIsOnlyBrowse){//浏览模式  
			objectiveItemRl.setVisibility(View.GONE);//隐藏题目答案布局
			subjectiveItemRl.setVisibility(View.GONE);
			setTitleNextBtnHide();
		}else if(taskIsShowAnswer){//答案显示模式  
			taskEdit.setEnabled(false);//编辑框不支持编辑
			taskEdit.setHint("");//清除提示
			setCheckBoxEnabled(false);//按键不能点
			setTitleNextBtnHide();
		}else if(taskIsModifyAnswer){//写答案模式  
			// A timed answer hides the back button; onBackPressed also refuses to leave in that
			// case.
			if(taskTime != 0){//限时答题
				setTitleBackBtnHide();
				taskTimeTv.setVisibility(View.VISIBLE);
				
			}
		}else if(taskIsModifyScore){//修改评分模式
			taskEdit.setEnabled(false);
			taskEdit.setHint("");
			setCheckBoxEnabled(false);
		}
		
		webView = (WebView) findViewById(R.id.answer_web_view);
		webLoading =  (ProgressBar) findViewById(R.id.web_loading);
		
		// Mixed HTTP and HTTPS content is allowed on API levels above 21, where the setting
		// exists.
		if(Build.VERSION.SDK_INT > 21){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
		webView.getSettings().setUseWideViewPort(true);//使html界面自适应屏幕  
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// Question content is drawn at 300 percent text zoom inside a page scaled to fit the
		// screen width.
		webView.getSettings().setTextZoom(300);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);//隐藏缩放控制器  
		webView.getSettings().setLoadWithOverviewMode(true);//加载完网页进行缩放
		webView.getSettings().setSavePassword(false);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				webLoading.setVisibility(View.VISIBLE);
				super.onPageStarted(webView, s, bitmap);
			}
	
			@Override
			public void onPageFinished(WebView webView, String url) {
				webLoading.setVisibility(View.GONE);
				super.onPageFinished(webView, url);
			}

			// Returning false keeps link navigation inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				return false;
			}
			
		});
		
		// Each box toggles itself; setSelectBtn then clears the others when the question is single
		// choice.
		for (int i = 0; i < boxList.size(); i++) {//选择题答案点击事件
			final CheckBox box = boxList.get(i);
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectBtn(box);
				}
			});
		}
		
		// Counts the current images, audio and video to enforce a limit of 9 files per answer and
		// 3 videos. Add buttons open pickers, and image or video items open a preview.
		taskAnswerLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int picNum = 0;
				int audioNum = 0;
				int videoNum = 0;
				if (itemBeans != null) {
					picNum = 0;
					audioNum = 0;
					for (int i = 0; i < itemBeans.size(); i++) {
						if (itemBeans.get(i).fileType == 0) {
							picNum++;
						} else if (itemBeans.get(i).fileType == 1) {
							audioNum++;
						}else if(itemBeans.get(i).fileType == 2){
							videoNum++;
						}
					}
				}
				int maxNum = picNum + audioNum + videoNum;
				// A tap on an item's delete button also reaches this listener; the flag swallows
				// that one click.
				if(isDeleteRes){
					isDeleteRes = false;
					return;
				}
				// Image add button. It needs answerList key 4 and passes the remaining room.
				// Example: 4 images and 2 recordings give maxNum 6, so up to 3 more images can be
				// picked.
				if (itemBeans.get(position).fileType == 3) {// 图片添加按钮
					endPlay();
					if (currentAnswerBean == null || !currentAnswerBean.answerList.containsKey(4)) {
						ToastUtils.showShortToast("本题答案不支持上传图片文件！");
						return;
					}
					if (maxNum >= 9) {
						ToastUtils.showShortToast("本题答案文件数量限制9个！");
						return;
					}
					Intent intent = new Intent(TaskDetailActivity.this, PictureAddActivity.class);
					intent.putExtra("img_count", 9 - maxNum);//图片选择最大数量  
					intent.putExtra("fileType", 21);
					startActivityForResult(intent, 1);//用于获取图片地址
				} else if (itemBeans.get(position).fileType == 5) {// 视频添加按钮
					endPlay();
					if (currentAnswerBean == null || !currentAnswerBean.answerList.containsKey(5)) {
						ToastUtils.showShortToast("本题答案不支持上传视频文件！");
						return;
					}
					if (maxNum >= 9) {
						ToastUtils.showShortToast("本题答案文件数量限制9个！");
						return;
					}
					if (videoNum >= 3) {
						ToastUtils.showShortToast("答案视频数量限制3个！");
						return;
					}
					Intent intent = new Intent(TaskDetailActivity.this, NewMediaSelectActivity.class);
					intent.putExtra("pic_select_type", 2);
					intent.putExtra("max_count", 3 - videoNum);
					intent.putExtra("select_file_type", 2);
					startActivityForResult(intent, 2);
				} else if (itemBeans.get(position).fileType == 0) {// 用户添加图片
					endPlay();
					myImgList.clear();// 清空已有的图片
					ArrayList<AnswerItemBean> myFileList = getMyFileList(itemBeans);// 只需获取添加过的图片和视频
					if (myFileList.size() > 0) {// 有内容才预览
						List<CommonFileBean> videoAndPicList = new ArrayList<>();
						int mPosition = 0;
						for (int i = 0; i < myFileList.size(); i++) {
							if (myFileList.get(i).url == itemBeans.get(position).url) {// 若是该文件
								mPosition = i;
							}
							videoAndPicList.add(new CommonFileBean(myFileList.get(i)));
						}
						Intent intent = new Intent(TaskDetailActivity.this, VideoAndPicPreviewActivity.class);
						intent.putExtra("CommonFileBeans", (Serializable) videoAndPicList);
						intent.putExtra("mPosition", mPosition);// 存储初始下标
						startActivity(intent);// 启动Activity
					}
				}else if (itemBeans.get(position).fileType == 2) {//视频预览
					endPlay();
					ArrayList<AnswerItemBean> myFileList = getMyFileList(itemBeans);// 只需获取添加过的图片和视频
					if (myFileList.size() > 0) {// 有内容才预览
						List<CommonFileBean> videoAndPicList = new ArrayList<>();
						int mPosition = 0;
						for (int i = 0; i < myFileList.size(); i++) {
							if (myFileList.get(i).url == itemBeans.get(position).url) {// 若是该文件
								mPosition = i;
							}
							videoAndPicList.add(new CommonFileBean(myFileList.get(i)));
						}
						Intent intent = new Intent(TaskDetailActivity.this, VideoAndPicPreviewActivity.class);
						intent.putExtra("CommonFileBeans", (Serializable) videoAndPicList);
						intent.putExtra("mPosition", mPosition);// 存储初始下标
						startActivity(intent);// 启动Activity
					}
				}
			}
		});
	}


	//显示帮助界面
	private void showHelpDialog() {
		final Dialog dialog = new Dialog(TaskDetailActivity.this);
        View contentView = getLayoutInflater().inflate(R.layout.task_detail_help_layout, null);
        ImageView helpImg = (ImageView) contentView.findViewById(R.id.help_img);
        String helpUrl = UrlUtils.http_header + "guide.example/app/picture/smartcampus_task_guide.jpg";
        Glide.with(TaskDetailActivity.this).load(helpUrl).placeholder(R.drawable.eyas_task_help).
        skipMemoryCache(true).skipMemoryCache(true).error(R.drawable.eyas_task_help).
        into(helpImg);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
        ImageView quitHelpBtn = (ImageView) contentView.findViewById(R.id.quit_help_btn);
        quitHelpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
        
        // The content view is sized to the full display width and height.
        WindowManager windowManager = getWindow().getWindowManager();
        Display displayRect = windowManager.getDefaultDisplay();
        int mWidth = displayRect.getWidth();
        int mHeight = displayRect.getHeight();
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(mWidth, mHeight));
        dialog.show();
	}
	
	//设置部分数据     比如答案列表适配器与录音、播放、删除事件等
	private void setData() {
		// The snapshot keeps each subtask's answer and its material count; setFinish compares
		// against these to detect changes.
		for (int i = 0; i < beanList.size(); i++) {//保存原始数据
			TaskAnswerBean bean = new TaskAnswerBean(beanList.get(i).subtaskid, beanList.get(i).type, 
					beanList.get(i).answer, beanList.get(i).fileIds, beanList.get(i).materialList.size());
			answerBeanListTag.add(bean);
		}
		// The adapter shares itemBeans, so every change to that list is followed by
		// notifyDataSetChanged.
		mAdapter = new SubjectiveItemAdapter(this,itemBeans,isShowDelBtn);
		// 录音的点击事件
		mAdapter.setTouchListener(new MyOnTouchListener() {

			@Override
			public void click(View v, MotionEvent event) {
				// The record button records while pressed: down starts recording, and up or cancel
				// ends it and adds an audio item if it was long enough.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On Android 6 and above the permission request only asks; recording starts in
					// the same press, and a failure to open the microphone is caught by
					// startRecord.
					if (Build.VERSION.SDK_INT > 22) {// android 6.0以上动态权限申请
						permissionForM();
					}
					startTime = System.currentTimeMillis();
					startRecord();
					break;
				case MotionEvent.ACTION_UP:// 录制结束
					// isPermission is cleared by startRecord when the microphone cannot be opened;
					// the release event stops the timer and recorder and resets the flag, so the
					// next press can try again.
					if (!isPermission) {
						isPermission = true;
						stopRecord();
						return;
					}
					// 12 list entries means 9 files plus the 3 add buttons.
					if (itemBeans.size() >= 12) {
						stopRecord();
						Toast.makeText(TaskDetailActivity.this, "最多只能添加9条内容！", 1500)
								.show();
						return;
					}
					
					endTime = System.currentTimeMillis();
					long time = endTime - startTime;
					AnswerItemBean audioItemBean = new AnswerItemBean();					
					// Whole seconds held, which must exceed HOMEWORK_RECORD_MIN_LENGTH for the
					// clip to be kept.
					long sub = time / 1000;
					if (sub > MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {// 录制长度超过最短时长就添加到列表
						audioItemBean.fileType = 1;
						audioItemBean.type = 186;
						audioItemBean.url = recordPath;
						audioItemBean.isLocal = true;
						// Integer division first, then round(x + 0.5): a 4700 ms press gives 4,
						// then round(4.5) = 5 seconds. The value is capped at
						// HOMEWORK_RECORD_MAX_LENGTH because the recorder's timer also stops
						// there.
						audioItemBean.audioLength = Math.round((endTime - startTime) / 1000L + 0.5F);
						if (audioItemBean.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH) { // 不超过最大录制时长
							audioItemBean.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
						}
						// Inserted before the add buttons so they stay at the tail.
						itemBeans.add(itemBeans.size() - itemTag, audioItemBean);
						mAdapter.notifyDataSetChanged();
						stopRecord();
					} else {
						stopRecord();
						Toast.makeText(TaskDetailActivity.this, "录音时间太短,请长按录音!", 3000).show();
					}
					break;
				// A cancelled gesture is handled like a release, so a press that slides away still
				// keeps a long enough recording.
				case MotionEvent.ACTION_CANCEL:// 取消录制
					if (!isPermission) {
						isPermission = true;
						stopRecord();
						return;
					}
					if(itemBeans.size() -3 == 9){
						stopRecord();
						Toast.makeText(TaskDetailActivity.this, "最多只能添加9条内容！", 1500)
								.show();
						return;
					}
					
					endTime = System.currentTimeMillis();
					AnswerItemBean mAudioItemBean = new AnswerItemBean();
					long time2 = (endTime - startTime) / 1000;
					if (time2 > MyConstant.HOMEWORK_RECORD_MIN_LENGTH) {
						mAudioItemBean.fileType = 1;
						mAudioItemBean.type = 186;
						mAudioItemBean.url = recordPath;
						mAudioItemBean.isLocal = true;
						mAudioItemBean.audioLength = Math.round((endTime - startTime) / 1000L + 0.5F);
						if (mAudioItemBean.audioLength > MyConstant.HOMEWORK_RECORD_MAX_LENGTH) { // 不超过最大录制时长
							mAudioItemBean.audioLength = MyConstant.HOMEWORK_RECORD_MAX_LENGTH;
						}
						itemBeans.add(itemBeans.size() - itemTag, mAudioItemBean);
						mAdapter.notifyDataSetChanged();
						
						stopRecord();
					} else {
						stopRecord();
						Toast.makeText(TaskDetailActivity.this, "录音时间太短,请长按录音!", 3000).show();
					}

					break;
				default:
					break;
				}
			}
		});
		// Any running playback is stopped first, so at most one clip plays at a time.
		mAdapter.setItemClickListener(new MyOnItemClickListener() {
			
			@Override
			public void itemClick(View v, int position, ImageView imageview, TextView textview) {
				// 录音的点击事件
				endPlay();
				if (itemBeans.get(position).fileType == 1) {// 音频  
					autioTime = String.valueOf(itemBeans.get(position).audioLength);// 获取音频的时间
					// The item's icon background is an animation that runs during playback;
					// recordTimeView receives the RECORDTIME updates.
					animDrawable = (AnimationDrawable) imageview.getBackground();
					if(animDrawable != null){
						animDrawable.start();
					}
					recordTimeView = textview;
					startPlayRecord(itemBeans.get(position).url,textview,autioTime,position);
				}
		    }
		});
		// Removes the item, marks the next item click to be swallowed, and flags the task as
		// changed for setFinish.
		mAdapter.setDeleteClickListener(new MyDeleteClickListener() {
			
			@Override
			public void deleteClick(View v, int position) {
				endPlay();
				itemBeans.remove(position);
				isDeleteRes = true;
				isRemoveTag = true;
				mAdapter.notifyDataSetChanged();
			}
		});
		taskAnswerLv.setAdapter(mAdapter);
		// With zero or one question the next button already shows the finish image.
		if(beanList.size() <= 1){
			taskNextBtn.setBackgroundResource(R.drawable.task_next_btn_finish);
		}
		// Nothing is rendered when the list is empty; the page buttons then return early or
		// finish.
		if(beanList.size() > 0){
			setAnswerLayout();
			setAnswerData(0);
		}
	}
	
	//创建视频文件   
	@SuppressLint("SimpleDateFormat") private File getOutputMediaFile() {
		File filedir = new File(mFilePath);
		if(!filedir.exists()){
			filedir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mFilePath + "VID_"+ timeStamp + ".mp4");
		return mediaFile;
	}
	
	//设置选择题选择按钮选择、不可选择
	private void setCheckBoxEnabled(boolean isEnabled){
		if(boxList != null){
			for (int i = 0; i < boxList.size(); i++) {
				boxList.get(i).setEnabled(isEnabled);
			}
		}
	}
	
	//初始化数据
	private void initData() {
		itemBeans.clear();
		AnswerItemBean picAddBean = new AnswerItemBean("", 3, "");//图片添加对象
		AnswerItemBean audioAddBean = new AnswerItemBean("", 4, "");//录音文件添加对象
		AnswerItemBean videoAddBean = new AnswerItemBean("", 5, "");//视频文件添加对象
		itemList.add(picAddBean);
		itemList.add(audioAddBean);
		itemList.add(videoAddBean);
		// Matches the three entries added above; setAnswerData recounts it for each question.
		itemTag = 3;
		if(taskIsModifyAnswer){
			itemBeans.addAll(itemList);
		}
		studentId = getIntent().getIntExtra("studentId", 0);
		taskId = getIntent().getIntExtra("taskId", 0);  
		medalid = getIntent().getIntExtra("contentionId", 0);
		LogHelper.d("   taskIsOnlyBrowse=" + taskIsOnlyBrowse + 
				 	   "\n   taskIsShowAnswer=" + taskIsShowAnswer + "\n   taskIsModifyAnswer=" + taskIsModifyAnswer + 
				 	   "\n   taskIsModifyScore=" + taskIsModifyScore + "\n   studentId=" + studentId +
				 	   "\n   taskId=" + taskId + "\n   taskTime=" + taskTime + 
				 	   "\n   medalid=" + medalid + "\n   isParent=" + isParent + "\n   taskIsEnd=" + taskIsEnd + "\n   scoreType="+ scoreType);

		// The request is asynchronous; setData reads isShowDelBtn, set just below, when the
		// response builds the adapter.
		getTaskAnswerListData();//获取该任务答案列表数据  
		
		if(taskIsShowAnswer || taskIsModifyScore){//查看答案和修改评分时不显示删除按钮
			isShowDelBtn = false;
		}else{
			isShowDelBtn = true;
		}
	}

	//获取该任务答案列表数据（子任务列表）  
	private void getTaskAnswerListData() {
		String URL_GET_SUBTASK_TASK_LIST = SmartCampusUrlUtils.getSubtaskTaskListUrl(studentId, taskId, medalid);
		showLoadDialog();
		Net.instance().getJson(URL_GET_SUBTASK_TASK_LIST, new ArrayList<BasicNameValuePair>(), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				beanList.clear();
				answerBeanListTag.clear();//重置原始题目数据列表
				JSONArray array = response.optJSONArray("datas");
				
				if (array != null) {							
					int count = array.length();
					for (int i = 0; i < count; i++) {
						JSONObject object = (JSONObject)array.opt(i);
						TaskAnswerBean taskAnswerBean = new TaskAnswerBean(object);
						beanList.add(taskAnswerBean);
					}
					setData();
				} else {
					// With no "datas" array, setData is not called and the page stays empty; only
					// the server message is shown.
					Toast.makeText(TaskDetailActivity.this, response.optString("msg"), 3000).show();
				}
				
				if(taskIsModifyAnswer && taskTime != 0){
					startTaskTimer();
				}
				hideLoadDialog();
			}
			@Override
			public void onError(String error) {
				ToastUtils.showLongToast("获取任务失败！");
				hideLoadDialog();
			}
		});
	}
	
	//提交答案
	private void commitTaskAnswerData() {
		String urlString = SmartCampusUrlUtils.getSubmitSubtaskResultUrl(taskId, studentId);
		
		List<BasicNameValuePair> mList = new ArrayList<>();
		// Stays true when no subtask is of type 1, 2 or 3, meaning there is nothing to send.
		boolean isRequestExcute = true;
		String sumParams = "";
		for(int i = 0; i<beanList.size();i++){
			if(beanList.get(i).type == 1 || beanList.get(i).type == 2){//单选题、多选题
				mList.add(new BasicNameValuePair("subTaskIds", beanList.get(i).subtaskid + ""));
				mList.add(new BasicNameValuePair("answers", beanList.get(i).answer + ""));
				mList.add(new BasicNameValuePair("fileIds",listToString(beanList.get(i).fileIds, ',')));
				isRequestExcute = false;
				
				String params1 = "&subTaskIds="+beanList.get(i).subtaskid;
				String params2 = "&answers="+beanList.get(i).answer;
				String params3 = "&fileIds="+listToString(beanList.get(i).fileIds, ',');
				// sumParams mirrors the form fields only for the log line below; for example
				// "&subTaskIds=11&answers=A&fileIds=".
				sumParams = sumParams+params1+params2+params3;
			}else if(beanList.get(i).type == 3){//问答题
				mList.add(new BasicNameValuePair("subTaskIds", beanList.get(i).subtaskid + ""));
				mList.add(new BasicNameValuePair("answers", beanList.get(i).answer + ""));
				mList.add(new BasicNameValuePair("fileIds",listToString(beanList.get(i).fileIds, ',')));
				isRequestExcute = false;
				String params1 = "&subTaskIds="+beanList.get(i).subtaskid;
				String params2 = "&answers="+beanList.get(i).answer;
				String params3 = "&fileIds="+listToString(beanList.get(i).fileIds, ',');
				sumParams = sumParams+params1+params2+params3;
			}
		}
		
		// A timed answer cannot be completed with nothing to send; an untimed one simply closes.
		if(taskIsModifyAnswer && taskTime != 0 && isRequestExcute){//限时答题未完成题目，则完不成任务
			Toast.makeText(TaskDetailActivity.this, "未填写答案，无法完成！", 3000).show();
			return;
		}
		if(isRequestExcute){
			finish();
			return;
		}
		urlString += ("&completeTime="+taskTimeTad);
		
		LogHelper.e("commitTaskAnswerData :  \n urlString=="+urlString+sumParams);
		
		showLoadDialog();
		CookieJsonRequest jsonRequest = new CookieJsonRequest(Method.POST,urlString, mList,
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogHelper.d("commitTaskAnswerData : \n response=" + response);
				int errCode = response.optInt("code");
				hideLoadDialog();

				// Code 0 means accepted, -2 means the login expired, and any other code shows the
				// message and offers a retry through COMPLETE_ERROR.
				if (errCode == 0) {
					Toast.makeText(TaskDetailActivity.this, "提交成功！", 3000).show();
					setResult(RESULT_OK);
					finish();
				} else if(errCode == -2){//token超时
					InfoReleaseApplication.returnToLogin(TaskDetailActivity.this);
				}else {
					Toast.makeText(TaskDetailActivity.this, response.optString("msg"), 3000).show();
					
					Message msg = new Message();
					msg.what = COMPLETE_ERROR;     
        			handler.sendMessage(msg);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogHelper.e("commitTaskAnswerData : sorry,Error");
				hideLoadDialog();
				
				Message msg = new Message();
				msg.what = COMPLETE_ERROR;     
				handler.sendMessage(msg);
			}
		});
		
		jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());		
		InfoReleaseApplication.requestQueue.add(jsonRequest);
	}
	
	//修改题目分数    
	private void changeSubtaskScore(int testResultId, int score, final boolean isFinish){
		String changeSubtaskScoreUrl = SmartCampusUrlUtils.getChangeScoreUrl(testResultId, score);
		
		LogHelper.d("changeSubtaskScore : \n urlString=" + changeSubtaskScoreUrl);
		
		showLoadDialog();
		CookieJsonRequest jsonRequest = new CookieJsonRequest(Method.POST,changeSubtaskScoreUrl, null,
				new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					LogHelper.d("changeSubtaskScore : \n response=" + response);
					
					int errCode = response.optInt("code");
					if (errCode == 0) {
						// Recorded so a later title-back press reports RESULT_OK and the task list
						// refreshes.
						scoreIsChange = true;
						hideLoadDialog();
						Toast.makeText(TaskDetailActivity.this, "修改分数成功！", 3000).show();
						
						if(isFinish){
							setResult(RESULT_OK);
							finish();
						}
					} else if(errCode == -2){
						hideLoadDialog();
						InfoReleaseApplication.returnToLogin(TaskDetailActivity.this);
					} else {
						hideLoadDialog();
						Toast.makeText(TaskDetailActivity.this, response.optString("msg"), 3000).show();
					}
				}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogHelper.d("changeSubtaskScore : sorry,Error");
				hideLoadDialog();
			}
		});
		
		jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());		
		InfoReleaseApplication.requestQueue.add(jsonRequest);
	}
	
	//获取该问题答案文件资源ID和类型
	private String getAnswersFileId_Type(TaskAnswerBean tempBean) {
		List<String> adapterFileIdAndTypes = new ArrayList<>();// 该问题答案文件资源ID和类型（列表）          
		if (tempBean != null) {
			List<AnswerItemBean> materialList = tempBean.materialList;
			for (int i = 0; i < materialList.size() - 3; i++) {
				if (materialList.get(i).type == 186) {// 音频
					adapterFileIdAndTypes.add(materialList.get(i).fileId + "_186_"+ materialList.get(i).audioLength);
				} else if (materialList.get(i).type == 185) {// 视频
					adapterFileIdAndTypes.add(materialList.get(i).fileId + "_185");
				} else if (materialList.get(i).type == 184) {// 图片
					adapterFileIdAndTypes.add(materialList.get(i).fileId + "_184");
				}
			}
		}
		return listToString(adapterFileIdAndTypes, ',');
	}
	
	// 用分割符分割列表上的数据
	private String listToString(List<String> list, char separator) {
		if (list.size() <= 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			sb.append(separator);
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.task_front_btn://上一页
			if(beanList.size() == 0 || page == 0){
				return;
			}
			// In score mode, a changed text-question score is posted before leaving the page; the
			// page changes without waiting for that response.
			if(taskIsModifyScore && currentAnswerBean.type == 3){//修改问答题分数时，分数等于原来分数时不提交
				if(currentAnswerBean.getscore != currentAnswerBean.getscoreTag){
					changeSubtaskScore(currentAnswerBean.testResultId, currentAnswerBean.getscore, false);
				}
			}
			
			if(taskIsModifyAnswer){//上一题时上传当前条目信息 
				taskBtnClickType = 1;//1--上一页按钮
				saveModifyAnswer(new OnUpEndListener() {//上传内容
					@Override
					public void upEnd() {//文件上传结束
						if(page > 0){
							page--;
						}
						setAnswerLayout();
						setAnswerData(page);
					}
				});
			}else{//上一页
				if(page > 0){
					page--;
				}
				setAnswerLayout();
				setAnswerData(page);
			}
			break;
		case R.id.task_next_btn://下一页
			// On the last page, or with no questions, the next button acts as finish: write mode
			// saves and submits, score mode posts a pending score change, and other modes just
			// close.
			if(beanList.size() == 0 || page == beanList.size() - 1 ){//最后一页时为完成按钮
				endPlay();
				if(taskIsModifyAnswer){//完成任务时上传当前条目信息   需回调接口
					taskBtnClickType = 0;//0--完成或下一页按钮
					saveModifyAnswer(new OnUpEndListener() {//上传内容
						@Override
						public void upEnd() {//文件上传结束
							commitTaskAnswerData();
						}
					});
				}else{
					if(taskIsModifyScore){//修改分数完成任务
						if(currentAnswerBean != null){
							if(currentAnswerBean.getscore != currentAnswerBean.getscoreTag){//分数有变化时，提交更改后再返回
								changeSubtaskScore(currentAnswerBean.testResultId, currentAnswerBean.getscore, true);
							}else{
								setResult(RESULT_OK);
								finish();
							}
						}else{
							finish();
						}
					}else{
						finish();
					}
				}
			}else{
				if(taskIsModifyScore && currentAnswerBean.type == 3){//修改问答题分数时，分数等于原来分数时不提交
					if(currentAnswerBean.getscore != currentAnswerBean.getscoreTag){
						changeSubtaskScore(currentAnswerBean.testResultId, currentAnswerBean.getscore, false);
					}
				}
			
				if(taskIsModifyAnswer){//下一题时上传当前条目信息 
					taskBtnClickType = 0;//0--完成或下一页按钮
					saveModifyAnswer(new OnUpEndListener() {//上传内容
						@Override
						public void upEnd() {
							if(page < beanList.size() - 1){
								page ++;
							}
							setAnswerLayout();
							setAnswerData(page);
						}
					});
				}else{//下翻页
					if(page < beanList.size() - 1){
						page ++;
					}
					setAnswerLayout();
					setAnswerData(page);
				}
			}
			break;
		// No upper limit is applied; the minus button stops at 0. The change reaches the server
		// only when getscore differs from getscoreTag at a page change or exit.
		case R.id.task_add_btn ://加分
			currentAnswerBean.getscore ++;
			taskScoreTv.setText(currentAnswerBean.getscore + "分");
			break;
		case R.id.task_del_btn ://减分
			if(currentAnswerBean.getscore > 0){
				currentAnswerBean.getscore --;
				taskScoreTv.setText(currentAnswerBean.getscore + "分");
			}
			break;

		default:
			break;
		}
	}
	
	//保存当前题目答案并上传新加文件（若不需要上传则直接回调）
	private void saveModifyAnswer(OnUpEndListener onUpListener){
		this.onUpListener = onUpListener;
		if(currentAnswerBean == null)//当前题目为空时不处理
			return;
		
		// Checked option labels are joined with a leading comma that is then cut off: A and C
		// checked gives ",A,C" and then "A,C"; nothing checked gives "".
		if(currentAnswerBean.type == 1 || currentAnswerBean.type == 2){//选择题，答案为选择的选项（可多选），未选择时为空
			String optionSelect = "";
			for (int i = 0; i < boxList.size(); i++) {
				if(boxList.get(i).isChecked()){
					optionSelect = optionSelect + "," +boxList.get(i).getText();
				}
			}
			
			String currentOptionSelect = optionSelect;
			if(optionSelect != null && !optionSelect.isEmpty()){
				currentOptionSelect = optionSelect.substring(1);
			}
			currentAnswerBean.answer = currentOptionSelect;
			if(onUpListener != null){
				onUpListener.upEnd();
			}
			return;
		}else if(currentAnswerBean.type == 3){//问答题，答案为输入的文本信息  
			currentAnswerBean.answer = String.valueOf(taskEdit.getText());
			// The type lists are rebuilt for this question because the handler derives placeholder
			// positions from them.
			itemFileTypeTags.clear();
			itemLocalFileTypeTags.clear();
		}
		
		List<String> picList = new ArrayList<>();
		List<String> audioList = new ArrayList<>();  
		List<String> videoList = new ArrayList<>();
		List<String> videoImgList = new ArrayList<>();//视频图标数组
		// materialList and fileIds are rebuilt from itemBeans, excluding the add buttons, in list
		// order. Each new local file gets an empty placeholder, and each uploaded file gets its ID
		// string.
		currentAnswerBean.materialList.clear();
		currentAnswerBean.fileIds.clear();
		
		if(itemBeans.size() > 0){
			for(int i = 0; i< itemBeans.size() - itemTag; i++){
				currentAnswerBean.materialList.add(itemBeans.get(i));
				if(itemBeans.get(i).isLocal){//本地图片、音频、视频地址集合  
					itemLocalFileTypeTags.add(itemBeans.get(i).fileType);
					currentAnswerBean.fileIds.add("");//临时预添加ID，上传后替换    
					if(itemBeans.get(i).fileType == 0){//图片
						picList.add(itemBeans.get(i).url);
					}else if(itemBeans.get(i).fileType == 1){//音频
						audioList.add(itemBeans.get(i).url);
					}else if(itemBeans.get(i).fileType == 2){//视频
						videoList.add(itemBeans.get(i).url);
						videoImgList.add(itemBeans.get(i).videoImgUrl);
					}
				}else{   //已上传的图片、音频、视频等  
					itemFileTypeTags.add(itemBeans.get(i).fileType);
					// Uploaded entries are encoded by type, for example "57_184",
					// "60_186_audioDuration=5", or "61_185_url=" followed by the preview URL.
					if(itemBeans.get(i).type == 184){
						currentAnswerBean.fileIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type);
					}else if(itemBeans.get(i).type == 186){
						currentAnswerBean.fileIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_audioDuration=" + itemBeans.get(i).audioLength);
					}else if(itemBeans.get(i).type == 185){
						currentAnswerBean.fileIds.add(itemBeans.get(i).fileId + "_" + itemBeans.get(i).type + "_url=" + itemBeans.get(i).videoImgUrl);
					}
				}
			}
			
			// When there are new files the loader stays up until the handler's success case, or
			// until sendHandleError on failure.
			if(picList.size() != 0 || audioList.size() != 0 || videoList.size() != 0){//有新添加的文件
				showLoadDialog();
				if(videoList.size() > 0){//视频
					uploadAnswerFile(picList, audioList, videoList, videoImgList);
				}else{//媒体文件
					uploadAnswerFile(picList, audioList, videoList, videoImgList);
				}
			}else{				
				if(onUpListener != null){
					onUpListener.upEnd();
				}
			}
		}else{//没有文件时直接返回   不需要上传
			if(onUpListener != null){
				onUpListener.upEnd();
			}
		}
	}

	/**
	 * Sorts both lists in place, which reorders the caller's lists, then compares element by
	 * element. Lists of different size are unequal without sorting.
	 */
	public static<T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
		if(list1.size()!=list2.size()) return false;
		Collections.sort(list1);
		Collections.sort(list2);
		for (int i = 0; i < list1.size(); i++) {
			if(!list1.get(i).equals(list2.get(i))) {
				return false;
			}
		}
		    return  true;
	}

	//用于显示新的答题页面（包括：类型、题目、页面标号等）    
	private void setAnswerData(int position) {
		currentAnswerBean = beanList.get(position);//当前题目   
		taskCountTv.setText((position+1)+"/"+beanList.size());
		// A parent sees the obtained score or the question's full score, depending on scoreType.
		if(isParent){//家长端按分数类型显示分数
			if(scoreType){
				taskScoreTv.setText(currentAnswerBean.getscore + "分");
			}else{
				taskScoreTv.setText(currentAnswerBean.score + "分");
			}
		}else{
			taskScoreTv.setText(currentAnswerBean.getscore + "分");
		}
		// content is loaded as a URL into the WebView.
		webView.loadUrl(currentAnswerBean.content);

		currentAnswerBeanTag = new TaskAnswerBean();//当前题目的副本
		currentAnswerBeanTag.subtaskid = currentAnswerBean.subtaskid;
		currentAnswerBeanTag.materialList.addAll(currentAnswerBean.materialList);
		
		if(taskIsOnlyBrowse){//浏览模式  
			return;
		}else if(currentAnswerBean.type == 3){//问答题显示  
			if(taskIsModifyScore){
				// In score mode the plus and minus buttons appear only when publishstatus is 1.
				if(currentAnswerBean.publishstatus == 1){
					scoreAddBtn.setVisibility(View.VISIBLE);
					scoreDelBtn.setVisibility(View.VISIBLE);
				}else{ 
					scoreAddBtn.setVisibility(View.GONE);//增加分数按钮隐藏   
					scoreDelBtn.setVisibility(View.GONE);
				}
			}
			subjectiveItemRl.setVisibility(View.VISIBLE);
			objectiveItemRl.setVisibility(View.GONE);
			// With no stored answer the hint is shown only to someone writing an answer.
			if(currentAnswerBean.answer != null){
				taskEdit.setText(currentAnswerBean.answer);
			}else{
				if(taskIsModifyAnswer){
					taskEdit.setText("");
					taskEdit.setHint("请作答…");
				}else{
					taskEdit.setText("");
				}
				
			}
		}else if(currentAnswerBean.type == 1){//单选题显示（包括答案）
			if(taskIsModifyScore){
				scoreAddBtn.setVisibility(View.GONE);//增加分数按钮隐藏   
				scoreDelBtn.setVisibility(View.GONE);
			}
			isSelectType = false;
			subjectiveItemRl.setVisibility(View.GONE);
			objectiveItemRl.setVisibility(View.VISIBLE);
			
			// Labels and shows the boxes first; setOptionAnswer then checks the chosen ones and
			// marks right and wrong.
			setOptions();
			setOptionAnswer(currentAnswerBean.answer, currentAnswerBean.trueanswer, false);//设置答案
		}else if (currentAnswerBean.type == 2) {//多选题显示（包括答案）
			if(taskIsModifyScore){
				scoreAddBtn.setVisibility(View.GONE);//增加分数按钮隐藏   
				scoreDelBtn.setVisibility(View.GONE);
			}
			isSelectType = true;
			subjectiveItemRl.setVisibility(View.GONE);
			objectiveItemRl.setVisibility(View.VISIBLE);
			
			setOptions();
			setOptionAnswer(currentAnswerBean.answer, currentAnswerBean.trueanswer, true);//设置答案
		}
		
		if(currentAnswerBean.type == 3){//问答题显示  
			taskAnswerLv.setAdapter(mAdapter);
			// itemBeans is refilled from the question's saved materials, and add buttons are
			// appended only for the file kinds its answerList allows (4 image, 6 audio, 5 video),
			// so itemTag ends between 0 and 3.
			itemBeans.clear();
			itemTag = 0;
			if(taskIsModifyAnswer){
				itemBeans.addAll(currentAnswerBean.materialList);
				AnswerItemBean picAddBean = new AnswerItemBean("", 3, "");//图片添加对象   
				AnswerItemBean audioAddBean = new AnswerItemBean("", 4, "");//录音文件添加对象    
				AnswerItemBean videoAddBean = new AnswerItemBean("", 5, "");//视频文件添加对象
				itemList.add(picAddBean);
				itemList.add(audioAddBean);
				itemList.add(videoAddBean);
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(4)){
					itemBeans.add(picAddBean);
					itemTag++;
				}
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(6)){
					itemBeans.add(audioAddBean);
					itemTag++;
				}
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(5)){
					itemBeans.add(videoAddBean);
					itemTag++;
				}
				
				mAdapter.mCurrentAnswerBean = currentAnswerBean;
				// The text box is shown only when key 3 allows a text answer.
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(3)){
					taskEdit.setVisibility(View.VISIBLE);
				}else{
					taskEdit.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				
			}else{
				if(currentAnswerBean != null && currentAnswerBean.answerList.containsKey(3)){
					taskEdit.setVisibility(View.VISIBLE);
				}else{
					taskEdit.setVisibility(View.GONE);
				}
				itemBeans.addAll(currentAnswerBean.materialList);
				mAdapter.mCurrentAnswerBean = currentAnswerBean;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	//设置选择题答案不可见
	private void setOptionsGone(){
		for (int i = 0; i < boxList.size(); i++) {
			boxList.get(i).setChecked(false);
			
			if((i == 0 || i == 3)){//第一个和第四个保留占位
				boxList.get(i).setVisibility(View.INVISIBLE);
			}else{
				boxList.get(i).setVisibility(View.GONE);
			}
			if(taskIsEnd || !isParent){
				Drawable resetDrawable = getResources().getDrawable(R.drawable.task_answer_selector);
				for (int j = 0; j < boxList.size(); j++) {
					boxList.get(i).setCompoundDrawablesWithIntrinsicBounds(resetDrawable, null, null, null);
					boxList.get(i).setCompoundDrawablePadding(DensityUtil.dip2px(TaskDetailActivity.this, 8));
					boxImgList.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Checks the user's options and, when results may be shown (task ended or not a parent), marks
	 * them. Example, multiple choice with answer "A,C" and true answer "A,B": A gets the correct
	 * icon, B the correct-option background, and C the mistake icon.
	 */
	private void setOptionAnswer(String answer,String trueAnwser,boolean isMulAnswer){//显示答案对错效果   
		// A question with no answer leaves every box unchecked and unmarked.
		if(answer == null){
			return;
		}
		List<String> answers = new ArrayList<>();
		List<String> trueAnswers = new ArrayList<>();
		
		if(isMulAnswer){
			if(answer.contains(",")){
				String[] answerArray = answer.split(",");
				for (int i = 0; i < answerArray.length; i++) {
					answers.add(answerArray[i]);
				}
			}else{
				answers.add(answer);
			}
			
			// A parent sees no true answers until the task has ended.
			if(taskIsEnd || !isParent){
				if(trueAnwser != null){
					if(trueAnwser.contains(",")){
						String[] trueAnswerArray = trueAnwser.split(",");
						for (int i = 0; i < trueAnswerArray.length; i++) {
							trueAnswers.add(trueAnswerArray[i]);
						}
					}else{
						trueAnswers.add(trueAnwser);
					}
				}
			}
		}else{
			// For single choice, answers is filled only when results may be shown; checking the
			// box compares against answer directly.
			if(taskIsEnd || !isParent){
				if(trueAnwser != null){
					answers.add(answer);
					trueAnswers.add(trueAnwser);
				}
			}
		}
		Drawable correctDrawable = null;
		if(taskIsEnd || !isParent){
			correctDrawable = getResources().getDrawable(R.drawable.tack_correct_bg);
		}
		if(currentAnswerBean.options != null){
			String[] optionArray = currentAnswerBean.options.split(",");
			for (int i = 0; i < optionArray.length; i++) {
				// Only the first eight options have boxes; any further options are not shown.
				if(i > 7){//最多8个选择按钮
					break;
				}
				boxList.get(i).setText(optionArray[i]);
				boxList.get(i).setVisibility(View.VISIBLE);
				if(isMulAnswer && answers.contains(optionArray[i])){
					boxList.get(i).setChecked(true);
				}
				if(!isMulAnswer && optionArray[i].equals(answer)){
					boxList.get(i).setChecked(true);
				}
				if(taskIsEnd || !isParent){
					if(trueAnswers.contains(optionArray[i])){
						if(answers.contains(optionArray[i])){//用户选择且正确
							boxImgList.get(i).setImageResource(R.drawable.tack_correct_ic);
							boxImgList.get(i).setVisibility(View.VISIBLE);
						}else{//正确答案（用户没选）
							boxList.get(i).setCompoundDrawablesWithIntrinsicBounds(correctDrawable, null, null, null);
							boxList.get(i).setCompoundDrawablePadding(DensityUtil.dip2px(TaskDetailActivity.this, 8));
						}
					}
					if(answers.contains(optionArray[i])){//用户选择的答案
						if(trueAnswers.contains(optionArray[i])){
							boxImgList.get(i).setImageResource(R.drawable.tack_correct_ic);
							boxImgList.get(i).setVisibility(View.VISIBLE);
						}else{
							boxImgList.get(i).setImageResource(R.drawable.task_mistake_ic);
							boxImgList.get(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	//添加选择题选项
	private void setOptions(){
		if(currentAnswerBean.options != null){
			String[] optionArray = currentAnswerBean.options.split(",");
			for (int i = 0; i < optionArray.length; i++) {
				if(i > 7){//最多显示8个选项
					break;
				}
				boxList.get(i).setText(optionArray[i]);
				boxList.get(i).setVisibility(View.VISIBLE);
			}
		}
	}
	
	//依次上传新添加的图片、音频、视频文件    
	private void uploadAnswerFile(final List<String> addPicList,final  List<String> addAudioList, 
			final List<String> addVideoList, final List<String> addVideoImgList){

		Log.e("uploadAnswerFile", "开始上传" );
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(addPicList.size() > 0){
					//上传图片
					ImgUploadUtil.uploadNotifyImgs(TaskDetailActivity.this, addPicList,184,new UploadImgListener() {
						
						@Override
						public void uploadImgSuccessListener(List<Integer> mPicIds) {
							if(mPicIds != null && mPicIds.size()>0){
								imgFileIds.clear();
								for(int i=0;i<mPicIds.size();i++){
									// Each image ID gets the "_184" suffix that the handler later
									// strips.
									imgFileIds.add(String.valueOf(mPicIds.get(i))+"_184");
								}
								
							}
							if (addAudioList.size() > 0) {
								//上传录音
								RecordUploadUtil.uploadRecord(TaskDetailActivity.this,addAudioList, 
										new UploadImgListener() {
									@Override
									public void uploadImgSuccessListener(List<Integer> mAudioUrls) {
										if(mAudioUrls != null && mAudioUrls.size()>0){
											audioFileIds.clear();
												for(int i=0;i<mAudioUrls.size();i++){
													// Audio IDs are tagged "_186".
													audioFileIds.add(String.valueOf(mAudioUrls.get(i))+"_186");
												}
											}
											if(addVideoList.size() > 0){//视频
												VideoUploadUtil.uploadVideo(TaskDetailActivity.this, addVideoList, 
														new UploadImgListener() {
													
													@Override
													public void uploadImgSuccessListener(List<Integer> videoIdLists) {
														if(videoIdLists != null && videoIdLists.size()>0){
															videoFileIds.clear();
															for(int i=0;i<videoIdLists.size();i++){
																// Video IDs are tagged "_185"; preview images for
																// the same videos are uploaded next.
																videoFileIds.add(String.valueOf(videoIdLists.get(i))+"_185");
															}
															
															//上传视频预览图
															VideoImgUploadUtil.uploadVideoImgs(TaskDetailActivity.this, addVideoImgList, 
																	189, new UploadVideoImgListener() {
																
																@Override
																public void uploadVideoUrlListener(List<String> videoUrlList) {
																	// Replaces the preview URL list; the handler pairs
																	// it with videoFileIds by position.
																	videoFileImgs = videoUrlList;
																}
																
																@Override
																public void uploadImgSuccessListener(List<Integer> ids) {																	
																	Log.e("run", "pic_audio_video");
																	Message msg = new Message();
															        msg.what = UPLOAD_PIC_AUDIO;     
															        handler.sendMessage(msg);
																}
																
																@Override
																public void uploadImgErrorListener(String error) {
																	sendHandleError(error);
																}
															});
														}
													}
													
													@Override
													public void uploadImgErrorListener(String error) {
														sendHandleError(error);
													}
												},185);
											}else{
												Log.e("run", "pic_audio");
												Message msg = new Message();
										        msg.what = UPLOAD_PIC_AUDIO;     
										        handler.sendMessage(msg);
											}
										}
										@Override
										public void uploadImgErrorListener(String error) {
											sendHandleError(error);
										}
								},186);
							
							}else{
								if(addVideoList.size() > 0){//视频
									VideoUploadUtil.uploadVideo(TaskDetailActivity.this, addVideoList, 
											new UploadImgListener() {
										
										@Override
										public void uploadImgSuccessListener(List<Integer> videoIdLists) {
											if(videoIdLists != null && videoIdLists.size()>0){
												videoFileIds.clear();
												for(int i=0;i<videoIdLists.size();i++){
													videoFileIds.add(String.valueOf(videoIdLists.get(i))+"_185");
												}
												
												//上传视频预览图
												VideoImgUploadUtil.uploadVideoImgs(TaskDetailActivity.this, addVideoImgList, 
														189, new UploadVideoImgListener() {
													
													@Override
													public void uploadVideoUrlListener(List<String> videoUrlList) {
														videoFileImgs = videoUrlList;
													}
													
													@Override
													public void uploadImgSuccessListener(List<Integer> ids) {																	
														Log.e("run", "pic__video");
														Message msg = new Message();
												        msg.what = UPLOAD_PIC_AUDIO;  
												        handler.sendMessage(msg);
													}
													
													@Override
													public void uploadImgErrorListener(String error) {
														sendHandleError(error);
													}
												});
											}
										}
										
										@Override
										public void uploadImgErrorListener(String error) {
											sendHandleError(error); 
										}
									},185);
								}else{
									Log.e("run", "pic");
									Message msg = new Message();
							        msg.what = UPLOAD_PIC_AUDIO;  
							        handler.sendMessage(msg);
								}
							}
						}
						
						@Override
						public void uploadImgErrorListener(String error) {
							sendHandleError(error); 
						}
					});	
				}else{
					if (addAudioList.size() > 0) {
						//上传录音
						RecordUploadUtil.uploadRecord(TaskDetailActivity.this,addAudioList, 
								new UploadImgListener() {
					@Override
					public void uploadImgSuccessListener(List<Integer> mAudioUrls) {
						if(mAudioUrls != null && mAudioUrls.size()>0){
							audioFileIds.clear();
								for(int i=0;i<mAudioUrls.size();i++){
									audioFileIds.add(String.valueOf(mAudioUrls.get(i))+"_186");
								}
							}
							if(addVideoList.size() > 0){//视频
								VideoUploadUtil.uploadVideo(TaskDetailActivity.this, addVideoList, 
										new UploadImgListener() {
									
									@Override
									public void uploadImgSuccessListener(List<Integer> videoIdLists) {
										if(videoIdLists != null && videoIdLists.size()>0){
											videoFileIds.clear();
											for(int i=0;i<videoIdLists.size();i++){
												videoFileIds.add(String.valueOf(videoIdLists.get(i))+"_185");
											}
											
											//上传视频预览图
											VideoImgUploadUtil.uploadVideoImgs(TaskDetailActivity.this, addVideoImgList, 
													189, new UploadVideoImgListener() {
												
												@Override
												public void uploadVideoUrlListener(List<String> videoUrlList) {
													videoFileImgs = videoUrlList;
												}
												
												@Override
												public void uploadImgSuccessListener(List<Integer> ids) {																	
													Log.e("run", "audio_video");
													Message msg = new Message();
											        msg.what = UPLOAD_PIC_AUDIO;
											        handler.sendMessage(msg);
												}
												
												@Override
												public void uploadImgErrorListener(String error) {
													sendHandleError(error);
												}
											});
										}
									}
									
									@Override
									public void uploadImgErrorListener(String error) {
										sendHandleError(error);
									}
								},185);
							}else{
								Log.e("run", "audio");
								Message msg = new Message();
						        msg.what = UPLOAD_PIC_AUDIO;     
						        handler.sendMessage(msg);
							}
						}
						@Override
						public void uploadImgErrorListener(String error) {
							sendHandleError(error);
						}
				},186);
					
					}else{
						if(addVideoList.size() > 0){//视频
							VideoUploadUtil.uploadVideo(TaskDetailActivity.this, addVideoList, 
									new UploadImgListener() {
								
								@Override
								public void uploadImgSuccessListener(List<Integer> videoIdLists) {
									if(videoIdLists != null && videoIdLists.size()>0){
										videoFileIds.clear();
										for(int i=0;i<videoIdLists.size();i++){
											videoFileIds.add(String.valueOf(videoIdLists.get(i))+"_185");
										}
										
										//上传视频预览图
										VideoImgUploadUtil.uploadVideoImgs(TaskDetailActivity.this, addVideoImgList, 
												189, new UploadVideoImgListener() {
											
											@Override
											public void uploadVideoUrlListener(List<String> videoUrlList) {
												videoFileImgs = videoUrlList;
											}
											
											@Override
											public void uploadImgSuccessListener(List<Integer> ids) {																	
												Log.e("run", "video");
												Message msg = new Message();
										        msg.what = UPLOAD_PIC_AUDIO;  
										        handler.sendMessage(msg);
										        Log.e("uploadAnswerFile", "上传完成" );
											}
											
											@Override
											public void uploadImgErrorListener(String error) {
												sendHandleError(error);
											}
										});
									}
								}
								
								@Override
								public void uploadImgErrorListener(String error) {
									sendHandleError(error);
								}
							},185);
						}else{//都无
							// With no lists at all the listener is called directly, without the
							// handler's ID assignment.
							showLoadDialog();
							if(onUpListener != null){
								onUpListener.upEnd();
							}
						}
					}
				}
			}
		}, 200);
	}

	//发送文件上传错误信息
	private void sendHandleError(String error) {
		hideLoadDialog();
		Message msg = new Message();
        msg.what = FILE_UPLOAD_ERROR;     
        Bundle data = new Bundle(); 
	    data.putString("errorStr", error);
	    msg.setData(data);
        handler.sendMessage(msg);
	}
	//定时器间隔一秒更新答题时间
	public void startTaskTimer() {
		taskTimeTad = 0;
		mTaskTimer = new Timer();
		mTaskTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					taskTimeTad ++;
					Message msg = new Message();
			        msg.what = UPDATETIME;  
			        msg.arg1 = taskTimeTad;
			        handler.sendMessage(msg);
			    	
				}
			}, 0,1000);
	}
	
	//关闭定时器
	public void closeTaskTimer() {
		if(mTaskTimer != null){
			mTaskTimer.cancel();
			mTaskTimer.purge();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == 1){//选择图片返回 
				ArrayList<String> imgList = data.getStringArrayListExtra("img_data");
				for (int i = 0; i < imgList.size(); i++) {
					AnswerItemBean newBean = new AnswerItemBean();
					newBean.fileType = 0;
					newBean.type = 184;
					newBean.url = imgList.get(i);
					newBean.isLocal = true;
					itemBeans.add(itemBeans.size() - itemTag, newBean);
				}
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}else if(requestCode == 2){
				ArrayList<String> addVideoUrl = data.getStringArrayListExtra("sel_video");
				if(addVideoUrl != null){
					for (int i = 0; i < addVideoUrl.size(); i++) {
						// A thumbnail is made for each video and saved to a file whose path is
						// later uploaded as the video's preview.
						Bitmap videoImgBitmap = ThumbnailUtils.createVideoThumbnail(addVideoUrl.get(i), MediaStore.Video.Thumbnails.MINI_KIND);
						File videoImgFile = FileUtils.saveBitmapFile(videoImgBitmap);
						AnswerItemBean newBean = new AnswerItemBean();
						newBean.fileType = 2;
						newBean.type = 185;
						newBean.url = addVideoUrl.get(i);
						newBean.isLocal = true;
						newBean.videoImgUrl = videoImgFile.getPath();
						itemBeans.add(itemBeans.size() - itemTag, newBean);
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		isDestroy = true;
		
		closeTaskTimer();
		endPlay();
		FileUtils.clearVideoFile();
		deleteAllFiles(new File(mFilePath));
		webView.loadUrl("about:blank");
    	webView.destroy();
		super.onDestroy();
	}
	
	//删除全部添加视频文件 
	private void deleteVideoFile() {
		if(videoFiles.size() > 0){
			for (int i = 0; i < videoFiles.size(); i++) {
				File file = new File(videoFiles.get(i));
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG under mFilePath, named by the current millisecond.
	 * On an exception the trace is printed and the File is still returned.
	 */
	private File saveBitmapFile(Bitmap bitmap){
		File file=new File(mFilePath + System.currentTimeMillis() + ".jpg");
		try {
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	//上下翻页按钮点击，显示页面与按钮变化
	private void setAnswerLayout() {
		setOptionsGone();//隐藏选择题按钮
		endPlay();//播放结束   
		if(page == 0){
			taskFrontBtn.setBackgroundResource(R.drawable.task_front_btn_gray);
		}else{
			taskFrontBtn.setBackgroundResource(R.drawable.task_front_btn);
		}
		if((page == beanList.size() - 1 )){
			taskNextBtn.setBackgroundResource(R.drawable.task_next_btn_finish);
		}else{
			taskNextBtn.setBackgroundResource(R.drawable.task_next_btn);
		}
	}

	//设置选择题多选或单选以及按钮状态  
	private void setSelectBtn(CheckBox checkBox){
		if(!isSelectType){//单选    
			for (int i = 0; i < boxList.size(); i++) {
				if(boxList.get(i) != checkBox){
					boxList.get(i).setChecked(false);
				}
			}
		}
	}
	
	//开始录音
	private void startRecord(){
    	playEndOrFail();
    	recordTime = 0;
        if (myTimer != null) {
            myTimer.cancel();
        }
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and ends the recording at the maximum length; the press
                // handler still measures the length by clock and caps it.
                if (recordTime == MyConstant.HOMEWORK_RECORD_MAX_LENGTH) {
                	stopRecord();
                	return;
                }
                recordTime++;
            }
        }, 0l, 1000);
        
        mMediaRecorder = new MediaRecorder();  
        try {  
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) { 
        	isPermission = false;
        	Toast.makeText(this, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;  
        }  
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
        mMediaRecorder.setAudioSamplingRate(44100); 
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
        mMediaRecorder.setAudioEncodingBitRate(96000);  
        
        // Named by the current millisecond, so each press gets its own file.
        recordPath = mFilePath + System.currentTimeMillis()+".amr";
        mAudioFile = new File(recordPath);  
        mAudioFile.getParentFile().mkdirs();  
        try {  
            mAudioFile.createNewFile();  
        } catch (IOException e1) {  
            e1.printStackTrace();  
        }  
        mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());  
        try {  
            mMediaRecorder.prepare();  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        try {
            mMediaRecorder.start();  
        } catch (Exception e) {  
        	isPermission = false;
        	Toast.makeText(this, "录音功能无法使用，请检查录音权限！", 1500).show();
            return;  
        }  
    } 
	
	//结束录音
	public void stopRecord() {  
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (mMediaRecorder != null) {  
            try {  
                mMediaRecorder.setOnErrorListener(null);  
                mMediaRecorder.setOnInfoListener(null);  
                mMediaRecorder.setPreviewDisplay(null);  
                mMediaRecorder.stop();  
            } catch (Exception e) {  
            	 // If stop throws, the same recorder is still released below.
            	 e.printStackTrace();
            }  
            if (mMediaRecorder != null) {  
                mMediaRecorder.release();  
                mMediaRecorder = null;  
            }  
        }  
    }
	
	//开始播放
	private void startPlayRecord(String url,TextView textView,String time,final int position) {
		if(url != null){
			Log.e(TAG
					, "StartPlay   path==" + url);
			isPlaying = true;
			mediaPlayer = new LMediaPlayerManger();
			mediaPlayer.playMusic(1, url,new PlayMusicCompleteListener() {
				@Override
				public void playMusicStart(int result) {
					mTimer = new Timer();
		            mTimer.schedule(new TimerTask() {
		                @Override
		                public void run() {
		                	if(mediaPlayer!=null){
		                		currTime = mediaPlayer.getCurrentPosition() / 1000;
		                		Message message = new Message();
		                        message.what = RECORDTIME;
		                        message.arg1 = currTime + 1;
		                        handler.sendMessage(message);
		                	}
		                }
		            }, 0l, 50);
					
				}
				@Override
				public void playMusicComplete(int result) {
					playEndOrFail();
				}
			});
		}
	}
	
	//结束播放 或失败
	public void playEndOrFail() {
		if (isPlaying == true) {// 音频播放的点击事件
			isPlaying = false;
			recordTimeView.setText(TimeConvertUtil.formatTurnM(autioTime));
			if(animDrawable != null){
				animDrawable.selectDrawable(0);
				animDrawable.stop();
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
			if(mediaPlayer != null){
				mediaPlayer.stopMediaPlayer();
			}
    	} else {
    		return;
    	}
	}
	
	//获得所有图片的集合
	public void getMyImgList(ArrayList<AnswerItemBean> addImgList){
		for (int i = 0; i < addImgList.size(); i++) {
			if(addImgList.get(i).fileType == 0){
				myImgList.add(addImgList.get(i).url);
			}
		}
	}
	//获取所有图片、视频文件
	public ArrayList<AnswerItemBean> getMyFileList(ArrayList<AnswerItemBean> addFileList){
		ArrayList<AnswerItemBean> myFileList = new ArrayList<>();
		for(int i=0;i<addFileList.size();i++){
			if(addFileList.get(i).fileType == 0
					||addFileList.get(i).fileType == 2){
				myFileList.add(addFileList.get(i));
			}
		}
		return myFileList;
	}
	
	//正在播放时结束播放
	private void endPlay() {
		if (isPlaying) {
			playEndOrFail();
		}
	}
	
	@Override
	protected void onStop() {
		endPlay();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {//系统返回按钮处理  
		if(taskIsModifyAnswer){//写答案模式  
			if(taskTime != 0){//限时答题不能返回
				Toast.makeText(this, "计时任务不能取消，请继续完成任务！", 3000).show();
				return;
			}
			setFinish();
			if(isHint){
				return;
			}
		}else if(taskIsModifyScore){//修改评分模式
			if(currentAnswerBean != null){
				if(currentAnswerBean.getscore != currentAnswerBean.getscoreTag){//分数有变化时，提交更改后再返回    
					changeSubtaskScore(currentAnswerBean.testResultId, currentAnswerBean.getscore, true);
					return;
				}
			}
		}
		super.onBackPressed();
	}

	//退出答题前检查答案是否改动
	private void setFinish() {
		if(currentAnswerBean == null){
			finish();
			return;
		}
		if(currentAnswerBean.type == 1 || currentAnswerBean.type == 2){//选择题，答案为选择的选项（可多选），未选择时为空
			String optionSelect = "";
			for (int i = 0; i < boxList.size(); i++) {
				if(boxList.get(i).isChecked()){
					optionSelect = optionSelect + "," +boxList.get(i).getText();
				}
			}
			String currentOptionSelect = optionSelect;
			if(optionSelect != null && !optionSelect.isEmpty()){
				currentOptionSelect = optionSelect.substring(1);
			}
			currentAnswerBean.answer = currentOptionSelect;
		}else if(currentAnswerBean.type == 3){//问答题，答案为输入的文本信息  
			currentAnswerBean.answer = String.valueOf(taskEdit.getText());
		}
		for (int i = 0; i < beanList.size(); i++) {
			// TextUtils.equals treats two null answers as equal. answerBeanListTag must have as
			// many entries as beanList, which setData ensures.
			if(!TextUtils.equals(beanList.get(i).answer, answerBeanListTag.get(i).answer) || 
				beanList.get(i).materialList.size() != answerBeanListTag.get(i).materialListSize || isRemoveTag){
				isHint = true;//答案或文件有改动
			}
		}
		if(isHint){
			showCommitDialog();
		}
	}
	
	//放弃任务确认弹窗   
		private void showCommitDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认放弃任务？");

			builder.setPositiveButton("继续任务", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});

			builder.setNegativeButton("放弃任务", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
	
	//递归删除所有文件  
	public static void deleteAllFiles(File root){
		File[] files = root.listFiles();
		if(files != null)
			for(File f: files){
				if(f.isDirectory()){
					deleteAllFiles(f);
					try{
						f.delete();
					}catch (Exception e){ }
				}else{
					if(f.exists()){ 
						try{
							f.delete();
						}catch (Exception e){ }
					}
				}
			}
	}
	
	private boolean isDestroy;//标识是否执行了ondestroy，避免销毁后操作加载框导致BadToken错误
	//显示加载框
	private void showLoadDialog() {
		if(isDestroy){
			return;
		}
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(TaskDetailActivity.this, "", "...loading...");
	    }
	}
	//隐藏加载框
	private void hideLoadDialog() {
		if(isDestroy){
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
	    }
	}
	
	//文件上传监听
    public interface OnUpEndListener{
    	public void upEnd();
    }
    
    private boolean isHint;//页面答案是否改变标识
    
    @TargetApi(23) 
	private void permissionForM(){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED//麦克风
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED//存储空间
                ) {
			 ActivityCompat.requestPermissions(TaskDetailActivity.this,
	                    new String[]{Manifest.permission.RECORD_AUDIO, 
	            		Manifest.permission.WRITE_EXTERNAL_STORAGE},//存储空间
	                    0);
		}
	}
}
