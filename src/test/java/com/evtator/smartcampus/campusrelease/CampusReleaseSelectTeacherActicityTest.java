/*
 * Drives the person picker in two roles: as the chooser of a class's students and as the one-tap
 * teacher chooser. Each test answers the picker's list request from SchoolServer and reads the
 * result the picker sets. signedIn puts the session cookie on the shared downloader before each
 * test. open waits for two rows, since both server answers list two people.
 */
package com.evtator.smartcampus.campusrelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.stub.SchoolServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampusReleaseSelectTeacherActicityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Before
    public void signedIn() {
        HttpClientDownloader.getInstance().setCookie("JSESSIONID=s1; Path=/eMedia");
    }

    private ListView open(Intent intent) {
        Activity activity = Robolectric.buildActivity(CampusReleaseSelectTeacherActicity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.person_lv);
        // Rows arrive from a request that has not finished when setup returns, so the looper is
        // idled until both rows are in the adapter.
        SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void classPersonsComeCheckedAsBeforeAndAllCheckedMeansTheWholeClass() {
        server.put("/class/student/list.htm", "{\"code\":0,\"students\":[{\"sid\":5,\"empName\":\"王一\"},{\"sid\":6,\"empName\":\"李二\"}]}");
        // as the class picker of a campus release opens it for one class
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusReleaseSelectTeacherActicity.class);
        intent.putExtra(CampuserBundleKeyName.ACTION_TEACHER_TYPE, CampuserBundleKeyName.STUDENT);
        intent.putExtra(CampuserBundleKeyName.ACTION_CLASS_ID, "12");
        // Student 5 was chosen before, so row 0 opens already checked.
        intent.putIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS, new ArrayList<>(Arrays.asList(5)));
        ListView list = open(intent);
        // The class id extra is sent as groupId.
        assertEquals("12", server.await("/class/student/list.htm").param("groupId"));

        // Tapping row 1 checks sid 6, so every row is now checked.
        list.performItemClick(null, 1, 1);
        Activity activity = (Activity) list.getContext();
        activity.findViewById(R.id.custom_title_next_btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(Arrays.asList(5, 6), result.getIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS));
        // With every row checked the result marks the whole class, and it still lists both ids.
        assertTrue(result.getBooleanExtra(CampuserBundleKeyName.ACTION_IS_ALL, false));
        // The class id comes back as it was given, so the caller can match the answer to its
        // class.
        assertEquals("12", result.getStringExtra(CampuserBundleKeyName.ACTION_CLASS_ID));
    }

    @Test
    public void aTappedTeacherIsReturnedAtOnce() {
        server.put("/school/teacher/list.htm", "{\"code\":0,\"datas\":[{\"userId\":31,\"name\":\"张老师\",\"photo\":\"http://s/31.jpg\"},{\"userId\":32,\"name\":\"赵老师\"}]}");
        // as the lesson inspection opens it to pick the teaching teacher
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusReleaseSelectTeacherActicity.class);
        // is_radio turns the list into a single choice with no confirm step.
        intent.putExtra("is_radio", true);
        ListView list = open(intent);

        // One tap returns row 0's id, name and photo and finishes the screen at once.
        list.performItemClick(null, 0, 0);

        Intent result = shadowOf((Activity) list.getContext()).getResultIntent();
        assertEquals(31, result.getIntExtra("teacher_id", 0));
        assertEquals("张老师", result.getStringExtra("teacher_name"));
        assertEquals("http://s/31.jpg", result.getStringExtra("teacher_photo"));
        assertTrue(((Activity) list.getContext()).isFinishing());
    }
}
