package cn.talletia.music;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.RemoteException;

import cn.talletia.music.config.Config;

class StepDetector implements SensorEventListener {

    // set the sensor offset to count as a step
    private final float OFFSET_INTERVAL=30f;
    private long lastStepTime = 0L;
    StepDetector() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Config config;
        config = Config.getInstance();
        if(config != null){
            // Only accelerometer events are handled, and only while supportSensor is true.
            if((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) && config.supportSensor) {
                isStep(event.values);
            }
        }
    }

    // determine whether step done
    private void isStep(float[] values) {
        // Squared magnitude, compared without a square root against the squared threshold, so a
        // shake must pass 30 m/s^2; gravity alone gives about 9.8.
        float sensorInterval = (values[0]*values[0] + values[1]*values[1] + values[2]*values[2]);
        if(sensorInterval > OFFSET_INTERVAL * OFFSET_INTERVAL){
            // hand shaking
            long curTime = System.currentTimeMillis();
            // Debounce: at most one next() per 200 ms. lastStepTime is updated even when the
            // service is null or the call throws.
            if(curTime - lastStepTime > 200L){
                // time interval must be larger than 200ms
                if(ServiceUtil.sService != null) {
                    try {
                        ServiceUtil.sService.next();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                lastStepTime = curTime;
            }
        }
    }

}
