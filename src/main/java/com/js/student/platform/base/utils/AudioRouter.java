/*
 * Switches audio output between the loudspeaker and the earpiece from proximity sensor readings,
 * through one shared instance. init must run first, because it fills in the audio manager, the
 * sensor manager and the sensor. Until then startListening and stopListening do nothing, and both
 * routing methods skip their work. While the listener is registered, each sensor event stores the
 * reading and calls routeToSpeaker or routeToEarpiece.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 根据距离传感器的读数在扬声器和听筒之间切换音频输出。
 */
public class AudioRouter {

    private static AudioRouter instance = null;

    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    /**
     * Latest distance value, written by each sensor event before it is compared.
     */
    private float proximity;

    public static AudioRouter getInstance() {
        if (instance == null) {
            instance = new AudioRouter();
        }
        return instance;
    }

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device with no proximity sensor.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void startListening() {
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopListening() {
        if (sensorManager != null) {
            // unregisterListener with only a listener removes that listener from every sensor it
            // was registered for.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            proximity = event.values[0];
            // A reading equal to the sensor's maximum range means nothing is near, so output goes
            // to the speaker. Any smaller value, such as 0 with the phone held to the ear, goes to
            // the earpiece.
            if (proximity == proximitySensor.getMaximumRange()) {
                routeToSpeaker();
            } else {
                routeToEarpiece();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Route audio to Speaker.
     */
    public void routeToSpeaker() {
        if (audioManager != null) {
            // Set audio mode to "Normal"
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // If speakerphone still reads as off after the first call, it is set again and the
            // voice-call stream is raised to its maximum. The flags value 0 shows no volume UI.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }
    //通过类本身的方法setForceUse来实现切换至听筒

    /**
     * Route audio to Earpiece.
     */
    public void routeToEarpiece() {
        if (audioManager != null) {
            // From API 21 the earpiece path uses communication mode plus a forced-use setting;
            // older versions only switch to in-call mode.
            if (Build.VERSION.SDK_INT >= 21) {
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                try {
                    // AudioSystem is reached by reflection. Any lookup or call failure is only
                    // printed, which leaves the mode change and the speakerphone step to do the
                    // routing.
                    Class audioSystemClass = Class.forName("android.media.AudioSystem");
                    Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                    setForceUse.invoke(null, 1, 0);//音频数据数据输出路由及模式，0为不强制使用扬声器
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            // Speakerphone is turned off, and voice-call volume is set to its maximum, only when
            // speakerphone was on.
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }
}
