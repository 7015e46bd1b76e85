/*
 * Binds each row of the honor editor list. The cursor supplies only the row count, the position
 * and _ID, while every shown value is read from HonorViewActivity.hlb.datas at the cursor
 * position. Each row's click targets pass the row view, whose tag holds the _ID, so the activity
 * receives it as the entry index. Names are edited in a dialog that stays open until the text is
 * non-blank, dates through a date picker dialog, grades through the activity's overlay and images
 * through the activity's PicSelHelper, and removals go straight to removeItem.
 */
package com.evtator.smartcampus.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PLog;
import com.evtator.widgets.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HonorEditAdapter extends CursorAdapter {

    /**
     * Owning activity; every edit goes through its setters, so its modified flag and list stay in
     * step.
     */
    HonorEditActivity activity;
    /**
     * The name dialog currently open, kept so its buttons can close it; null when none is shown.
     */
    private AlertDialog mModifyDataDialog = null;

    public HonorEditAdapter(HonorEditActivity activity, Cursor c) {
        super(activity, c, false);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_honor_edit,parent,false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageButton ib_remove = (ImageButton) view.findViewById(R.id.ib_remove);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        ImageView iv_camera = (ImageView) view.findViewById(R.id.iv_camera);

        PLog.v("%d", cursor.getPosition());
        // The cursor position is used as the index into hlb.datas.
        int idx = cursor.getPosition();
        String name_text = HonorViewActivity.hlb.datas.get(idx).name;
        String date_text = HonorViewActivity.hlb.datas.get(idx).date;
        int level = HonorViewActivity.hlb.datas.get(idx).level;
        String file_id = HonorViewActivity.hlb.datas.get(idx).imgUrl;

        // Titles count down: with 3 rows, position 0 reads 奖项3 and position 2 reads 奖项1.
        tv_title.setText(String.format(Locale.CHINA,"奖项%d",cursor.getCount()-idx));
        // Empty values show a prompt instead of blank text.
        if(!name_text.isEmpty()) {
            tv_name.setText(name_text);
        }else {
            tv_name.setText("请填写");
        }
        // Listeners pass the row view rather than the tapped child, because the entry id is on the
        // row's tag.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNameButtonClick(view);
            }
        });
        if(!date_text.isEmpty()){
            tv_time.setText(date_text);
        } else {
            tv_time.setText("请选择");
        }
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeButtonClick(view);
            }
        });
        // Level 0 means no grade has been chosen yet; other levels are named by
        // HonorViewActivity.getGrade.
        if(level!=0){
            tv_grade.setText(HonorViewActivity.getGrade(level));
        } else {
            tv_grade.setText("请选择");
        }
        tv_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGradeButtonClick(view);
            }
        });

        LogHelper.d("url:"+file_id);
        // Glide loads the entry's imgUrl into the camera icon, showing camera_default until it
        // loads.
        Glide.with(context)
                .load(file_id)
                .placeholder(R.drawable.camera_default)
                .into(iv_camera);

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraButtonClick(view);
            }
        });

        // Every click handler reads this tag as the entry index, so rows bound from a new cursor
        // pick up the new ids.
        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        view.setTag(id);

        ib_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveButtonClick(view);
            }
        });
    }

    /**
     * Reverses the positive button's trick: setting Dialog's private mShowing back to true lets
     * dismiss really close the window, and then the reference is cleared. A reflection failure is
     * printed, and dismiss is still called.
     */
    private void hideModifyDataDialog() {
        if(mModifyDataDialog == null) return;
        try {
            Field field = mModifyDataDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(mModifyDataDialog, true);
            mModifyDataDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mModifyDataDialog.dismiss();
        mModifyDataDialog = null;
    }

    /**
     * The dialog edits a copy of the name; the entry changes only when non-blank text is
     * confirmed.
     */
    private void onNameButtonClick(final View view){
        final int id = (int) view.getTag();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final View layout = activity.getLayoutInflater().inflate(com.evtator.smartband.R.layout.dialog_modify_data,null);
        final EditText editText = (EditText)layout.findViewById(com.evtator.smartband.R.id.edit);
        editText.setText(activity.getNameText(id));
        // Caps input at 60 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing mShowing turns this dismiss, and the automatic one after the button
                // click, into no-ops, so the dialog stays open if validation fails below.
                try {
                    Field field = mModifyDataDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(mModifyDataDialog, false);
                    mModifyDataDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EditText editText = (EditText)layout.findViewById(com.evtator.smartband.R.id.edit);
                String data = editText.getText().toString();
                // Whitespace-only text is rejected, but accepted text is stored as typed, without
                // trimming.
                if ( data == null || data.trim().isEmpty()) {
                    Toast.makeText(activity, com.evtator.smartband.R.string.data_is_null, 3000).show();
                    return;
                }

                activity.setNameText(id, data);

                hideModifyDataDialog();
            }
        });

        // Cancel closes through the same helper, so mShowing is restored before dismissing.
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideModifyDataDialog();
            }
        });
        // Kept so both buttons and hideModifyDataDialog act on this dialog.
        mModifyDataDialog = dialogBuilder.create();
        mModifyDataDialog.show();
    }

    private void onGradeButtonClick(View view){
        // The activity opens the grade overlay and remembers this row's tag as the target.
        activity.onGradeShowButtonClick(view);
    }

    private void onTimeButtonClick(View view){
        showMonthSelectDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month 0 with day 5 gives month 01 and day
                // 05; the year is padded to four digits, giving year-month-day.
                String date = String.format("%04d-%02d-%02d",year, month+1,dayOfMonth);
                int id = (int) view.getTag();
                activity.setDateText(id, date);
            }
        });
    }

    /**
     * The picker edits a full date. It starts on today, hides the calendar view and allows nothing
     * after now. Values are read only when OK is pressed, which is why no change listener is
     * passed.
     */
    public void showMonthSelectDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(com.evtator.smartband.R.layout.date_alert_dialog,null);
        final DatePicker datePicker = (DatePicker) view.findViewById(com.evtator.smartband.R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        datePicker.setMaxDate(new Date().getTime());
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        builder.setView(view);
        builder.setTitle("");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void onCameraButtonClick(View view){
        int id = (int) view.getTag();
        // A null temp file is reported as a missing file permission, and no picker opens.
        if(activity.mPicSelHelper.getTempFile() == null){
            activity.reportFilePermissonToast();
            return;
        }
        // This must be stored before the picker opens, since the upload result arrives later
        // through the activity's onActivityResult.
        activity.setImageIndex(id);
        // The millisecond timestamp gives each pick its own file name.
        String tempImageFile = "temp_" + System.currentTimeMillis() + ".png";
        activity.mPicSelHelper.setTempFileName(tempImageFile);
        activity.mPicSelHelper.setTempDestPath();
        activity.mPicSelHelper.showAddPicDialog();
    }

    private void onRemoveButtonClick(View view){
        // The activity removes the entry and rebuilds the adapter.
        int id = (int) view.getTag();
        activity.removeItem(id);
    }
}
