/*
 * Draws a sectioned list from a single list of DiseaseReportItem that mixes heading rows and
 * student rows. An item with isTag shows only its title, and isEnabled makes such rows
 * non-selectable. A student row shows an avatar whose default depends on sex, a name, an absence
 * mark, and up to two groups of readings: the student's own temperature and symptoms, and the
 * family's. Each group has an icon that is visible only when that group has data. A temperature
 * outside mRanges[0]..mRanges[1] gets a red badge with white text, and the caller must assign
 * mRanges for that check to happen at all. Taps on the symptom text, the temperature badge and the
 * picture go to the single listener with the row index, read from the holder at click time.
 */
package com.evtator.smartcampus.diseaseReport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.diseaseReport.mode.DiseaseReportItem;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StudentReportDiseaseAdapter extends ArrayAdapter {
    private String TAG = "StudentReportDiseaseAdapter";
    Context mContext;
    /**
     * getCount, getView and isEnabled all read this field rather than ArrayAdapter's own storage,
     * so this list decides how many rows exist and what each one shows. Its indexes count heading
     * rows too.
     */
    public ArrayList<DiseaseReportItem> mItems;

    private OnReportBtnClickedListener listener;
    /**
     * Holds the accepted temperature bounds, lower at index 0 and upper at index 1, and needs at
     * least two elements. While it is null, every reading stays grey. Example: with {36.0, 37.3},
     * a reading of 37.5 is drawn red and 37.3 stays grey.
     */
    public double[] mRanges;

    /**
     * Every callback receives the position in mItems. Heading rows are counted in that position,
     * so it can be used directly with mItems.get.
     */
    public interface OnReportBtnClickedListener {
        public void onCancleBtnClicked(int index);

        void onImageClicked(int index);

        public void onDiseaseBtnClicked(int index);

        public void onTemperatureTextBtnClicked(int index);
    }

    public StudentReportDiseaseAdapter(Context context,
                                       ArrayList<DiseaseReportItem> items) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter's default row creation is never used.
        super(context, 0, items);
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        View v = null;
        Log.i(TAG, "getView:" + index);
        // A row is inflated only when no recycled view is supplied. The holder created at that
        // point stays in the view's tag and serves every later bind of that view.
        if (convertView == null) {
            v = LayoutInflater.from(getContext()).inflate(
                    R.layout.check_student_list_item, null);
            final StHolder holder = new StHolder();
            holder.titleView = v.findViewById(R.id.group_list_item_text);
            holder.titleLayout = v.findViewById(R.id.title_layout);
            holder.studentLayout = v.findViewById(R.id.student_layout);
            holder.stImageView = v.findViewById(R.id.st_img);
            holder.absenceImgView = v.findViewById(R.id.absence_img);
            holder.stNameTextView = v.findViewById(R.id.st_name);
            holder.familyIcon = v.findViewById(R.id.family_icon);
            holder.familyTemperatureText = v.findViewById(R.id.family_temperature_text);
            holder.familyDiseaseName = v.findViewById(R.id.family_disease_name);
            holder.schoolIcon = v.findViewById(R.id.school_icon);
            holder.temperatureText = v.findViewById(R.id.temperature_text);
            holder.diseaseName = v.findViewById(R.id.disease_name);
            holder.disease_pic = v.findViewById(R.id.disease_pic);
            v.setTag(holder);
        } else {
            v = convertView;
        }
        final StHolder holder = (StHolder) v.getTag();
        // The index is stored on the holder because the click listeners read holder.index when
        // tapped. A recycled view therefore reports the row it currently shows, not the row it was
        // first built for.
        holder.index = index;
        DiseaseReportItem item = mItems.get(index);
        // Heading rows and student rows share the same views, so each branch sets the visibility
        // of both layouts. Otherwise a recycled view could show both at once.
        if (item.isTag) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.studentLayout.setVisibility(View.GONE);
            holder.titleView.setText(item.titleName);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.studentLayout.setVisibility(View.VISIBLE);
            // sex 0 and sex 1 each choose their own default avatar drawable, and any other value
            // uses the neutral one. That drawable is passed to loadRoundImage together with
            // imgSavePath.
            if (item.student.sex == 0) {
                ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), item.student.imgSavePath, R.drawable.icon_girl_default, holder.stImageView);
            } else if (item.student.sex == 1) {
                ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), item.student.imgSavePath, R.drawable.icon_boy_default, holder.stImageView);
            } else {
                ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), item.student.imgSavePath, R.drawable.icon_nothing_sex_default, holder.stImageView);
            }
            holder.stNameTextView.setText(item.student.name);

            // Only isAbsence equal to 1 shows the absence mark. The else branch hides it again on
            // recycled rows.
            if(item.student.isAbsence==1){
                holder.absenceImgView.setVisibility(View.VISIBLE);
            }else{
                holder.absenceImgView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.student.familySymptoms)) {
                LogHelper.d("item.student.familySymptoms " + item.student.familySymptoms);
            }
            if (!TextUtils.isEmpty(item.student.symptoms)) {
                LogHelper.d("item.student.symptoms " + item.student.symptoms);
            }
            // Four cases follow from two tests. The student group has data when its temperature is
            // above 0 or its symptom text is non-empty, and the family group is tested the same
            // way. The cases are both groups, student only, family only, or neither. Each case
            // sets the visibility of both icons and all four reading views, so nothing carries
            // over from a recycled row.
            if ((item.student.temperature > 0.0) || (item.student.symptoms != null && !item.student.symptoms.isEmpty())) {
                if ((item.student.familyTemperature > 0.0) || (item.student.familySymptoms != null && !item.student.familySymptoms.isEmpty())) {

                    holder.familyIcon.setVisibility(View.VISIBLE);
                    holder.schoolIcon.setVisibility(View.VISIBLE);

                    // Inside a group that has data, a temperature of 0 or below is made INVISIBLE
                    // rather than GONE, with placeholder text. The badge therefore keeps its space
                    // next to the symptom text.
                    if (item.student.temperature > 0.0) {
                        holder.temperatureText.setText(item.student.temperature + "°");
                        holder.temperatureText.setVisibility(View.VISIBLE);
                        // Out of range means strictly below mRanges[0] or strictly above
                        // mRanges[1], so a value equal to a bound stays grey. Example: with bounds
                        // 36.0 and 37.3, a reading of 37.4 gets the red background and white text.
                        if (mRanges != null && (item.student.temperature < mRanges[0] || item.student
                                .temperature > mRanges[1])) {
                            holder.temperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg_red);
                            holder.temperatureText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                        } else {
                            holder.temperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg);
                            holder.temperatureText.setTextColor(mContext.getResources().getColor(R.color.leave_text_grey));
                        }
                    } else {
                        holder.temperatureText.setText("36.5°");
                        holder.temperatureText.setVisibility(View.INVISIBLE);
                    }

                    // A null or empty symptom text removes the label entirely (GONE) instead of
                    // leaving blank space.
                    if (item.student.symptoms != null && !item.student.symptoms.isEmpty()) {
                        holder.diseaseName.setVisibility(View.VISIBLE);
                        holder.diseaseName.setText(item.student.symptoms);
                    } else {
                        holder.diseaseName.setVisibility(View.GONE);
                    }

                    // The family temperature follows the same rules as the student's: above 0 it
                    // is shown and range-checked, otherwise it is INVISIBLE placeholder text.
                    if (item.student.familyTemperature > 0.0) {
                        holder.familyTemperatureText.setText(item.student
                                .familyTemperature + "°");
                        holder.familyTemperatureText.setVisibility(View.VISIBLE);
                        if (mRanges != null && (item.student
                                .familyTemperature < mRanges[0] || item.student
                                .familyTemperature > mRanges[1])) {
                            holder.familyTemperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg_red);
                            holder.familyTemperatureText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                        } else {
                            holder.familyTemperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg);
                            holder.familyTemperatureText.setTextColor(mContext.getResources().getColor(R.color.leave_text_grey));
                        }
                    } else {
                        holder.familyTemperatureText.setText("36.5°");
                        holder.familyTemperatureText.setVisibility(View.INVISIBLE);
                    }

                    if (item.student.familySymptoms != null && !item.student.familySymptoms.isEmpty()) {
                        holder.familyDiseaseName.setVisibility(View.VISIBLE);
                        holder.familyDiseaseName.setText(item.student.familySymptoms);
                    } else {
                        holder.familyDiseaseName.setVisibility(View.GONE);
                    }
                } else {
                    // Student-only case: the family icon and both family views are GONE, so no
                    // room is kept for the family group.
                    holder.familyIcon.setVisibility(View.GONE);
                    holder.schoolIcon.setVisibility(View.VISIBLE);
                    holder.familyTemperatureText.setVisibility(View.GONE);
                    holder.familyDiseaseName.setVisibility(View.GONE);

                    if (item.student.temperature > 0.0) {
                        holder.temperatureText.setText(item.student.temperature + "°");
                        holder.temperatureText.setVisibility(View.VISIBLE);
                        if (mRanges != null && (item.student.temperature < mRanges[0] || item.student
                                .temperature > mRanges[1])) {
                            holder.temperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg_red);
                            holder.temperatureText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                        } else {
                            holder.temperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg);
                            holder.temperatureText.setTextColor(mContext.getResources().getColor(R.color.leave_text_grey));
                        }

                    } else {
                        holder.temperatureText.setText("36.5°");
                        holder.temperatureText.setVisibility(View.INVISIBLE);
                    }

                    if (item.student.symptoms != null && !item.student.symptoms.isEmpty()) {
                        holder.diseaseName.setVisibility(View.VISIBLE);
                        holder.diseaseName.setText(item.student.symptoms);
                    } else {
                        holder.diseaseName.setVisibility(View.GONE);
                    }
                }
            } else {
                // Family-only case: the reverse of the case above, with the student icon,
                // temperature badge and symptom text all GONE.
                if ((item.student.familyTemperature > 0.0) || (item.student.familySymptoms != null && !item.student.familySymptoms.isEmpty())) {
                    holder.familyIcon.setVisibility(View.VISIBLE);
                    holder.schoolIcon.setVisibility(View.GONE);
                    holder.temperatureText.setVisibility(View.GONE);
                    holder.diseaseName.setVisibility(View.GONE);

                    if (item.student.familyTemperature > 0.0) {
                        holder.familyTemperatureText.setText(item.student
                                .familyTemperature + "°");
                        holder.familyTemperatureText.setVisibility(View.VISIBLE);
                        if (mRanges != null && (item.student
                                .familyTemperature < mRanges[0] || item.student
                                .familyTemperature > mRanges[1])) {
                            holder.familyTemperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg_red);
                            holder.familyTemperatureText.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                        } else {
                            holder.familyTemperatureText.setBackgroundResource(R.drawable
                                    .disease_list_item_bg);
                            holder.familyTemperatureText.setTextColor(mContext.getResources().getColor(R.color.leave_text_grey));
                        }

                    } else {
                        holder.familyTemperatureText.setText("36.5°");
                        holder.familyTemperatureText.setVisibility(View.INVISIBLE);
                    }

                    if (item.student.familySymptoms != null && !item.student.familySymptoms.isEmpty()) {
                        holder.familyDiseaseName.setVisibility(View.VISIBLE);
                        holder.familyDiseaseName.setText(item.student.familySymptoms);
                    } else {
                        holder.familyDiseaseName.setVisibility(View.GONE);
                    }
                } else {
                    // Neither group has data: both icons and all four reading views are GONE,
                    // which leaves only the avatar, the name and the absence mark.
                    holder.familyIcon.setVisibility(View.GONE);
                    holder.schoolIcon.setVisibility(View.GONE);
                    holder.diseaseName.setVisibility(View.GONE);
                    holder.familyTemperatureText.setVisibility(View.GONE);
                    holder.familyDiseaseName.setVisibility(View.GONE);
                    holder.temperatureText.setVisibility(View.GONE);
                }
            }
            //去除身体健康情况
            if(item.student.familySymptoms!=null && (item.student.familySymptoms.equals("身体健康") ||item.student.familySymptoms.equals("身体健康,") )){
                // This runs after the cases above, so it overrides them. A family symptom text
                // equal to one of these two exact strings still counted as family data, which
                // means the family icon stays visible while the label is hidden.
                holder.familyDiseaseName.setVisibility(View.GONE);
            }
            // The student's symptom text gets the same override. For example, symptoms equal to
            // "身体健康," with temperature 0 leave the student icon visible and an INVISIBLE badge,
            // but no label.
            if(item.student.symptoms!=null && (item.student.symptoms.equals("身体健康") ||item.student.symptoms.equals("身体健康,") )){
                holder.diseaseName.setVisibility(View.GONE);
            }
            // These listeners are attached on every bind of a student row. They check the listener
            // field at click time, so a listener set later still receives taps, and a null
            // listener makes the tap do nothing.
            holder.diseaseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    listener.onDiseaseBtnClicked(holder.index);
                }
            });
            holder.temperatureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    listener.onTemperatureTextBtnClicked(holder.index);
                }
            });
            // Only the first file URL is shown. With no URLs the picture becomes INVISIBLE, which
            // keeps its space, and an invisible view receives no taps.
            if (item.student.fileUrls != null && item.student.fileUrls.size() > 0) {
                ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), item.student.fileUrls.get(0), com.evtator.smartband.R.drawable.default_pic, holder.disease_pic);
                holder.disease_pic.setVisibility(View.VISIBLE);
            } else {
                holder.disease_pic.setVisibility(View.INVISIBLE);
            }
            holder.disease_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClicked(holder.index);
                    }
                }
            });
        }

        return v;
    }

    /**
     * Heading rows report as disabled, so the list view neither highlights them nor delivers item
     * clicks for them.
     */
    @Override
    public boolean isEnabled(int position) {
        return !mItems.get(position).isTag;
    }

    /**
     * Sets the single listener that receives every OnReportBtnClickedListener callback. Passing
     * null turns off all click forwarding.
     */
    public void setOnCancleBtnClickedListener(OnReportBtnClickedListener l) {
        listener = l;
    }

    /**
     * Caches the view lookups for one row, together with the index of the item most recently bound
     * to it.
     */
    class StHolder {
        int index;
        TextView titleView;
        TextView stNameTextView, familyDiseaseName, familyTemperatureText, temperatureText, diseaseName;
        ImageView stImageView;
        ImageView absenceImgView;
        LinearLayout titleLayout;
        RelativeLayout studentLayout;
        ImageView schoolIcon, familyIcon, disease_pic;
    }
}
