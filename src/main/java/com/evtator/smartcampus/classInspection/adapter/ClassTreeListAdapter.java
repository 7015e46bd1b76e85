/*
 * Shows grades and their classes as a two-level list in one RecyclerView, with classes visible
 * only under an expanded grade. getItemCount counts the visible rows, and filterData maps a flat
 * row position back to a grade index and an optional class index. Both walk mDatas in the same
 * way, so they agree as long as every change to the expand state is followed by
 * notifyDataSetChanged. Tapping a grade expands it and collapses the others, while tapping a class
 * passes its ClassTreeNode to the registered listener. Class rows also show a one- or two-line
 * summary of their inspection record.
 */
package com.evtator.smartcampus.classInspection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.classInspection.data.ClassInspectionRecord;
import com.evtator.smartcampus.classInspection.data.ClassTreeNode;
import com.evtator.smartcampus.classInspection.data.GradeNode;
import com.evtator.smartcampus.utils.TextViewUtil;

import java.util.ArrayList;

public class ClassTreeListAdapter extends RecyclerView.Adapter<ClassTreeListAdapter.MyViewHolder> {
    private ArrayList<GradeNode> mDatas = new ArrayList<>();
    private Context mContext;
    private OnClassNodeClickListener mListener;

    public ClassTreeListAdapter(Context context, ArrayList<GradeNode> datas) {
        // Keeps the caller's list rather than a copy, so expand flags changed by clicks are
        // visible through getDatas and to the caller.
        mDatas = datas;
        mContext = context;
    }

