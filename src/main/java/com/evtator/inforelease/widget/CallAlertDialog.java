/*
 * Builds and shows centered modal dialogs for confirmations, agreement pages and a prompt with an
 * opt-in check box. Each general builder inflates a layout, wires its buttons to a listener, fills
 * an optional content slot, sizes the window and calls show() before returning the Dialog. The
 * WebView builders set up a page for a URL and then delegate to a general builder, which does the
 * layout and sizing. No builder dismisses its dialog; listeners receive the Dialog and decide when
 * to close it.
 */
package com.evtator.inforelease.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.evtator.inforelease.R;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.MyClickSpan;
import com.evtator.inforelease.util.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static builders and keeps no instance state, so each call creates an independent
 * Dialog.
 */
public class CallAlertDialog  {

    /**
     * Callbacks for the single-confirm dialogs; each gets the Dialog that fired so the listener
     * can dismiss it, because the buttons never do.
     */
    public interface CallAlertDialogListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }

    /**
     * Like the interface above, but also passes the check box's selected state read at the moment
     * of the click, including when the box was hidden for an empty prompt.
     */
    public interface CallSelectAlertDialogListener {
        void onConfirm(Dialog dialog, boolean isCheck);
        void onCancel(Dialog dialog, boolean isCheck);
    }


    public static Dialog showCallAlertDialog(Context context, String name, String view_name,  Boolean small, View v, CallAlertDialogListener listener) {
        // Passes small_edge as false, so both separator lines stay visible.
        return showCallAlertDialog(context, name, view_name, small, false, v, listener);
    }

    public static Dialog  showDelegateDialog(Context context, String title, String view_name, CallAlertDialogListener listener)
    {
        // Passes textZoom as 0, which leaves the WebView's default text zoom untouched.
        return showDelegateDialog(context, title, 0, view_name, listener);
    }

    /**
     * Builds a 300dp-tall WebView for the page at view_name and shows it in the confirm dialog
     * with a fixed agree label. The header is compacted when title is null or empty, because
     * TextUtils.isEmpty(title) is passed as small.
     */
    public static Dialog  showDelegateDialog(Context context, String title, int textZoom, String view_name, CallAlertDialogListener listener)
    {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Any positive textZoom applies a zoom of 60 percent, so the value acts only as a switch:
        // 1 and 120 give the same result.
        if(textZoom > 0)
            settings.setTextZoom(60);
        // A wide viewport with overview mode scales the page to fit the dialog's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);

        webView.setWebViewClient(new WebViewClient(){
            // Loading the URL into the same view and returning true keeps link navigation inside
            // the dialog instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(view_name);
        // The fixed height bounds the WebView inside the content slot, while the width follows the
        // slot.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 300));
        params.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(params);

        return showCallAlertDialog(context, title, "同意本协议", TextUtils.isEmpty(title), webView, listener);
    }


    /**
     * Shows a message dialog with custom confirm and cancel labels and an optional check box
     * prompt. strAlert must be non-null because isEmpty() is called on it. An empty strAlert hides
     * the prompt and the box with INVISIBLE, which keeps their space in the layout.
     */
    public static Dialog showSelectAlertMsgDialog(Context context, String name, String strAlert, String strConfirm, String strCancel,  CallSelectAlertDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.call_alert_dialog);

        View contentView = View.inflate(context, R.layout.dialog_alert_msg, null);
        TextView nameTv = contentView.findViewById(R.id.nameTv);
        nameTv.setText(name);

        TextView tip = contentView.findViewById(R.id.tipLbl);
        ImageView  check_box = contentView.findViewById(R.id.checkBox);
        if(strAlert.isEmpty()) {
            tip.setVisibility(View.INVISIBLE);
            check_box.setVisibility(View.INVISIBLE);
        }else {
            // One listener toggles selection from either the text or the box, so tapping the label
            // acts like tapping the box. This selected state is what the buttons later report.
            View.OnClickListener selListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check_box.setSelected( !  check_box.isSelected());
                }
            };
            tip.setText(strAlert);
            tip.setOnClickListener(selListener);
            check_box.setOnClickListener(selListener);
        }

        Button confirm = contentView.findViewById(R.id.confirm_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the box's state at click time, not when the dialog was built.
                listener.onConfirm(dialog, check_box.isSelected());
            }
        });

        confirm.setText(strConfirm);

        Button cancel = contentView.findViewById(R.id.cancel_btn);
        cancel.setText(strCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog, check_box.isSelected());
            }
        });

        dialog.setContentView(contentView);
        // Window sizing runs after setContentView. The MATCH_PARENT attributes are applied first;
        // then setLayout sets the width to the screen width minus 13dp on each side and the height
        // to wrap the content. For example, if dip2px returned 39 for 13dp on a 1080-pixel-wide
        // screen, the width would be 1080 - 78 = 1002 pixels.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Window dialogWindow1 = dialog.getWindow();
        dialogWindow1.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow1.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);

        dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(context,13)*2, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        return dialog;
    }

    /**
     * General builder: name fills the header, view_name becomes the confirm button's label, and v,
     * when non-null, fills the content slot. small_edge hides both separators. small shrinks the
     * header to 45dp and gives it and the close button 6dp vertical margins. Both flags are
     * Boolean objects unboxed in if tests, so passing null throws NullPointerException.
     */
    public static Dialog showCallAlertDialog(Context context, String name, String view_name, Boolean small, Boolean small_edge, View v, CallAlertDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.call_alert_dialog);

        View contentView = View.inflate(context, R.layout.dialog_callalert, null);
        FrameLayout contentGroup = contentView.findViewById(R.id.content_group);
        TextView nameTv = contentView.findViewById(R.id.nameTv);
        Button confirm = contentView.findViewById(R.id.confirm_btn);
        if(small_edge) {
            contentView.findViewById(R.id.top_seperate).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.bottom_seperate).setVisibility(View.INVISIBLE);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(dialog);
            }
        });

        // The close control is this layout's only cancel path; it reports onCancel without
        // dismissing.
        View close_btn = contentView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(dialog);
            }
        });

        if(small) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) close_btn.getLayoutParams();
            param.setMargins(0, DensityUtil.dip2px(context,6), 0,  DensityUtil.dip2px(context,6));
            close_btn.setLayoutParams(param);

            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
            param1.height = DensityUtil.dip2px(context,45);
            param1.setMargins(0,  DensityUtil.dip2px(context,6), 0,  DensityUtil.dip2px(context,6));
            nameTv.setLayoutParams(param1);
        }

        nameTv.setText(name);
        confirm.setText(view_name);
        if(v != null) {
            // v must not already have a parent, since addView throws IllegalStateException for a
            // view that has one.
            contentGroup.addView(v);
        }

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Window dialogWindow1 = dialog.getWindow();
        dialogWindow1.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow1.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);

        dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(context,13)*2, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        return dialog;
    }

    /**
     * Uses the same WebView setup as showDelegateDialog, also disables file access, and delegates
     * to the two-button privacy builder. needTitle is true only for a null or empty title and is
     * passed as topTxtEnable, which compacts the header. For example, an empty title gives true
     * and "Terms" gives false.
     */
    public static Dialog showPrivacyDialog(Context context, String title, int i, String privacyUrl, CallAlertDialogListener dialogListener) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(i > 0)
            settings.setTextZoom(60);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(privacyUrl);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 300));
        params.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(params);

        boolean needTitle = true;
        if(title != null && !title.isEmpty())
            needTitle = false;
        return showPrivacyDialog(context, title, "同意本协议", needTitle, false, webView, privacyUrl, dialogListener);
    }

    /**
     * Variant of the general builder with a two-button row. The single confirm button is hidden
     * with GONE and the confirm/reject row is shown instead, so agreeidTxt is set on a hidden
     * button. Reject and close both report onCancel.
     */
    public static Dialog showPrivacyDialog(Context context, String title, String agreeidTxt, Boolean topTxtEnable, Boolean small_edge, WebView webView, String privacyUrl, CallAlertDialogListener dialogListener) {
        final Dialog dialog = new Dialog(context, com.evtator.inforelease.R.style.call_alert_dialog);
        View contentView = View.inflate(context, com.evtator.inforelease.R.layout.dialog_callalert,null);

        // When SystemUtils.getBrandType() reports 3, two top text lines are shown and the
        // agreement name in the first is made clickable. A tap opens privacyUrl through an
        // ACTION_VIEW intent started by ActivityUtils, not in the embedded WebView.
        if(SystemUtils.getBrandType().intValue() == 3) {
            TextView topText = contentView.findViewById(R.id.top_text);
            TextView topText2 = contentView.findViewById(R.id.top_text_2);
            topText.setVisibility(View.VISIBLE);
            topText2.setVisibility(View.VISIBLE);
            String strTopText = "我们非常重视您的用户权益与个人信息的保护，在你使用本APP服务前，请充分阅读并理解《用户隐私协议》";
            setTextHighLightWithClick(topText, strTopText, "用户隐私协议", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(privacyUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ActivityUtils.startActivity(intent);
                }
            });
        }

        FrameLayout contentGroup = contentView.findViewById(R.id.content_group);
        TextView nameTv = contentView.findViewById(R.id.nameTv);
        Button confirm = contentView.findViewById(R.id.confirm_btn);
        if(small_edge) {
            contentView.findViewById(R.id.top_seperate).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.bottom_seperate).setVisibility(View.INVISIBLE);
        }

        RelativeLayout confirmBtnRl =  contentView.findViewById(R.id.confirm_btn_rl);
        TextView confirmBtn2 =  contentView.findViewById(R.id.confirm_btn_2);
        TextView rejectBtn2 =  contentView.findViewById(R.id.reject_btn_2);

        confirm.setVisibility(View.GONE);
        confirmBtnRl.setVisibility(View.VISIBLE);
        confirmBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onConfirm(dialog);
            }
        });

        View closeBtn = contentView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onCancel(dialog);
            }
        });
        rejectBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onCancel(dialog);
            }
        });

        // topTxtEnable applies the same compact header that small applies in the general builder.
        if(topTxtEnable) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
            param.setMargins(0, DensityUtil.dip2px(context,6), 0,  DensityUtil.dip2px(context,6));
            closeBtn.setLayoutParams(param);

            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
            param1.height = DensityUtil.dip2px(context,45);
            param1.setMargins(0,  DensityUtil.dip2px(context,6), 0,  DensityUtil.dip2px(context,6));
            nameTv.setLayoutParams(param1);
        }

        nameTv.setText(title);
        confirm.setText(agreeidTxt);
        if(webView != null) {
            contentGroup.addView(webView);
        }

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Window dialogWindow1 = dialog.getWindow();
        dialogWindow1.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow1.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);

        dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels- DensityUtil.dip2px(context,13)*2, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        return dialog;
    }

    /**
     * Makes every match of link inside txt clickable with a MyClickSpan that forwards to
     * clickListener. link is compiled as a regular expression, so characters such as ( or . act as
     * regex syntax, not literal text. LinkMovementMethod is what routes taps to the spans, and the
     * transparent highlight color hides the pressed-state background. In the privacy prompt the
     * agreement name occurs once, so one span covers just the six characters inside the brackets.
     */
    public static void setTextHighLightWithClick(TextView textView, String txt, String link, View.OnClickListener clickListener) {
        textView.setClickable(true);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(txt);
        Pattern pattern = Pattern.compile(link);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is later inserted at
            // either edge.
            spannableString.setSpan(new MyClickSpan(clickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
}
