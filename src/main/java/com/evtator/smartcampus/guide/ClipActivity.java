/*
 * Lets the user crop a chosen photo to a fixed 3:4 rectangle and then hands the result to a
 * preview screen. initData sets a 480 by 640 target, creates an empty temporary file in
 * app-private storage and starts the cropper with that file as its output. When the crop returns,
 * onActivityResult reloads the file through loadFixedBitmap, checks it against the target size,
 * saves it back and opens StudentPicPreviewActivity. The preview's reply, or a cancel at either
 * step, finishes this screen. The same file path is shared by the cropper, the resize step and the
 * preview.
 */
package com.evtator.smartcampus.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartband.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.user.StudentPicPreviewActivity;
import com.evtator.widgets.Toast;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class ClipActivity extends CustomTitleActivity{
    private String imgPath;
    /**
     * Defaults only: initData replaces them with 480 by 640 before the crop request or the size
     * check reads them.
     */
    private int mCutImageW = 1920;
    private int mCutImageH = 1080;
    private String img_path = null;
    private StudentBean mStudentBean;
    private String startType;
    /**
     * Never reassigned in this class, so onActivityResult takes the loadFixedBitmap path and
     * applies the minimum-size check.
     */
    private boolean mIsFixedSize = true;
    /**
     * Crop output file. The cropper writes to it, onActivityResult may overwrite it with the
     * resized bitmap, and its path is what the preview receives.
     */
    private Uri tempImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_layout);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("裁剪");
        setTitleNextBtnClickListener("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // The "img_path" extra must be present, because the crop source Uri below is built
            // from it.
            img_path = getIntent().getStringExtra("img_path");
            mStudentBean = (StudentBean) getIntent().getSerializableExtra("StudentBean");
            startType = getIntent().getStringExtra("start_type");
            Log.e("run", "img_path===" + img_path);
        }
        // 480 wide by 640 tall has the same 3:4 shape as the crop ratio, so the exact resize in
        // loadFixedBitmap does not distort the image. These values are also the minimum size
        // checked after cropping.
        setCutImageMaxSize(480, 640);
        //设置临时裁图路径
        Uri tempSoruceImageUri = Uri.fromFile(new File(img_path));
        // The output file must exist before the cropper starts, because its Uri is passed to
        // setOutputUri.
        tempImageUri = createImageUri();
        imgPath = tempImageUri.getPath();
        Log.e("run", "imgPath===" + imgPath);
        // 设置裁图的result uri
        CropImage.activity(tempSoruceImageUri)
                .setOutputUri(tempImageUri)
                .setActivityTitle("图片裁剪")
                .setAllowFlipping(false)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(3, 4)
                .setFixAspectRatio(true)
                .setRequestedSize(mCutImageW, mCutImageH)
                .start(this);
    }

    private void setCutImageMaxSize(int w, int h) {
        mCutImageW = w;
        mCutImageH = h;
    }

    private Uri createImageUri() {
        // Naming the file after the current time in milliseconds gives each crop its own file in
        // the app's files directory.
        File localFile = new File(getFilesDir(), TimeUtils.getCurrentMillis() + "_tempImage.jpg");
        LogHelper.e(localFile.getAbsolutePath());
        // A failure here is only logged. The Uri is still returned and used as the crop output.
        try {
            localFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(localFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap;
                    if (mIsFixedSize) {
                        bitmap = loadFixedBitmap(tempImageUri.getPath(), mCutImageW, mCutImageH);
                    }
                    else
                        bitmap = ImageUtils.loadBitmap(tempImageUri.getPath(), mCutImageW, mCutImageH);
                    if (bitmap != null) {
                        if (mIsFixedSize) {
                            // loadFixedBitmap returns a smaller bitmap only when the image is
                            // below four fifths of the target. For example, 300x400 is less than
                            // 480x640, so the user is warned and the bitmap is recycled and not
                            // saved. The file then keeps the cropper's output.
                            if (bitmap.getWidth() < mCutImageW || bitmap.getHeight() < mCutImageH) {
                                Toast.makeText(ClipActivity.this, "图片尺寸较小，清晰度不够，请重新上传", 3000).show();
                                bitmap.recycle();
                            }
                        }
                        // Writing back to the same Uri means the preview, which gets imgPath,
                        // shows the resized image.
                        if (!bitmap.isRecycled())
                            ImageUtils.saveBitmap(bitmap, tempImageUri);
                    }
                }
                // The preview opens whether or not the size check passed. Request code 5 routes
                // its reply to the branch below.
                Intent intent = new Intent(); //携带返回参数
                intent.putExtra("image_path", imgPath);
                if (mStudentBean != null) {
                    intent.putExtra("student_name", mStudentBean.empName);
                }
                if (startType != null) {
                    intent.putExtra("start_type", "add_student");
                }
                intent.putExtra("StudentBean", mStudentBean);
                intent.setClass(this, StudentPicPreviewActivity.class);
                startActivityForResult(intent, 5);
            }else if (requestCode == 5) {
                // With no data, the screen finishes without setResult, so the caller sees
                // RESULT_CANCELED.
                if (data != null) {
                    Intent onTpush = new Intent();
                    onTpush.putExtra("type", data.getStringExtra("type"));
                    if (data.getStringExtra("image_path") != null) {
                        onTpush.putExtra("image_path", data.getStringExtra("image_path") );
                    }
                    // The preview's "type" and optional "image_path" are passed straight up to
                    // the caller.
                    setResult(RESULT_OK, onTpush);
                }
                finish();
            }
        }else if (resultCode == RESULT_CANCELED){
            finish();
        }
    }

    /**
     * Decodes the file downsampled toward width by height, then stretches it to exactly that size
     * if both sides reach four fifths of it. With a 480x640 target, a 400x530 or 600x800 decode
     * becomes 480x640. A 300x400 decode is returned as is. Returns null for a null or empty path,
     * or if the file cannot be decoded.
     */
    public Bitmap loadFixedBitmap(String filePath, int width, int height) {
        if (filePath == null || filePath.isEmpty())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in the image's outWidth and outHeight without loading pixels,
        // which the sample-size calculation needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = ImageUtils.calculateInSampleSize1(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap loadImage = BitmapFactory.decodeFile(filePath, options);
        if (loadImage == null)
            return null;
        int loadW = loadImage.getWidth();
        int loadH = loadImage.getHeight();
        // Integer arithmetic gives 480*4/5 = 384 and 640*4/5 = 512 as the thresholds.
        if (loadW >= width*4/5 && loadH >= height*4/5) {
            if (loadW == width && loadH == height)
                return loadImage;

            Bitmap bitmap = Bitmap.createScaledBitmap(loadImage, width, height, true);
            loadImage.recycle();
            return bitmap;
        }
        // Images below the threshold are returned unscaled so the caller can tell they are too
        // small.
        return loadImage;
    }

}
