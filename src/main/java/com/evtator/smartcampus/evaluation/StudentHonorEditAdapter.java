/*
 * Shows editable award rows from a cursor whose positions line up with the list
 * EvaluateByParentActivity.hlb.datas, and tags each row view with the cursor's _id. Clicks on
 * name, date, grade, type, picture and remove read that tag and pass the row id to the hosting
 * activity, which owns the data. The adapter keeps only the currently open name dialog. Name edits
 * use a dialog that stays open on blank input, and dates come from a picker capped at today.
 */
package com.evtator.smartcampus.evaluation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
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

public class StudentHonorEditAdapter extends CursorAdapter {

    /**
     * Hosting activity; every lookup, edit, removal and picture request goes through it.
     */
    EvaluateByParentActivity hea;
    /**
     * Null when no name dialog is open; set in onNameButtonClick and cleared by
     * hideModifyDataDialog.
     */
    private AlertDialog mModifyDataDialog = null;  //修改数据的对话框

    public StudentHonorEditAdapter(EvaluateByParentActivity hea, Cursor c) {
        // False turns off CursorAdapter auto-requery, so the rows change only when the caller
        // changes or swaps the cursor.
        super(hea, c, false);
        this.hea = hea;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the list attaches the returned row itself.
        View view = inflater.inflate(R.layout.item_honor_edit_student, parent, false);
        return view;
    }

    /**
     * 绑定奖项条目的标题、名称、日期、等级、类型和图片
     */
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        ImageButton removeButton = (ImageButton) view.findViewById(R.id.ib_remove);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        ImageView iv_camera = (ImageView) view.findViewById(R.id.iv_camera);


        PLog.v("%d", cursor.getPosition());

        //1.设置奖项标题
        int position = cursor.getPosition();
        // Field values come from the activity's list at the cursor position, and only _id comes
        // from the cursor, so the two must match in order and length or get(position) throws; with
        // 3 rows, position 0 is titled 奖项3 and position 2 奖项1.
        String nameTmp = EvaluateByParentActivity.hlb.datas.get(position).name;
        String dateTmp = EvaluateByParentActivity.hlb.datas.get(position).date;
        int levelTmp = EvaluateByParentActivity.hlb.datas.get(position).level;
        int honorTypeTmp = EvaluateByParentActivity.hlb.datas.get(position).honorType;
        String imgUrl = EvaluateByParentActivity.hlb.datas.get(position).imgUrl;

        //设置标题：序号按cursor.getCount()倒序
        tv_title.setText(String.format(Locale.CHINA, "奖项%d", cursor.getCount() - position));

