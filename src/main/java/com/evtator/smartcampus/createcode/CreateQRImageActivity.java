/*
 * On create, the screen builds the class's parent-app page URL and draws its QR code onto the info
 * image. It saves the result as a JPEG in the share code directory and shows it inside a scroll
 * view. The title share button passes the saved path, class id and class name to the share screen.
 * If saving failed, mQRImagePath is null and the button only repeats the error toast, while the
 * image stays on screen.
 */
package com.evtator.smartcampus.createcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.ShareUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.QRCodeUtil;
import com.evtator.utils.BaiscUrlUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The info image of the parents' app with the QR code of one class at its foot: the code leads
 * the class's parents to the app. The image is saved and shared from the title bar.
 */
public class CreateQRImageActivity extends CustomTitleActivity {
    /** The share screen, which takes the image paths as "paths". */
    static final String SHARE_ACTIVITY = "com.evtator.edurelease.wxapi.WXEntryActivity";
    /**
     * Holds the path of the saved JPEG, or null when writing failed; the share button checks it
     * before starting the share screen.
     */
    String mQRImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra(MyBundleName.CLASS_NAME);
        // The class id is 0 when the extra is missing, and that 0 then goes into both the code URL
        // and the share extra.
        int classId = getIntent().getIntExtra(MyBundleName.CLASS_ID, 0);
        String infoImagePath = getIntent().getStringExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE);

        Bitmap image = createImage(getCodeContent(classId, className), infoImagePath);
        // The timestamp in the file name gives each opening of the screen its own file.
        mQRImagePath = ShareUtil.getAndCheckCodeDir(this) + "code_" + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(mQRImagePath);
            // The bitmap was filled white before drawing, so saving it as a JPEG, which has no
            // alpha, loses nothing visible.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            LogHelper.d("save qr image: " + e);
            reportToast(R.string.error_save_file_tip);
            // Clearing the path is what makes the share button refuse later on.
            mQRImagePath = null;
        }

        ScrollView sv = new ScrollView(this);
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setImageBitmap(image);
        sv.addView(iv);
        setContentView(sv);
        initTitleBar(className);
        setTitleNextImageBtnClickListener(R.drawable.icon_share, v -> {
            if (mQRImagePath == null) {
                reportToast(R.string.error_save_file_tip);
                return;
            }
            Intent intent = new Intent().setClassName(this, SHARE_ACTIVITY);
            intent.putExtra("paths", new String[]{mQRImagePath});
            // The share screen receives the class id as a string, not an int.
            intent.putExtra("share_groupId", String.valueOf(classId));
            intent.putExtra("share_classname", className);
            startActivity(intent);
        });
    }

    /**
     * The page of the parents' app for the class.
     */
    static String getCodeContent(int classId, String className) {
        Map<String, String> map = new HashMap<String, String>();
        BaiscUrlUtils.addParam(map, "groupId", String.valueOf(classId));
        BaiscUrlUtils.addParam(map, "className", className);
        // The page URL carries groupId and className as parameters.
        return BaiscUrlUtils.makeH5Url("/parent/app.htm", map);
    }

    /**
     * The info image (or a white square when it can't be read) with the code, a third of its
     * width, centred near its foot.
     */
    static Bitmap createImage(String content, String infoImagePath) {
        // A null path, or a file that BitmapFactory cannot decode, leaves info null, which gives a
        // plain white 600×600 image.
        Bitmap info = infoImagePath == null ? null : BitmapFactory.decodeFile(infoImagePath);
        int width = info == null ? 600 : info.getWidth();
        int height = info == null ? 600 : info.getHeight();
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(0xFFFFFFFF);
        if (info != null) {
            canvas.drawBitmap(info, 0, 0, null);
        }
        // The code is a square a third of the image width, with a minimum of 1 pixel; for a width
        // of 600 the size is 200.
        int size = Math.max(width / 3, 1);
        Bitmap code = QRCodeUtil.createQRImage(content, size, size, null, null);
        // If the QR generator returns null, the image is kept without any code drawn on it.
        if (code != null) {
            // x centres the code horizontally, and y leaves a quarter of its size below it. For a
            // 600×900 image, size 200 gives x=200 and y=900−200−50=650. For a very short image the
            // y value is clamped to 0.
            canvas.drawBitmap(code, (width - size) / 2f, Math.max(0, height - size - size / 4), null);
        }
        return image;
    }
}
