/*
 * Settings screen with two toggles that save the switches through Prefrences and start or stop two
 * background services to match them. Four rows open help, a gallery, a store search and the store
 * page for this app, and each may first show an interstitial ad. The field id remembers which row
 * was clicked so the ad's close listener can carry out that action afterwards. A new interstitial
 * is built in onResume and dropped in onPause, so only an ad loaded during the current foreground
 * period can be shown.
 */
package com.dortavo.aircallaccept;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ProximitySensorActivity extends Activity implements OnClickListener, OnCheckedChangeListener {
	
	public static ITelephony telephonyService;

	LinearLayout rlGetMore, rlRateUs, rlHelp, rlGallery;
	ToggleButton tbCall, tbMedia;
	TextView tvGallery;
	/**
	 * Created in init and reused for both startService and stopService, so it must exist before
	 * any toggle event arrives.
	 */
	Intent onIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// init sets the toggles' checked state before addListener attaches listeners, so restoring
		// them does not trigger onCheckedChanged and its toasts.
		initControls();
		init();
		addListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, replacing any earlier interstitial and reloading
		// the banner.
		loadAd();
	}

	public void initControls() {
		tbCall = (ToggleButton) findViewById(R.id.tgCall);
		tbMedia = (ToggleButton) findViewById(R.id.tgMedia);
		tvGallery = (TextView) findViewById(R.id.tvGallery);
		rlGallery = (LinearLayout) findViewById(R.id.rlGallery);

		Prefrences.setFont(this, findViewById(R.id.tvGallery), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvAirCall), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvAirMedia), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvHeaderTitle), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvGetMore), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvHelp), Prefrences.CONTENT_BOLD_FONT_PATH);
		Prefrences.setFont(this, findViewById(R.id.tvRateUs), Prefrences.CONTENT_BOLD_FONT_PATH);
	}

	
	/**
	 * Row id of the last click, read by onAdClosed; before any click it is 0, which falls to the
	 * default branch and does nothing.
	 */
	private int id;
	private InterstitialAd interstitial;

	private void loadAd() {
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));

			// Loading is asynchronous, so onClick checks isLoaded() and goes straight to the
			// action if the ad is not ready yet.
			interstitial.loadAd(new AdRequest.Builder().build());
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Continue with the action that was clicked before the ad was shown
					switch (id) {
					case R.id.rlGallery:
						loadGallery();
						break;
					case R.id.rlHelp:
						loadHelpAct();
						break;
					case R.id.rlRateUs:
						loadRateUs();
						break;
					case R.id.rlGetMore:
						loadGetMore();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			// On failure the interstitial may be null or never load, and clicks then go straight
			// to their actions.
			e.printStackTrace();
		}
		// The banner load sits outside the try, so a failure here is not caught.
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void init() {
		onIntent = new Intent(this, ProximitySensorService.class);
		tbCall.setChecked(Prefrences.getIsAirCallReceiveOn(this));
		tbMedia.setChecked(Prefrences.getIsAirMusicChangeOn(this));
		// Because the preference defaults to true, both services start on first launch without the
		// toggles being touched.
		if (Prefrences.getIsAirCallReceiveOn(this)) {
			Prefrences.isAirAnswerOn = true;
			startService(onIntent);
		}
		if (Prefrences.getIsAirMusicChangeOn(this)) {
			Intent playMusic = new Intent(this, ProximitySensorMusicService.class);
			startService(playMusic);
		}

	}

	private void addListener() {
		tbCall.setOnCheckedChangeListener(this);
		tbMedia.setOnCheckedChangeListener(this);
		findViewById(R.id.rlGetMore).setOnClickListener(this);
		findViewById(R.id.ivGet_More).setOnClickListener(this);
		findViewById(R.id.rlRateUs).setOnClickListener(this);
		findViewById(R.id.rlHelp).setOnClickListener(this);
		findViewById(R.id.rlGallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rlGetMore:
		// The image and its row share one action; id is set to the row's id so the switch in
		// onAdClosed matches it.
		case R.id.ivGet_More:
			id = R.id.rlGetMore;
			// Shows the ad if one is ready and leaves the action to onAdClosed; otherwise it acts
			// at once.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadGetMore();
			}
			break;
		case R.id.rlGallery:
			id = R.id.rlGallery;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadGallery();
			}
			break;
		case R.id.rlHelp:
			id = R.id.rlHelp;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadHelpAct();
			}
			break;
		case R.id.rlRateUs:
			id = R.id.rlRateUs;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				loadRateUs();
			}
			break;
		}
	}

	private void loadHelpAct() {
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);
	}

	private void loadGetMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		// Opens a store search for apps by the publisher name held in Prefrences.
		intentG.setData(Uri.parse("market://search?q=pub:" + Prefrences.DEV_ACC_NAME));
		startActivity(intentG);
	}

	private void loadRateUs() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store page for this app's own package name.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
	}

	private void loadGallery() {
		Intent i = new Intent(this, GalleryActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (compoundButton.getId()) {
		case R.id.tgCall:
			// The new value is saved before the service is started or stopped, so a service
			// reading the preference sees it.
			Prefrences.setIsAirCallReceiveOn(this, isChecked);
			if (isChecked) {
				Prefrences.isAirAnswerOn = true;
				Toast toast = Toast.makeText(this, "Air Call manage is activated.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				startService(onIntent);
			} else {
				Prefrences.isAirAnswerOn = false;
				Prefrences.setIsAirCallReceiveOn(this, false);
				Toast toast = Toast.makeText(this, "Air Call manage is deactivated.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				stopService(onIntent);
			}
			break;
		case R.id.tgMedia:
			Prefrences.setIsAirMusicChangeOn(this, isChecked);
			// An intent for the same service class identifies the running instance, so stopService
			// stops the one started earlier.
			Intent playMusic = new Intent(this, ProximitySensorMusicService.class);
			if (isChecked) {
				Toast toast = Toast.makeText(this, "Air media manage is activated.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				startService(playMusic);
			} else {
				Toast toast = Toast.makeText(this, "Air media manage is deactivated.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Prefrences.setIsAirMusicChangeOn(this, false);
				stopService(playMusic);
			}
			
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the interstitial null, clicks skip the ad until onResume builds a new one.
		interstitial = null;
	}
}
