package net.prisario.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.note10.camera.R;
import com.prisario.ads.AdConfigLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.prisario.media.camera.BitmapCache;
import net.prisario.settings.FilterState;
import net.prisario.settings.RatioState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** CameraActivity as the launcher starts it, on a back camera (id 0) and a front camera (id 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {
    /** The device's camera: zoom 0-30, and takePicture delivers a 200x150 JPEG, red top-left. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static DeviceCamera last;
        @RealObject Camera real;

        public DeviceCamera() {
            last = this;
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            p.set("zoom-supported", "true");
            p.set("max-zoom", "30");
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            Canvas canvas = new Canvas(frame);
            canvas.clipRect(0, 0, 100, 75);
            canvas.drawColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    ActivityController<CameraActivity> controller;
    CameraActivity activity;

    @Before
    public void device() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    CameraActivity launch() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        return activity = controller.get();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int image(int id) {
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The FilterState the camera's preview chain was last built for, once the GL thread has built it. */
    String chain(String expected) throws Exception {
        Object camera = field(activity, "camera");
        for (int i = 0; i < 100 && !expected.equals(field(camera, "chainState")); i++) {
            Thread.sleep(20);
        }
        return (String) field(camera, "chainState");
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    Intent shoot() throws Exception {
        Thread.sleep(2050); // the shutter's 2 s guard runs on the wall clock
        click(R.id.ivShutter);
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithLayoutCameraTabsAndBadge() {
        launch();
        assertEquals(96, view(R.id.rl_bottom).getLayoutParams().height);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(DeviceCamera.last.isPreviewing());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.tab_filter_list)).getChildAt(0);
        assertEquals(25, tabs.getChildCount());
        assertEquals("Night", ((TextView) tabs.getChildAt(24).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("0", text(R.id.adv_num));
        RuntimeEnvironment.setQualifiers("w600dp-h960dp");
        launch();
        assertEquals(120, view(R.id.rl_bottom).getLayoutParams().height);
    }

    @Test
    public void filterBarShowsHidesAndSelectsFilter() throws Exception {
        launch();
        View tabs = view(R.id.tab_filter_list);
        click(R.id.btn_camera_filter);
        idle(200);
        assertTrue(tabs.getTranslationY() < 0);
        click(R.id.btn_camera_filter);
        idle(200);
        assertEquals(0f, tabs.getTranslationY(), 0f);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, FilterState.getFilter());
        assertEquals("2,false,false,0", chain("2,false,false,0"));
    }

    @Test
    public void randomFilterVisitsEachFilterOnceAndNamesIt() {
        launch();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            seen.add(FilterState.getFilter());
        }
        assertEquals(25, seen.size());
        assertEquals(activity.getString(net.prisario.camera.filter.data.FilterResources.getNameRes(FilterState.getFilter())), text(R.id.filter_text));
    }

    void swipe(float fromX, float toX) {
        View preview = view(R.id.glsurfaceview_camera);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 210, 0));
    }

    @Test
    public void swipeSwitchesToNextAndPreviousFilter() {
        launch();
        swipe(300, 40);
        assertEquals(1, FilterState.getFilter());
        swipe(40, 300);
        swipe(40, 300);
        assertEquals(24, FilterState.getFilter());
    }

    @Test
    public void vignetteTurnsOnAndOff() throws Exception {
        launch();
        click(R.id.iv_vignette);
        assertTrue(FilterState.isVignetteOn());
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
        assertTrue(FilterState.isLensBlurOn());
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
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer, R.drawable.icon_timer2};
        for (int icon : icons) {
            click(R.id.iv_delay);
            assertEquals(icon, image(R.id.iv_delay));
        }
        idle(2100);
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
        int[] heights = {200, 182, 138};
        Intent show = null;
        for (int ratio = 0; ratio < 3; ratio++) {
            RatioState.current = ratio;
            show = shoot();
            File file = new File(show.getStringExtra("filePath"));
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), file.getParentFile());
            assertTrue(file.length() > 0);
            assertEquals(150, BitmapCache.get("bitmap").getWidth());
            assertEquals(heights[ratio], BitmapCache.get("bitmap").getHeight());
        }
        // The front camera's red top-left corner ends bottom-right: turned upright, then mirrored.
        assertEquals(255, Color.red(BitmapCache.get("bitmap").getPixel(140, 130)), 40);
        click(R.id.ivShutter);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, show).setup().get();
        assertEquals(show.getStringExtra("filePath"), ((TextView) shown.findViewById(R.id.tv_file_path)).getText().toString());
        assertSame(BitmapCache.get("bitmap"), ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_picture)).getDrawable()).getBitmap());
    }
}
