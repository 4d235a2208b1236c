/*
 * Builds a small fake device under Robolectric, launches CameraActivity on it, prints the
 * resulting view tree and renders the whole window into a PNG. host() fills the shadow camera and
 * sensor tables and must run before the activity is built so they already hold the two cameras and
 * the accelerometer when it starts; CameraActivityTest calls it from its @Before as well. print()
 * walks the decor view depth first, one line per view.
 */
package net.prisario.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.prisario.camera.activity.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** The app's start on its host, Robolectric: prints the screen's views, writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The host's part: back camera 0, front camera 1, an accelerometer. */
    public static void host() {
        // Each id is also used as its facing value: Android's CAMERA_FACING_BACK is 0 and
        // CAMERA_FACING_FRONT is 1, so camera 0 faces back and camera 1 faces front, as CameraIds
        // expects.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Without this the shadow SensorManager lists no accelerometer to give out.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void start() throws Exception {
        host();
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is attached and laid out and has a real size before the bitmap below is made from it.
        View root = Robolectric.buildActivity(CameraActivity.class).setup().get().getWindow().getDecorView();
        print(root, "");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // getResourceEntryName gives only the bare name, so a view prints as for example
        // "ImageView #ivShutter".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // isShown is false when the view or any ancestor is not VISIBLE, so every child of a
        // hidden group is marked hidden too.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isShown() ? "" : " (hidden)"));
        // The instanceof check sits in the loop condition, so plain views run no pass; each level
        // down adds two spaces of indent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
