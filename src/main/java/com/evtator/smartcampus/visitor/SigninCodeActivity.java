/*
 * Builds a signed link for either the school (codeType 0) or the signed-in user, draws it as a QR
 * image, and lets the user save or share that image. initView runs once in onCreate and fixes
 * codeContent and mSavePath, which every button handler then reads. Each click first checks
 * storage permission; without it, the permission is requested and the click is dropped, so the
 * user must tap again. savePhoto writes a fresh copy into the public Pictures folder, while the
 * two share actions insert the file at mSavePath into the media store and hand it to a fixed
 * external app.
 */
package com.evtator.smartcampus.visitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.ShareUtil;
import com.evtator.inforelease.classinfo.ShareHelper;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.QRCodeUtil;
import com.evtator.smartcampus.utils.SizeUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SigninCodeActivity extends CustomTitleActivity implements View.OnClickListener{

    private ImageView codeImg;
    private Bitmap bitmap;
    private String mSavePath;
    private PermissionUtils permissionUtils;

    private String codeContent;
    /**
     * Read from the "type" extra; any value other than 0 takes the personal-code branch.
     */
    private int codeType = 0; //0：学校二维码，1：我的二维码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signin_code);

        codeType = getIntent().getIntExtra("type",0);

        initView();

        permissionUtils = new PermissionUtils(this);

    }

    private void initView(){

        if (codeType == 0) {
            initTitleBar("学校二维码");
        } else {
            initTitleBar("我的二维码");
        }
        codeImg = (ImageView)findViewById(R.id.code_img);

        TextView biBtn = (TextView)findViewById(R.id.photo_btn);
        TextView qqBtn = (TextView)findViewById(R.id.qq_btn);
        TextView vxBtn = (TextView)findViewById(R.id.vx_btn);

        biBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        vxBtn.setOnClickListener(this);

        // Timestamped once per screen, so all actions on this screen share one file name while
        // separate visits use different names.
        mSavePath = ShareUtil.getAndCheckCodeDir(this) + "code_"+System.currentTimeMillis()+".jpg";

        codeContent = "https://msp.campus.example/app/h5/SCBleDoor?";

        String sign = "";
        if (codeType == 0) {
            codeContent = codeContent + "scId=" + GlobalData.instance().getSchoolId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("scId",GlobalData.instance().getSchoolId());

            try {
                codeContent =  codeContent + "&scName=" + URLEncoder.encode(GlobalData.instance().getSchoolName(),"UTF-8");
                // The encoded school name, not the raw one, goes into the signed parameters, so
                // the signature covers what appears in the link; if encoding throws, scName is
                // left out of both.
                params.put("scName",URLEncoder.encode(GlobalData.instance().getSchoolName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sign = UrlUtils.md5SimpleSign(params);

        } else {
            Map<String, String> params = new HashMap<String, String>();

            codeContent = codeContent + "sId=" + GlobalData.instance().getAuthenUser().sid;
            // Adding "" turns sid into a String whatever its declared type, because the map holds
            // only strings.
            params.put("sId",GlobalData.instance().getAuthenUser().sid + "");

            try {
                codeContent =  codeContent + "&scId=" + GlobalData.instance().getSchoolId();
                params.put("scId",GlobalData.instance().getSchoolId());

                codeContent =  codeContent + "&scName=" + URLEncoder.encode(GlobalData.instance().getSchoolName(),"UTF-8");
                params.put("scName",URLEncoder.encode(GlobalData.instance().getSchoolName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sign = UrlUtils.md5SimpleSign(params);

        }


        // 签名只取末尾8位
        if (sign != null && sign.length() > 8) {
            // Keeps the last eight characters; for a 32-character signature that is substring(24,
            // 32). A signature of eight characters or fewer is used whole.
            sign = sign.substring((sign.length()-8),(sign.length()));
        }

        codeContent = codeContent + "&sign=" + sign;
        // The same mSavePath is passed here and read later by the share methods, which insert that
        // file into the media store.
        Bitmap qrBitmap = QRCodeUtil.createQRImage(codeContent, SizeUtils.dp2px(160), SizeUtils.dp2px(160),
                                                   null, mSavePath);

        codeImg.setImageBitmap(qrBitmap);

    }

    @Override
    public void onClick(View v) {

        // The check comes before the switch, so every button, including the share ones, needs
        // storage permission.
        if (!permissionUtils.checkStoragePermissions(0)) {
            permissionUtils.requestStoragePermissions(0, 2);

            return;
        }

        switch (v.getId()) {
            case R.id.photo_btn:
                savePhoto();
                break;
            case R.id.qq_btn:
                sendQQ();
                break;
            case R.id.vx_btn:
                saveWx();
                break;
        }
    }


    /**
     * 保存到微信
     */
    private void saveWx(){

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setType("image/*");
        intent.setClassName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");

        File file  = new File(mSavePath);
        Uri uri ;
        try {
            // insertImage copies the file at mSavePath into the media store and returns its
            // content URI string; if any step here throws, the intent is started with no action or
            // stream set.
            String url= MediaStore.Images.Media.insertImage(getContentResolver(), mSavePath, file.getName(), null);
            uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }catch (Exception e) {

        }
        startActivity(intent);

    }

    /**
     * 发送qq
     */
    private void sendQQ(){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        intent.setClassName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");

        File file  = new File(mSavePath);
        Uri uri ;
        try {
            String url= MediaStore.Images.Media.insertImage(getContentResolver(), mSavePath, file.getName(), null);
            uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }catch (Exception e) {

        }
        startActivity(intent);


    }

    /**
     * 保存到本地
     */
    private void savePhoto(){

        // The QR image is generated again here rather than reused from initView, and kept in the
        // bitmap field so that onDestroy can recycle it.
        bitmap = QRCodeUtil.createQRImage(codeContent,
                                    SizeUtils.dp2px(160), SizeUtils.dp2px(160),
                                    null, mSavePath);

        String name="code_" + (new Date().getTime());

        File image = null;
        Uri screenShotUri = null;
        try {
            String mBuildBrand = Build.BRAND;
            name = name + ".jpg";

            // The saved copy gets its own timestamped name in the public Pictures directory,
            // separate from mSavePath.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + name;

            image = ShareHelper.saveToLocal(this, bitmap, path);
            if (image!=null) {
                screenShotUri = ImageUtils.getImageContentUri(this, image);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success is judged by whether a content URI can be found for the saved file; a null from
        // saveToLocal and an IOException both end in the failure toast.
        Uri uri = (image!=null) ?  ImageUtils.getImageContentUri(this, image) : null;
        if (uri != null) {
            reportToast("二维码保存成功，请到相册中查看!");
        } else {
            reportToast("二维码保存失败!");
        }

    }

    @Override
    protected void onDestroy() {
        // Only the bitmap from savePhoto is recycled; it stays null if nothing was saved.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
