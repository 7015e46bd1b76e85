/*
 * Checks how StudentLocationActivity polls for student 7's location. It POSTs
 * /location/student.htm with sid, then waits the reply's delaytime on the main looper clock. After
 * that it fetches /student/location/info.htm and hides the ripple view. It then asks again, and
 * keeps doing so until the screen is destroyed. The clock is advanced by hand, one second at a
 * time, until the expected number of requests has reached the SchoolServer rule. The failure cases
 * check that a non-zero code shows the server's msg as a toast and stops there, and that a result
 * without coordinates shows the data failure toast.
 */
package com.evtator.smartcampus.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentLocationActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /** Opens the location screen the way the parent's main screen does, for student 7. */
    private ActivityController<StudentLocationActivity> open() {
        StudentBean student = new StudentBean();
        student.sid = 7;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentLocationActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, student);
        // setup() brings the screen to resumed, so the first location request may already be
        // queued when this returns.
        return Robolectric.buildActivity(StudentLocationActivity.class, intent).setup();
    }

    private static void waitSeconds(int seconds) {
        // Runs the paused main looper for the given simulated time, so posted delayed work, such
        // as the wait for delaytime, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the clock run, a second at a time, until count requests to path have come. */
    private void passUntil(String path, int count) {
        // idleUntil keeps evaluating this predicate until it is true. Each evaluation advances the
        // clock one second, so a delaytime of 3 is crossed in three steps.
        SchoolServer.idleUntil(() -> {
            waitSeconds(1);
            return server.requests(path).size() >= count;
        });
    }

    @Test
    public void asksForTheLocationFetchesItAndPollsUntilClosed() {
        // delaytime 3 means the info fetch is expected only after about three simulated seconds,
        // which passUntil supplies.
        server.put("/location/student.htm", "{\"code\":0,\"delaytime\":3}");
        server.put("/student/location/info.htm", "{\"code\":0,\"datas\":[{\"sid\":7,\"lat\":30.5,\"lon\":114.3}]}");
        ActivityController<StudentLocationActivity> controller = open();

        SchoolServer.Request asked = server.await("/location/student.htm");
        assertEquals("POST", asked.method);
        assertEquals("7", asked.param("sid"));
        passUntil("/student/location/info.htm", 1);
        assertEquals("7", server.await("/student/location/info.htm").param("sid"));
        View ripple = controller.get().findViewById(R.id.load_ripple_view);
        // The ripple view goes GONE once a location result has been handled.
        SchoolServer.idleUntil(() -> ripple.getVisibility() == View.GONE);

        // after a result the location is asked for again, until the screen closes
        passUntil("/student/location/info.htm", 2);
        // Two fetches have produced exactly two asks, one ask per polling cycle.
        assertEquals(2, server.requests("/location/student.htm").size());
        // After destroy, 20 simulated seconds must produce no further ask, so destroying the
        // screen cancels the pending poll.
        controller.destroy();
        waitSeconds(20);
        assertEquals(2, server.requests("/location/student.htm").size());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessageAndAResultWithoutPlaceFails() {
        // Code 1 is a refusal. Its msg becomes the toast, and the 20 seconds that follow must
        // bring no info request.
        server.put("/location/student.htm", "{\"code\":1,\"msg\":\"设备不在线\"}");
        open();
        SchoolServer.idleUntil(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        waitSeconds(20);
        assertEquals(0, server.requests("/student/location/info.htm").size());

        server.put("/location/student.htm", "{\"code\":0,\"delaytime\":0}");
        // The datum for sid 7 has a null location and no lat or lon, and that case must end in the
        // data failure toast. delaytime 0 makes the fetch follow at once.
        server.put("/student/location/info.htm", "{\"code\":0,\"datas\":[{\"sid\":7,\"location\":null}]}");
        open();
        SchoolServer.idleUntil(() -> "定位失败，数据异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
