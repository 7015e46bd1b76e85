/*
 * Shows a dialog for reporting symptoms and a body temperature and passes the outcome to a
 * listener as a numeric type code. Callers preset the title, symptom text, temperature and
 * connectType before the dialog is shown, because onCreate copies those fields into the views
 * once. Symptom chips built from a string array fill the symptom field, and temperature readings
 * arriving through setTemperatureData fill the temperature field. Depending on mReportedType, a
 * reading can schedule mRunnable to report it automatically after three seconds. The report and
 * cancel buttons cancel that pending report and call the listener directly.
 */
package com.evtator.smartcampus.diseaseReport;

import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartband.R;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.view.WordWrapView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The report and cancel buttons are enabled or greyed out from two sources: the preset strings
 * (through setBtnType) and, when nothing is preset, the live text of the two fields (through the
 * text watchers).
 */
public class DiseaseReportDialog extends Dialog {

    private EditText editText;
    private TextView reportBtn,cancleReportBtn, titleView, diseaseText;
    private View diseaseLine;
    private RelativeLayout temperatureContentRl;
    private EditText temperatureEt;
    private TextView temperatureHint;
    private ImageView temperatureHintImg;

    private Context mContext;
    private OnReportBtnClickedListener listener;
    /**
     * Chooses when a new reading reports itself: 1 for in-range readings only, 2 for out-of-range
     * readings only, 3 for both, and any other value never does.
     */
    public int mReportedType = 0;
    private String titleString = "";
    /**
     * Holds the preset or last submitted symptom text; the cancel button reads this field rather
     * than the edit field to decide which code to send.
     */
    private String diseaseString = "";
    /**
     * Set to null by a report whose temperature field is blank, so the later checks must handle
     * both null and empty.
     */
    private String temperatureString = "";
    public BluetoothSocket mSocket;//连接的设备
    private int currentType = 1;//当前按钮的状况 1 正常
    /**
     * Set to true while an automatic report is scheduled and cleared when it runs or a button
     * cancels it; the shown code never reads it.
     */
    private boolean isAutoReported;
    private Handler mHandler;
    /**
     * Read only in onCreate, so changing it after the dialog is shown has no effect on the
     * buttons.
     */
    public boolean connectType = false;

    private List<TextView> Tviews = new ArrayList<>();
    /**
     * Selection state of one symptom chip, kept at the same list position as its TextView in
     * Tviews.
     */
    private class Symptom{
        public boolean isSel;
        public String name;
        public Symptom(String name){
            this.isSel = false;
            this.name = name;

        }
    }
    private List<Symptom> symptomList = new ArrayList<>();

