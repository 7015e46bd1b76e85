/*
 * Shows a bundled image inside a scroll view, scaled to the screen width, and copies the same raw
 * image to the path returned by ShareUtil.getCameraPath. A share button in the title bar reads the
 * class groups from GlobalData. With one group it opens CreateQRImageActivity for that class
 * directly. With several it opens ClassListActivity with parallel id and name arrays. Both
 * launches carry the copied image path, which is set in onCreate before the button exists.
 */
package com.evtator.smartcampus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.ShareUtil;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.createcode.ClassListActivity;
import com.evtator.smartcampus.createcode.CreateQRImageActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.widgets.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ParentAppActivity extends CustomTitleActivity {
    /**
     * Destination of the image copy made in onCreate, forwarded as an extra so the next screen can
     * use the saved file.
     */
    private String mInfoImagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView sv = new ScrollView(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int blockHeight = dm.heightPixels;
        int blockWidth = dm.widthPixels;
        // Decodes the full raw image; if decoding yields null the activity closes instead of
        // showing an empty screen.
        Bitmap bg = BitmapFactory.decodeStream(
                getResources().openRawResource(R.drawable.parent_app));
        if (bg == null) {
            finish();
            return;
        }

        ImageView iView = new ImageView(this);
        iView.setAdjustViewBounds(true);
        iView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // scale the image to the screen width, but at least fill the screen height
        float f = ((float) bg.getWidth()) / blockWidth;
        // Example: a 1080x2400 image on a 720x1280 screen gives f = 1.5 and a height of 1600. A
        // 1080x1500 image gives 1000, which the next step raises to 1280.
        float blockNewHeight = bg.getHeight() / f;

        blockNewHeight = blockNewHeight < blockHeight ? blockHeight
                : blockNewHeight;

        iView.setImageBitmap(bg);
        // The view is sized explicitly to the screen width and the computed height, so the scroll
        // view can scroll when the height exceeds the screen.
        sv.addView(iView, blockWidth, (int) blockNewHeight);

        this.setContentView(sv);

        initTitleBar(R.string.menu_parentapp);

        Calendar c = Calendar.getInstance();
        DateFormat format = new SimpleDateFormat(
                TimeUtils.FORMAT_yyyyMMddHHmmss);
        format.format(c.getTime());
        mInfoImagePath = ShareUtil.getCameraPath();
        // A second stream is opened because the first one has already been read by decoding.
        ShareUtil.saveToCamera(
                getResources().openRawResource(R.drawable.parent_app),
                mInfoImagePath);

        setTitleNextImageBtnClickListener(R.drawable.icon_share,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getClassListData();
                    }
                });
    }

    private void getClassListData() {
        // Treats a null list and an empty list alike, so neither QR screen is ever opened without
        // a class.
        if(GlobalData.instance().getGroupInfos() == null || GlobalData.instance().getGroupInfos().size() == 0){
            Toast.makeText(this, "班级列表为空", 1500).show();
            return;
        }
        
        List<GroupInfo> groupInfos = GlobalData.instance().getGroupInfos();
        // A single class needs no choice, so its name and id go straight to the QR screen.
        if (groupInfos.size() == 1) {
            Intent intent = new Intent();
            intent.setClass(this, CreateQRImageActivity.class);
            intent.putExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE, mInfoImagePath);
            intent.putExtra(MyBundleName.CLASS_NAME, groupInfos.get(0).getName());
            intent.putExtra(MyBundleName.CLASS_ID, groupInfos.get(0).getId());
            startActivity(intent);
        } else if (groupInfos.size() > 1) {
            Intent intent = new Intent();
            intent.setClass(this, ClassListActivity.class);
            
            // Index i in both arrays refers to the same group, so the receiver must read them in
            // parallel.
            int[] classIds = new int[groupInfos.size()];
            String[] classNames = new String[groupInfos.size()];
            for (int i = 0; i < groupInfos.size(); i++) {
                classIds[i] = groupInfos.get(i).getId();
                classNames[i] = groupInfos.get(i).getName();
            }
            
            intent.putExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE, mInfoImagePath);
            intent.putExtra(MyBundleName.CLASS_IDS, classIds);
            intent.putExtra(MyBundleName.CLASS_NAMES, classNames);
            startActivity(intent);
        }else {
            Toast.makeText(this, "班级列表为空", 1500).show();
        }
    }
}
