/*
 * Shows a dialog that the user cannot cancel, with no title, on a transparent and lightly dimmed
 * window holding a DownloadProgress view. Callers push progress values through SetCurrent, which
 * forwards them to that view.
 */
package com.evtator.smartcampus.notify;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.view.DownloadProgress;

public class DownloadCircleProgressDialog extends Dialog {

    private Context       mContext;
    private DownloadProgress downloadView;
    public DownloadCircleProgressDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    
    /**
     * The no-title feature is requested before setContentView, because Android rejects window
     * feature requests once content has been added.
     */
    private void init(){
        setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.download_dialog_layout,null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setDimAmount(0.3f);//背景灰度
        getWindow().setAttributes(params);
        downloadView = (DownloadProgress) view.findViewById(R.id.download_view);
        setContentView(view);
    }

    /**
     * downloadView is found in init during construction, so this works on any constructed dialog,
     * shown or not.
     */
    public void SetCurrent(int current){
        downloadView.SetCurrent(current);
    }
}
