/*
 * Complaint form screen where the user picks a complaint category from a dropdown, types content
 * and attaches pictures in a grid. Submitting first uploads any newly picked local pictures
 * through ImgUploadUtil. issue() then merges the returned file ids with those already held in
 * mLetterboxBean and sends everything as query parameters on the commit URL through Net. The
 * picture list keeps an add-picture cell as its last entry, which the grid click handler, the
 * upload loop, the file-type string and onActivityResult all skip or insert before. A successful
 * commit shows a hint dialog whose button closes the activity.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.flower.RemarkImagePreviewActivity;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.student.ClassSelListViewAdapter;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.view.CommonHintDialog;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComplaintActivity extends CustomTitleActivity implements View.OnClickListener{

    private static String TAG = ComplaintActivity.class.getSimpleName();
    private Handler mHandler;
    private TextView letterTypeText;
    private EditText letterContentText;
    private NoScrollGridView picGv;
    private View dropdownMask;
    private ListView dropdownLv;
    private FrameLayout dropdownFl;
    /**
     * Category labels shown in the dropdown; the position of an item clicked in dropdownLv indexes
     * this list directly.
     */
    private List<String> categorieNames=new ArrayList<>();
    /**
     * Holds existing picture ids and params, file beans and the picture beans shown in the grid;
     * created in initData before setData binds its picture list to the adapter.
     */
    private LetterboxBean mLetterboxBean;
    private RepairDevicePicAdapter picAdapter;
    private CommonHintDialog hintDialog;
    /**
     * fileIdparams of each local picture queued for upload, in the same order as the paths sent to
     * ImgUploadUtil; cleared at the start of every uploadFile call so repeated submits do not pile
     * up entries.
     */
    private List<Integer> addPicFileParams = new ArrayList<>();
    private List<Integer> addPicIds = new ArrayList<>();//新添加的图片返回的fileId
    private String toastStr = "提交成功！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_layout);
        mHandler = new Handler();
        // initView must run before initData, because getLetterTypeList sets an adapter on
        // dropdownLv and setData sets one on picGv, and both views are looked up in initView.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("投诉举报");
        setTitleNextBtnClickListener("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typeText = String.valueOf(letterTypeText.getText());
                String letterContent = String.valueOf(letterContentText.getText());
                // Text still equal to the prompt means no category has been picked from the
                // dropdown yet, so submission stops here.
                if(typeText==null||typeText.equals("请选择投诉类型")|| typeText.equals("")){
                    ToastUtils.showLongToast("请选择投诉类型！");
                    return;
                }
                // The chosen category text is sent as the name, with no title and hide set to 0.
                uploadFile(typeText,null,letterContent,0);
            }
        });
        letterTypeText = (TextView)findViewById(R.id.letter_type);
        letterContentText = (EditText)findViewById(R.id.letter_content);
        picGv = (NoScrollGridView)findViewById(R.id.pic_gv);
        dropdownMask=findViewById(R.id.dropdown_mask);
        dropdownLv = (ListView)findViewById(R.id.dropdown_listview);
        dropdownFl = (FrameLayout)findViewById(R.id.dropdown_fl);
        ((ImageView)findViewById(R.id.arrow)).setOnClickListener(this);
        letterTypeText.setOnClickListener(this);
        dropdownMask.setOnClickListener(this);
        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择图片
                if(position == mLetterboxBean.filePicBeans.size()-1){
                    // The sum counts the add cell too, so 9 real attachments plus the cell make 10
                    // and the picker is refused, capping attachments at 9.
                    if(mLetterboxBean.fileBeans.size()+mLetterboxBean.filePicBeans.size()>=10){
                        ToastUtils.showLongToast("最多只能上传9个文件");
                        return;
                    }
                    Intent intent = new Intent(ComplaintActivity.this, PictureAddActivity.class);
                    // img_count is the same sum, add cell included.
                    intent.putExtra("img_count",mLetterboxBean.filePicBeans.size()+mLetterboxBean.fileBeans.size());
                    intent.putExtra("fileType", 17);
                    startActivityForResult(intent, 1);
                }else{
                    //预览图片
                    Intent intent = new Intent(ComplaintActivity.this, RemarkImagePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> urls = new ArrayList<>();
                    // Stops one short of the end to leave out the add cell; position is passed
                    // unchanged, which still lines up because the add cell is last.
                    for(int i=0;i<mLetterboxBean.filePicBeans.size()-1;i++){
                        urls.add(mLetterboxBean.filePicBeans.get(i).url);
                    }
                    bundle.putStringArrayList("badge_remark_pic_list",urls);
                    bundle.putInt("badge_remark_pic_position",position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        dropdownLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                letterTypeText.setText(categorieNames.get(position));
                // Switches the text away from the prompt color once a real category is chosen.
                letterTypeText.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                dismissDropdown();
            }
        });
    }

    private void initData(){
        getLetterTypeList();
        // getLetterTypeList does not touch mLetterboxBean, but setData does, so the bean must
        // exist before setData runs.
        mLetterboxBean = new LetterboxBean();
        setData();
    }

    private void setData(){
        picAdapter = new RepairDevicePicAdapter(ComplaintActivity.this,mLetterboxBean.filePicBeans,"");
        picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {
            @Override
            public void onDelPic(int position) {
                // Only pictures already on the server have entries in picFileIds and
                // picFileParams; the same position is removed from them, which relies on those
                // pictures sitting at matching indices in all three lists.
                if(!mLetterboxBean.filePicBeans.get(position).isLocal){//不是新添加的图片时，删除对应的文件id和文件类型
                    mLetterboxBean.picFileIds.remove(position);
                    mLetterboxBean.picFileParams.remove(position);
                }
                mLetterboxBean.filePicBeans.remove(position);//删除文件
                picAdapter.notifyDataSetChanged();
            }
        });
        picGv.setAdapter(picAdapter);
    }

    //投诉举报类型相关
    private void getLetterTypeList(){
        // Cleared first so calling this again does not duplicate the categories.
        categorieNames.clear();
        categorieNames.add("存在赌博行为");
        categorieNames.add("存在欺诈骗钱行为");
        categorieNames.add("发布的信息对我造成骚扰");
        categorieNames.add("传播谣言信息");
        categorieNames.add("发布仿冒品信息");
        categorieNames.add("侵犯未成年人权益");
        dropdownLv.setAdapter(new ClassSelListViewAdapter(ComplaintActivity.this, categorieNames));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.arrow:
                showDropdown();
                break;
            case R.id.letter_type:
                showDropdown();
                break;
            case R.id.dropdown_mask:
                dismissDropdown();
                break;
            default:
                break;
        }
    }

    /**
     * Gathers local attachments, uploads local pictures, then hands off to issue(); the name,
     * title, content and hide arguments are forwarded unchanged.
     */
    private void uploadFile(final String nameStr, final String titleStr, final String contentStr, final int hide){
        addPicFileParams.clear();
        final List<String> picPathList = new ArrayList<>();
        List<String> urlPathList = new ArrayList<>();
        boolean needUploadUrl = false;
        boolean needUploadPic = false;
        //文件
        if(mLetterboxBean.fileBeans!=null){
            for(int i=0;i<mLetterboxBean.fileBeans.size();i++){
                if(mLetterboxBean.fileBeans.get(i).isLocal){
                    urlPathList.add(mLetterboxBean.fileBeans.get(i).url);
                    needUploadUrl = true;
                }
            }
        }
        //图片
        if(mLetterboxBean.filePicBeans!=null){
            // size()-1 skips the trailing add cell; each local picture adds its path and its
            // fileIdparams at the same index of their two lists.
            for(int i=0;i<mLetterboxBean.filePicBeans.size()-1;i++){
                if(mLetterboxBean.filePicBeans.get(i).isLocal){
                    picPathList.add(mLetterboxBean.filePicBeans.get(i).url);
                    addPicFileParams.add(mLetterboxBean.filePicBeans.get(i).fileIdparams);
                    needUploadPic = true;
                }
            }
        }
        // With nothing local to send, the form is committed at once using only the ids already in
        // mLetterboxBean.
        if(picPathList.size()==0&&urlPathList.size()==0||!needUploadUrl&&!needUploadPic){//新添加的图片为0或没有新添加的文件或图片
            issue(nameStr,titleStr,contentStr,hide);
        }else{
            showProgressDialog();
            //上传图片
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(picPathList.size()>0){
                        // Passes 300, the same value onActivityResult stores as fileType for
                        // pictures.
                        ImgUploadUtil.uploadNotifyImgs(ComplaintActivity.this,picPathList,300, new
                                UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> fileIds) {
                                addPicIds = fileIds;
                                issue(nameStr,titleStr,contentStr,hide);
                            }

                            @Override
                            public void uploadImgErrorListener(String result) {
                                ToastUtils.showLongToast(result);
                                hideProgressDialog();
                            }
                        });
                    }
                }
            },300);
        }
    }

    private void issue(String nameStr,String titleStr,String contentStr,int hide){
        showProgressDialog();
        // Builds the base commit URL; when getUserType() is true the selected student's empName
        // followed by "家长" is sent, otherwise null.
        String urlString = SmartCampusUrlUtils.getCommitBoxUrl(0,
                "24817", 0, nameStr, null, contentStr, hide,GlobalMessageData.instance().getUserType()?MessageUtil.getSelStudent().empName+"家长":null);
        // Existing picture ids come first and freshly uploaded ids follow, the same order used for
        // allPicFileParams below, so ids and params stay paired by index.
        List<Integer> allPicFileIds = new ArrayList<>(mLetterboxBean.picFileIds);
        allPicFileIds.addAll(addPicIds);
        String fileIdsStr = "";
        if(!fileIdsStr.equals("")) fileIdsStr = fileIdsStr + ",";
        // Example: picFileIds [11] and addPicIds [12, 13] give "11,12,13".
        fileIdsStr = fileIdsStr + listToString(allPicFileIds);
        List<Integer> allPicFileParams = new ArrayList<>(mLetterboxBean.picFileParams);
        allPicFileParams.addAll(addPicFileParams);
        String fileIdParams = "";
        if(!fileIdParams.equals("")) fileIdParams = fileIdParams + ",";
        fileIdParams = fileIdParams + listToString(allPicFileParams);
        String fileTypesStr = "";
        // One "301" per file bean and one "300" per picture excluding the add cell; one file and
        // two pictures give "301,300,300," and the trailing comma is then cut to "301,300,300".
        for(int i=0;i<mLetterboxBean.fileBeans.size();i++){
            fileTypesStr += "301,";//fileType
        }
        for(int i=0;i<mLetterboxBean.filePicBeans.size()-1;i++){
            fileTypesStr += "300,";//fileType
        }
        if(!fileTypesStr.isEmpty()) fileTypesStr = fileTypesStr.substring(0,fileTypesStr.length()-1);
        // The three file parameters are appended only when at least one picture id exists;
        // otherwise the URL carries none of them.
        if(!fileIdsStr.isEmpty()){
            urlString += "&fileId=" + fileIdsStr;
            urlString += "&fileType=" + fileTypesStr;
            urlString += "&fileIdparams=" + fileIdParams;
        }
        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                hideProgressDialog();
                showDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    /**
     * Joins the values with commas and no trailing separator: [5, 7] gives "5,7", a one-item list
     * gives just that number, an empty list gives "".
     */
    public String listToString(List<Integer> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if(i == 0){
                str = str + String.valueOf(list.get(i));
            }else {
                str = str + "," + String.valueOf(list.get(i));
            }
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the picture picker started from the grid, is handled; any result
        // other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==1){
                ArrayList<String> imgUrls = data.getStringArrayListExtra("img_data");
                if(imgUrls!=null&&imgUrls.size()>0){
                    for(int i=0;i<imgUrls.size();i++){
                        RepairFileBean filePicBean = new RepairFileBean();
                        filePicBean.isLocal = true;
                        filePicBean.fileType = 300;
                        filePicBean.url = imgUrls.get(i);
                        // Each new picture goes in just before the add cell so the cell stays
                        // last: [A, add] plus returned [B, C] becomes [A, B, C, add].
                        mLetterboxBean.filePicBeans.add(mLetterboxBean.filePicBeans.size()-1, filePicBean);
                    }
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //类型选择下拉框
    private void showDropdown() {
        // clearAnimation cancels any animation still running on the list before its visibility
        // changes.
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.VISIBLE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.VISIBLE);
        dropdownMask.setVisibility(View.VISIBLE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }
    private void dismissDropdown() {
        // Hides the list, frame and mask together, undoing what showDropdown made visible.
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.GONE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.GONE);
        dropdownMask.setVisibility(View.GONE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }

    @Override
    protected void onDestroy() {
        // Drops anything still queued on mHandler when the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void showDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.complaint_hint_view, null);
        TextView confirmBtn = (TextView)contentView.findViewById(com.evtator.smartband.R.id.confirm_btn);
        confirmBtn.setText("好的");
        TextView dialogTitle2  = (TextView) contentView.findViewById(R.id.dialog_title_2);
        TextView dialogTitle1  = (TextView) contentView.findViewById(R.id.dialog_title_1);
        dialogTitle1.setText("投诉已提交");
        dialogTitle2.setText("您的投诉已经提交审核，我们会尽快处理。");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button finishes the activity only while the dialog is showing.
                if(hintDialog!=null&&hintDialog.isShowing()){
                    finish();
                }
            }
        });
        // A new dialog is built on each call and kept in hintDialog so the button listener can
        // check it.
        hintDialog = new CommonHintDialog(this, contentView, false);
        hintDialog.show();
    }

}
