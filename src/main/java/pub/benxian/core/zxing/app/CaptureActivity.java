/*
 * Opens the camera in onResume and releases it in onPause; the preview starts once both the camera
 * and the preview surface exist, whichever arrives last. Frames are not queued: a one-shot
 * callback hands a frame to the decode thread, and the UI thread asks for the next frame only
 * after that one fails to decode. The MultiFormatReader, limited to QR codes, is used only from
 * the decode thread. camera set to null on pause tells late decode results not to ask for more
 * frames.
 */
package pub.benxian.core.zxing.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;

import pub.benxian.app.R;

/**
 * The QR scanner: camera frames are decoded one after another until a code is read, which
 * ends the screen with RESULT_OK and the text in "SCAN_RESULT". The two buttons end it with
 * RESULT_REFEREE (show my referee code) or RESULT_CONCERN (show my follow code).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Result codes for the two buttons; both lie above Activity.RESULT_FIRST_USER, clear of
     * RESULT_OK and RESULT_CANCELED.
     */
    private static final int RESULT_REFEREE = 201;
    private static final int RESULT_CONCERN = 202;

    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private SurfaceHolder holder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_capture);
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE)));
        // Decoding runs on this thread's looper so frames are never decoded on the UI thread; it
        // lives until onDestroy.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        ((SurfaceView) findViewById(R.id.core_capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.core_capture_referee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_REFEREE);
                finish();
            }
        });
        findViewById(R.id.core_capture_concern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CONCERN);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera; continuous-picture focus is used when supported so
        // the code stays sharp without focus calls.
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Rotates only the on-screen preview for portrait; frame data still arrives in the
        // sensor's orientation and reaches the decoder as is.
        camera.setDisplayOrientation(90);
        // If the surface already exists, start now; otherwise surfaceCreated starts the preview.
        if (holder != null) startPreview();
    }

    @Override
    protected void onPause() {
        // The callback is cleared before release so no frame arrives for a released camera; null
        // then tells surfaceCreated and the decode result that no camera is open.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit discards any frames posted but not yet decoded.
        decodeThread.quit();
        super.onDestroy();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    /** Decodes the frame off the main thread; without a code the next frame is asked for. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // The whole frame is read from its luminance plane, the first width*height
                    // bytes of the default NV21 preview format.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // decodeWithState keeps state between calls, so the reader is reset after each
                    // frame whether or not it found a code.
                    reader.reset();
                }
                final Result found = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", found.getText()));
                            finish();
                        } else if (CaptureActivity.this.camera != null) {
                            CaptureActivity.this.camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }
}
