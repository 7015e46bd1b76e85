/*
 * SignView collects every finger stroke into one Path; on 确定 the view is rendered to a bitmap,
 * written as a PNG named after the content id in a folder per user, and its absolute path
 * returned.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.utils.ViewToImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The reader signs a release's receipt with a finger; "确定" keeps the signature as a PNG under
 * sign/&lt;user id&gt;/ and hands its path back as "sign_path".
 */
public class SignatureActivity extends CustomTitleActivity {

    private SignView mSignView;
    private int mContentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignView = new SignView(this);
        setContentView(mSignView);
        // Defaults to 0 when missing; it only names the file.
        mContentId = getIntent().getIntExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, 0);
        initTitleBar("签名");
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature();
            }
        });
    }

    private void saveSignature() {
        // An empty path means no line drawn yet; a tap without movement only moves the pen, so it
        // still counts as unsigned.
        if (mSignView.mPath.isEmpty()) {
            reportToast("请签名");
            return;
        }
        File dir = new File(FileUtil.getSDPath() + "/sign/" + GlobalMessageData.instance().getUserid() + "/");
        // Content id 12 gives sign_12.png; signing the same release again overwrites that file.
        File file = new File(dir, "sign_" + mContentId + ".png");
        Bitmap bitmap = ViewToImageUtil.viewToBitmap(mSignView);
        FileOutputStream out = null;
        try {
            // The mkdirs result is not checked; a missing folder shows up as the stream's
            // exception.
            dir.mkdirs();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            reportToast("签名保存失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write.
        Intent intent = new Intent();
        intent.putExtra("sign_path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /** White pad that draws the finger's strokes in black. */
    static class SignView extends View {
        /**
         * Package-visible so the activity can test it; strokes accumulate and are never cleared.
         */
        final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down starts a new subpath at the finger, move extends it and redraws; other actions
            // are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(event.getX(), event.getY());
                invalidate();
            }
            // Consuming the down event keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
