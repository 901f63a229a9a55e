/*
 * Drives both background services with Robolectric. Sensor readings go through the shadow sensor
 * manager, phone state through real broadcasts, and music activity through the shadow
 * `AudioManager`. Answered calls are counted by a custom `TelecomManager` shadow, and music
 * commands are read back from the recorded broadcasts. `setUp` resets the static counter and
 * `Prefrences` fields because every test shares them.
 */
package com.dortavo.aircallaccept;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * This shadow replaces the stock `TelecomManager` shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProximitySensorServicesTest.RecordingTelecomManager.class)
public class ProximitySensorServicesTest {

	/** Counts the calls answered, which the stock shadow does not show. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecomManager extends ShadowTelecomManager {
		/**
		 * The counter is static because Robolectric makes the shadow instance, so tests read it
		 * through the class.
		 */
		static int answered;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			// Only the counter changes; no call state is touched.
			answered++;
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

	@Before
	public void setUp() {
		// The sensor is added before any service is created, so `getDefaultSensor` finds it.
		shadowOf(sensors).addSensor(proximity);
		RecordingTelecomManager.answered = 0;
		// A null state never matches ringing, so no test starts with a call to answer.
		Prefrences.PHONE_STATE = null;
		Prefrences.isAirAnswerOn = true;
	}

	void sense(float distance) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { distance }).build());
	}

	void cover(long millis) throws InterruptedException {
		sense(0);
		// This is a real sleep, so the cover length passes in wall-clock time. One
		// `coverShortMediumAndLong` run sleeps 200 + 700 + 1200 + 1200 = 3300 ms.
		Thread.sleep(millis);
		sense(5);
	}

	void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling the main looper delivers the broadcast to the receiver before the next reading.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void musicPlaying(boolean playing) {
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(playing);
	}

	/** Covers the sensor short, medium and long with music playing, then long with it stopped. */
	void coverShortMediumAndLong() throws InterruptedException {
		musicPlaying(true);
		cover(200);
		cover(700);
		cover(1200);
		musicPlaying(false);
		cover(1200);
	}

	List<String> musicCommands() {
		List<String> commands = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The shadow records every broadcast, phone-state ones included, so only the
			// music-command action is kept.
			if ("com.android.music.musicservicecommand".equals(intent.getAction())) {
				commands.add(intent.getStringExtra("command"));
			}
		}
		return commands;
	}

	@Test
	public void coveredSensorAnswersOnlyARingingCallWithAirCallOn() {
		// Creating and starting the service registers both the receiver and the sensor listener.
		Robolectric.buildService(ProximitySensorService.class).create().startCommand(0, 1);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		// A covered reading while idle must not answer.
		sense(0);
		assertEquals(0, RecordingTelecomManager.answered);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// Ringing with the sensor uncovered must not answer either.
		sense(5);
		assertEquals(0, RecordingTelecomManager.answered);
		// Ringing, covered and air answer on: the only case that answers.
		sense(0);
		assertEquals(1, RecordingTelecomManager.answered);
		Prefrences.isAirAnswerOn = false;
		// With the flag off, a covered reading during ringing is ignored.
		sense(0);
		assertEquals(1, RecordingTelecomManager.answered);
	}

	@Test
	public void coverTimeChoosesTheMusicCommand() throws Exception {
		Robolectric.buildService(ProximitySensorMusicService.class).create().startCommand(0, 1);
		coverShortMediumAndLong();
		// Expected mapping: 200 ms with music gives next, 700 ms gives previous, 1200 ms gives
		// pause, and 1200 ms without music gives togglepause.
		assertEquals(Arrays.asList("next", "previous", "pause", "togglepause"), musicCommands());
		// With Air media off, no command is sent.
		Prefrences.setIsAirMusicChangeOn(app, false);
		coverShortMediumAndLong();
		// The recorded broadcasts accumulate, so the count staying at 4 means the second run sent
		// nothing.
		assertEquals(4, musicCommands().size());
	}

	@Test
	public void destroyedServicesSendAndAnswerNothing() throws Exception {
		ServiceController<ProximitySensorService> call = Robolectric.buildService(ProximitySensorService.class).create().startCommand(0, 1);
		ServiceController<ProximitySensorMusicService> music = Robolectric.buildService(ProximitySensorMusicService.class).create().startCommand(0, 1);
		call.destroy();
		music.destroy();
		// The state is set directly, because the destroyed service's receiver no longer hears
		// broadcasts.
		Prefrences.PHONE_STATE = TelephonyManager.EXTRA_STATE_RINGING;
		cover(1200);
		assertEquals(0, RecordingTelecomManager.answered);
		assertEquals(Arrays.asList(), musicCommands());
	}
}