    public void setDatas(ArrayList<GradeNode> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public ArrayList<GradeNode> getDatas(){
        return mDatas;
    }

    public void setOnItemClickedListener(OnClassNodeClickListener l) {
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
        // The listener recomputes the row mapping at click time from the bound position. Every
        // expand change rebinds all rows, so that position still matches the current layout.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataPositon pos = filterData(position);
                //执行子节点点击监听事件
                if (pos.isChild && pos.childIndex >= 0) {
                    if (mListener != null) {
                        ClassTreeNode item = mDatas.get(pos.gradeIndex).getChildren().get(pos.childIndex);
                        mListener.onClassNodeClicked(item);
                    }
                } else{
                    //执行组节点的展开收起效果
                     GradeNode gradeNode = mDatas.get(pos.gradeIndex);
                     // Accordion behaviour: after this click only the tapped grade is expanded.
                     if (!gradeNode.isExpand()) {
                         gradeNode.setExpand(true);
                         for (int i = 0; i < mDatas.size(); i++) {
                             if (i != pos.gradeIndex) {
                                 mDatas.get(i).setExpand(false);
                             }
                         }
                         notifyDataSetChanged();
                     } else{
                         gradeNode.setExpand(false);
                         notifyDataSetChanged();
                     }
                }
            }
        });

        DataPositon pos = filterData(position);
        // Reset first because holders are reused; the tag shows again only on grade rows flagged
        // isInspector.
        holder.inspectorTag.setVisibility(View.GONE);
        if (pos.isChild && pos.childIndex >= 0) {
            ClassTreeNode node = mDatas.get(pos.gradeIndex).getChildren().get(pos.childIndex);
            // The leading spaces indent class rows under their grade.
            holder.title.setText("    " + node.getClassName());
            ClassInspectionRecord record = node.getRecord();
            if (record != null) {
                holder.info.setVisibility(View.VISIBLE);
                String infoText = "";
                if(null != record.getSubject() && !record.getSubject().isEmpty()){
                    infoText+=record.getSubject()+" - ";
                }
                infoText+=record.getTechername();
                // When the timetable teacher and the teaching teacher differ and a timetable
                // teacher name exists, the （代） marker is appended.
                if (record.getTimetableteacher() != record.getTeachingteacher() &&
                        !record.getTimetableteachername().isEmpty()) {
                    infoText+="（代）";
                }
                infoText += "  ";
                // With an evaluation level, the level and score are shown unless absentclass is 1.
                // Without a level, only the total score is shown, for example 85分.
                if(!record.getEvaluationlevel().isEmpty()){
                    if (record.getAbsentclass() != 1) {
                        infoText += record.getEvaluationlevel() + "(" + record.getTotalscores() + "分)";
                    }
                }else{
                    infoText += record.getTotalscores() + "分";
                }

                // Measures the single-line text with a 15 px paint and compares it with the screen
                // width converted to dp minus 171. Example: 1080 px at density 3 gives 360 dp, so
                // text wider than 189 is rebuilt.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(15.0f);
                float width = textPaint.measureText(infoText);
                holder.info.setText(infoText);
                DisplayMetrics dm = new DisplayMetrics();
                ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                if ( width > Px2Dp(mContext, screenWidth) - 171 ) {
                    // The rebuilt text breaks after the teacher part and always ends with the
                    // level and score.
                    infoText = "";
                    if(null != record.getSubject() && !record.getSubject().isEmpty()){
                        infoText+=record.getSubject()+" - ";
                    }
                    infoText+=record.getTechername();
                    if (record.getTimetableteacher() != record.getTeachingteacher() &&
                            !record.getTimetableteachername().isEmpty()) {
                        infoText += "（代）";
                    }
                    infoText+="\n";
                    infoText += record.getEvaluationlevel() + "(" + record.getTotalscores() + "分)";
                }
                if (record.getAbsentclass() == 1) {
                    // Absent records go through TextViewUtil with two colours and the 缺课 text;
                    // other records use one colour for all of the text.
                    TextViewUtil.setTextViewColor(Color.parseColor("#027BD7"), Color.parseColor("#E02020"), holder.info, infoText, "缺课");
                } else {
                    holder.info.setText(infoText);
                    holder.info.setTextColor(Color.parseColor("#027BD7"));
                }
            } else {
                holder.info.setVisibility(View.GONE);
            }
            holder.arrowImage.setImageResource(R.drawable.inspection_arrow_right);
        } else {
            GradeNode gradeNode = mDatas.get(pos.gradeIndex);
            holder.title.setText(gradeNode.getName());
            holder.info.setVisibility(View.GONE);
            if(gradeNode.isExpand()){
                holder.arrowImage.setImageResource(R.drawable.inspection_arrow_down);
            } else {
                holder.arrowImage.setImageResource(R.drawable.inspection_arrow_right);
            }
            if (gradeNode.isInspector) {
                holder.inspectorTag.setVisibility(View.VISIBLE);
            }
        }
    }

    // DP PX相互转换
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest whole value.
        return (int) (dp * scale + 0.5f);
    }

    public int Px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: with density 2.0, 1081 px gives 540.5 + 0.5, which truncates to 541 dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Walks the grades in order, counting each grade row and, for expanded grades, each child row,
     * until the count reaches position. Example: grade A expanded with two classes and grade B
     * collapsed give the rows A, A[0], A[1], B, so position 2 maps to gradeIndex 0, childIndex 1.
     * A position past the end returns the defaults, which describe grade 0.
     */
    public DataPositon filterData(int position) {
        DataPositon result = new DataPositon();
        result.position = position;
        int index = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            GradeNode node = mDatas.get(i);
            if (position == index) {
                result.gradeIndex = i;
                result.childIndex = -1;
                result.isChild = false;
                return result;
            }
            if (node.isExpand()) {
                for (int j = 0; j < node.getChildren().size(); j++) {
                    index++;
                    if (position == index) {
                        result.gradeIndex = i;
                        result.childIndex = j;
                        result.isChild = true;
                        return result;
                    }
                }
            }
            index++;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // Must count rows exactly as filterData walks them; for the example above it returns 4.
        int sum = 0;
        for (GradeNode node: mDatas) {
            sum++;
            if (node.isExpand()) {
                sum += node.getChildren().size();
            }
        }
        return sum;
    }

    /**
     * Result of filterData: the grade index, the class index (-1 for a grade row) and whether the
     * row is a class.
     */
    private class DataPositon {

        int gradeIndex = 0;
        int childIndex = -1;
        int position;
        boolean isChild = false;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        RelativeLayout layout;
        ImageView arrowImage;
        TextView inspectorTag;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(com.example.tpns.R.id.title);
            info = (TextView) itemView.findViewById(com.example.tpns.R.id.info);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            arrowImage = (ImageView)itemView.findViewById(R.id.arrow);
            inspectorTag =(TextView)itemView.findViewById(R.id.inspector_tag);
        }
    }

    public interface OnClassNodeClickListener {
        void onClassNodeClicked(ClassTreeNode item);
    }
}
