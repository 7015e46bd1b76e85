/*
 * Keeps two parallel lists, class names and group ids, which getClassListData fills from
 * GlobalData. startPopWindow shows the names in a spinner popup. Both loading the list and picking
 * from the popup end in onClassSelected, which stores the index and the group id. A subclass that
 * overrides onClassSelected keeps these two fields up to date only if it calls super.
 */
package com.evtator.smartcampus.diseaseReport;

import android.view.View;
import android.widget.Toast;

import com.evtator.common.BaseActivity;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.SpinnerPopWindow;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.ClassSelectListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 病疫查询页的班级选择：班级列表来自登录时得到的班级，选中的班级为classIndex、classGroupId，
 * 选择后回调onClassSelected
 */
public class DiseaseClassSelectCommonActivity extends BaseActivity {
    protected int classIndex = 0;
    protected int classGroupId;
    protected List<String> mClassList = new ArrayList<String>();
    private List<Integer> classGroupIdList = new ArrayList<Integer>();

    /**
     * type 0：本人任教的班级，其他：本人所在的全部班级。列表非空时选中classIndex(超出时为第一个)
     */
    protected void getClassListData(int type) {
        List<GroupInfo> classGroups = type == 0 ? GlobalData.instance().getTeachGroupInfos() : GlobalData.instance().getGroupInfos();
        mClassList.clear();
        // Both lists are cleared and filled together, so index i names the same class in each.
        classGroupIdList.clear();
        if (classGroups != null) {
            for (GroupInfo groupInfo : classGroups) {
                mClassList.add(groupInfo.getName());
                classGroupIdList.add(groupInfo.getId());
            }
        }
        // On an empty list only the toast appears and nothing is selected, so classGroupId keeps
        // its old value (0 at first).
        if (mClassList.size() == 0) {
            Toast.makeText(this, "班级列表为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // A stale classIndex falls back to 0; for example, 5 after loading a list of 3.
        onClassSelected(classIndex >= 0 && classIndex < mClassList.size() ? classIndex : 0);
    }

    public void startPopWindow(View view) {
        // With no classes loaded, tapping does nothing.
        if (mClassList.size() == 0) {
            return;
        }
        ClassSelectListAdapter<String> adapter = new ClassSelectListAdapter<>(this);
        adapter.refreshData(new ArrayList<String>(mClassList), classIndex);
        SpinnerPopWindow popwin = new SpinnerPopWindow(this);
        popwin.setAdatper(adapter);
        popwin.setItemListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                onClassSelected(index);
            }
        });
        popwin.showSpinWindow(view, DensityUtil.dip2px(this, 175), DensityUtil.dip2px(this, 0));
    }

    public void onClassSelected(int index) {
        classIndex = index;
        // index must be within classGroupIdList, or get throws.
        classGroupId = classGroupIdList.get(index);
    }
}
