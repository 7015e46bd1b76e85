/*
 * Provides a horizontal LinearLayout that inflates a plan card layout into itself and fills it
 * from a BandPlanData. Each constructor calls init, which inflates the layout and caches its child
 * views in fields. setData then writes the plan's date range, status badge, time slot, sport,
 * cycle, scope, targets, week-star membership and flowers into those views, so it can only be
 * called after construction. The status comes from comparing the plan's date strings with today's
 * date. Theme colours are applied afterwards, so they override part of the status styling.
 */
package com.evtator.smartband.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartband.R;
import com.evtator.smartband.beens.BandPlanData;

import java.util.Date;

public class PlanItem extends LinearLayout {

    private LinearLayout container;
    private TextView plan_name;
    private TextView plan_target;
    private TextView time_tv;
    private View status_iv;
    private TextView status_tv;
    private TextView date_tv;
    private TextView sporttype_tv;
    private TextView plantype_tv;
    private TextView planscope_tv;
    private TextView target_tv;
    private TextView addweek_tv;
    private TextView flower_tv;


    public PlanItem(Context context) {
        super(context);
        init();
    }

    public PlanItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlanItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);

        // Because attachToRoot is true, the inflated children are added to this layout and inflate
        // returns this view itself, so the lookups below search this item's own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plan_item,this,true);

        this.container = (LinearLayout) view.findViewById(R.id.container);
        this.plan_name= (TextView) view.findViewById(R.id.plan_name);
        // plan_target and target_tv are both bound to the target_tv id, so they hold the same
        // view, and the theme colour set through plan_target lands on the target line.
        this.plan_target= (TextView) view.findViewById(R.id.target_tv);
        this.time_tv= (TextView) view.findViewById(R.id.time_tv);
        this.status_iv= view.findViewById(R.id.status_iv);
        this.status_tv= (TextView) view.findViewById(R.id.status_tv);

        this.date_tv= (TextView) view.findViewById(R.id.date_tv);
        this.sporttype_tv= (TextView) view.findViewById(R.id.sporttype_tv);
        this.plantype_tv= (TextView) view.findViewById(R.id.plantype_tv);
        this.planscope_tv= (TextView) view.findViewById(R.id.planscope_tv);
        this.target_tv= (TextView) view.findViewById(R.id.target_tv);
        this.addweek_tv= (TextView) view.findViewById(R.id.addweek_tv);
        this.flower_tv= (TextView) view.findViewById(R.id.flower_tv);

    }

    /**
     * Sets the text of each line on every call, except the status badge, which is only restyled
     * when both dates are present and is otherwise just hidden.
     */
    public void setData(boolean useDarkTheme, BandPlanData data) {

        this.plan_name.setText(data.getName());

        boolean ended = false;
        String datetime_temp= "";
        // A status is shown only when both dates are non-empty. Otherwise the badge becomes
        // INVISIBLE, which keeps its space, and the date line shows only its label.
        if(data.getStartDate().length() > 0 && data.getEndDate().length() > 0) {
            datetime_temp = "日期：" + data.getStartDate() + " ～ " + data.getEndDate();

            // Today is formatted as yyyy-MM-dd so it can be compared with the plan dates as plain
            // strings, since zero-padded year-month-day text sorts in date order. This holds only
            // if the plan dates use the same format. A plan starting or ending today compares as 0
            // and falls through to in progress, so both ends of the range count as active.
            String currentdate= TimeUtils.getDateStr(new Date(), "yyyy-MM-dd");
            if(data.getStartDate().compareTo(currentdate)>0) {
                //未开始
                this.status_tv.setText("未开始");
                this.status_tv.setBackgroundColor(Color.parseColor("#F8DDCC"));
                this.status_tv.setTextColor(Color.parseColor("#FA6400"));
            } else if(data.getEndDate().compareTo(currentdate)<0) {
                //已结束
                this.status_tv.setText("已结束");
                this.status_tv.setBackgroundColor(Color.parseColor("#E9E9E9"));
                this.status_tv.setTextColor(Color.parseColor("#999999"));
                // Recorded so the name can be greyed after the theme colours are applied below.
                ended= true;
            } else {
                //进行中
                this.status_tv.setText("进行中");
                this.status_tv.setBackgroundColor(Color.parseColor("#D8F3D4"));
                this.status_tv.setTextColor(Color.parseColor("#3BA728"));
            }
            this.status_tv.setVisibility(View.VISIBLE);

        } else {
            datetime_temp = "日期：";
            this.status_tv.setVisibility(View.INVISIBLE);
        }
        this.date_tv.setText(datetime_temp);



        String starttime_temp="";
        String endtime_temp="";
        // Only the first duration entry is shown. With no entries, or a blank start or end time,
        // the line falls back to the week string alone.
        if(data.getDuration().size() > 0) {
            starttime_temp= data.getDuration().get(0).getStartTime();
            endtime_temp= data.getDuration().get(0).getEndTime();
        }
        String timecontent_temp="";
        if(starttime_temp.length() > 0 && endtime_temp.length() > 0) {
            timecontent_temp = "时段："+ data.getWeekStr() +" "+ starttime_temp + " ～ " + endtime_temp;
        } else {
            timecontent_temp = "时段："+ data.getWeekStr();
        }
        this.time_tv.setText(timecontent_temp);

        this.sporttype_tv.setText("运动项目："+data.getSportsStr());
        this.plantype_tv.setText("考核周期："+data.getPlanTypeStr());
        this.planscope_tv.setText("考核对象："+data.getGroupnames());

        int targetstep_temp= data.getTargetStep();
        int targetcalorie_temp= data.getTargetCalorie();
        String targettext= "日目标步数/卡路里：";
        // Zero or negative targets are left out. For example, 8000 steps with 0 calories shows
        // only the step count, and when both are zero the line shows just the label.
        if(targetstep_temp > 0 && targetcalorie_temp > 0) {
            targettext= "日目标步数/卡路里："+targetstep_temp +"步/"+ targetcalorie_temp +"千卡";
        } else if(targetstep_temp > 0) {
            targettext= "日目标步数/卡路里："+targetstep_temp +"步";
        } else if(targetcalorie_temp > 0) {
            targettext= "日目标步数/卡路里："+targetcalorie_temp +"千卡";
        }
        this.target_tv.setText(targettext);

        // Only the value 1 counts as joined; any other value shows the not-joined text.
        if(data.getAddToWeekStarData()==1) {
            this.addweek_tv.setText("一周之星运动统计：已加入");
        } else {
            this.addweek_tv.setText("一周之星运动统计：未加入");
        }

        String flower_temp= data.getFlowerStr();
        // An empty flower string clears the line entirely rather than showing the label with
        // nothing after it.
        if(flower_temp.length()==0) {
            this.flower_tv.setText("");
        } else {
            this.flower_tv.setText("颁发小红花："+ flower_temp);
        }


        // In the dark theme the status badge background chosen above is replaced while its state
        // text colour is kept; the light theme keeps the state background.
        if(useDarkTheme) {
            this.plan_name.setTextColor(Color.parseColor("#ffffff"));
            this.plan_target.setTextColor(Color.parseColor("#999999"));
            this.status_tv.setBackgroundColor(Color.parseColor("#232623"));
            findViewById(R.id.root_ll).setBackgroundResource(R.drawable.brand_dark_plan_bg);
        } else {
            this.plan_name.setTextColor(Color.parseColor("#333333"));
            this.plan_target.setTextColor(Color.parseColor("#999999"));

            findViewById(R.id.root_ll).setBackgroundResource(R.drawable.brand_plan_bg);
        }

        // ended plans show their name greyed out
        if(ended) {
            // This check comes after the theme block so the grey overrides whichever name colour
            // the theme set.
            this.plan_name.setTextColor(Color.parseColor("#999999"));
        }
    }

}
