/*
 * Shows an invitation's code as a square QR image in a title-less dialog with a transparent
 * background, along with the invitation's time, title and name. The constructor stores the bean,
 * context and size and then builds the whole view in init, so the content is fixed once the dialog
 * is created. Tapping either the QR image or the info area closes the dialog.
 */
package com.evtator.smartcampus.visitor.family;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.wxapi.ShareUtil;
import com.evtator.smartband.R;
import com.evtator.smartcampus.utils.QRCodeUtil;

public class CodeMagnifyDialog extends Dialog {

    private Context mContext;
    private VisitorSigninBean mBean = null;
    /**
     * Used as both the width and the height of the generated QR bitmap, which keeps the code
     * square.
     */
    private int widthPixels;

    public CodeMagnifyDialog(@NonNull Context context, VisitorSigninBean bean, int widthPixels) {
        super(context, R.style.CustomDialog);
        this.mBean = bean;
        this.mContext = context;
        this.widthPixels = widthPixels;

        init();
    }

    private void init() {
        View view = getLayoutInflater().inflate(com.evtator.edurelease.R.layout.code_magnify_dialog_layout, null);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);

        ImageView code_iv = (ImageView) view.findViewById(com.evtator.edurelease.R.id.code_iv);
        TextView timeText = view.findViewById(com.evtator.edurelease.R.id.time_text);
        TextView inviteTitle = view.findViewById(com.evtator.edurelease.R.id.invite_title);
        TextView inviteName = view.findViewById(com.evtator.edurelease.R.id.invite_name);
        RelativeLayout rlInfo = view.findViewById(com.evtator.edurelease.R.id.info_rl);

        // With a null bean the text views keep their layout defaults and no QR image is generated,
        // but both tap-to-close listeners are still attached.
        if (null != mBean) {
            timeText.setText(mBean.inviteTime);
            inviteTitle.setText(mBean.inviteInfo);
            inviteName.setText(mBean.inviteName);

            // The current time in milliseconds gives each opening of the dialog its own jpg path
            // inside the code directory.
            String qRCodePath = ShareUtil.getAndCheckCodeDir(mContext) + "code_" + System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = QRCodeUtil.createQRImage(String.valueOf(mBean.code), widthPixels, widthPixels, null, qRCodePath);

            code_iv.setImageBitmap(bitmap);
        }

        code_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
