/*
 * Opens the parent's notice detail screen directly with a notice built from JSON plus separate
 * text and time extras, then checks what it shows and what its confirm button does. When some sid
 * in confirmInfos has confirmed 1, the button sends one request with the notice id, the signed-in
 * user and those sids, and it closes with RESULT_OK after the server answers. When no entry has
 * confirmed 1, it closes with RESULT_CANCELED and sends nothing.
 */
package com.evtator.smartcampus.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent's notice: its detail, pictures and confirmation. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Signs in as user 5 through the static auth object before building, because the confirm
     * request reads uid from it, and returns the activity fully set up.
     */
    private FamilyNotifyDetailActivity open(String notify) throws Exception {
        AuthenobjBean user = new AuthenobjBean();
        user.userId = 5;
        InfoReleaseApplication.authenobjData = user;
        // the screen takes the notice, its text and its time as separate extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyNotifyDetailActivity.class);
        intent.putExtra("bean", new NotifyBean(new JSONObject(notify)));
        intent.putExtra("detail", "明天上午九点开家长会。");
        intent.putExtra("time", "2026-05-04 10:00");
        return Robolectric.buildActivity(FamilyNotifyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theParentConfirmsTheNoticeForTheStudentsStillToConfirm() throws Exception {
        // Three confirmInfos entries: sids 31 and 33 have confirmed 1 and sid 32 has 0, so the
        // expected sids value is "31,33", in JSON order.
        FamilyNotifyDetailActivity screen = open("{\"id\":12,\"title\":\"家长会通知\",\"files\":[{\"fileId\":3,"
                + "\"content\":\"https://localhost/a.jpg\",\"fileIdparams\":\"jpg_a.jpg\"}],\"confirmInfos\":[{\"sid\":31,\"confirmed\":1},"
                + "{\"sid\":32,\"confirmed\":0},{\"sid\":33,\"confirmed\":1}]}");
        assertEquals("家长会通知", ((TextView) screen.findViewById(R.id.notify_title_tv1)).getText().toString());
        assertEquals("明天上午九点开家长会。", ((TextView) screen.findViewById(R.id.notify_detail_tv1)).getText().toString());
        GridView pictures = screen.findViewById(R.id.notify_detail_picture_hlv1);
        // The notice has exactly one file, which gives exactly one picture in the grid adapter.
        assertEquals(1, pictures.getAdapter().getCount());

        server.put("/school/notify/confirm.htm", "{\"code\":0}");
        screen.findViewById(R.id.confirm_tv1).performClick();
        SchoolServer.Request request = server.await("/school/notify/confirm.htm");
        assertEquals("12", request.param("id"));
        assertEquals("31,33", request.param("sids"));
        assertEquals("5", request.param("uid"));
        // The screen finishes only once the confirm response is handled on a later loop pass, so
        // the test idles for it.
        SchoolServer.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void withNothingToConfirmTheButtonOnlyCloses() throws Exception {
        // The only entry has confirmed 0, which leaves no sid to send.
        FamilyNotifyDetailActivity screen = open("{\"id\":13,\"title\":\"放假通知\",\"confirmInfos\":[{\"sid\":31,\"confirmed\":0}]}");
        screen.findViewById(R.id.confirm_tv1).performClick();
        // Checked straight after the click without idling, since this path finishes at once and
        // makes no request.
        assertEquals(true, screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(0, server.requests("/school/notify/confirm.htm").size());
    }
}