    public DiseaseReportDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_disease_dialog);
        setCanceledOnTouchOutside(true);
        // Created here, so setTemperatureData must not be called before the dialog has been shown.
        mHandler = new Handler();

        ImageButton imageBtn = (ImageButton) findViewById(R.id.close_btn);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DiseaseReportDialog.this.dismiss();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleString);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(diseaseString);

        WordWrapView wordWrapView = (WordWrapView)findViewById(R.id.wordWrapView);

        String[] stringArray = mContext.getResources().getStringArray(R.array.teacher_disease_name);
        Tviews.clear();
        for(int i=0;i<stringArray.length;i++) {
            Symptom symptom = new Symptom(stringArray[i]);
            symptomList.add(symptom);
            TextView textView = new TextView(mContext);
            textView.setBackgroundResource(R.drawable.gray_stroke_20);
            textView.setTextSize(14);
            textView.setTextColor(mContext.getResources().getColor(R.color.color4));
            textView.setText(stringArray[i]);
            // The tag stores the chip's index i, which the click handler uses to find the matching
            // Symptom in symptomList.
            textView.setTag(i);
            Tviews.add(textView);
            wordWrapView.addView(textView);
        }
        for (int i = 0; i< Tviews.size(); i++){
            Tviews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView)v;
                    // Toggles the chip's look and its selected flag, then rebuilds the symptom
                    // text from every selected chip.
                    Symptom symptom = symptomList.get((int)v.getTag());
                    if (symptom.isSel){
                        textView.setBackgroundResource(R.drawable.gray_stroke_20);
                        textView.setTextSize(SizeUtils.sp2px(4));
                        textView.setTextColor(mContext.getResources().getColor(R.color.color4));
                        symptom.isSel = false;
                    }else {
                        textView.setBackgroundResource(R.drawable.blue_stroke_20);
                        textView.setTextSize(SizeUtils.sp2px(4));
                        textView.setTextColor(mContext.getResources().getColor(R.color.blue2));
                        symptom.isSel = true;
                    }
                    setSymptomData();
                }
            });
        }
        temperatureContentRl = (RelativeLayout) findViewById(R.id.temperature_content_rl);
        temperatureEt = (EditText) findViewById(R.id.temperature_edit_text);
        temperatureEt.setText(temperatureString);
        temperatureHint = (TextView) findViewById(R.id.temperature_hint);
        temperatureHintImg = (ImageView) findViewById(R.id.temperature_hint_img);

        reportBtn = (TextView) findViewById(R.id.disease_report_btn);
        reportBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A manual report replaces any automatic report that a reading has scheduled.
                mHandler.removeCallbacks(mRunnable);
                isAutoReported = false;

                // Rejects the report only when both fields are empty; having either one is enough
                // to continue.
                if ((editText.getText() ==null || String.valueOf(editText.getText()).isEmpty()) &&
                        (temperatureEt.getText() ==null || String.valueOf(temperatureEt.getText()).isEmpty())) {
                    Toast.makeText(mContext, "请先输入体温数据或病疫情况！", Toast.LENGTH_SHORT).show();
                    return;
                }

                diseaseString = String.valueOf(editText.getText());
                String temperature = String.valueOf(temperatureEt.getText());
                if (temperature == null || temperature.trim().isEmpty()) {
                    temperatureString = null;
                }else {
                    double tTemperature;
                    try {
                        tTemperature = Double.valueOf(temperature);
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "超出人类体温范围！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepts 34 to 42 inclusive, so 42.0 passes and 42.1 or 33.9 shows the range
                    // toast and keeps the dialog open.
                    if (tTemperature > 42 || tTemperature < 34){
                        Toast.makeText(mContext, "超出人类体温范围！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    temperatureString = temperature;
                }

                // Code 5 means symptoms and temperature, 1 means symptoms only, 3 means
                // temperature only; whitespace-only text counts as empty here.
                if (diseaseString != null && !diseaseString.trim().isEmpty()
                        && temperatureString != null && !temperatureString.trim().isEmpty()) {
                    listener.onBtnClicked(diseaseString, temperatureString, 5);
                }else if (diseaseString != null && !diseaseString.trim().isEmpty()) {
                    listener.onBtnClicked(diseaseString, temperatureString, 1);
                }else if (temperatureString != null && !temperatureString.trim().isEmpty()) {
                    listener.onBtnClicked(diseaseString, temperatureString, 3);
                }

                DiseaseReportDialog.this.dismiss();
            }
        });

        cancleReportBtn = (TextView)findViewById(R.id.disease_cancle_btn);
        cancleReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also stops a pending automatic report, even when no listener is set.
                mHandler.removeCallbacks(mRunnable);
                isAutoReported = false;
                Log.i("DiseaseReportDialog", "---撤销");
                if (listener == null) {
                    return;
                }

                // Decides from the stored strings, not the current field text, so with nothing
                // preset or submitted the dialog just closes without notifying the listener.
                if ((diseaseString == null || diseaseString.isEmpty())&&
                        (temperatureString == null || temperatureString.isEmpty())){
                    DiseaseReportDialog.this.dismiss();
                }else {
                    // Withdrawal codes mirror the report codes: 6 for both values, 4 for
                    // temperature only, 2 for symptoms only; spaces are stripped before the
                    // emptiness check.
                    if (temperatureString != null && !temperatureString.replace(" ", "").isEmpty()
                            && diseaseString != null && !diseaseString.replace(" ","").isEmpty()) {
                        listener.onBtnClicked(null, null, 6);
                    }else if(temperatureString != null && !temperatureString.replace(" ", "").isEmpty()) {
                        listener.onBtnClicked(null, null, 4);
                    }else if(diseaseString != null && !diseaseString.replace(" ","").isEmpty()) {
                        listener.onBtnClicked(null, null, 2);
                    }

                    DiseaseReportDialog.this.dismiss();
                }
            }
        });

        // connectType true greys the buttons unless a value is preset and shows the measuring
        // hint; false enables both buttons.
        if (connectType) {
            setBtnType(0);
        } else {
            setBtnType(1);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only acts while no symptom text is preset, and keeps the buttons disabled while
                // both fields are blank.
                if (diseaseString == null || diseaseString.isEmpty()) {
                    if (String.valueOf(s).replace(" ","").isEmpty()
                            && String.valueOf(temperatureEt.getText()).replace(" ","").isEmpty()) {
                        reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg2);
                        cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg3);
                        reportBtn.setClickable(false);
                        cancleReportBtn.setClickable(false);
                    }else {
                        reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg);
                        cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg1);
                        reportBtn.setClickable(true);
                        cancleReportBtn.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        temperatureEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only acts while no temperature is preset; unlike the symptom watcher it looks at
                // this field alone, so clearing it disables the buttons even if symptom text
                // remains.
                if (temperatureString == null || temperatureString.isEmpty()) {
                    if (String.valueOf(s).replace(" ","").isEmpty()) {
                        reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg2);
                        cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg3);
                        reportBtn.setClickable(false);
                        cancleReportBtn.setClickable(false);
                    }else {
                        reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg);
                        cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg1);
                        reportBtn.setClickable(true);
                        cancleReportBtn.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Joins the names of selected chips in list order, for example selecting the first and third
     * of A, B, C gives "A,C,", then "A,C".
     */
    private void setSymptomData(){
        String symptomStr = "";

        for (int i=0;i<symptomList.size();i++){
            if(symptomList.get(i).isSel){
                symptomStr += symptomList.get(i).name + ",";
            }
        }
        // drop the trailing separator
        if(symptomStr.length() > 0){
            symptomStr = symptomStr.substring(0, symptomStr.length() - 1);
        }
        // Setting the text fires the symptom field's text watcher, which updates the button state.
        editText.setText(symptomStr);
    }

    /**
     * Only types 0 and 1 have any effect; other values leave the buttons unchanged.
     */
    private void setBtnType(int type){
        // type = 0 :  搜索设备   1 : 设备正常
        if (type == 0){
            // Type 0 enables the buttons only if a symptom or temperature was preset before
            // showing.
            if ((diseaseString != null && !diseaseString.isEmpty()) ||
                    (temperatureString != null && !temperatureString.isEmpty())) {
                reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg);
                cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg1);
                reportBtn.setClickable(true);
                cancleReportBtn.setClickable(true);
            }else {
                reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg2);
                cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg3);
                reportBtn.setClickable(false);
                cancleReportBtn.setClickable(false);
            }
            temperatureHint.setText("正在测量…");
            temperatureHint.setVisibility(View.VISIBLE);
        }else if (type == 1) {
            reportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg);
            cancleReportBtn.setBackgroundResource(R.drawable.disease_report_btn_bg1);
            reportBtn.setClickable(true);
            cancleReportBtn.setClickable(true);
        }
    }

    // reports the measured temperature automatically after the delay
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag first, so an early return for empty or out-of-range input still
            // leaves no automatic report pending.
            isAutoReported = false;

            if (temperatureEt.getText() ==null || String.valueOf(temperatureEt.getText()).isEmpty()) {
                Toast.makeText(mContext, "请先输入体温数据！", Toast.LENGTH_SHORT).show();
                return;
            }

            String temperature = "";
            double tTemperature = 0;
            if(temperatureEt.getText() != null && !temperatureEt.getText().equals("")) {
                temperature = String.valueOf(temperatureEt.getText());
                tTemperature = Double.valueOf(temperature);
            }
            // Uses the same 34 to 42 bounds as the manual report and sends code 3 with a null
            // symptom string.
            if (tTemperature > 42 || tTemperature < 34) {
                Toast.makeText(mContext, "超出人类体温范围！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (listener != null) {
                listener.onBtnClicked(null, temperature, 3);
            }

            DiseaseReportDialog.this.dismiss();
        }
    };

    /**
     * Takes the reading in tenths of a degree, so 365 becomes 36.5 and is shown as "36.5"; zero or
     * negative readings are ignored apart from cancelling a pending automatic report.
     */
    public void setTemperatureData(int data) {
        // Each new reading cancels the previous pending report, so only the latest reading can
        // report itself.
        mHandler.removeCallbacks(mRunnable);
        if (data > 0){
            double temperature = (double)data / 10;
            // The US symbols force a dot as the decimal separator, so Double.valueOf can parse the
            // formatted text back.
            DecimalFormat decimalFormat=new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String value = decimalFormat.format(temperature);
            temperatureEt.setText(value);
            temperatureHint.setVisibility(View.VISIBLE);

            double[] normalRanges = GlobalData.instance().getNormalRanges();
            // normalRanges[0] is the lower bound and normalRanges[1] the upper one; with no ranges
            // every reading is treated as normal.
            if (normalRanges != null
                    && (Double.valueOf(value)<normalRanges[0] || Double.valueOf(value)>normalRanges[1])){
                temperatureHint.setText("体温超过正常范围!");
                temperatureHintImg.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onTemperatureError(true);
                }
                // Out-of-range readings report themselves only for types 2 and 3; for other types
                // the warning text stays.
                if (mReportedType == 2 || mReportedType == 3){
                    temperatureHint.setText("测量成功,3秒后自动上报!");
                    isAutoReported = true;
                    mHandler.postDelayed(mRunnable,3 * 1000);
                }
            }else {
                temperatureHintImg.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onTemperatureError(false);
                }
                // In-range readings report themselves only for types 1 and 3; for other types the
                // hint shows that measuring has finished.
                if (mReportedType == 1 || mReportedType == 3){
                    temperatureHint.setText("测量成功,3秒后自动上报!");
                    mHandler.postDelayed(mRunnable, 3 * 1000);
                    isAutoReported = true;
                }else {
                    temperatureHint.setText("测量完成!");
                }
            }
            // After any positive reading both buttons are enabled, whatever the fields contain.
            setBtnType(1);// type = 0 :  搜索设备   1 : 设备正常
        }
    }

    /**
     * Only stores the value; it reaches the title view when onCreate runs, so it must be called
     * before the dialog is first shown.
     */
    public void setTitle(String tt) {
        titleString = tt;
    }

    /**
     * Shown in the symptom field by onCreate and used by the cancel button to choose between codes
     * 2, 4 and 6.
     */
    public void setDiseaseString(String disease) {
        diseaseString = disease;
    }

    public void setListener(OnReportBtnClickedListener l) {
        listener = l;
    }

    /**
     * The shown code calls onBtnClicked for reports and withdrawals and onTemperatureError for
     * each positive reading.
     */
    public interface OnReportBtnClickedListener {
        public void onBtnClicked(String diseaseString, String temperatureString, int type);
        public void onTemperatureError(boolean isError);
        public void onCancleBtnClicked();
        public void onConnectDevice();
    }

    /**
     * Keeps only positive values, for example 36.5 is stored as "36.5"; like the other presets it
     * must be set before the dialog is shown.
     */
    public void setTemperature(double temperature){
        if (temperature > 0) {
            temperatureString = String.valueOf(temperature);
        }
    }
}
