/*
 * Lists one day's lessons and decides, for each row, whether the info label shows and whether a
 * tap is passed on. The lessons and the selected day arrive together through the constructor or
 * setDatas, and clearAllDatas empties both. onBindViewHolder asks isClassing and isfutureClass,
 * which build date-time strings from mCalendar plus lesson times and leave the time checks to
 * CalendarTools. A tap calls the listener with the row position, or shows a toast for a lesson
 * that has not started yet on the current day.
 */
package com.evtator.smartcampus.classInspection.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.haibin.calendarview.Calendar;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.classInspection.data.SchoolTime;
import com.evtator.smartcampus.classInspection.listener.AdapterItemClickedListener;
import com.evtator.smartcampus.classInspection.utils.CalendarTools;

import java.util.ArrayList;

public class InspectorLessonAdapter extends RecyclerView.Adapter<InspectorLessonAdapter.MyViewHolder> {
    private ArrayList<SchoolTime.Lesson> mDatas = new ArrayList<>();
    private Context mContext;
    private AdapterItemClickedListener mListener;
    private Calendar mCalendar;

    public InspectorLessonAdapter(Context context, Calendar calendar, ArrayList<SchoolTime.Lesson> datas) {
        mDatas = datas;
        mContext = context;
        mCalendar = calendar;
    }

    public void clearAllDatas(){
        // mCalendar becomes null together with an empty list, so no row is bound while
        // onBindViewHolder would need it.
        mDatas = new ArrayList<>();
        mCalendar = null;
        notifyDataSetChanged();
    }

    public void setDatas(Calendar cal, ArrayList<SchoolTime.Lesson> datas) {
        mDatas = datas;
        mCalendar = cal;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(AdapterItemClickedListener l) {
        mListener = l;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.inspector_lesson_item, parent, false);
        MyViewHolder holder = new MyViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        SchoolTime.Lesson datas = mDatas.get(position);
        holder.title.setText(datas.name);
        // Reset before showing because holders are reused.
        holder.inspectorTag.setVisibility(View.GONE);
        if (datas.isInspector) {
            holder.inspectorTag.setVisibility(View.VISIBLE);
        }
        boolean gotoListener = true;
        // On any day other than today the label is hidden and every lesson stays clickable. Only
        // on the current day are lessons that have not begun blocked; ongoing and past ones stay
        // clickable.
        if(!mCalendar.isCurrentDay()){
            holder.info.setVisibility(View.GONE);
        } else if(isClassing(position, mDatas)){
            holder.info.setVisibility(View.VISIBLE);
        } else{
            holder.info.setVisibility(View.GONE);
            if(isfutureClass(position, mDatas)){
                gotoListener = false;
            }
        }
        // Copied into a final local so the click listener can capture it.
        final boolean finalGotoListener = gotoListener;
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalGotoListener){
                    if (mListener != null) {
                        // Passes the position captured at bind time.
                        mListener.onItemClicked(position);
                    }
                }else{
                    Toast.makeText(mContext, "未到上课时间，暂不可巡课", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True when the lesson's start time on the adapter's day lies after now, as judged by
     * CalendarTools.
     */
    private boolean isfutureClass(int pos, ArrayList<SchoolTime.Lesson> datas) {
        SchoolTime.Lesson lesson = datas.get(pos);
        String startTime = mCalendar.toString() + " " + lesson.startTime;
        return CalendarTools.isTimeFulture(startTime, 0);
    }

    /**
     * The first lesson counts as ongoing inside its own start-to-end window with margin 15. For
     * later lessons, when isSeprateTimeOverDelta is true for the previous end, this start and 15,
     * the same own-window check applies. Otherwise the window starts at the previous lesson's end
     * with margin 0, so the break before a lesson already counts toward it.
     */
    private boolean isClassing(int pos, ArrayList<SchoolTime.Lesson> datas) {
        SchoolTime.Lesson lesson = datas.get(pos);
        if (pos == 0) {
            String startTime = mCalendar.toString() + " " + lesson.startTime;
            String endTime = mCalendar.toString() + " " + lesson.endTime;
            if(CalendarTools.isCurrentTimeBetween(startTime, endTime, 15)){
                return true;
            } else {
                return false;
            }
        } else {
            // Reached only for pos of 1 or more, so the previous row always exists.
            SchoolTime.Lesson previousLesson = datas.get(pos - 1);
            String previousLessonEndTime = mCalendar.toString() + " " + previousLesson.endTime;
            String lessonStartTime = mCalendar.toString() + " " + lesson.startTime;
            if (CalendarTools.isSeprateTimeOverDelta(previousLessonEndTime, lessonStartTime, 15)) {
                String startTime = mCalendar.toString() + " " + lesson.startTime;
                String endTime = mCalendar.toString() + " " + lesson.endTime;
                if (CalendarTools.isCurrentTimeBetween(startTime, endTime, 15)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                String startTime = mCalendar.toString() + " " + previousLesson.endTime;
                String endTime = mCalendar.toString() + " " + lesson.endTime;
                if (CalendarTools.isCurrentTimeBetween(startTime, endTime, 0)) {
                    return true;
                }else{
                    return false;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        RelativeLayout layout;
        TextView inspectorTag;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(com.example.tpns.R.id.title);
            info = (TextView) itemView.findViewById(com.example.tpns.R.id.info);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            inspectorTag =(TextView)itemView.findViewById(R.id.inspector_tag);
        }
    }
}
