/*
 * Full-screen host activity that shows the teacher lesson selector. onCreate removes the title
 * bar, inflates the container layout and adds a TeacherLessonSelectorFragment into content_layout
 * in one committed transaction.
 */
package com.evtator.smartcampus.classInspection;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.evtator.common.BaseFragmentActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.classInspection.fragment.teather.TeacherLessonSelectorFragment;

public class TeacherInspectorRecordActivity extends BaseFragmentActivity {
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.class_inspection_activity);

        TeacherLessonSelectorFragment fragment = new TeacherLessonSelectorFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_layout,fragment);
        transaction.commit();

    }
}
