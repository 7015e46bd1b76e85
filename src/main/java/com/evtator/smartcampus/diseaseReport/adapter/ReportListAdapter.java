/*
 * Binds health report entries to rows that show a name, a self-reported temperature, a
 * check-result icon and a warning icon. Every bind first hides the warning icon and shows it again
 * only when the symptom text is non-empty and symptomType is 0, so a recycled row never keeps an
 * earlier row's icon. When the temperature is 0 or below, its text is cleared and colored with
 * text4. Otherwise tempType 1 colors it with text2 and tempType 0 with text_red. Tapping the
 * warning icon shows the symptom text as a short toast.
 */
package com.evtator.smartcampus.diseaseReport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.util.Utils;
import com.evtator.smartcampus.diseaseReport.ReportHealthBean;

import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<ReportHealthBean> mDatas;

    public ReportListAdapter(Context context, List<ReportHealthBean> datas) {
        mContext = context;
        mDatas = datas;
        Utils.init(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_health_report_layout, parent, false);
        return new ReportViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final ReportHealthBean bean = mDatas.get(position);
        ((ReportViewHolder) viewHolder).nameView.setText(bean.name);

        ((ReportViewHolder) viewHolder).warnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.symptom != null) {
                    ToastUtils.showShortToast(bean.symptom);
                }
            }
        });
        boolean hasName = bean.symptom != null && bean.symptom.length() > 0;
        ((ReportViewHolder) viewHolder).warnImage.setVisibility(View.GONE);
        // A temperature of 0 or below is treated as not reported, so the text is emptied rather
        // than printing a number such as 0.0.
        if (bean.selfReportTemp <= 0) {
            ((ReportViewHolder) viewHolder).tempView.setText("");
            ((ReportViewHolder) viewHolder).tempView.setTextColor(mContext.getResources().getColor(R.color.text4));
        } else {
            // Only tempType 1 and tempType 0 set the number and its color here. For example, 36.8
            // with tempType 0 prints "36.8" in text_red.
            if (bean.tempType == 1) {
                ((ReportViewHolder) viewHolder).tempView.setText(bean.selfReportTemp + "");
                ((ReportViewHolder) viewHolder).tempView.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));

            } else if (bean.tempType == 0) {
                ((ReportViewHolder) viewHolder).tempView.setText(bean.selfReportTemp + "");
                ((ReportViewHolder) viewHolder).tempView.setTextColor(mContext.getResources().getColor(R.color.text_red));
            }
        }
        if (!TextUtils.isEmpty(bean.symptom) && bean.symptomType == 0)
            ((ReportViewHolder) viewHolder).warnImage.setVisibility(View.VISIBLE);
        // A checkType of 0 shows the fail icon, and any other value shows the ok icon.
        if (bean.checkType == 0)
            ((ReportViewHolder) viewHolder).symptomView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.health_check_fail));
        else
            ((ReportViewHolder) viewHolder).symptomView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.health_check_ok));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested for it.
        return (mDatas == null ? 0 : mDatas.size());
    }

    /**
     * Looks up the four row views once, when the row is created, so binding never searches the
     * layout again.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView tempView;
        ImageView symptomView;
        ImageView warnImage;

        public ReportViewHolder(final View viewRoot) {
            super(viewRoot);
            nameView = viewRoot.findViewById(R.id.name);
            tempView = viewRoot.findViewById(R.id.temp);
            symptomView = viewRoot.findViewById(R.id.symptom);
            warnImage = viewRoot.findViewById(R.id.warnImage);
        }
    }
}
