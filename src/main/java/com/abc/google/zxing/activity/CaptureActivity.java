/*
 * Scans a QR code from the live camera preview or from a picked image, and forwards the first
 * decoded text exactly once. The camera opens from surfaceCreated, or from onResume when the
 * surface already exists. It closes on pause or when the surface is destroyed. Frames are
 * requested one at a time with a one-shot preview callback and decoded on a background
 * HandlerThread. The result is posted back to the main thread, which either passes the text to
 * handleResult or asks for the next frame. The finished flag ends this loop, and decode() locks
 * the shared reader so both decode paths use it one at a time.
 */
package com.abc.google.zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.google.zxing.bitmap.BitmapLuminanceSource;
import com.abc.google.zxing.view.ViewfinderCallback;
import com.abc.google.zxing.view.ViewfinderView;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.utils.ResUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码登录：相机预览逐帧解码二维码，也可以从相册选一张二维码图片解码。
 * 解出的文字交给 ManagementCenterActivity 的二维码登录确认页（mc_view_id = QRCODE_LOGIN_COMFIRM_VIEW_ID，
 * qrcode_scan_result = 文字），然后本页关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {

    /**
     * Request code that onActivityResult checks to recognize the gallery pick it started.
     */
    private static final int REQUEST_PICK_PICTURE = 1;

    /**
     * Carries decode results from the decode thread back to the main thread, where requestFrame
     * and handleResult touch the camera and start activities.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is shared by frame decoding and picture decoding. Its hints are set once in
     * onCreate and are reused by every decodeWithState call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ViewfinderView viewfinderView;
    private SurfaceView previewView;
    private TextView tipText;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume reopen the camera when
     * the surface survived a pause, because surfaceCreated will not fire again then.
     */
    private boolean surfaceReady = false;
    /**
     * Once set by handleResult it is never cleared. It stops openCamera, requestFrame and
     * onPreviewFrame, and blocks a second result.
     */
    private volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen, and the screen stays on for as long as the user is aiming at a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResUtil.getLayoutId(this, "abc_capture_activity"));

        previewView = (SurfaceView) findViewById(ResUtil.getId(this, "abc_capture_preview"));
        viewfinderView = (ViewfinderView) findViewById(ResUtil.getId(this, "abc_capture_viewfinder"));
        tipText = (TextView) findViewById(ResUtil.getId(this, "abc_capture_tip"));
        findViewById(ResUtil.getId(this, "abc_capture_album")).setOnClickListener(this);

        // The reader looks only for QR codes, decodes text as UTF-8 and searches more thoroughly
        // with TRY_HARDER. Candidate points it finds go through ViewfinderCallback to the
        // viewfinder.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(viewfinderView));
        reader.setHints(hints);

        // Registered last, so the camera is first opened from surfaceCreated once the surface
        // exists.
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is created on every resume because onPause quits the previous one. The
        // handler is bound to this thread's looper.
        decodeThread = new HandlerThread("abc-qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Covers resuming while the surface is still alive. On first start the surface usually
        // does not exist yet, and surfaceCreated opens the camera instead.
        if (surfaceReady) {
            openCamera(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the thread quits, and quit drops decode runnables that
        // have not started. A runnable that is already running still posts its result, but then
        // requestFrame finds camera null and requests nothing.
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    /**
     * Returns early if a camera is already open or a result was handled, so calls from both
     * onResume and surfaceCreated open it only once. Camera.open() returns null when there is no
     * back-facing camera and throws RuntimeException when it cannot connect. Both cases end in the
     * no-camera tip.
     */
    private void openCamera(SurfaceHolder holder) {
        if (camera != null || finished) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showNoCamera();
            return;
        }
        try {
            // In portrait the preview display is rotated 90 degrees, but the frame bytes stay in
            // sensor orientation. This is why ViewfinderView swaps axes when it places points.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
            // The viewfinder needs the frame size to scale candidate points, which are reported in
            // frame coordinates, into view coordinates.
            Camera.Size size = camera.getParameters().getPreviewSize();
            viewfinderView.setPreviewSize(size.width, size.height);
            camera.startPreview();
            // Starts the frame loop only after the preview is running.
            requestFrame();
        } catch (Exception e) {
            Logger.error("CaptureActivity camera: " + e.getMessage());
            closeCamera();
            showNoCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The pending one-shot callback is cleared first, so no frame is delivered for a
            // camera that is about to be released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null marks the camera as closed; openCamera, requestFrame and onPreviewFrame all
            // test for it.
            camera = null;
        }
    }

    private void showNoCamera() {
        tipText.setText(ResUtil.getStringId(this, "abc_lg_l_capture_no_camera"));
    }

    /**
     * Asks for exactly one more frame. Callers chain it after each failed decode, so at most one
     * frame is ever being decoded.
     */
    private void requestFrame() {
        if (camera != null && !finished) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** 每次只要一帧：在解码线程里解，解不出再要下一帧。 */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive after a result, after the camera closed, after pause (handler null),
        // or with no data are dropped, which ends the loop.
        if (finished || camera == null || decodeHandler == null || data == null) {
            return;
        }
        // The size is read here and captured as finals, because the runnable runs later on the
        // decode thread, possibly after the camera has been released.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            public void run() {
                String text = null;
                // The luminance plane fills the first width*height bytes of the default NV21
                // frame; for example, 640x480 needs at least 307200 bytes. A shorter buffer counts
                // as a failed decode, so the next frame is requested. The source covers the full
                // frame, unmirrored.
                if (data.length >= width * height) {
                    text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                }
                final String result = text;
                // Back on the main thread, a null result requests the next frame. Scanning
                // therefore continues until a code decodes or finished is set.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            handleResult(result);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binarizes with HybridBinarizer and decodes using the hints already set, returning null when
     * no code is found. The lock serializes the decode thread and the main-thread picture path.
     * reset in finally clears reader state after every attempt, whether it succeeded or failed.
     */
    private String decode(LuminanceSource source) {
        synchronized (reader) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                return null;
            } finally {
                reader.reset();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(this, "abc_capture_album")) {
            // Lets the user choose an image from any app that handles ACTION_GET_CONTENT. If no
            // such app exists, the failure toast is shown instead.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK_PICTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, ResUtil.getStringId(this, "abc_lg_l_capture_fail"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to its own request that succeeded with a URI, so a cancelled pick does
        // nothing. Loading and decoding then run synchronously on the main thread.
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decodePicture(loadPicture(data.getData()));
            if (text != null) {
                handleResult(text);
            } else {
                Toast.makeText(this, ResUtil.getStringId(this, "abc_lg_l_capture_fail"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Bitmap loadPicture(Uri uri) {
        // A file: URI is read straight from its path, and any other URI through the
        // ContentResolver. Every failure yields a null bitmap, which decodePicture turns into null
        // text.
        if ("file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error("CaptureActivity picture: " + e.getMessage());
            return null;
        } finally {
            // Close errors are ignored because the bitmap has already been decoded.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 解码一张二维码图片。透明像素按白底合成：QrCodeEncoder 生成的图只画黑点，其余像素是透明的（亮度 0），
     * 不铺白底就会整张当成黑色。
     */
    private String decodePicture(Bitmap picture) {
        // An unreadable image becomes null text, which makes onActivityResult show the failure
        // toast.
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only pixels that are not fully opaque are rewritten: each channel is blended onto white
        // and alpha becomes 0xff. For example, 0x00000000 becomes 0xffffffff, while opaque black
        // stays black.
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift keeps alpha in 0..255. A signed shift would give a negative value
            // for alpha of 0x80 or more.
            int alpha = pixels[i] >>> 24;
            if (alpha != 0xff) {
                int red = blendOnWhite((pixels[i] >> 16) & 0xff, alpha);
                int green = blendOnWhite((pixels[i] >> 8) & 0xff, alpha);
                int blue = blendOnWhite(pixels[i] & 0xff, alpha);
                pixels[i] = 0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        // Rebuilt from the blended array, so the original bitmap is left untouched.
        Bitmap opaque = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return decode(new BitmapLuminanceSource(opaque));
    }

    /**
     * Integer alpha compositing over white. Channel 0 at alpha 128 gives (0 + 255*127)/255 = 127;
     * alpha 255 returns the channel unchanged, and alpha 0 returns 255.
     */
    private static int blendOnWhite(int channel, int alpha) {
        return (channel * alpha + 0xff * (0xff - alpha)) / 0xff;
    }

    /** 把扫描结果交给二维码登录确认页。 */
    private void handleResult(String text) {
        // Both the camera path and the gallery path, and any late frame, go through this guard, so
        // the confirm page starts only once.
        if (finished) {
            return;
        }
        // Set before the camera closes, so frames and queued results arriving afterwards are
        // ignored.
        finished = true;
        closeCamera();
        // The extras carry the target view id and the decoded text. finish() then removes the
        // scanner, so pressing back does not return to it.
        Intent intent = new Intent(this, ManagementCenterActivity.class);
        intent.putExtra(ManagementCenterActivity.VIEW_ID_EXTRA, ViewId.QRCODE_LOGIN_COMFIRM_VIEW_ID.getValue());
        intent.putExtra(ManagementCenterActivity.QRCODE_RESULT_EXTRA, text);
        startActivity(intent);
        finish();
    }
}
