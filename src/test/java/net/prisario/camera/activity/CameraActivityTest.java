/*
 * Drives CameraActivity through Robolectric on the device from Start.host(), with DeviceCamera
 * replacing the shadow camera to add zoom settings and return a fixed JPEG. The @Before resets
 * static state (CameraActivity.rotation, FilterState, RatioState) because statics outlive each
 * activity and each test. Tests call launch(), then act through click, touch and idle, which run
 * the main looper so posted work and animations finish. Checks that depend on the GL thread or on
 * the shutter's wall-clock guard poll with Thread.sleep and read the activity's private camera and
 * its chainState by reflection.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.hardware.Camera;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.note10.camera.R;
import com.prisario.ads.AdConfigLoader;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import net.prisario.camera.Start;
import net.prisario.camera.filter.data.FilterResources;
import net.prisario.media.camera.BitmapCache;
import net.prisario.settings.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** CameraActivity as the launcher starts it, on the host of Start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {
    /** The device's camera: zoom 0-30; a photo is a 200x150 JPEG, blue but for a red top-left. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Robolectric makes one shadow per Camera object, so this holds the shadow of the camera
         * the activity opened most recently, reachable without a handle from the activity.
         */
        static DeviceCamera last;
        /**
         * Injected by Robolectric as the Camera this shadow stands behind; it is passed back to
         * the jpeg callback and read by the zoom test.
         */
        @RealObject Camera real;

        public DeviceCamera() {
            last = this;
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // Camera.Parameters reads isZoomSupported() from "zoom-supported" and getMaxZoom()
            // from "max-zoom", so the activity sees a camera it can zoom from 0 to 30.
            Camera.Parameters p = super.getParameters();
            p.set("zoom-supported", "true");
            p.set("max-zoom", "30");
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, at once and on the caller's thread; the shutter
            // and raw callbacks are never used.
            Bitmap frame = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            Canvas canvas = new Canvas(frame);
            // The clip limits drawColor to the 100x75 top-left quarter, giving a corner the tests
            // can follow through rotation and mirroring.
            canvas.clipRect(0, 0, 100, 75);
            canvas.drawColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Even at quality 100 JPEG is lossy, which is why the pixel check later allows a
            // tolerance of 40.
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    ActivityController<CameraActivity> controller;
    CameraActivity activity;

    @Before
    public void host() {
        Start.host();
        // These statics survive between tests, so each test starts from rotation 0, filter 0 with
        // no vignette or lens blur, and the full ratio.
        CameraActivity.rotation = 0;
        FilterState.applyFilter(RuntimeEnvironment.getApplication(), 0, false, false);
        RatioState.current = 0;
    }

    void launch() {
        // Each call builds a new activity; a second launch in the same test sees the preferences
        // and statics the first one left.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(0);
    }

    static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs every task due by then, so
        // idle(0) runs only what is already due and idle(2100) also fires 2 s delays such as the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int image(int id) {
        // Gives the resource id the button's drawable was created from, so icon checks compare
        // R.drawable ids instead of pixels.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    View tab(int i) {
        // The bar's first child holds one tab view per filter, so i is a filter index, 0 to 24 in
        // these tests.
        return ((ViewGroup) ((ViewGroup) view(R.id.tab_filter_list)).getChildAt(0)).getChildAt(i);
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the events go to the preview
        // surface as a real touch would.
        view(R.id.glsurfaceview_camera).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file is where the tests read the activity's isFront and
        // isBeauty flags.
        return activity.getSharedPreferences("front_rear", 0);
    }

    /** The FilterState the preview chain is built for, once the GL thread has built it. */
    String chain(String expected) throws Exception {
        // Polls up to 100 times at 20 ms, about 2 s, then returns whatever chainState holds, so a
        // timeout fails in assertEquals showing the actual value, which is written as
        // filter,vignette,lensBlur,level.
        Object camera = field(activity, "camera");
        for (int i = 0; i < 100 && !expected.equals(field(camera, "chainState")); i++) {
            Thread.sleep(20);
        }
        return (String) field(camera, "chainState");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so both fields must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    Intent shoot() throws Exception {
        // Every shoot() therefore costs over 2 s of real time; the three shots of the shutter test
        // take at least about 6 s.
        Thread.sleep(2050); // the shutter's 2 s guard runs on the wall clock
        click(R.id.ivShutter);
        // Each pass also runs the main looper so work posted back from other threads can start
        // ShowImgActivity; peek leaves the intent queued, and the final get removes it so the next
        // shoot waits for a new one.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithLayoutCameraTabsAndBadge() {
        launch();
        // 96 on the default screen and 120 after relaunching on w600dp-h960dp, so the bottom bar's
        // height follows screen size.
        assertEquals(96, view(R.id.rl_bottom).getLayoutParams().height);
        // With no stored choice the activity opens camera 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(DeviceCamera.last.isPreviewing());
        assertEquals(25, ((ViewGroup) tab(0).getParent()).getChildCount());
        assertEquals("Night", ((TextView) tab(24).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("0", text(R.id.adv_num));
        RuntimeEnvironment.setQualifiers("w600dp-h960dp");
        launch();
        assertEquals(120, view(R.id.rl_bottom).getLayoutParams().height);
    }

    @Test
    public void filterBarShowsHidesAndSelectsFilter() throws Exception {
        launch();
        click(R.id.btn_camera_filter);
        idle(200);
        // A negative translation means the filter bar has slid up into view once its 200 ms
        // animation ran.
        assertTrue(view(R.id.tab_filter_list).getTranslationY() < 0);
        click(R.id.btn_camera_filter);
        idle(200);
        assertEquals(0f, view(R.id.tab_filter_list).getTranslationY(), 0f);
        tab(2).performClick();
        assertEquals(2, FilterState.getFilter());
        assertEquals("2,false,false,0", chain("2,false,false,0"));
    }

    @Test
    public void randomFilterVisitsEachFilterOnceAndNamesIt() {
        launch();
        Set<Integer> seen = new HashSet<>();
        // 25 presses give 25 different filters, so the random choice does not repeat a filter
        // until every one has been shown.
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            seen.add(FilterState.getFilter());
        }
        assertEquals(25, seen.size());
        assertEquals(activity.getString(FilterResources.getNameRes(FilterState.getFilter())), text(R.id.filter_text));
    }

    @Test
    public void swipeSwitchesToNextAndPreviousFilter() {
        launch();
        // A leftward swipe (x 300 to 40) goes to the next filter, 0 to 1; rightward goes back, 1
        // to 0, and from 0 wraps to the last, 24. y moves only 10 so each swipe counts as
        // horizontal.
        float[][] swipes = {{300, 40}, {40, 300}, {40, 300}};
        int[] filters = {1, 0, 24};
        for (int i = 0; i < 3; i++) {
            touch(MotionEvent.ACTION_DOWN, swipes[i][0], 200);
            touch(MotionEvent.ACTION_UP, swipes[i][1], 210);
            assertEquals(filters[i], FilterState.getFilter());
        }
    }

    @Test
    public void vignetteTurnsOnAndOff() throws Exception {
        launch();
        click(R.id.iv_vignette);
        assertEquals(R.drawable.icon_vignette_on, image(R.id.iv_vignette));
        assertEquals("Vignette", text(R.id.filter_text));
        assertEquals("0,true,false,0", chain("0,true,false,0"));
        click(R.id.iv_vignette);
        assertFalse(FilterState.isVignetteOn());
        assertEquals(R.drawable.icon_vignette, image(R.id.iv_vignette));
    }

    @Test
    public void lensBlurChoosesHighOrLowAndTurnsOff() throws Exception {
        launch();
        click(R.id.iv_lens_blur);
        assertEquals(1f, view(R.id.lens_blur_layout).getAlpha(), 0f);
        click(R.id.high);
        assertEquals("0,false,true,1", chain("0,false,true,1"));
        click(R.id.low);
        assertEquals(0, FilterState.getLensBlurLevel());
        assertEquals(R.drawable.icon_lensblur_on, image(R.id.iv_lens_blur));
        click(R.id.iv_lens_blur);
        assertFalse(FilterState.isLensBlurOn());
    }

    @Test
    public void ratioCyclesCoversAndButton() {
        launch();
        // Each press moves RatioState one step (rect, square, full); the icon shows the ratio now
        // set and both covers take the listed height after the 400 ms animation.
        int[][] steps = {{R.drawable.icon_rate_rect, 23}, {R.drawable.icon_rate_squre, 75}, {R.drawable.icon_rate_full, 0}};
        for (int[] step : steps) {
            click(R.id.iv_show_rate);
            idle(400);
            assertEquals(step[0], image(R.id.iv_show_rate));
            assertEquals(step[1], view(R.id.top_view_cover).getHeight());
            assertEquals(step[1], view(R.id.bottom_view_cover).getHeight());
        }
    }

    @Test
    public void selfTimerCyclesCountsDownAndShoots() {
        launch();
        // The timer cycles 2, 5, 10, off and back to 2, so the shot below uses a 2 s delay.
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer, R.drawable.icon_timer2};
        for (int icon : icons) {
            click(R.id.iv_delay);
            assertEquals(icon, image(R.id.iv_delay));
        }
        // The first press starts the countdown at "2"; a second press during it only shows a
        // toast, and the photo is taken when idle(2100) lets the 2 s pass.
        click(R.id.ivShutter);
        assertEquals("2", text(R.id.tv_counting_down));
        click(R.id.ivShutter);
        assertEquals("Counting down…", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(2100);
        assertEquals(View.GONE, view(R.id.tv_counting_down).getVisibility());
        assertEquals(ShowImgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutterSavesCroppedMirroredPhotoAndShowsIt() throws Exception {
        launch();
        // The 200x150 frame turned upright is 150x200 at the full ratio; the rectangle and square
        // ratios crop its height to 182 and 138 while the width stays 150.
        int[] heights = {200, 182, 138};
        Intent show = null;
        for (int ratio = 0; ratio < 3; ratio++) {
            RatioState.current = ratio;
            if (ratio == 2) {
                // A filter is chosen only before the square shot, so that shot takes a different
                // path than the first two.
                tab(3).performClick(); // a filter: the photo goes through the GL thread
            }
            show = shoot();
            File file = new File(show.getStringExtra("filePath"));
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), file.getParentFile());
            assertTrue(file.length() > 0);
            assertEquals(150, BitmapCache.get("bitmap").getWidth());
            assertEquals(heights[ratio], BitmapCache.get("bitmap").getHeight());
        }
        // The front camera's red top-left corner ends bottom-right: turned upright, then mirrored.
        assertEquals(255, Color.red(BitmapCache.get("bitmap").getPixel(140, 130)), 40);
        // A press within 2 s of the last shot is held back by the shutter guard, so nothing is
        // started.
        click(R.id.ivShutter);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // assertSame shows ShowImgActivity displays the very bitmap left in BitmapCache, not a
        // copy.
        ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, show).setup().get();
        assertEquals(show.getStringExtra("filePath"), ((TextView) shown.findViewById(R.id.tv_file_path)).getText().toString());
        assertSame(BitmapCache.get("bitmap"), ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_picture)).getDrawable()).getBitmap());
    }

    @Test
    public void switchCameraOpensTheOtherAndRemembersIt() {
        launch();
        click(R.id.switch_camera);
        // Switching opens camera 0, keeps the preview running and stores isFront false, which the
        // relaunch below honours.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(DeviceCamera.last.isPreviewing());
        assertFalse(prefs().getBoolean("isFront", true));
        launch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void verticalDragStepsZoomAndShowsBar() {
        launch();
        // A 70 px upward drag moves zoom to 16 of 30; the zoom bar shows at once and hides again
        // after 2 s without touches.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 230);
        assertEquals(16, DeviceCamera.last.real.getParameters().getZoom());
        assertEquals(View.VISIBLE, view(R.id.vsb).getVisibility());
        idle(2100);
        assertEquals(View.INVISIBLE, view(R.id.vsb).getVisibility());
    }

    @Test
    public void albumOpensGallery() {
        launch();
        click(R.id.btn_camera_album);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The album button starts ACTION_MAIN with CATEGORY_APP_GALLERY, letting the system pick
        // the gallery app.
        assertEquals(Intent.ACTION_MAIN, gallery.getAction());
        assertTrue(gallery.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void appWallBadgeFollowsAnnouncedCount() {
        launch();
        // The package is set so the broadcast reaches the watcher, which registers with
        // RECEIVER_NOT_EXPORTED; opening the app wall then announces a count of "0".
        activity.sendBroadcast(new Intent("com.prisario.appwall.ADV_NUM").setPackage(activity.getPackageName()).putExtra("advNum", "3"));
        idle(0);
        assertEquals("3", text(R.id.adv_num));
        click(R.id.btn_appwall);
        assertEquals("0", text(R.id.adv_num));
    }

    @Test
    public void orientationSetsRotationAndPhotoFollows() throws Exception {
        launch();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Gravity mostly along -x, -y, +x, +y then -x gives rotations 90, 180, 270, 0 and 90; the
        // 0.5 in the fourth vector shows a small tilt still picks the main axis.
        float[][] gravity = {{-9.8f, 0}, {0, -9.8f}, {9.8f, 0}, {0.5f, 9.8f}, {-9.8f, 0}};
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[]{gravity[i][0], gravity[i][1], 0})
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
            idle(0);
            assertEquals(90 * (i + 1) % 360, CameraActivity.rotation);
        }
        shoot();
        // At rotation 90 the photo keeps its 200 px width instead of the 150 it has when turned
        // upright at rotation 0.
        assertEquals(200, BitmapCache.get("bitmap").getWidth());
    }

    @Test
    public void backClosesFilterBarThenLeavesThroughExitAd() {
        launch();
        click(R.id.btn_camera_filter);
        idle(200);
        // The first back only closes the open filter bar; the second finishes the activity, as the
        // exit ad runs its callback at once.
        activity.onBackPressed();
        idle(200);
        assertEquals(0f, view(R.id.tab_filter_list).getTranslationY(), 0f);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecyclePausesResumesStopsDestroysAndRestoresBeauty() {
        launch();
        // Pause stops the preview and resume starts it again.
        controller.pause();
        assertFalse(DeviceCamera.last.isPreviewing());
        controller.resume();
        assertTrue(DeviceCamera.last.isPreviewing());
        click(R.id.iv_delay);
        click(R.id.ivShutter);
        // Stopping during a countdown hides it and cancels the shot, so nothing starts even after
        // 3 s.
        controller.pause().stop();
        assertEquals(View.GONE, view(R.id.tv_counting_down).getVisibility());
        idle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tab(1).performClick();
        click(R.id.iv_vignette);
        click(R.id.iv_show_rate);
        // Destroy releases the camera, removes the sensor listeners, puts filter, vignette and
        // ratio back to their defaults and stores isBeauty true after filter 1 was chosen; the
        // relaunch restores filter 1 within 2.1 s and clears the flag.
        controller.destroy();
        assertTrue(DeviceCamera.last.isReleased());
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertEquals(0, FilterState.getFilter());
        assertFalse(FilterState.isVignetteOn());
        assertEquals(0, RatioState.current);
        assertTrue(prefs().getBoolean("isBeauty", false));
        launch();
        idle(2100);
        assertEquals(1, FilterState.getFilter());
        assertFalse(prefs().getBoolean("isBeauty", true));
    }

    @Test
    public void adIdsComeFromAssetsOrAreAllBlank() {
        // Index 1 comes from the app's assets; a ContextWrapper with no base context yields three
        // empty ids instead of an exception.
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdConfigLoader.loadAdIds(RuntimeEnvironment.getApplication())[1]);
        assertArrayEquals(new String[]{"", "", ""}, AdConfigLoader.loadAdIds(new ContextWrapper(null)));
    }
}
