/*
 * Full-width popup that lists filter tabs, one FiltrateGridView per FiltrateTabBean, and reports
 * confirmation. setData flags each child whose id is in the selected id list before building that
 * tab's grid, so the grid can show it as chosen. The confirm button calls the OnFiltrateListener,
 * if one is set, and then dismisses.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.FiltrateTabBean;

import java.util.List;

/**
 * 通讯录筛选弹窗
 */
public class ContactsFiltratePopWin  extends PopupWindow{

    public Context mContext;
    public View view;
    private final LinearLayout gridLl;

    public ContactsFiltratePopWin(Context context) {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(R.layout.popw_contacts_filtrate_layout, null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives touch and key input while shown.
        setFocusable(true);

        gridLl = (LinearLayout) view.findViewById(R.id.grid_ll);

        TextView confirmBtn = (TextView) view.findViewById(com.evtator.smartband.R.id.confirm_btn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFiltrateListener != null){
                    onFiltrateListener.onFiltrate();
                }
                dismiss();
            }
        });
    }

    /**
     * 设置数据
     */
    public void setData(List<FiltrateTabBean> mapList, List<Integer> fil_classes_ids) {
        //判断是否已经被选中
        for(int i = 0; i< mapList.size(); i++){
            // isSel is only ever set to true here, so a child already flagged stays selected even
            // when its id is absent from fil_classes_ids; each call appends new grids to gridLl
            // without removing earlier ones.
            FiltrateTabBean childBeanList = mapList.get(i);
            for(int j=0; j<childBeanList.childrenList.size(); j++){
                if(fil_classes_ids.contains(childBeanList.childrenList.get(j).id)){
                    childBeanList.childrenList.get(j).isSel = true;
                }
            }

            FiltrateGridView gridView = new FiltrateGridView(mContext);
            gridView.setData(childBeanList);
            gridLl.addView(gridView);
        }
    }

    public interface OnFiltrateListener{
        void onFiltrate();
    }

    private OnFiltrateListener onFiltrateListener = null;

    public void setOnFiltrateListener(OnFiltrateListener onFiltrateListener){
        this.onFiltrateListener = onFiltrateListener;
    }

}
