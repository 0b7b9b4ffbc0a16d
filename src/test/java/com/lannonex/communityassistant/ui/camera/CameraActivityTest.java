/*
 * Runs CameraActivity under Robolectric with one simulated back camera and checks its shot, crop,
 * watermark, album and compress steps through the results that ActivityResultContractCustomCamera
 * hands back. Every test launches the activity with an intent built by the contract. startBound
 * waits until the shot fragment has bound a camera; shoot then passes a bitmap straight to the
 * fragment's toCrop callback, so the later steps work on a known picture. Locations come from the
 * GPS provider shadow, and place names come from a local GeocoderServer when a test starts one.
 * CameraX is shut down after each test because its process-wide provider outlives the activity.
 */
package com.lannonex.communityassistant.ui.camera;

import static com.lannonex.communityassistant.MainPage.await;
import static com.lannonex.communityassistant.MainPage.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.ViewModelProvider;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.contract.ActivityResultContractCustomCamera;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stub.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both to build launch intents and to turn the activity's result back into a file URI.
     */
    private final ActivityResultContractCustomCamera contract = new ActivityResultContractCustomCamera();
    /**
     * Its shadow enables GPS and delivers the simulated locations that the watermark step waits
     * for.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<CameraActivity> controller;

    /**
     * Registers camera "0" facing back, at limited hardware level, with sensor orientation 90 and
     * two output sizes, so CameraX has a camera to bind. It also grants camera and fine location
     * and enables GPS, so no permission dialog or disabled provider gets in the way.
     */
    @Before
    public void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(640, 480))
                .addOutputSize(0x22, new Size(320, 240)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void shutDownCameraX() throws Exception {
        // Blocks until the provider is available, then shuts it down, so the next test binds
        // afresh.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync();
    }

    /**
     * Returns whatever fragment fills the container; it is a CameraShotFragment only while the
     * shot step is showing.
     */
    private static CameraShotFragment shot(CameraActivity activity) {
        return (CameraShotFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container);
    }

    /**
     * setup takes the activity through to resumed. The camera field becomes non-null only once
     * binding has finished, which is the signal that the shot step is ready.
     */
    private CameraActivity startBound(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraShotFragment shot = shot(controller.get());
        waitUntil(() -> shot.camera != null);
        return controller.get();
    }

    /** Hands a shot to crop as the shot screen would; its capture never delivers here (README). */
    private CameraActivity shoot(boolean crop, boolean watermark, boolean compress, boolean save, Bitmap bitmap) throws Exception {
        CameraActivity activity = startBound(contract.createIntent(app, new ActivityResultContractCustomCamera.Params(crop, watermark, compress, save)));
        // callbacks is private, so it is read by reflection. Calling toCrop on it moves to the
        // next step with the given bitmap.
        Field callbacks = CameraShotFragment.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((CameraShotFragment.Callbacks) callbacks.get(shot(activity))).toCrop(bitmap);
        // Lets the step change and its fragment transaction run before the test looks at the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends the same blank GPS location again on every poll until done holds. The activity can
     * register its listener at any moment after confirm, and a single reading sent before that
     * would be lost.
     */
    private void located(BooleanSupplier done) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        waitUntil(() -> {
            shadowOf(locationManager).simulateLocation(location);
            return done.getAsBoolean();
        });
    }

    /**
     * Parses the result code and intent with the contract and decodes the file at the returned
     * URI's path.
     */
    private Bitmap result(CameraActivity activity) {
        return BitmapFactory.decodeFile(contract.parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()).getPath());
    }

    /**
     * Starting from the main page, launchCamera starts CameraActivity for a result, and closing it
     * without a shot gives the page an empty result array. Robolectric does not carry one
     * activity's result to another, so receiveResult passes it on by hand.
     */
    @Test
    public void launchCameraBindsTheCameraAndCloseCancels() throws Exception {
        MainActivity main = MainPage.start(null).get();
        FutureTask<String> answer = MainPage.begin(() -> MainPage.base(main).launchCamera(true, true, false, true));
        // Polls until the launch intent has been recorded, then uses it to start the camera screen
        // itself.
        Intent request = await(() -> shadowOf(main).getNextStartedActivityForResult()).intent;

        CameraActivity camera = startBound(request);
        camera.findViewById(R.id.camera_btn_close).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitUntil(answer::isDone);
        assertEquals("{\"result\":[]}", answer.get());
    }

    /** The picture as drawn, in the crop view's (and the screen's) coordinates. */
    private static RectF shown(CameraActivity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.camera_crop_image_source);
        waitUntil(() -> image.getDrawable() != null);
        // mapRect applies the image matrix's scale and translation to the drawable's bounds.
        // Offsetting by the view's position plus its padding then moves the rectangle into the
        // parent's coordinates.
        RectF shown = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        image.getImageMatrix().mapRect(shown);
        shown.offset(image.getLeft() + image.getPaddingLeft(), image.getTop() + image.getPaddingTop());
        return shown;
    }

    /**
     * One down, one move and one up event make a single drag of (dx, dy) starting at (x, y).
     */
    private static void drag(CameraCropView cropView, float x, float y, float dx, float dy) {
        cropView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        cropView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The top-left corner of the frame is dragged 40 right and 30 down, and the bottom-right
     * corner 20 left and 50 up. The crop should be 60 screen px narrower and 80 px shorter than
     * the shown picture, scaled back up to picture pixels.
     */
    @Test
    public void confirmCropsThePicturePixelsUnderTheDraggedFrame() throws Exception {
        // red grows with x and green with y, so each pixel of the result tells where it came from
        int[] colors = new int[900 * 1200];
        for (int i = 0; i < colors.length; i++) {
            // For pixel i, x = i % 900 and y = i / 900. For example, i = 9450 gives x = 450, red =
            // 450 × 255 / 899 = 127, y = 10, green = 10 × 255 / 1199 = 2.
            colors[i] = Color.rgb(i % 900 * 255 / 899, i / 900 * 255 / 1199, 0);
        }
        CameraActivity activity = shoot(true, false, false, false, Bitmap.createBitmap(colors, 900, 1200, Bitmap.Config.ARGB_8888));
        RectF shown = shown(activity);
        CameraCropView cropView = activity.findViewById(R.id.camera_crop_view);
        drag(cropView, shown.left, shown.top, 40, 30);
        drag(cropView, shown.right, shown.bottom, -20, -50);

        activity.findViewById(R.id.camera_btn_confirm).performClick();
        waitUntil(activity::isFinishing);
        Bitmap bitmap = result(activity);
        // Picture pixels per screen pixel. If the picture were shown 450 px wide, scale would be
        // 2, and the 40 px drag would remove 80 picture columns.
        float scale = 900 / shown.width();
        assertEquals((shown.width() - 60) * scale, bitmap.getWidth(), 2);
        assertEquals((shown.height() - 80) * scale, bitmap.getHeight(), 2);
        int first = bitmap.getPixel(0, 0), last = bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        // The crop's first pixel comes from picture column 40 × scale, so its red is that column ×
        // 255 / 899. A tolerance of 3 allows for rounding in the crop and in the colour ramp.
        assertEquals(40 * scale * 255 / 899, Color.red(first), 3);
        assertEquals(30 * scale * 255 / 1199, Color.green(first), 3);
        // The last pixel sits at the dragged bottom-right corner, 20 and 50 screen px in from the
        // picture's right and bottom edges.
        assertEquals((shown.width() - 20) * scale * 255 / 899, Color.red(last), 3);
        assertEquals((shown.height() - 50) * scale * 255 / 1199, Color.green(last), 3);
    }

    /**
     * After a pause and resume in the shorter window, the crop frame's top edge must still line up
     * with the top of the picture as drawn.
     */
    @Test
    public void cropFrameStaysOnThePictureWhenResumedInAWindowShorterThanTheDisplay() throws Exception {
        CameraActivity activity = shoot(true, false, false, false, Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888));
        // a window shorter than the display, which is 470 px high
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 400);
        shadowOf(Looper.getMainLooper()).idle();
        RectF shown = shown(activity);
        controller.pause().resume();
        // borderTop is private, so it is read by reflection and compared to the drawn top within 1
        // px.
        Field top = CameraCropView.class.getDeclaredField("borderTop");
        top.setAccessible(true);
        assertEquals(shown.top, top.getFloat(activity.findViewById(R.id.camera_crop_view)), 1);
    }

    /**
     * Each recreate must end with a shot fragment that binds a camera again. Counting the
     * fragments by container id catches a restored fragment left in place beside a new one.
     */
    @Test
    public void recreatedScreenStartsOverWithOneShotFragment() throws Exception {
        // on the crop step, whose picture is not kept, then on the shot step
        shoot(true, false, false, false, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        controller.recreate();
        waitUntil(() -> shot(controller.get()).camera != null);
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.camera_fragment_container).count());
        waitUntil(() -> shot(controller.get()).camera != null);
        controller.get().findViewById(R.id.camera_btn_close).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shotScreenWithNoCameraBoundIgnoresTheShutterAndCloses() throws Exception {
        // a device without cameras: the provider comes, nothing is bound
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
        // Crop, watermark, compress and save are all off; only the shot step matters here.
        controller = Robolectric.buildActivity(CameraActivity.class, contract.createIntent(app, new ActivityResultContractCustomCamera.Params(false, false, false, false))).setup();
        CameraShotFragment shot = shot(controller.get());
        // With no camera, the camera field stays null, so the test waits for the provider future
        // instead.
        waitUntil(() -> shot.cameraProviderListenableFuture.isDone());
        View shutter = controller.get().findViewById(R.id.camera_btn_shot);
        shutter.performClick();
        // The shutter is still visible, which shows the click was ignored rather than starting a
        // capture.
        assertEquals(View.VISIBLE, shutter.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void watermarkAlbumCompressChainEndsWithCacheUri() throws Exception {
        GeocoderServer geocoder = GeocoderServer.start(URI.create(BuildConfig.GEO_BASE_URL).getPort());
        try {
            CameraActivity activity = shoot(false, true, true, true, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
            activity.findViewById(R.id.camera_btn_confirm).performClick();
            located(activity::isFinishing);
            // the watermark enlarges to 1440 wide, compress gives 768
            Bitmap bitmap = result(activity);
            // A 400×300 shot widened to 1440 becomes 1440×1080. Compressing it to 768 wide keeps
            // 4:3, giving 300 × 768 / 400 = 576 high.
            assertEquals(768, bitmap.getWidth());
            assertEquals(576, bitmap.getHeight());
            // The save step inserted exactly one image into MediaStore.
            assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        } finally {
            // Stopped in finally, so the geocoder server does not outlive the test.
            geocoder.stop();
        }
    }

    @Test
    public void watermarkFallsBackToUnmarkedShotWhenGeocoderOrLocationFails() throws Exception {
        // no geocoder running
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        CameraActivity activity = shoot(false, true, false, false, shot);
        // The view model is scoped to the activity, so this is the same instance the watermark
        // step writes to.
        CameraViewModel viewModel = new ViewModelProvider(activity).get(CameraViewModel.class);
        activity.findViewById(R.id.camera_btn_confirm).performClick();
        // A location arrives but the geocoder is unreachable. The toast appears, and the watermark
        // result is the very same bitmap object that was passed in, checked by identity with
        // assertSame.
        located(() -> "获取位置失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(shot, viewModel.getMutableLiveDataWatermarkImage().getValue().getData());

        // On the second confirm, location permission is denied, which leads to a different toast
        // and no result.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.camera_btn_confirm).performClick();
        waitUntil(() -> "获取定位失败，请检查设置".equals(ShadowToast.getTextOfLatestToast()));
        // no unmarked result: the screen stays
        assertFalse(activity.isFinishing());
    }
}
