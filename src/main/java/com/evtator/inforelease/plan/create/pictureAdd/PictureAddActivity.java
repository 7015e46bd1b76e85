/*
 * Turns the caller's extras into the base picker's maximum and writes it into the intent before
 * the base onCreate runs. It also adds a confirm button that returns the chosen paths.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.inforelease.widget.BasePictureSelActivity;

import java.util.ArrayList;

/**
 * The picture picker as the screens start it: "img_count" tells how many places of the caller's
 * list are taken (for task answers, fileType 21, how many may still be chosen) and "fileType"
 * which list it is, and the chosen pictures' paths come back as "img_data".
 */
public class PictureAddActivity extends BasePictureSelActivity {

    public static final String IMG_COUNT_INT_EXTRA = "img_count";
    public static final String FILE_TYPE_INT_EXTRA = "fileType";
    public static final String IMG_DATA_STRING_EXTRA = "img_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int fileType = intent.getIntExtra(FILE_TYPE_INT_EXTRA, 0);
        int count = intent.getIntExtra(IMG_COUNT_INT_EXTRA, 0);
        // Written before super.onCreate, so the limit is already in the intent during the base
        // class set-up.
        intent.putExtra(MAX_COUNT_INT_EXTRA, getMaxCount(fileType, count));
        super.onCreate(savedInstanceState);
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter comes from the base class; while it is null the button does nothing and
                // the screen stays open.
                if (mAdapter == null) {
                    return;
                }
                Intent retIntent = new Intent();
                // Copied into a new ArrayList, whatever collection mSelectedImage is, because the
                // extra needs an ArrayList.
                retIntent.putStringArrayListExtra(IMG_DATA_STRING_EXTRA, new ArrayList<String>(mAdapter.mSelectedImage));
                setResult(RESULT_OK, retIntent);
                finish();
            }
        });
    }

    /**
     * How many pictures may still be chosen: the places of the caller's list (3 for the health
     * report and lesson inspection pictures (19), 9 files and the add tile for letters, repairs,
     * complaints and summaries (17), 9 remarks counted with 2 more (14), else 9) less those taken;
     * task answers (21) give the number left themselves. At least 1.
     */
    static int getMaxCount(int fileType, int count) {
        int places;
        switch (fileType) {
            // For task answers, count is already the number left, and 0 still allows 1.
            case 21:
                return Math.max(1, count);
            case 19:
                places = 3;
                break;
            case 17:
                places = 10;
                break;
            case 14:
                places = 11;
                break;
            default:
                places = 9;
                break;
        }
        // Type 19 with 1 taken gives 2; type 14 with 3 taken gives 8; type 17 with 10 taken gives
        // 1, never 0 or less.
        return Math.max(1, places - count);
    }
}
