/*
 * Checks three course-table widgets against a bare Activity: the DateAdapter week strip, the date
 * picker dialog of ExchangeDatePickerHelper, and the CustomCourseDialog with its two spinners.
 * Each test reads the views the widgets build or show and clicks their buttons. Listener calls are
 * collected in local lists or counters, which lets the test check what came back and in what
 * order.
 */
package com.evtator.smartcampus.coursetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.exchangecourse.CustomCourseDialog;
import com.evtator.smartcampus.exchangecourse.ExchangeDatePickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseTableTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own freshly set up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each call inflates a new cell (no convertView) under a throwaway FrameLayout and reads the
     * text of one child by id.
     */
    private String cell(DateAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, new FrameLayout(activity)).findViewById(id)).getText().toString();
    }

    @Test
    public void theWeekStripShowsMondayToFridayOfTheGivenDayAndMarksIt() {
        // The given day is a Wednesday, so the current index is 2, counting Monday as 0. Cell 0 is
        // the Monday two days earlier and cell 4 the Friday two days later, both shown as
        // month/day without padding.
        DateAdapter adapter = new DateAdapter(activity, new GregorianCalendar(2024, Calendar.MARCH, 13).getTime());
        assertEquals(2, adapter.getCurIndex());
        assertEquals("周一", cell(adapter, 0, R.id.tv_week));
        assertEquals("3/11", cell(adapter, 0, R.id.tv_calendar));
        assertEquals("3/15", cell(adapter, 4, R.id.tv_calendar));
        // Only the cell at the current index has its date view selected.
        assertTrue(adapter.getView(2, null, new FrameLayout(activity)).findViewById(R.id.tv_calendar).isSelected());

        // on a Sunday no day is marked and the strip holds the week that ends
        adapter.setDate(new GregorianCalendar(2024, Calendar.MARCH, 17).getTime());
        // A Sunday gives index 6, beyond the five cells, and cell 0 is still the Monday six days
        // earlier.
        assertEquals(6, adapter.getCurIndex());
        assertEquals("3/11", cell(adapter, 0, R.id.tv_calendar));
    }

    @Test
    public void theExchangeDatePickerNamesItsStepAndGivesThePickedDayOrTheCancel() {
        // Holds picked Calendars and the string cancel in the order the listener is called, so the
        // second dialog's cancel lands at index 1.
        final List<Object> picked = new ArrayList<>();
        ExchangeDatePickerHelper.OnClickListener listener = new ExchangeDatePickerHelper.OnClickListener() {
            @Override
            public void onClick(Calendar cal) {
                picked.add(cal);
            }

            @Override
            public void ExchangeDatePickerFinish() {
                picked.add("cancel");
            }
        };
        // The last argument picks the wording: EXCHANGE_COURSE_END_TIME sets the exchange title,
        // the positive button label and the matching tip.
        ExchangeDatePickerHelper.showDatePicker(activity, new GregorianCalendar(2024, Calendar.MARCH, 13), 0, 0,
                listener, ExchangeDatePickerHelper.EXCHANGE_COURSE_END_TIME);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认换课", ((TextView) dialog.findViewById(R.id.new_act_title)).getText().toString());
        assertEquals("本次换课截止日期：", ((TextView) dialog.findViewById(R.id.new_act_tip)).getText().toString());
        assertEquals("确认换课", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick reaches the listener only after the looper runs, hence the idle before reading
        // it.
        ShadowLooper.idleMainLooper();
        Calendar day = (Calendar) picked.get(0);
        assertEquals(13, day.get(Calendar.DAY_OF_MONTH));
        // The picked day keeps the given day of month and comes back at hour 0.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));

        // MODIFY_COURSE_END_TIME changes the tip to the adjustment wording. The negative button
        // calls ExchangeDatePickerFinish, not onClick.
        ExchangeDatePickerHelper.showDatePicker(activity, Calendar.getInstance(), 0, 0,
                listener, ExchangeDatePickerHelper.MODIFY_COURSE_END_TIME);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次调课截止日期：", ((TextView) dialog.findViewById(R.id.new_act_tip)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", picked.get(1));
    }

    @Test
    public void theCourseDialogShowsTheListsGivenBeforeAndLeavesClosingToTheConfirm() {
        // A one-element array lets the anonymous listener count calls.
        final int[] confirmed = {0};
        CustomCourseDialog dialog = new CustomCourseDialog(activity);
        // Type 0 fills the course spinner and type 1 the teacher spinner. When the lists are given
        // before show, each spinner shows its first entry.
        dialog.updateDatas(0, Arrays.asList("语文", "数学"));
        dialog.updateDatas(1, Arrays.asList("王老师"));
        dialog.setClickListener(new CustomCourseDialog.ClickListener() {
            @Override
            public void confirm() {
                confirmed[0]++;
            }

            @Override
            public void onSpinnerviewOnItemSelected(int codingType, int position) {
            }
        });
        dialog.show();
        assertEquals("语文", ((TextView) dialog.findViewById(R.id.course_spinnerview).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("王老师", ((TextView) dialog.findViewById(R.id.teacher_spinnerview).findViewById(R.id.tv_value)).getText().toString());

        // The positive button calls confirm but leaves the dialog open, so closing it is up to the
        // listener.
        dialog.findViewById(R.id.positive_but).performClick();
        assertEquals(1, confirmed[0]);
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog without calling confirm, so the count stays 1.
        dialog.findViewById(R.id.negative_but).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed[0]);
    }
}
