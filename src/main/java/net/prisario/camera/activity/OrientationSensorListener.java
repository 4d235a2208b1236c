package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Works out from the accelerometer how far the device is turned from upright portrait, in whole
 * degrees 0-359 clockwise, and sends it to the handler as message 888 in arg1. A device lying
 * nearly flat has no such angle and sends nothing.
 */
public class OrientationSensorListener implements SensorEventListener {
    private final Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        orientation = (orientation % 360 + 360) % 360;
        handler.obtainMessage(888, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
