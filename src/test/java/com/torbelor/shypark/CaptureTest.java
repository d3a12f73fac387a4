/*
 * Drives the QR scanner end to end: the main screen opens CaptureActivity for a result, and that
 * activity releases its camera on pause and cancels on back. A blank preview frame is ignored,
 * while a frame holding a QR code ends the activity with the decoded text. Passing that result
 * back to the main screen plays the bc sound, because the code contains playsound.
 */
package com.torbelor.shypark;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.android.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private static final String CODE = "http://www.parkservice.example/x?playsound";

    /**
     * camera is a private field of CaptureActivity, read by reflection to reach the shadow camera.
     */
    private static Camera camera(CaptureActivity c) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(c);
    }

    @Test
    public void scanReturnsTheQrTextAndTheMainScreenBeeps() throws Exception {
        WXPayEntryActivity a = App.start();
        App.bridge(a).scan();
        App.idle();
        // The intent is taken from the for-result queue so it can be reused for both
        // CaptureActivity instances and for receiveResult.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // CAMERA must be granted before setup, which is when the activity opens the camera.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> back = buildActivity(CaptureActivity.class, scan).setup();
        Camera first = camera(back.get());
        back.pause();
        // Pausing releases the camera; back then reports RESULT_CANCELED.
        assertTrue(shadowOf(first).isReleased());
        back.get().onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        CaptureActivity c = buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = camera(c);
        Camera.Size s = camera.getParameters().getPreviewSize();
        int w = s.width, h = s.height;
        // A preview frame is w*h luma bytes plus w*h/2 chroma bytes; for a 640x480 preview that is
        // 307200 + 153600 = 460800.
        byte[] yuv = new byte[w * h * 3 / 2];
        // All-white luma with neutral chroma 128 gives a frame with no code, which must leave the
        // activity open and set no result.
        for (int i = 0; i < yuv.length; i++)
            yuv[i] = (byte) (i < w * h ? 255 : 128);
        shadowOf(camera).invokePreviewCallback(yuv);
        assertFalse(c.isFinishing());
        assertNull(shadowOf(c).getResultIntent());
        // The QR code is drawn at preview size into the luma plane, with dark modules as 0 and
        // light modules as 255; index i maps to column i % w and row i / w.
        BitMatrix qr = new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, w, h);
        for (int i = 0; i < w * h; i++)
            yuv[i] = qr.get(i % w, i / w) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(yuv);
        // A readable frame finishes the activity with RESULT_OK and puts the text under the data
        // extra.
        assertTrue(c.isFinishing());
        assertEquals(RESULT_OK, shadowOf(c).getResultCode());
        Intent data = shadowOf(c).getResultIntent();
        assertEquals(CODE, data.getStringExtra("data"));
        // Delivering the result to the main screen plays the bc raw sound.
        shadowOf(a).receiveResult(scan, RESULT_OK, data);
        assertEquals(App.sound(R.raw.bc), App.played());
    }
}
