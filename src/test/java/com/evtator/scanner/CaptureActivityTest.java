/*
 * Feeds synthetic camera preview frames to CaptureActivity and checks that a QR code's text
 * reaches the registered CaptureResultListener. The test raises surfaceCreated by hand so the
 * activity opens its camera and previews into the fake holder. It then pushes a blank frame and a
 * frame carrying a code through the shadow camera's preview callback. Pausing the activity is
 * expected to release the camera.
 */
package com.evtator.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** An NV21 preview frame of the camera's 640x480 size, white, with the QR code of text drawn in it when text is set. */
    private static byte[] frame(String text) throws Exception {
        // At 640x480 the Y plane is 307200 bytes and the interleaved chroma is half as many,
        // 460800 bytes in all.
        int w = 640, h = 480;
        byte[] data = new byte[w * h * 3 / 2];
        // Luma 0xff makes every pixel white, and chroma 0x80 is neutral, so the image has no
        // colour.
        Arrays.fill(data, 0, w * h, (byte) 0xff);
        Arrays.fill(data, w * h, data.length, (byte) 0x80);
        if (text != null) {
            // A 300x300 code is placed at x 170 and y 90, which centres it: (640-300)/2 and
            // (480-300)/2. Dark modules set luma to 0, and chroma stays neutral.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (qr.get(x, y)) data[(y + 90) * w + x + 170] = 0;
        }
        return data;
    }

    @Test
    public void previewFramesAreDecodedUntilAQrCodeIsFoundAndItsTextGoesToTheListener() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        activity.setCaptureTitleAndText("会议签到扫码", "请扫描终端上会议签到二维码");
        final List<String> results = new ArrayList<>();
        activity.setCaptureResultListener(new CaptureResultListener() {
            @Override
            public void onCapture(String result) {
                results.add(result);
            }
        });
        assertEquals("会议签到扫码", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("请扫描终端上会议签到二维码", ((TextView) activity.findViewById(R.id.status_view)).getText().toString());

        // the preview surface comes up: the camera opens and previews into it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Iterates over a copy so that a callback changing the holder's callback list cannot break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the activity's private field named camera.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(holder, shadowCamera.getPreviewDisplay());

        // A frame without a code is expected to give no result, and decoding continues with the
        // next frame.
        shadowCamera.invokePreviewCallback(frame(null));
        assertTrue(results.isEmpty());
        shadowCamera.invokePreviewCallback(frame("T0012-25-3270"));
        // Exactly one result, the encoded text.
        assertEquals(Arrays.asList("T0012-25-3270"), results);

        controller.pause();
        assertTrue(shadowCamera.isReleased());
    }
}
