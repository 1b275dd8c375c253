/*
 * Tests the barcode scanner screen inside Robolectric, with a fake back camera and main-looper
 * time driven by hand. Each test builds ScannerView, either directly or from AddProduct. It waits
 * until the embedded ZXingScannerView has a camera, then checks one of three things: that pausing
 * and resuming releases and reopens the camera, that a late permission grant swaps in a new
 * scanner view and releases the old camera, or that a synthetic QR frame fed to the preview
 * callback ends up in the product form's barcode field. The helpers are shared by all tests:
 * backCamera must run before the activity is built, and openedCamera must be called before
 * touching the camera.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calverel.almkhzons.Activity.ScannerView;
import com.calverel.almkhzons.Product.AddProduct;
import com.calverel.almkhzons.R;
import com.google.zxing.BarcodeFormat;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScannerViewTest {

    /** dm7 opens the camera on its own handler thread, then lays out the preview on the main thread. */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // The real sleep gives the camera handler thread time to run. idleFor then runs
            // main-looper tasks that fall due within 20 ms of simulated time, so a few steps cover
            // work that hops between both threads.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first, pre-order search of the view tree for the first CameraPreview. It returns null
     * when the tree holds none, which would make the later showCameraPreview call throw.
     */
    private static CameraPreview findPreview(View view) {
        if (view instanceof CameraPreview) {
            return (CameraPreview) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CameraPreview found = findPreview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An NV21 frame, white but for a QR code of text drawn in the viewfinder's frame. */
    private static byte[] frameWithCode(int width, int height, Rect frame, String text) throws Exception {
        // NV21 is a full-size luma plane followed by an interleaved chroma plane at half
        // resolution, so a 640x480 frame takes 307200 + 153600 = 460800 bytes. The width and
        // height are expected to be even for this size to be exact.
        byte[] data = new byte[width * height * 3 / 2];
        // Luma 255 makes the whole picture white.
        Arrays.fill(data, 0, width * height, (byte) 255);
        // Chroma 128 is the neutral value, so the frame stays grey-scale and only luma carries the
        // code.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        // The code is a square that fits inside the framing rectangle. For a 400x300 frame, side
        // is 300, and the code sits 50 pixels in from frame.left and flush with frame.top.
        int side = Math.min(frame.width(), frame.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = frame.left + (frame.width() - side) / 2;
        int top = frame.top + (frame.height() - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only dark modules are written, as black luma pixels. The offset is row times
                    // width plus column inside the luma plane.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }

    private static ZXingScannerView shownScanner(ScannerView scanner) {
        // Expects the scanner view to be the first child of scanner_frame. Anything else there
        // fails this cast.
        return (ZXingScannerView) ((ViewGroup) scanner.findViewById(R.id.scanner_frame)).getChildAt(0);
    }

    /** Waits until the view's camera is open and every pending opening has landed. */
    private static CameraWrapper openedCamera(ZXingScannerView view) throws InterruptedException {
        // Polls through reflection for up to 400 single steps, about 2 s of real sleep, until the
        // wrapper field is set. The field may still be null if the camera never opened.
        for (int i = 0; i < 400 && ReflectionHelpers.getField(view, "mCameraWrapper") == null; i++) {
            settle(1);
        }
        // Forty more steps let any opening that is still pending land, so the wrapper returned
        // here is the one that stays in place.
        settle(40);
        return ReflectionHelpers.getField(view, "mCameraWrapper");
    }

    private static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing in ShadowCamera so the scanner has a camera to
        // open. Each test calls this before building ScannerView.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void pausedScannerReleasesTheCameraAndOpensItAgainOnResume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        backCamera();
        ActivityController<ScannerView> controller = Robolectric.buildActivity(ScannerView.class).setup();
        ZXingScannerView view = shownScanner(controller.get());
        // The Camera object is kept so its shadow can be checked after it has been released.
        Camera camera = openedCamera(view).mCamera;

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // After resume the view gets a new wrapper, so openedCamera is called again rather than
        // reusing the released camera.
        controller.resume();
        assertFalse(shadowOf(openedCamera(view).mCamera).isReleased());
    }

    @Test
    public void grantOnTheScreenStopsTheScannerItReplaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Dexter keeps one request at a time in a static: drop one that an earlier test left open.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // The CAMERA permission is not granted here, so building the activity leads to a
        // permission request through DexterActivity.
        backCamera();
        ScannerView scanner = Robolectric.buildActivity(ScannerView.class).setup().get();
        ZXingScannerView first = shownScanner(scanner);
        Camera camera = openedCamera(first).mCamera;
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Running DexterActivity after the grant delivers the result. The screen must then put a
        // different ZXingScannerView in the frame and release the first view's camera.
        Robolectric.buildActivity(DexterActivity.class, ask).setup();
        assertNotSame(first, shownScanner(scanner));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scanFromProductFormFillsBarcode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        backCamera();

        AddProduct form = Robolectric.buildActivity(AddProduct.class).setup().get();
        form.findViewById(R.id.btnScan).performClick();
        // The intent that AddProduct started is passed on, so ScannerView runs with the same
        // extras the form sent.
        ScannerView scanner = Robolectric.buildActivity(ScannerView.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ZXingScannerView view = shownScanner(scanner);
        CameraWrapper wrapper = openedCamera(view);
        // Robolectric's SurfaceView never hands out a Surface: stand in for the surface becoming ready.
        findPreview(view).showCameraPreview();
        Camera.Size size = wrapper.mCamera.getParameters().getPreviewSize();
        // Maps the viewfinder rectangle into preview pixel coordinates, so the code is drawn in
        // the area the decoder reads.
        Rect frame = view.getFramingRectInPreview(size.width, size.height);
        shadowOf(wrapper.mCamera).invokePreviewCallback(frameWithCode(size.width, size.height, frame, "6111234567890"));
        // One step lets the decode result reach the main thread before the assertions.
        settle(1);

        assertEquals("6111234567890", ((EditText) form.findViewById(R.id.etxt_product_barcode)).getText().toString());
        assertTrue(scanner.isFinishing());
    }
}
