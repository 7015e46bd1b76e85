package com.evtator.inforelease.usercontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：显示"img_path"的图片和正方形裁剪框，确定后把裁出的图存成文件，以"image_path"返回
 */
public class ClipPicActivity extends CustomTitleActivity {
    private CropImageView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_pic);
        initTitleBar("裁剪图片");
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("img_path"));
        if (bitmap == null) {
            reportToast("图片无法打开");
            finish();
            return;
        }
        mCropView = (CropImageView) findViewById(R.id.crop_view);
        mCropView.setFixedAspectRatio(true);
        mCropView.setAspectRatio(1, 1);
        mCropView.setImageBitmap(bitmap);
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
    }

    private void saveClip() {
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mCropView.getCroppedImage(360, 360).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            reportToast("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image_path", file.getAbsolutePath()));
        finish();
    }
}
