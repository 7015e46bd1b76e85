/*
 * Renders a teacher's inspection records as rows. Each title joins the lesson, class and subject,
 * and the status text depends on who taught the lesson. Rows taught by someone other than the
 * signed-in user, compared by id, get a fixed red label, no arrow and a click that does nothing.
 * Other rows show an absence mark or the score, and pass taps to the listener set with
 * setOnItemClickedListener. setDatas swaps the list and redraws every row.
 */
package com.evtator.smartcampus.classInspection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.smartcampus.classInspection.data.TeacherInspectionRecord;
import com.evtator.smartcampus.classInspection.listener.AdapterItemClickedListener;

import java.util.ArrayList;

public class TeacherInspectionRecordAdapter extends RecyclerView.Adapter<TeacherInspectionRecordAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<TeacherInspectionRecord> mDatas;
    private AdapterItemClickedListener mListener;
    public TeacherInspectionRecordAdapter(Context context, ArrayList<TeacherInspectionRecord> datas) {
        mDatas = datas;
        mContext = context;
    }

    /**
     * Replaces the list reference and rebinds all rows without comparing old and new items.
     */
    public void setDatas(ArrayList<TeacherInspectionRecord> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(AdapterItemClickedListener listener){
        mListener = listener;
    }
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.inspector_lesson_item2, viewGroup, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        TeacherInspectionRecord rec = mDatas.get(position);
        // Parts of the title are separated by two spaces. Lesson "1", class "A" and subject "Math"
        // give "1  A  Math"; an empty subject name leaves "1  A".
        String titleSting = rec.getLessonname() + "  " + rec.getClassname();
        if (!rec.getSubjectname().isEmpty()){
            titleSting += "  " + rec.getSubjectname();
        }
        holder.title.setText(titleSting);
        holder.info.setVisibility(View.VISIBLE);
        // Compares the record's teaching teacher id with the sid held in
        // InfoReleaseApplication.authenobjData. Any mismatch takes the label-only branch.
        if (rec.getTeachingteacher() != InfoReleaseApplication.authenobjData.sid){
            holder.info.setText("异常授课");
            holder.info.setTextColor(Color.parseColor("#ff0000"));
            holder.rightArrow.setVisibility(View.INVISIBLE);
            // An empty listener replaces any listener a recycled row still carries from an earlier
            // clickable record, so tapping this row does nothing.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else {
            holder.rightArrow.setVisibility(View.VISIBLE);
            String info;
            // Only an absentclass value of exactly 1 shows the absence label, and in that case no
            // score is shown.
            if (rec.getAbsentclass() == 1){
                info = "缺课";
                holder.info.setTextColor(Color.parseColor("#E02020"));
            }else {
                // With no evaluation level only the score is shown, e.g. "85分". With level "A" and
                // score 85 the text becomes "A(85分)".
                if (rec.getEvaluationlevel().isEmpty()){
                    info = rec.getTotalscores()+ "分";
                }else {
                    info = rec.getEvaluationlevel()+ "(" + rec.getTotalscores() + "分)";
                }
                holder.info.setTextColor(Color.parseColor("#027BD7"));
            }
            holder.info.setText(info);
            // mListener is read when the row is clicked, so a listener set after binding still
            // receives taps. It is given the position captured at bind time.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onItemClicked(position);
                    }
                }
            });
        }
    }
    private Calendar currentCalendar;
    public void setCurrentCalendar(Calendar c){
        currentCalendar = c;
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class  MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView info;
        RelativeLayout layout;
        ImageView rightArrow;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            layout = itemView.findViewById(R.id.item_layout);
            rightArrow = itemView.findViewById(R.id.arrow);
        }
    }

}
