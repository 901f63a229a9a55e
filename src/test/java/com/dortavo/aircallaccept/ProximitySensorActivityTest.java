/*
 * Launches the settings screen through the manifest's launch intent. It checks the two toggles
 * against saved preferences, the services they start and stop, the toasts they show, and the
 * activities opened by the market, help and more rows. Service checks read `ShadowApplication`'s
 * started and stopped queues in order. Static `Prefrences` state is reset in `launch` because
 * tests share it.
 */
package com.dortavo.aircallaccept;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProximitySensorActivityTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);

	/** Starts the launcher activity that the manifest names, as the home screen would. */
	ProximitySensorActivity launch() throws Exception {
		// The flag is static and outlives earlier tests. Resetting it lets the fresh-install test
		// prove that the launch turns it on.
		Prefrences.isAirAnswerOn = false;
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so the cast below fails if the manifest names
		// another launcher activity.
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		return (ProximitySensorActivity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}

	void assertStarted(Class<?> service) {
		// `getNextStartedService` takes services off the queue one at a time, so consecutive calls
		// check the order in which services were started.
		assertEquals(new ComponentName(app, service), shadowApp.getNextStartedService().getComponent());
	}

	@Test
	public void launchStartsBothServicesOnFreshInstall() throws Exception {
		ProximitySensorActivity activity = launch();
		// A fresh install has no saved values, so both toggles start checked and air answer is
		// turned on.
		assertTrue(activity.tbCall.isChecked() && activity.tbMedia.isChecked() && Prefrences.isAirAnswerOn);
		assertStarted(ProximitySensorService.class);
		// The call service is expected before the music service.
		assertStarted(ProximitySensorMusicService.class);
	}

	@Test
	public void launchShowsSavedSettings() throws Exception {
		Prefrences.setIsAirCallReceiveOn(app, false);
		ProximitySensorActivity activity = launch();
		assertFalse(activity.tbCall.isChecked());
		assertTrue(activity.tbMedia.isChecked());
		assertStarted(ProximitySensorMusicService.class);
		// With calls saved as off, only the music service starts, and the queue is then empty.
		assertNull(shadowApp.getNextStartedService());
	}

	/** Turns a toggle off and on again, checking the saved setting, the toast and the service. */
	void toggleOffAndOn(int toggle, Class<?> service, String offToast, String key) throws Exception {
		Activity activity = launch();
		// This drops the services the launch itself started, so the next entries come from the
		// toggle clicks.
		shadowApp.clearStartedServices();
		activity.findViewById(toggle).performClick();
		// The default of true makes this fail if the click never saved the key. Later the default
		// of false plays the same role for the second click.
		assertFalse(Prefrences.getSharedPreferences(app).getBoolean(key, true));
		assertEquals(offToast, ShadowToast.getTextOfLatestToast());
		// Turning off must stop exactly this toggle's service.
		assertEquals(new ComponentName(app, service), shadowApp.getNextStoppedService().getComponent());
		activity.findViewById(toggle).performClick();
		assertTrue(Prefrences.getSharedPreferences(app).getBoolean(key, false));
		assertStarted(service);
	}

	@Test
	public void airCallToggleSavesAndStopsOrStartsItsService() throws Exception {
		toggleOffAndOn(R.id.tgCall, ProximitySensorService.class, "Air Call manage is deactivated.", Prefrences.IS_AIR_CALL_RECEIV_ON);
	}

	@Test
	public void airMediaToggleSavesAndStopsOrStartsItsService() throws Exception {
		toggleOffAndOn(R.id.tgMedia, ProximitySensorMusicService.class, "Air media manage is deactivated.", Prefrences.IS_AIR_MUSIC_CHANGE_ON);
	}

	Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void getMoreRowAndIconOpenPublisherSearchAfterTheAd() throws Exception {
		ProximitySensorActivity activity = launch();
		String search = "market://search?q=pub:" + Prefrences.DEV_ACC_NAME;
		// The row and the icon must both lead to the same publisher search built from
		// `DEV_ACC_NAME`.
		assertEquals(search, click(activity, R.id.rlGetMore).getDataString());
		assertEquals(search, click(activity, R.id.ivGet_More).getDataString());
	}

	@Test
	public void rateUsOpensThisAppsMarketPage() throws Exception {
		Intent intent = click(launch(), R.id.rlRateUs);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market details page must carry this app's package name.
		assertEquals("market://details?id=com.dortavo.aircallaccept", intent.getDataString());
	}

	@Test
	public void helpOpensAndTellsHowToUseTheSensor() throws Exception {
		// Help is built from the intent the help row started.
		Activity help = Robolectric.buildActivity(HelpActivity.class, click(launch(), R.id.rlHelp)).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.tvHelpText)).getText().toString().contains("proximity sensor"));
	}

	@Test
	public void dpToPxScalesByHorizontalDpi() {
		// The expected 20 is 10 dp × 320 / 160.
		app.getResources().getDisplayMetrics().xdpi = 320;
		assertEquals(20, Prefrences.dpToPx(app, 10));
	}
}
