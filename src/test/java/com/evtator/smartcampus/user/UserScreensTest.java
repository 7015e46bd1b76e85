package com.evtator.smartcampus.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.UserAdminActivity;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The teacher's own account screen and the honor lists it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void accountScreenShowsTheSignedInUser() throws Exception {
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject(
                "{\"userId\":11,\"userName\":\"t1\",\"realName\":\"王老师\",\"phoneNum\":\"13900000000\"}"));
        UserAdminActivity activity = Robolectric.buildActivity(UserAdminActivity.class).setup().get();
        assertEquals("王老师", ((TextView) activity.findViewById(R.id.real_name_item).findViewById(R.id.info)).getText().toString());
        assertEquals("13900000000", ((TextView) activity.findViewById(R.id.phone_item).findViewById(R.id.info)).getText().toString());
    }

    private HonorViewActivity openHonors(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorViewActivity.class);
        intent.putExtra("honor_type", type);
        intent.putExtra("teacher_sid", "7");
        return Robolectric.buildActivity(HonorViewActivity.class, intent).setup().get();
    }

    @Test
    public void honorListShowsWhatTheServerHoldsAndOpensTheEditor() {
        server.put("/honor/list.htm", "{\"code\":0,\"datas\":[{\"name\":\"优秀班集体\",\"level\":5,\"date\":\"2021-06-01 00:00:00\","
                + "\"fileId\":\"f1\",\"imgUrl\":\"\"}]}");
        HonorViewActivity activity = openHonors(2);
        SchoolServer.Request request = server.await("/honor/list.htm");
        assertEquals("7", request.param("sid"));
        assertEquals("2", request.param("type"));
        ListView list = activity.findViewById(R.id.lv_honor_view);
        SchoolServer.idleUntil(() -> list.getAdapter() != null);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("优秀班集体", ((TextView) row.findViewById(R.id.tv_honor_name)).getText().toString());
        assertEquals("市级", ((TextView) row.findViewById(R.id.tv_honor_grade)).getText().toString());
        assertEquals("2021-06-01", ((TextView) row.findViewById(R.id.tv_honor_date)).getText().toString());

        activity.findViewById(R.id.custom_title_next_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(HonorEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("班级荣誉", edit.getStringExtra("honor"));
        assertEquals("7", edit.getStringExtra("teacher_sid"));
        assertEquals(2, edit.getIntExtra("honor_type", 0));
    }

    @Test
    public void refusedHonorListShowsTheMessageAndLetsNothingBeEdited() {
        server.put("/honor/list.htm", "{\"code\":1,\"msg\":\"无权限\"}");
        HonorViewActivity activity = openHonors(1);
        SchoolServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("无权限"));
        activity.findViewById(R.id.custom_title_next_btn).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
