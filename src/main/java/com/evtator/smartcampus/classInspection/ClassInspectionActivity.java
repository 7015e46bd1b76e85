/*
 * Hosts the class inspection screens and decides at start-up which one to show. initDatas fetches
 * the grade and class tree for the signed-in user and school, then adds either the inspector
 * lesson selector or the teacher lesson selector into content_layout. Later, a result from the
 * evaluation screen refreshes the inspector fragments in place. The back key first closes an open
 * inspector class list before the default handling runs.
 */
package com.evtator.smartcampus.classInspection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.evtator.common.BaseFragmentActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.smartcampus.classInspection.data.GradeNode;
import com.evtator.smartcampus.classInspection.fragment.insptor.InspectorClassListFragment;
import com.evtator.smartcampus.classInspection.fragment.insptor.InspectorLessonSelectorFragment;
import com.evtator.smartcampus.classInspection.fragment.teather.TeacherLessonSelectorFragment;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

public class ClassInspectionActivity extends BaseFragmentActivity {
    /**
     * Replaced by the list from the fetch on success; it starts as an empty list, so code that
     * reads it before the callback sees no grades rather than null.
     */
    public ArrayList<GradeNode> gradeNodes = new ArrayList<>();
    /**
     * Read from the application's auth data when the activity object is created, so that data must
     * already be set; the fetch callback reads the same flag again instead of using this copy.
     */
    private boolean isManager = InfoReleaseApplication.authenobjData.isInspectorClassManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.class_inspection_activity);

        initDatas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the evaluation request code are handled. Each added fragment whose
        // class is exactly one of the two inspector types reloads its records, and subclasses are
        // not matched because getClass is compared.
        switch (requestCode) {
            case InspectorClassListFragment.RESULT_FOR_EVALUATEACTIVITY: {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> fragmentList = fm.getFragments();
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment fg = fragmentList.get(i);
                    if (fg != null && fg.isAdded() && fg.getClass() == InspectorClassListFragment.class) {
                        ((InspectorClassListFragment) fg).updateRecords();
                    } else if (fg != null && fg.isAdded() && fg.getClass() == InspectorLessonSelectorFragment.class) {
                        ((InspectorLessonSelectorFragment) fg).updateRecords();
                    }
                }
            }
            break;
        }
    }

    public void initDatas() {
        showProgressDialog();
        // A progress dialog stays up for the whole request; the callback hides it before any
        // branch runs.
        GradeNode.getClassList(InfoReleaseApplication.authenobjData.sid, GlobalData.instance().getSchoolId(), isManager, new OnDataObtainedListener<GradeNode>() {
            @Override
            public void onDatasObtained(ArrayList<GradeNode> list, String error) {
                hideProgressDialog();
                if (error == null && list != null) {
                    gradeNodes = list;
                    // An inspection manager always gets the inspector selector. Anyone else gets
                    // it when at least one grade came back, and gets the teacher selector when the
                    // list is empty. An error shows a toast and falls back to the teacher
                    // selector; a null list with no error adds no fragment.
                    if (InfoReleaseApplication.authenobjData.isInspectorClassManager) {
                        //督导员
                        startInspectorActivity();
                    } else {
                        if (gradeNodes.size() > 0) {
                            //leader
                            startInspectorActivity();
                        } else {
                            //tea
                            startTeacherActivity();
                        }
                    }
                } else if (error != null) {
                    Toast.makeText(ClassInspectionActivity.this, error, 3000).show();
                    startTeacherActivity();
                }
            }

            @Override
            public void onDataObtained(GradeNode gradeNode, String error) {

            }
        });

    }

    private void startTeacherActivity() {
        TeacherLessonSelectorFragment newFrag = new TeacherLessonSelectorFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_layout, newFrag);

        // Uses the state-loss variant, so an error callback arriving after onSaveInstanceState
        // does not throw. The inspector path uses the same variant.
        transaction.commitAllowingStateLoss();
    }

    private void startInspectorActivity() {
        InspectorLessonSelectorFragment newFrag = new InspectorLessonSelectorFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_layout, newFrag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back removes the first added InspectorClassListFragment and consumes the key,
                // returning to the screen beneath it; with none present, the key falls through to
                // the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    FragmentManager fm = getSupportFragmentManager();
                    List<Fragment> fragmentList = fm.getFragments();
                    for (int i = 0; i < fragmentList.size(); i++) {
                        Fragment fg = fragmentList.get(i);
                        if (fg != null && fg.isAdded() && fg instanceof InspectorClassListFragment) {
                            fm.beginTransaction().remove(fg).commit();
                            return true;
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
