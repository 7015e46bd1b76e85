/*
 * Checks application-wide state: the single Application object, the stack of open activities, the
 * parent's class list, which sign-in name is used, and the toast for a network failure. Most of
 * this is static on SmartCampusApplication and InfoReleaseApplication, so tearDown switches the
 * parents' version off and resets the static data after every test.
 */
package com.evtator.smartcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.remotecontrol.BluetoothApplication;
import com.evtator.smartcampus.bean.StudentBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartCampusApplicationTest {

    @After
    public void tearDown() {
        InfoReleaseApplication.mFamilyVersion = false;
        SmartCampusApplication.resetStaticDatas();
    }

    @Test
    public void theOneApplicationObjectIsAlsoTheRemoteControlsAndKeepsTheOpenScreens() {
        // Robolectric's application and BluetoothApplication.getInstance are the same object.
        assertSame(RuntimeEnvironment.getApplication(), BluetoothApplication.getInstance());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // currentActivity returns the most recently created activity that is still alive.
        assertSame(second.get(), SmartCampusApplication.currentActivity());
        second.destroy();
        // Destroying the top activity brings back the one created before it.
        assertSame(first.get(), SmartCampusApplication.currentActivity());
    }

    @Test
    public void parentGroupsNameEachClassOnce() {
        SmartCampusApplication.mStudentDatas = new ArrayList<StudentBean>();
        SmartCampusApplication.mStudentDatas.add(student("12,15"));
        SmartCampusApplication.mStudentDatas.add(student("15,20"));
        // Ids are joined in first-seen order, and 15, shared by both students, appears once.
        assertEquals("12,15,20", SmartCampusApplication.getParentGroups());
    }

    @Test
    public void signInNameIsTheParentsInTheParentsVersionAndGoesOnQuit() {
        Context context = RuntimeEnvironment.getApplication();
        // Teacher and parent credentials are saved separately, and mFamilyVersion decides which
        // ones getLoginName and getLoginPwd read.
        InfoReleaseApplication.saveUserInfo(context, "t01", "tpw");
        InfoReleaseApplication.saveParentUserInfo(context, "13800000000", "8888");
        assertEquals("t01", InfoReleaseApplication.getLoginName());
        InfoReleaseApplication.mFamilyVersion = true;
        assertEquals("13800000000", InfoReleaseApplication.getLoginName());
        assertEquals("8888", InfoReleaseApplication.getLoginPwd());
        // Saving empty parent credentials clears them, and the parent name then reads as empty.
        InfoReleaseApplication.saveParentUserInfo(context, "", "");
        assertEquals("", InfoReleaseApplication.getLoginName());
    }

    @Test
    public void networkFailureIsToldOnlyWhenThereIsNoNetwork() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Robolectric starts with a connected network, so the call returns true and shows no
        // toast.
        assertTrue(InfoReleaseApplication.showNetWorkFailed(activity));
        assertEquals(0, ShadowToast.shownToastCount());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network becomes the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.DISCONNECTED));
        // With no network the call returns false and shows the network_unavailable toast.
        assertFalse(InfoReleaseApplication.showNetWorkFailed(activity));
        assertEquals(activity.getString(com.evtator.edurelease.R.string.network_unavailable),
                ShadowToast.getTextOfLatestToast());
    }

    private static StudentBean student(String groupIds) {
        // getParentGroups reads only groupIds, so no other field is set.
        StudentBean bean = new StudentBean();
        bean.groupIds = groupIds;
        return bean;
    }
}
