/*
 * Scans a QR code with the camera and returns its text to the caller. Camera permission is
 * requested on create, and the camera opens once permission is held. The preview starts only when
 * both the camera and the preview surface exist, whichever arrives second. Each preview frame goes
 * to one shared QR reader; the first frame that decodes sets RESULT_OK with the text under "data"
 * and finishes. Back, a denied permission or a failed open end the screen without a decoded
 * result. The camera is released in onPause and opened again in onResume.
 */
package com.android.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbelor.shypark.R;

/**
 * 扫描二维码：相机预览逐帧解码，扫到后把内容放在 "data" 中返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks; openCamera reads it to decide whether the preview can start
     * now or must wait for surfaceCreated.
     */
    private boolean hasSurface = false;
    /**
     * One reader is reused for every frame, which is why each decode is followed by reset.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, PERMISSIONS, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(CaptureActivity.this, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera after onPause released it; if this and the grant callback both call
        // openCamera, the null check there keeps a second open from happening.
        if (PermissionsManager.getInstance().hasAllPermissions(this, PERMISSIONS)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开界面时释放相机
        if (camera != null) {
            // The frame callback is cleared before stopping, so frames stop reaching this activity
            // before release; camera is set to null so openCamera will open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Camera.open takes the first back-facing camera and throws a RuntimeException when none is
     * available; the screen then closes without setting a result, so the caller gets
     * RESULT_CANCELED by default.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 解码预览帧（NV21，前 width*height 字节为亮度），无二维码时等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Example: a 640x480 preview uses the first 307200 bytes of data as the luminance plane,
        // cropped at (0,0) to the full frame and not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("data", text));
            finish();
        } catch (ReaderException e) {
            // 本帧没有二维码
        } finally {
            // Runs after success and failure alike, so nothing from this frame carries into the
            // next decode.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system's answer so the callback given in onCreate receives onGranted or
        // onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