        //2.设置奖项名称
        if (!nameTmp.isEmpty()) {
            tv_name.setText(nameTmp);
        } else {
            // isEmpty is called on nameTmp and dateTmp, so the list entries must hold non-null
            // strings.
            tv_name.setText("请填写");
        }
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row view, not the clicked TextView, because the _id tag is on the
                // row.
                onNameButtonClick(view);
            }
        });

        //3.设置获奖日期
        if (!dateTmp.isEmpty()) {
            tv_time.setText(dateTmp);
        } else {
            tv_time.setText("请选择");
        }
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeButtonClick(view);
            }
        });

        //4.设置奖项等级
        if (levelTmp != 0) {
            // A level of 0 means not chosen and shows the prompt; any other value is turned into
            // text by EvaluateByParentActivity.getGrade.
            tv_grade.setText(EvaluateByParentActivity.getGrade(levelTmp));
        } else {
            tv_grade.setText("请选择");
        }
        tv_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGradeButtonClick(view);
            }
        });

        //5.设置奖项类型
        if (honorTypeTmp != 0) {
            // Same rule as the level: 0 shows the prompt, and other values go through getType.
            tv_type.setText(EvaluateByParentActivity.getType(honorTypeTmp));
        } else {
            tv_type.setText("请选择");
        }
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeButtonClick(view);
            }
        });

        //6.设置图片
        LogHelper.d("url:" + imgUrl);
        // The camera drawable is shown while Glide loads the row's picture.
        Glide.with(context).load(imgUrl).placeholder(R.drawable.camera_default).into(iv_camera);

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraButtonClick(view);
            }
        });

        //7.设置id以删除对象
        view.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
        // The tag is reset on every bind, so a recycled row view always carries the current row's
        // _id, which each handler unboxes with (int) getTag().
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveButtonClick(view);  //删除该行数据
            }
        });

    }

    /**
     * Closes the name dialog for real by setting back the shown flag that the confirm button
     * cleared, so dismiss is not skipped; a reflection failure is only printed, and the field is
     * nulled in both cases.
     */
    private void hideModifyDataDialog() {
        if (mModifyDataDialog == null) {
            return;
        }
        try {
            // getDeclaredField does not search superclasses, so the lookup starts from the
            // superclass, where the private flag is declared.
            Field field = mModifyDataDialog.getClass()
                    .getSuperclass().getDeclaredField(
                            "mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能真正关闭对话框
            field.set(mModifyDataDialog, true);
            mModifyDataDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mModifyDataDialog.dismiss();
        mModifyDataDialog = null;

    }

    /**
     * Opens a one-field dialog prefilled with the row's current name from hea.getNameText.
     */
    private void onNameButtonClick(final View view) {
        final int rowid = (int) view.getTag();   //_id
        AlertDialog.Builder builder = new AlertDialog.Builder(hea);

        final View layout = hea.getLayoutInflater().inflate(com.evtator.smartband.R.layout.dialog_modify_data, null);
        final EditText editText = (EditText) layout.findViewById(com.evtator.smartband.R.id.edit);

        editText.setText(hea.getNameText(rowid));
        // Typing or pasting beyond 60 characters is cut off by the filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(60)};
        editText.setFilters(filters);

        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // With the flag cleared, both this dismiss and the dialog's own close after
                    // the button click do nothing, so the dialog stays up if the check below
                    // fails.
                    Field field = mModifyDataDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    field.set(mModifyDataDialog, false);
                    mModifyDataDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String newName = ((EditText) layout.findViewById(com.evtator.smartband.R.id.edit)).getText().toString();
                // Blank or whitespace-only input shows the data_is_null toast and returns with the
                // dialog still open.
                if (newName == null || newName.trim().isEmpty()) {
                    Toast.makeText(hea, com.evtator.smartband.R.string.data_is_null, 3 * 1000).show();
                    return;
                }

                // The text is saved untrimmed, and only then is the dialog really closed.
                hea.setNameText(rowid, newName);
                hideModifyDataDialog();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel discards the input and closes through the same path, which also clears
                // mModifyDataDialog.
                hideModifyDataDialog();
            }
        });

        // Kept in the field because the button listeners run later and must reach this dialog.
        mModifyDataDialog = builder.create();
        mModifyDataDialog.show();
    }

    private void onGradeButtonClick(View view) {
        hea.onGradeShowButtonClick(view);
    }

    private void onTypeButtonClick(View view) {
        hea.onTypeShowButtonClick(view);
    }

    /**
     * DatePicker months start at 0, so one is added: monthOfYear 0 and day 5 give the tail
     * "-01-05"; the string is stored against the row's _id.
     */
    private void onTimeButtonClick(final View view) {
        showMonthSelectDialog(hea, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                //按照 yyyy-MM-dd 格式生成日期字符串

                String dateString = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

                int tag = (int) view.getTag();

                hea.setDateText(tag, dateString);
            }
        });
    }

    /**
     * Builds a date dialog with the calendar view hidden that opens on today and allows no later
     * day; only the confirm button calls the listener.
     */
    public void showMonthSelectDialog(Context context, final DatePickerDialog.OnDateSetListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(com.evtator.smartband.R.layout.date_alert_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(com.evtator.smartband.R.id.date_picker);

        datePicker.setCalendarViewShown(false);

        // 最大日期不能超过今天
        Date now = new Date();
        // Current time in milliseconds as the upper bound, so future days cannot be picked.
        datePicker.setMaxDate(now.getTime());

        // Calendar months are zero-based like DatePicker.init, so no adjustment is needed here.
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        int Month = calendar.get(Calendar.MONTH);
        int Day = calendar.get(Calendar.DAY_OF_MONTH);

        //绑定当前的时间
        datePicker.init(Year, Month, Day, null);

        builder.setView(view);
        builder.setTitle("");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the picker's zero-based month unchanged; the listener adds one.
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


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stops with a permission message from hea when the picture helper has no temp file; otherwise
     * it records the row _id through setImageIndex before the picture dialog opens.
     */
    private void onCameraButtonClick(View view) {

        int index = (int) view.getTag();

        if (hea.mPicSelHelper.getTempFile() == null) {
            hea.reportFilePermissonToast();
            return;
        }
        hea.setImageIndex(index);
        // The current millisecond count gives each capture a new name, such as temp_ followed by
        // that count and .png.
        hea.mPicSelHelper.setTempFileName("temp_" + System.currentTimeMillis() + ".png");
        hea.mPicSelHelper.setTempDestPath();
        hea.mPicSelHelper.showAddPicDialog();
    }

    /**
     * Removal is by the row's _id, not by its list position.
     */
    private void onRemoveButtonClick(View view) {
        int rowid = (int) view.getTag();

        hea.removeItem(rowid);
    }

}
