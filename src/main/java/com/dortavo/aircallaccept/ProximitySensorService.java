/*
 * Registers a phone-state receiver in `onCreate` that copies each new state into the shared static
 * `Prefrences.PHONE_STATE`. `onStartCommand` adds the proximity listener. Every covered reading
 * checks that stored state and `Prefrences.isAirAnswerOn` before asking `TelecomManager` to accept
 * the call. `onDestroy` removes both the listener and the receiver, so a destroyed service reacts
 * to nothing.
 */
package com.dortavo.aircallaccept;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Started service that keeps the phone state from its broadcasts and answers a ringing call when
 * the proximity sensor is covered.
 */
public class ProximitySensorService extends Service implements
		SensorEventListener {

	SensorManager manager;
	Sensor sensor;

	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state is kept in static shared state, where tests also set it directly. A
			// broadcast without the extra stores null, which never matches ringing.
			Prefrences.PHONE_STATE = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		registerReceiver(phoneStateReceiver, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A failure here is only logged, and the service still returns sticky without a
			// listener.
			manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// `START_STICKY` asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// No uncover is needed between answers. Every covered reading during ringing, with the
		// flag on, calls `acceptRingingCall` again.
		if (event.values[0] == 0
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(Prefrences.PHONE_STATE)
				&& Prefrences.isAirAnswerOn) {
			Log.i(Prefrences.LOG_TAG, "Answer call");
			((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onDestroy() {
		manager.unregisterListener(this);
		unregisterReceiver(phoneStateReceiver);
		super.onDestroy();
	}
}
