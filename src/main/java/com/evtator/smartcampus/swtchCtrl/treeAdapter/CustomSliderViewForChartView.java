/*
 * A fragment that shows a horizontally draggable line chart with at most ten x units visible at a
 * time. Data given to setData before the view exists is held in fields, and initChartView applies
 * it after inflation. Later calls either give new values to the chart's first data set or build a
 * styled data set on the first fill. Both paths call resetXAxis, which scrolls to the last window
 * and labels each whole x step from xTitles.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.evtator.edurelease.R;

import java.util.ArrayList;

// 滑动展开的折线图
public class CustomSliderViewForChartView extends Fragment {

    private final String Tag = "CustomChartView";

    /**
     * Width of the visible x window. resetXAxis also uses it to decide how far to scroll so the
     * newest points are shown.
     */
    private final int visibleXRangeMaximum = 10;

    private LineChart lineChartView;

    /**
     * Last non-empty values passed to setData. They are held here until the chart view exists, and
     * resetXAxis reads them.
     */
    private ArrayList<Entry> values;

    /**
     * Labels indexed by the integer x value. The axis formatter shows only the third "-" part of
     * each one.
     */
    private String[] xTitles;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflaer = LayoutInflater.from(context);
        View view = inflaer.inflate(R.layout.swtch_ctrl_linechart, null);

        lineChartView = view.findViewById(R.id.line_chart);
        // Must run after findViewById, since initChartView dereferences lineChartView.
        initChartView();
        return view;
    }

    private void initChartView() {
        lineChartView.getLegend().setEnabled(false);
        lineChartView.getDescription().setEnabled(false);

        // Scaling is off, so dragging is the only way to move the fixed-width window.
        lineChartView.setScaleEnabled(false);
        lineChartView.setNoDataText("暂无数据");
        lineChartView.setNoDataTextColor(Color.GRAY);

        lineChartView.setBorderColor(Color.BLUE);


        //拖动
        lineChartView.setTouchEnabled(true);
        lineChartView.setDragEnabled(true);

        lineChartView.setExtraRightOffset(25);
        lineChartView.setExtraBottomOffset(10);
        lineChartView.setExtraTopOffset(10);

        //不显示右y
        lineChartView.getAxisRight().setEnabled(false);

        //设置左侧y轴
        YAxis yAxis = lineChartView.getAxisLeft();
        yAxis.setTextColor(Color.parseColor("#666666"));
        yAxis.enableGridDashedLine(5, 5, 0);
        yAxis.isDrawLimitLinesBehindDataEnabled();
        yAxis.setTextSize(10);



        // Replays data that setData cached while the view did not exist yet.
        if(values != null){
            setData(values, xTitles);
        }
    }

    private void resetXAxis(){

        //设置x轴
        XAxis xAxis =  lineChartView.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setTextSize(10);
        xAxis.setDrawLabels(true);
        xAxis.setGridColor(Color.parseColor("#666666"));
        // A granularity of 1 keeps labels on whole x steps, so each label maps to one xTitles
        // index.
        xAxis.setGranularity(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawGridLines(false);
        if(values != null){
            int valueCount = values.size();
            // With 25 values, 25 minus 10 gives 15. moveViewToX(15) then puts x=15 at the left
            // edge, so the last ten units show. With ten or fewer values there is no scroll.
            int appearXCount = valueCount - visibleXRangeMaximum;
            if(appearXCount > 0){
                lineChartView.moveViewToX(appearXCount);
            }
            // The axis ends 0.1 past the point count, so 25 values give a maximum of 25.1.
            xAxis.setAxisMaximum((float) (valueCount + 0.1));
        }


        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                String resValue = "";

                Log.d("getFormattedValue", "getFormattedValue" + value);

                if(value < 0){
                    return "";
                }

                // The cast truncates, so 3.7 maps to index 3. Negatives were already rejected
                // above.
                int index = (int)value;

                if(index < 0 || index >= xTitles.length){
                    return "";
                }

                String title = xTitles[index];
                // A title such as "a-b-c" yields the label "c". Any title that does not split into
                // exactly three parts gets an empty label.
                String[] times = title.split("-");
                if(times.length != 3){
                    return resValue;
                }

                resValue = times[2];

                return resValue;
            }
        });
    }

    /**
     * If the view is not created yet, only the fields are stored. Null or empty input clears the
     * chart but leaves the stored fields as they were. Otherwise the fields are replaced and the
     * chart is redrawn.
     */
    public void setData(ArrayList<Entry> values, String[] xTitles){
        Log.d(Tag, "setData");
        if(lineChartView == null){

            Log.d(Tag, "lineChartView nil");
            this.values = values;
            this.xTitles = xTitles;
            return;
        }


        // This early return skips the field assignment, so any earlier cached values remain for
        // resetXAxis.
        if(values == null || values.size() == 0){

            Log.d(Tag, "values null");
            lineChartView.setData(null);
            lineChartView.notifyDataSetChanged();
            lineChartView.invalidate();
            lineChartView.setVisibleXRangeMaximum(visibleXRangeMaximum);
            return;
        }

        this.values = values;
        this.xTitles = xTitles;

        int pointCount = values.size();

        // The scan finds the smallest Y so the left axis can start just below it.
        float maxValue = 0;
        float minValue = (float) 1e6;

        for(Entry entry : values){
            float value = entry.getY();
            if(value > maxValue){
                maxValue = value;
            }

            if(value < minValue){
                minValue = value;
            }
        }

        // The floor sits at 90% of the smallest Y, so a minimum of 50 gives an axis starting at
        // 45.
        lineChartView.getAxisLeft().setAxisMinimum((float) (minValue * 0.9));

        // Reuse path: the existing first data set takes the new entries and keeps the styling it
        // was built with.
        if (lineChartView.getData() != null &&
                lineChartView.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChartView.getData().getDataSetByIndex(0);
            set1.setValues(values);
            // Runs after the fields hold the new data, because resetXAxis reads values and xTitles
            // for scrolling and labels.
            resetXAxis();
            lineChartView.getData().notifyDataChanged();
            lineChartView.notifyDataSetChanged();
            lineChartView.invalidate();
            // The visible range is applied again after every data change, on both paths.
            lineChartView.setVisibleXRangeMaximum(visibleXRangeMaximum);
        }else {
            // First fill: a dashed green horizontal-bezier line with filled point circles and no
            // value text.
            LineDataSet lineDataSet = new LineDataSet(values, "");

            lineDataSet.enableDashedLine(10f, 5f, 0f);
            lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
            lineDataSet.setColor(Color.parseColor("#33ff66"));
            lineDataSet.setCircleColor(Color.parseColor("#33ff66"));
            lineDataSet.setLineWidth(1f);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setFormLineWidth(1f);
            lineDataSet.setFormSize(15.f);
            lineDataSet.setDrawValues(false);
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(dataSets);


            resetXAxis();
            lineChartView.setData(lineData);
            lineChartView.notifyDataSetChanged();
            lineChartView.invalidate();
            lineChartView.setVisibleXRangeMaximum(visibleXRangeMaximum);
        }
    }
}
