/*
 * Static helpers shared by family numbers and guardians: relation icons and labels come from
 * RelationHelper, isUserSelf compares with the logged-in account's phone, and showEditDialog puts
 * an EditText into a CallAlertDialog.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.mainui.RelationHelper;

/**
 * 亲情号、监护人共用：可选的关系、关系的默认头像、是否当前账号本人，及填写一项内容的对话框
 */
public class FamilyAffectionHelper {
	/** 预设的关系，末尾的"其他"为自己填写的关系 */
	public static final String[] ALL_RELATIONS = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他"};

	public interface EditDialogConfirmListener {
		/** 返回false时对话框不关闭 */
		boolean onConfirm(Context context, String content);
	}

	/**
	 * 关系的默认头像，没有关系时为"其他"的头像
	 */
	public static int getRelationRes(String relation) {
		// Null becomes an empty string before the lookup, so RelationHelper never receives null
		// from here.
		return RelationHelper.getRelationRes(relation == null ? "" : relation);
	}

	/**
	 * 号码是否当前登录账号的手机号
	 */
	public static boolean isUserSelf(String phone) {
		// False when either side is null; the match is exact, so a number with spaces or a country
		// prefix does not count as the user's.
		return phone != null && SmartCampusApplication.authenobjData != null
				&& phone.equals(SmartCampusApplication.authenobjData.phoneNum);
	}

	/**
	 * 本人一行显示的名称
	 */
	public static String getShowRelation(String relation) {
		return RelationHelper.getRelation(relation) + "(我)";
	}

	/**
	 * 填写一项内容：hint为提示，maxLength为最多字数，inputType为输入类型，content为原内容
	 */
	public static Dialog showEditDialog(final Context context, final EditDialogConfirmListener listener, String hint,
										int maxLength, int inputType, String content) {
		final EditText editText = new EditText(context);
		editText.setHint(hint);
		editText.setInputType(inputType);
		// Set before the text, so longer content is cut to maxLength: with maxLength 4, "abcdef"
		// becomes "abcd", and the cursor goes after the kept text.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		if (content != null) {
			editText.setText(content);
			editText.setSelection(editText.getText().length());
		}
		return CallAlertDialog.showCallAlertDialog(context, hint, "确认", true, editText,
				new CallAlertDialog.CallAlertDialogListener() {
					@Override
					public void onConfirm(Dialog dialog) {
						// listener must not be null; it receives the trimmed text, and the dialog
						// stays open when it returns false.
						if (listener.onConfirm(context, editText.getText().toString().trim())) {
							dialog.dismiss();
						}
					}

					@Override
					public void onCancel(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}
}
