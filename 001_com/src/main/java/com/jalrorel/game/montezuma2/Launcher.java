package com.jalrorel.game.montezuma2;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;

/**
 * The program's start. It creates the wrapper's host AppCtrl and hands it the lifecycle, the
 * activity results and the sensor events, as AndroidDemoStarter does for the packed game.
 */
public class Launcher extends Activity implements SensorEventListener {
    private AppCtrl host;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        host = new AppCtrl(this);
        host.onCreate(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        host.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.onResume();
    }

    @Override
    protected void onPause() {
        host.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        host.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        host.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        host.onSaveInstanceState(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        host.onSensorChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        host.onAccuracyChanged(sensor, accuracy);
    }
}
