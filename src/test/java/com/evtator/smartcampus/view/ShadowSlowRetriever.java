/*
 * Robolectric shadow of MediaMetadataRetriever. Its setDataSource(String, Map) blocks on the
 * static latch until the test counts it down, then runs the normal shadow behaviour. A test turns
 * it on with @Config(shadows = ...).
 */
package com.evtator.smartcampus.view;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A server slow to send a video: reading the video's details waits until the test lets it answer. */
@Implements(MediaMetadataRetriever.class)
public class ShadowSlowRetriever extends ShadowMediaMetadataRetriever {
    /**
     * Must be set before setDataSource runs, because it is read without a null check; it is static
     * so the test and the calling thread share it.
     */
    public static CountDownLatch answer;

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        CountDownLatch latch = answer;
        try {
            // The 5-second limit turns a wait that is never released into a failure instead of a
            // hang.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the screen waited for the video's details");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        super.setDataSource(uri, headers);
    }
}
