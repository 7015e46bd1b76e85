/*
 * Shows kilowatt-hour statistics for one terminal's switch and lets the user edit its energy and
 * power thresholds and the two auto-cut-off flags. onCreate builds the views and then asks
 * SwtchCtrlDataRequest for month data. The shared listener stores the reply in monthData and fills
 * the month strip. Tapping a month stores curMonthIndex, refreshes the progress slider and
 * requests that month's day data, which the listener turns into line-chart entries. Every
 * threshold or switch edit sends all four parameters at once through updateParams, and a parameter
 * callback makes the activity set SwtchCtrlDataRequest.shouldRefresh when it pauses or goes back.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.evtator.edurelease.R;
import com.evtator.inforelease.json.TerminalListSwtchBean;
import com.evtator.inforelease.json.TerminalListdatasBean;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.CustomSliderViewForChartView;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.CustomSliderViewForRainBowProgress;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.CustomSliderViewPager;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.widgets.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class SwtchCtrlPowerStaticsActivity extends FragmentActivity {

    private final String Tag = "PowerStaticsActivity";
    /**
     * Default header text, kept only when no terminal was passed in; initView otherwise replaces
     * it with the group name and remark.
     */
    private String terminalTitle = "电量统计";
    /**
     * Read from the "terminal" intent extra and may be null; every request method checks it and
     * does nothing when it is null.
     */
    private TerminalListdatasBean terminal;

    private CategoryGroupView mCategory;
    private CustomSliderViewForChartView chartViewSlider;
    private CustomSliderViewForRainBowProgress rainBowProgressSlider;
    private TextView kwhValue;
    private TextView powerValue;
    private TextView curInputText;
    /**
     * Per-month entries from the month request; curMonthIndex indexes into its datas array.
     */
    private KwhMonthDayRootClass monthData;
    /**
     * Per-day entries for the month last tapped, turned into chart points by updateLineChartView.
     */
    private KwhMonthDayRootClass dayData;
    /**
     * Starts at 0 and is replaced by the position of each month tap before the progress view reads
     * it.
     */
    private int curMonthIndex = 0;
    /**
     * Set only when the terminal has exactly one switch; its thresholds seed the text fields and
     * decide whether the cut-off switches may be turned on.
     */
    private TerminalListSwtchBean s1910Swtch = null;

    /**
     * Auto-cut-off flags for energy (checkBox1) and power (checkBox2), sent to the request as 1 or
     * 0.
     */
    private boolean checkBox1 = false;
    private boolean checkBox2 = false;
    /**
     * Becomes true after any parameter-update callback, whatever its success flag, and is checked
     * when the screen is left.
     */
    private boolean hasChangedValue = false;

    /**
     * One listener serves the parameter update, month and day requests, so each callback must
     * dismiss the wait dialog it needs.
     */
    private final SwtchCtrlDataRequest.PwrStaticsDataListener listener = new SwtchCtrlDataRequest.PwrStaticsDataListener() {
        @Override
        public void onParamUpdate(boolean success) {
            hasChangedValue = true;
        }

        @Override
        public void onMonthDataGet(KwhMonthDayRootClass data) {
            hideProgressDialog();
            monthData = data;
            updateMonthTitles();
        }

        @Override
        public void onDayDataGet(KwhMonthDayRootClass data) {
            hideProgressDialog();
            dayData = data;
            updateLineChartView(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        terminal = getIntent().getParcelableExtra("terminal");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_swtch_ctrl_power_statics);
        // monthDataCache is a static field of SwtchCtrlDataRequest, and it is emptied here before
        // this screen sends its first month request.
        SwtchCtrlDataRequest.monthDataCache.clear();
        // initView must run first because the month callback writes into mCategory, which initView
        // assigns.
        initView();
        getMonthData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Tag, "onPause");
        // The flag is raised both here and in onBackPressed, so leaving by either path after an
        // edit sets shouldRefresh.
        if(hasChangedValue) {
            SwtchCtrlDataRequest.shouldRefresh = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(Tag, "onBackPressed");
        if(hasChangedValue) {
            SwtchCtrlDataRequest.shouldRefresh = true;
        }
    }

    private Dialog mWaitDialog = null;

    /**
     * Skipped once the activity is finishing or destroyed; the field is nulled so the next show
     * builds a fresh dialog.
     */
    private void hideProgressDialog() {
        if (!isFinishing() && !isDestroyed()) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        }
    }

    /**
     * Only one wait dialog exists at a time: a second call while one is showing does nothing, and
     * a single hide closes it.
     */
    private void showProgressDialog(boolean cancelable) {
        if (!isFinishing() && !isDestroyed()) {
            if (mWaitDialog == null) {
                mWaitDialog = new Dialog(this,
                        com.evtator.smartband.R.style.new_circle_progress);
                mWaitDialog.setContentView(com.evtator.smartband.R.layout.dialog_wait);
                mWaitDialog.setCancelable(cancelable);
                mWaitDialog.show();
            }
        }
    }

    private void getMonthData() {
        if (terminal != null) {
            // The switch number stays 1 unless the terminal has exactly one switch; a terminal
            // with two switches still uses 1.
            int curSwtch = 1;    //默认值
            if (terminal.mswtchs != null && terminal.mswtchs.size() == 1) {
                curSwtch = terminal.mswtchs.get(0).swtch;
            }
            // The month wait dialog can be cancelled by the user, while the day request's dialog
            // cannot.
            showProgressDialog(true);
            SwtchCtrlDataRequest.getKwhQueryMonthUrl(terminal.terminalid, curSwtch, listener);
        }
    }

    /**
     * day is the time string of a month entry, passed through unchanged as the day query key.
     */
    private void getDayData(final String day) {
        if (terminal != null) {
            int curSwtch = 1;    //默认值
            if (terminal.mswtchs != null && terminal.mswtchs.size() == 1) {
                curSwtch = terminal.mswtchs.get(0).swtch;
            }
            showProgressDialog(false);
            SwtchCtrlDataRequest.getKwhQueryDayUrl(terminal.terminalid, curSwtch, day, listener);
        }
    }

    /**
     * Both text fields are sent together, so editing one threshold also resends the other field's
     * current value.
     */
    private void updateParams() {
        String kwh = kwhValue.getText().toString();
        String powVal = powerValue.getText().toString();
        int k = checkBox1 ? 1:0;
        int p = checkBox2 ? 1:0;

        if (terminal != null) {
            int curSwtch = 1;    //默认值
            if (terminal.mswtchs != null && terminal.mswtchs.size() == 1) {
                curSwtch = terminal.mswtchs.get(0).swtch;
            }
            // Text that does not parse, such as the "请输入" placeholder, is sent as -1.
            float kwhFloatValue = -1;
            float pwrFloatvalue = -1;
            try {
                kwhFloatValue = Float.parseFloat(kwh);
            } catch (NumberFormatException e) {
            }
            try {
                pwrFloatvalue = Float.parseFloat(powVal);
            } catch (NumberFormatException e) {

            } finally {
                // Sits in finally so the request goes out exactly once after both parse attempts,
                // whether or not either one failed.
                SwtchCtrlDataRequest.updateKwhParam(terminal.terminalid, curSwtch, false,
                        kwhFloatValue, pwrFloatvalue, k, p, listener);
            }
        }

    }

    /**
     * Writes to whichever field the row tap chose, then pushes all parameters.
     */
    private void updateSubtitleView(String val) {
        if(curInputText != null) {
            curInputText.setText(val);
        }
        updateParams();
    }

    /**
     * Passing true blanks the chart at once. Passing false plots dayData with x as the position
     * and y as kWh, so three days give x values 0, 1 and 2, labelled by their time strings.
     */
    private void updateLineChartView(boolean clearData) {
        if (chartViewSlider != null) {
            if (clearData) {
                chartViewSlider.setData(null, null);
            } else {
                final List<String> xAxisVals = new ArrayList<>();
                final ArrayList<Entry> barEntries = new ArrayList<Entry>();
                if (dayData != null) {
                    int index = 0;
                    KwhMonthDayData[] mDatas = dayData.getDatas();
                    for (KwhMonthDayData item : mDatas) {
                        float v = item.getKwh();
                        String time = item.getTime();

                        Entry tmpEntry = new Entry();
                        tmpEntry.setY(v);
                        tmpEntry.setX(index);
                        barEntries.add(tmpEntry);

                        xAxisVals.add(time);
                        index++;
                    }
                }

                // The chart update is posted to a Handler and not applied inline; an empty label
                // list clears the chart.
                new Handler().post(() -> {
                    if (xAxisVals.size() > 0) {
                        String[] valArray = new String[xAxisVals.size()];
                        chartViewSlider.setData(barEntries, xAxisVals.toArray(valArray));
                    } else {
                        chartViewSlider.setData(null, null);
                    }
                });
            }

        }
    }

    private void updateRainBowProgressView() {
        // With no months the progress slider is hidden and nothing else is drawn.
        if (monthData == null || monthData.getDatas() == null || monthData.getDatas().length == 0) {
            rainBowProgressSlider.show(false);
            return;
        } else {
            rainBowProgressSlider.show(true);
        }

        // curMonthIndex comes from the last month tap, or 0 before any tap.
        KwhMonthDayData monthDay = monthData.getDatas()[curMonthIndex];
        if (s1910Swtch != null) {
            final double thresholdVal = s1910Swtch.kwhThreshold;
            final float curVal = monthDay.getKwh();
            Log.d(Tag, "thres " + thresholdVal + "cur " + curVal);
            if (rainBowProgressSlider.circleProgressView != null) {
                new Handler().post(() -> {
                    // Progress is the month's kWh over the energy threshold, e.g. 30 over 120
                    // gives 0.25; a threshold of zero or NaN skips setProgress, but the sum text
                    // is still updated.
                    if (thresholdVal > 0) {
                        float progress = curVal / (float)thresholdVal;
                        Log.d(Tag, "setProgress " + progress);
                        rainBowProgressSlider.circleProgressView.setProgress(progress);
                    }
                    Log.d(Tag, "updateSumText" + curVal);
                    rainBowProgressSlider.updateSumText(curVal);
                });
            }
        }
    }

    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Accepts unsigned decimals with at least one digit after any dot: "12", "0.5" and ".5" match,
     * while "5.", "-1" and "" do not.
     */
    private static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     * The numeric dialog used for both threshold rows; oldTitle pre-fills the box and is empty
     * when the field showed the placeholder.
     */
    private void showInputTitleDialog(String oldTitle)
    {
        EditText editText = new EditText(this);
        editText.setFocusable(true);
        if(oldTitle != null) {
            editText.setText(oldTitle);
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setPadding(10, 50, 10, 30);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editText);
        builder.setPositiveButton(com.evtator.smartband.R.string.confirm,  (dialog, which) -> {
            String input = editText.getText().toString();
            // Line breaks are stripped before validation so pasted text with newlines can still
            // pass isNumeric.
            input = input.replaceAll("[\r\n]", "");
            if(!isNumeric(input)) {
                    // A rejected entry is echoed back in the toast as it was typed.
                    android.widget.Toast toast = Toast.makeText(getApplicationContext(), input, 1500);
                    toast.show();
                    return;
                }

                if (input.trim().length()!=0) {
                    try {
                        float val = Float.parseFloat(input);
                        // Values above 65536 are refused, e.g. 70000 shows the too-large toast and
                        // leaves the field unchanged.
                        if(val > 65536) {
                            android.widget.Toast toast = Toast.makeText(getApplicationContext(), "您输入数字过大!", 1500);
                            toast.show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        android.widget.Toast toast = Toast.makeText(getApplicationContext(), "请输入浮点数!", 1500);
                        toast.show();
                        return;
                    }
                    float newVal = Float.parseFloat(input);
                    // Rounds to at most two decimals with no trailing zeros, e.g. 3.14159 becomes
                    // "3.14" and 5.0 becomes "5".
                    DecimalFormat df = new DecimalFormat("#.##");
                    String newTitle = df.format(newVal);

                    Log.d(Tag, newTitle);
                    updateSubtitleView(newTitle);
                    hideSoftInput(editText);
                    dialog.dismiss();
                } else {
                    hideSoftInput(editText);
                }
        });
        builder.setNeutralButton(com.evtator.smartband.R.string.cancel,  (dialog, which) -> {
            hideSoftInput(editText);
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        // A custom title view with empty text replaces the default dialog title.
        View titleView = LayoutInflater.from(this).inflate(com.evtator.smartband.R.layout.dialog_title_view,null);
        TextView textV = (TextView)titleView.findViewById(com.evtator.smartband.R.id.dialog_title);
        textV.setText("");
        textV.setTextSize(20);
        dialog.setCustomTitle(titleView);
        // The sizes are set in the show listener because AlertDialog creates its buttons only when
        // the dialog is shown.
        dialog.setOnShowListener((dialogInterface) -> {
            Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            btnOK.setTextSize(18);
            btnCancel.setTextSize(18);
            dialog.getActionBar();
        });

        dialog.show();
    }

    /**
     * Compares a "yyyy-MM" entry with the current year and month: same month gives "本月", one month
     * earlier in the same year gives "上月", and anything else returns the text unchanged. For
     * example, entry month 4 against current month 5 gives "上月", but last December seen from
     * January differs in year and stays raw.
     */
    private String getTimeDateStr(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date=new Date(System.currentTimeMillis());
        String values[] = sdf.format(date).split("-");
        String values2[] = time.split("-");
        if (values.length == values2.length && values[0].equals(values2[0])) {
            if (values.length == 2) {
                if (Integer.parseInt(values[1]) == Integer.parseInt(values2[1])) {
                    return "本月";
                } else if (Integer.parseInt(values[1]) == Integer.parseInt(values2[1]) + 1) {
                    return "上月";
                } else {
                    return time;
                }
            } else {
                return time;
            }
        } else {
            return time;
        }
    }

    private void updateMonthTitles() {
        ArrayList<String> mData = new ArrayList<>();
        if (monthData != null && monthData.getDatas() != null) {
            KwhMonthDayData[] mDatas = monthData.getDatas();
            for (KwhMonthDayData item : mDatas) {
                mData.add(getTimeDateStr(item.getTime()));
            }
        }
        // Each label is 80dp wide and the last month is preselected; an empty list passes -1.
        mCategory.initData(mData, DensityUtil.dip2px(this, 80),
                mData.size() - 1);
        // MoveEnd is delayed 10 ms after initData and not called inline.
        new Handler().postDelayed(() -> mCategory.MoveEnd(), 10);
    }

    /**
     * Month taps drive both slides: the progress view uses the new index at once, and the chart is
     * blanked before the day request so the previous month's days are not shown while it loads.
     */
    private final CategoryViewAdapter.OnItemClickListener onItemClickListener = new CategoryViewAdapter.OnItemClickListener() {
        @Override
        public boolean onClick(int position) {
            Log.d(Tag, "" + position);

            curMonthIndex = position;
            updateRainBowProgressView();
            if (monthData != null && monthData.getDatas() != null
                    && monthData.getDatas().length > 0) {
                updateLineChartView(true);
                String date = monthData.getDatas()[position].getTime();
                getDayData(date);
            }

            return true;
        }
    };

    /**
     * Builds the screen state before any data arrives and must run before the first request. Rows
     * of paramsList are tagged with their child index for onClickListener, and the two switches
     * are tagged 100 and 101 for the cut-off check.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        int curSwtch = 1;    //默认值
        if (terminal != null && terminal.mswtchs != null && terminal.mswtchs.size() == 1) {
            curSwtch = terminal.mswtchs.get(0).swtch;
            s1910Swtch = terminal.mswtchs.get(0);
        }
        final LinearLayout parmsListView = (LinearLayout)findViewById(R.id.paramsList);
        TextView textT = (TextView)findViewById(R.id.swtcher_title_text);

        if (terminal != null) {
            // The title is the group name with the remark in parentheses, e.g. "A" and "B" give
            // "A(B)"; an empty remark adds nothing.
            StringBuilder buffer = new StringBuilder();
            if (terminal.bsgroup != null) {
                buffer.append(terminal.bsgroup);
            }
            if (terminal.remark != null && !terminal.remark.isEmpty()) {
                buffer.append("(");
                buffer.append(terminal.remark);
                buffer.append(")");
            }
            terminalTitle = buffer.toString();
        }
        textT.setText(terminalTitle);
        findViewById(R.id.img_back).setOnClickListener(v -> {
            finish();
            overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left, com.evtator.smartband.R.animator.slide_out_right);
        });

        mCategory = (CategoryGroupView) findViewById(R.id.category_groupview);
        mCategory.setOnItemClickListener(onItemClickListener);

        CustomSliderViewPager sliderView = (CustomSliderViewPager)findViewById(com.evtator.smartband.R.id.viewPager);
        chartViewSlider = new CustomSliderViewForChartView();
        rainBowProgressSlider = new CustomSliderViewForRainBowProgress();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(rainBowProgressSlider);
        fragments.add(chartViewSlider);
        sliderView.addSliders(fragments, getSupportFragmentManager());

        int nChildCount = parmsListView.getChildCount();
        for (int i = 0; i < nChildCount; i++) {
            View item = parmsListView.getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(onClickListener);
        }

        final Switch pokeSwitch2 = (Switch)parmsListView.findViewById(R.id.switchView);
        final Switch pokeSwitch3 = (Switch)parmsListView.findViewById(R.id.switchView2);
        pokeSwitch2.setTag(100);
        pokeSwitch3.setTag(101);

        kwhValue = (TextView) parmsListView.findViewById(R.id.kwhV);
        powerValue = (TextView) parmsListView.findViewById(R.id.poweV);

        // A NaN threshold shows the "请输入" placeholder, which updateParams later sends as -1.
        if (s1910Swtch != null) {
            double kwhThreshold = s1910Swtch.kwhThreshold;
            double pwrThreshold = s1910Swtch.pwrThreshold;
            if(Double.isNaN(kwhThreshold)) {
                kwhValue.setText("请输入");
            } else {
                kwhValue.setText(Float.toString((float)s1910Swtch.kwhThreshold));
            }

            if(Double.isNaN(pwrThreshold)) {
                powerValue.setText("请输入");
            } else {
                powerValue.setText(Float.toString((float)s1910Swtch.pwrThreshold));
            }

            checkBox1 = s1910Swtch.autoCutOffKwh == 1;
            checkBox2 = s1910Swtch.autoCutOffPwr == 1;
            // The switches are set before their listener is attached, so loading the saved flags
            // does not trigger updateParams.
            pokeSwitch2.setChecked(checkBox1);
            pokeSwitch3.setChecked(checkBox2);
        }

        pokeSwitch2.setOnCheckedChangeListener(onCheckedChangeListener);
        pokeSwitch3.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nTag = (int) v.getTag();
            Log.d(Tag, ""+nTag);
            // Only the first two rows open the input dialog: tag 0 edits the energy field and tag
            // 1 the power field.
            if (nTag == 0 || nTag == 1) {
                if (nTag == 0) {
                    curInputText = kwhValue;
                } else {
                    curInputText = powerValue;
                }
                String inputVal = curInputText.getText().toString();
                // The placeholder is turned into an empty string so the dialog opens blank.
                if(inputVal.equals("请输入")) {
                    inputVal = "" ;
                }
                showInputTitleDialog(inputVal);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        int mSwitch = buttonView.getId();

        // 如果未输入参数值，则禁止开启开关
        double threshold1 = s1910Swtch != null ? s1910Swtch.kwhThreshold : Double.NaN;
        double threshold2 = s1910Swtch != null ? s1910Swtch.pwrThreshold : Double.NaN;
        // A switch counts as having a limit if the loaded threshold is a number or its field now
        // holds text that isNumeric accepts.
        boolean hasInput1 = !Double.isNaN(threshold1) || isNumeric(kwhValue.getText().toString());
        boolean hasInput2 = !Double.isNaN(threshold2) || isNumeric(powerValue.getText().toString());
        // The tag picks which limit to check, while the switch below uses the view id to pick
        // which flag to store.
        if ((int)buttonView.getTag() == 100 && !hasInput1) {
            buttonView.setChecked(false);
            android.widget.Toast toast = Toast.makeText(getApplicationContext(), "请输入电量上限!", 1500);
            toast.show();
            return;
        } else if ((int)buttonView.getTag() == 101 && !hasInput2) {
            buttonView.setChecked(false);
            android.widget.Toast toast = Toast.makeText(getApplicationContext(), "请输入功率上限!", 1500);
            toast.show();
            return;
        }

        switch (mSwitch) {
            case R.id.switchView:
                Log.d(Tag, "switchView" + isChecked);
                checkBox1 = isChecked;
                break;
            case R.id.switchView2:
                Log.d(Tag, "switchView2" + isChecked);
                checkBox2 = isChecked;
                break;
        }
        // Every accepted toggle resends both thresholds and both flags.
        updateParams();
    };
}
