/*
 * Builds and shows modal dialogs through static helpers, each returning the shown Dialog so the
 * caller can dismiss it. The WebView helpers load a page into a WebView and pass it as content to
 * a card builder. The card builder inflates a layout with a title, a close button, a confirm
 * button and a content slot. A separate builder shows a message card with an optional checkbox and
 * passes the checkbox state to its listener. None of the buttons dismiss the dialog themselves:
 * each one only calls the listener with the dialog, so the listener decides when to close it.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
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

import com.evtator.inforelease.util.DensityUtil;
import com.evtator.smartband.R;

public class CallAlertDialog {

	/**
	 * Callback pair for the card dialogs. Confirm fires from the confirm button; cancel fires from
	 * the close button and, in the privacy variant, also from the reject button.
	 */
	public interface CallAlertDialogListener{
		public void onConfirm(Dialog dialog);
		public void onCancel(Dialog dialog);
	}
	/**
	 * Like the card callbacks, but isSend carries the checkbox's selected state at the moment of
	 * the tap. It is false when the checkbox was never toggled or is hidden.
	 */
	public interface CallSelectAlertDialogListener{
		public void onConfirm(Dialog dialog, boolean isSend);
		public void onCancel(Dialog dialog, boolean isSend);
	}


	/**
	 * Delegates with fontSize 0, so the page keeps its default text zoom.
	 */
	public static Dialog showDelegateDialog(Context context, String title,String urlDelegate, final CallAlertDialogListener listener) {
		return showDelegateDialog(context,title,0,urlDelegate,listener);
	}
	
	/**
	 * Wraps the page in a WebView and shows it in the card dialog with a fixed agree label. A null
	 * or empty title also switches on the centred title layout.
	 */
	public static Dialog showDelegateDialog(Context context, String title,int fontSize, String urlDelegate,
			final CallAlertDialogListener listener) {
		
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Any positive fontSize sets the zoom to 60 percent; the number itself does not feed into
		// the zoom.
		if (fontSize > 0) {
			webSettings.setTextZoom(60);
		}
		// Together with the single-column layout and overview mode, this lays the page out at its
		// own viewport width and then scales it to fit the dialog.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});

		// Loading starts before the view is attached, so the page can begin fetching while the
		// dialog is still being built.
		webView.loadUrl(urlDelegate);
		// The page takes the full width of the content area and a fixed 300dp height.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 300));//高度可根据具体布局去设置
		layoutParams.setMargins(0, 0, 0, 0);// 通过自定义坐标来放置你的控件
		webView.setLayoutParams(layoutParams);
		
		return showCallAlertDialog(context,title,"同意本协议", title == null||title.isEmpty(),webView, listener);

	}

	/**
	 * selectHint must not be null, because isEmpty is called on it. An empty hint hides the label
	 * and the checkbox.
	 */
	public static Dialog showSelectAlertMsgDialog(Context context, String msg, String selectHint, String confirmTxt, String cancelTxt, final CallSelectAlertDialogListener listener) {
		final Dialog dialog = new Dialog(context,R.style.call_alert_dialog);
		View dialogView = View.inflate(context, com.evtator.edurelease.R.layout.dialog_alert_msg, null);
		final TextView nameTv = (TextView) dialogView.findViewById(com.evtator.edurelease.R.id.nameTv);
		nameTv.setText(msg);
		final TextView tipLbl = dialogView.findViewById(com.evtator.edurelease.R.id.tipLbl);
		final ImageView checkBox = dialogView.findViewById(com.evtator.edurelease.R.id.checkBox);
		if (selectHint.isEmpty()) {
			// INVISIBLE rather than GONE keeps their space, so the card's height does not change.
			tipLbl.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.INVISIBLE);
		} else {
			// One listener serves both the label and the image, so tapping either one toggles the
			// selected state that the buttons later read.
			View.OnClickListener netLiteralsLsn = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkBox.setSelected(!checkBox.isSelected());
				}
			};
			tipLbl.setText(selectHint);
			tipLbl.setOnClickListener(netLiteralsLsn);
			checkBox.setOnClickListener(netLiteralsLsn);
		}

		final Button confirmBtn = dialogView.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onConfirm(dialog, checkBox.isSelected());
			}
		});
		confirmBtn.setText(confirmTxt);
		
		Button cancelBtn = dialogView.findViewById(R.id.cancel_btn);
		cancelBtn.setText(cancelTxt);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCancel(dialog, checkBox.isSelected());
			}
		});

		// The content view is set before the window is configured, so the window sizes apply to
		// the inflated card.
		dialog.setContentView(dialogView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// The later setLayout call replaces these MATCH_PARENT sizes. The final window is
		// wrap-content tall and as wide as the screen less 13dp on each side. For example, a
		// 1080px-wide screen where 13dp comes to 39px gives a window 1002px wide.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 13) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		return dialog;
	}

	/**
	 * Delegates with isHide false, so both separator lines stay visible.
	 */
	public static Dialog showCallAlertDialog(Context context, String title, String negativeBtnText,
			Boolean titleCenter, View content, final CallAlertDialogListener listener) {
		return showCallAlertDialog(context, title, negativeBtnText, titleCenter, false, content, listener);
	}

	/**
	 * titleCenter and isHide are unboxed, so neither may be null. content may be null, in which
	 * case the content slot stays empty.
	 */
	public static Dialog showCallAlertDialog(Context context, String title, String negativeBtnText,
					Boolean titleCenter,Boolean isHide, View content, final CallAlertDialogListener listener) {
		final Dialog dialog = new Dialog(context,R.style.call_alert_dialog);
		View dialogView = View.inflate(context, com.evtator.edurelease.R.layout.dialog_callalert, null);
		FrameLayout content_group = (FrameLayout) dialogView.findViewById(com.evtator.edurelease.R.id.content_group);
		final TextView nameTv = (TextView) dialogView.findViewById(com.evtator.edurelease.R.id.nameTv);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.confirm_btn);
		
		if(isHide) {
			dialogView.findViewById(com.evtator.edurelease.R.id.top_seperate).setVisibility(View.INVISIBLE);
			dialogView.findViewById(com.evtator.edurelease.R.id.bottom_seperate).setVisibility(View.INVISIBLE);
		}
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onConfirm(dialog);
			}
		});
		
		View closeBtn = dialogView.findViewById(com.evtator.edurelease.R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCancel(dialog);				
			}
		});

		// The centred title layout gives the close button and the title 6dp top and bottom margins
		// and fixes the title height at 45dp. The casts require both views to sit in a
		// RelativeLayout.
		if(titleCenter) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)closeBtn.getLayoutParams();
			layoutParams.setMargins(0, DensityUtil.dip2px(context, 6), 0, DensityUtil.dip2px(context,6));
			closeBtn.setLayoutParams(layoutParams);	
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)nameTv.getLayoutParams();
			layoutParams1.height = DensityUtil.dip2px(context, 45);
			layoutParams1.setMargins(0, DensityUtil.dip2px(context, 6), 0, DensityUtil.dip2px(context,6));
			nameTv.setLayoutParams(layoutParams1);
		}

		nameTv.setText(title);
		// Despite its parameter name, this text labels the button that calls onConfirm.
		confirmBtn.setText(negativeBtnText);
		if(content != null) {
			content_group.addView(content);			
		}

		dialog.setContentView(dialogView);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 13) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		return dialog;
	}

	/**
	 * Uses the same WebView setup as the delegate dialog, but shows it through the privacy card
	 * with the separators visible.
	 */
	public static Dialog showPrivacyDialog(Context context, String title,int fontSize, String urlDelegate,final CallAlertDialogListener listener) {
		
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (fontSize > 0) {
			webSettings.setTextZoom(60);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});

		webView.loadUrl(urlDelegate);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 300));//高度可根据具体布局去设置
		layoutParams.setMargins(0, 0, 0, 0);// 通过自定义坐标来放置你的控件
		webView.setLayoutParams(layoutParams);
		
		return showPrivacyDialog(context,title,"同意本协议", title == null||title.isEmpty(),false,webView, listener);

	}

	/**
	 * Uses the same card layout as the generic builder, but replaces the single confirm button
	 * with an agree and reject pair.
	 */
	public static Dialog showPrivacyDialog(Context context, String title,
                                           String negativeBtnText, Boolean titleCenter,
                                           Boolean isHide,
                                           View content, final CallAlertDialogListener listener) {
		final Dialog dialog = new Dialog(context,R.style.call_alert_dialog);
		View dialogView = View.inflate(context, com.evtator.edurelease.R.layout.dialog_callalert, null);
		FrameLayout content_group = (FrameLayout) dialogView.findViewById(com.evtator.edurelease.R.id.content_group);
		final TextView nameTv = (TextView) dialogView.findViewById(com.evtator.edurelease.R.id.nameTv);
		Button confirmBtn = (Button) dialogView.findViewById(R.id.confirm_btn);

		if(isHide) {
			dialogView.findViewById(com.evtator.edurelease.R.id.top_seperate).setVisibility(View.INVISIBLE);
			dialogView.findViewById(com.evtator.edurelease.R.id.bottom_seperate).setVisibility(View.INVISIBLE);
		}

		RelativeLayout confirmBtnRl = (RelativeLayout) dialogView.findViewById(com.evtator.edurelease.R.id.confirm_btn_rl);
		TextView confirmBtn2 = (TextView) dialogView.findViewById(com.evtator.edurelease.R.id.confirm_btn_2);
		TextView rejectBtn2 = (TextView) dialogView.findViewById(com.evtator.edurelease.R.id.reject_btn_2);
		//不同意 同意
		confirmBtn.setVisibility(View.GONE);
		confirmBtnRl.setVisibility(View.VISIBLE);

		confirmBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onConfirm(dialog);
			}
		});

		View closeBtn = dialogView.findViewById(com.evtator.edurelease.R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancel(dialog);
			}
		});
		// Rejecting is reported through onCancel, just like the close button, so the listener
		// cannot tell the two apart.
		rejectBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCancel(dialog);
			}
		});
		if(titleCenter) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)closeBtn.getLayoutParams();
			layoutParams.setMargins(0, DensityUtil.dip2px(context, 6), 0, DensityUtil.dip2px(context,6));
			closeBtn.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)nameTv.getLayoutParams();
			layoutParams1.height = DensityUtil.dip2px(context, 45);
			layoutParams1.setMargins(0, DensityUtil.dip2px(context, 6), 0, DensityUtil.dip2px(context,6));
			nameTv.setLayoutParams(layoutParams1);
		}

		nameTv.setText(title);
		confirmBtn.setText(negativeBtnText);
		if(content != null) {
			content_group.addView(content);
		}

		dialog.setContentView(dialogView);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 13) * 2, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
