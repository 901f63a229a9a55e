/*
 * Started service that listens to the proximity sensor and turns how long it stays covered into
 * media commands, broadcast to the music service command action. A reading of 0 records when
 * covering began, and the next non-zero reading measures the duration and picks next, previous, or
 * pause and play. Every action checks the stored switch again, so turning it off in settings stops
 * commands even while the listener stays registered. The listener is registered in onStartCommand
 * and removed in onDestroy.
 */
package com.dortavo.aircallaccept;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

public class ProximitySensorMusicService extends Service implements
		SensorEventListener {

	SensorManager manager;
	Sensor sensor;
	SensorEvent sensorEvent;
	AudioManager audio;
	Context context;
	/**
	 * currMill holds the time the sensor was last covered; it starts at 0, so an uncovered reading
	 * before any covering gives a very large difference and takes the long-hold branch.
	 */
	long currMill, newMill, timeDiff;

	String CMDTOGGLEPAUSE = "togglepause";
	String CMDPAUSE = "pause";
	String CMDPLAY = "play";
	String CMDPREVIOUS = "previous";
	String CMDNEXT = "next";
	String SERVICECMD = "com.android.music.musicservicecommand";
	String CMDNAME = "command";
	String CMDSTOP = "stop";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A registration failure is only printed, and the service then receives no sensor
			// events.
			manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service if it kills it.
		return START_STICKY;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		// Exactly 0 counts as covered; any other distance counts as uncovered and ends a hold.
		if (distance == 0) {
			currMill = System.currentTimeMillis();
		} else {
			// How long the sensor stayed covered picks the action:
			// short -> next, medium -> previous, long -> pause/play
			newMill = System.currentTimeMillis();
			timeDiff = newMill - currMill;
			Log.i("ACR", "Diff time " + timeDiff);
			// Holding 250 ms gives next, 700 ms gives previous, and 1500 ms gives pause or play
			// depending on whether music is active.
			if (timeDiff < 400) {
				Log.i("ACR", "Action Next");
				if (Prefrences.getIsAirMusicChangeOn(getApplicationContext()))
					getDefaultMusicPlayerControl(CMDNEXT);
			} else if (timeDiff >= 400 && timeDiff < 1000) {
				Log.i("ACR", "Action Prev");
				if (Prefrences.getIsAirMusicChangeOn(getApplicationContext()))
					getDefaultMusicPlayerControl(CMDPREVIOUS);
			} else {
				if (audio.isMusicActive()) {
					Log.i("ACR", "Action Pause");
					if (Prefrences.getIsAirMusicChangeOn(
							getApplicationContext()))
						getDefaultMusicPlayerControl(CMDPAUSE);
				} else if (!audio.isMusicActive()) {
					Log.i("ACR", "Action Play");
					if (Prefrences.getIsAirMusicChangeOn(getApplicationContext())) {
						// Sent directly instead of through getDefaultMusicPlayerControl, because
						// that helper broadcasts only while music is active and so could never
						// resume playback.
						Intent i = new Intent(SERVICECMD);
						i.putExtra(CMDNAME, CMDTOGGLEPAUSE);
						getApplicationContext().sendBroadcast(i);
					}

				}
			}
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onDestroy() {
		// Removing the listener stops sensor callbacks once the service is stopped.
		manager.unregisterListener(this);
		super.onDestroy();
	}

	public void getDefaultMusicPlayerControl(String cmd) {
		// Commands are broadcast only while music is playing, so next and previous do nothing when
		// playback is paused.
		if (audio.isMusicActive()) {
			Log.i("ACR", "Action " + cmd);
			Intent i = new Intent(SERVICECMD);
			i.putExtra(CMDNAME, cmd);
			getApplicationContext().sendBroadcast(i);
		}
	}

}
