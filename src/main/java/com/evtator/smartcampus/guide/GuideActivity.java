/*
 * Steps an index through the asset paths passed in "Images" and decodes each one into the single
 * ImageView. A tap advances the index. Once the index passes the end, the pictures are recorded as
 * shown through GuideHelper, the target screen is launched, and this screen closes.
 */
package com.evtator.smartcampus.guide;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.PLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * Shows a menu's guide pictures one by one (a tap goes on), then opens the screen the menu named:
 * the intent in "IntentUri" with "Bundles" and the "Serializable" extra under "SerializableStr".
 */
public class GuideActivity extends BaseActivity {
    private String[] mImages;
    private int mIndex = 0;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mImages = getIntent().getStringArrayExtra("Images");
        // With no images, the first showImage call goes straight to recording, launching and
        // finishing.
        if (mImages == null) {
            mImages = new String[0];
        }
        mImageView = findViewById(R.id.iv_guide);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndex++;
                showImage();
            }
        });
        showImage();
    }

    private void showImage() {
        // Pictures are recorded as shown before the launch, so they are not shown again even when
        // the target URI cannot be parsed.
        if (mIndex >= mImages.length) {
            GuideHelper.setImagesShown(this, mImages);
            startTarget();
            finish();
            return;
        }
        // try-with-resources closes the asset stream once the bitmap is decoded.
        try (InputStream in = getAssets().open(mImages[mIndex])) {
            mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            PLog.e(e);
            // An unreadable picture is skipped by recursing to the next index; it is still
            // recorded as shown at the end.
            mIndex++;
            showImage();
        }
    }

    private void startTarget() {
        String uri = getIntent().getStringExtra("IntentUri");
        // With no target URI, the guide only closes.
        if (uri == null) {
            return;
        }
        try {
            Intent intent = Intent.parseUri(uri, 0);
            Bundle bundle = getIntent().getBundleExtra("Bundles");
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            String key = getIntent().getStringExtra("SerializableStr");
            Serializable serializable = getIntent().getSerializableExtra("Serializable");
            // The serializable extra is copied only when both its key and its value were passed.
            if (key != null && serializable != null) {
                intent.putExtra(key, serializable);
            }
            startActivity(intent);
        } catch (URISyntaxException e) {
            // A bad URI is logged and nothing is launched; showImage still finishes the activity
            // afterwards.
            PLog.e(e);
        }
    }
}
