/*
 * Tests StudentHelper's photo paths for a signed-in user t1. The private static mFaceDir is
 * cleared through reflection before and after each test, so each call works out the directory
 * afresh. The previous authenobjData is saved and restored. One test checks a full file path under
 * FileUtil.getSDPath(); the other swaps Utils' static context for one whose external files folder
 * cannot be made, and expects the cache directory instead.
 */
package com.evtator.smartcampus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Where the students' photos are kept on this device. */
@RunWith(RobolectricTestRunner.class)
public class StudentHelperTest {
    /**
     * The sign-in found before the test, put back by noFaceDir.
     */
    private AuthenobjBean signedIn;

    /**
     * Writes the private static field; null is the receiver because the field is static.
     */
    private static void setFaceDir(File dir) throws Exception {
        Field faceDir = StudentHelper.class.getDeclaredField("mFaceDir");
        faceDir.setAccessible(true);
        faceDir.set(null, dir);
    }

    @Before
    public void signedInTeacher() throws Exception {
        signedIn = InfoReleaseApplication.authenobjData;
        InfoReleaseApplication.authenobjData = new AuthenobjBean();
        InfoReleaseApplication.authenobjData.userName = "t1";
        setFaceDir(null);
    }

    @After
    public void noFaceDir() throws Exception {
        setFaceDir(null);
        InfoReleaseApplication.authenobjData = signedIn;
    }

    @Test
    public void aStudentsPhotoIsKeptInTheAppsStorage() {
        // The expected path keeps only the first of the groups "12,15" as its folder and joins the
        // id 5 and the second argument with an underscore.
        String path = StudentHelper.getImageFilePath("5", "20260501083000", "12,15", "");
        assertEquals(new File(FileUtil.getSDPath(), "hdpic/t1/12/5_20260501083000.jpg").getPath(), path);
    }

    @Test
    public void storageThatCannotBeMadeLeavesThePhotosInTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage's folder cannot be made: a file stands where its parent should be
        final File blocked = new File(app.getCacheDir(), "blocked");
        // blocked is made a plain file, so blocked/files can never be created as a folder.
        assertTrue(blocked.createNewFile());
        Field context = Utils.class.getDeclaredField("context");
        context.setAccessible(true);
        Object before = context.get(null);
        // getApplicationContext returns the wrapper itself, so code reaching for the application
        // context still gets the overridden getExternalFilesDir.
        Utils.init(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return new File(blocked, "files");
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        try {
            assertEquals(new File(app.getCacheDir(), "hdpic/t1").getPath(), StudentHelper.getImageDir());
        } finally {
            // Restores the original static context so later tests are not left with the blocked
            // one.
            context.set(null, before);
        }
    }
}
