/*
 * Puts real PNG files into the Robolectric media store and opens the gallery with the intent the
 * settings screen starts. It then sends proximity readings through the shadow sensor manager. The
 * picture on screen is told apart by its drawable's width. The tests check that waves move forward
 * and wrap, and that an empty store shows the empty text.
 */
package com.dortavo.aircallaccept;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	Context app = RuntimeEnvironment.getApplication();
	SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * This sensor is known to the manager only after `addSensor`. That has to happen before the
	 * gallery is built, because `onCreate` looks up the default proximity sensor.
	 */
	Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

	/** Stores two pictures, 1 and 2 pixels wide, so the shown one can be told by its width. */
	void storePictures() throws Exception {
		for (int width = 1; width <= 2; width++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture" + width + ".png");
			Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = app.getContentResolver().openOutputStream(picture)) {
				// Images 1 and 2 pixels wide and 1 pixel high, written as PNG at quality 100.
				Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	void wave() {
		// One wave is a covered reading (0) followed by an uncovered one (5), which is the pair
		// the gallery needs to step forward.
		for (float distance : new float[] { 0, 5 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { distance }).build());
		}
	}

	/** Opens the gallery from its row on the settings screen. */
	GalleryActivity openGallery() {
		Activity settings = Robolectric.buildActivity(ProximitySensorActivity.class).setup().get();
		settings.findViewById(R.id.rlGallery).performClick();
		// The gallery is built with exactly the intent the `rlGallery` click started.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	int shownWidth(GalleryActivity gallery) {
		// The test relies on this intrinsic width matching the stored picture's pixel width.
		return ((ImageView) gallery.findViewById(R.id.ivPicture)).getDrawable().getIntrinsicWidth();
	}

	@Test
	public void waveShowsNextPictureAndWraps() throws Exception {
		shadowOf(sensors).addSensor(proximity);
		storePictures();
		GalleryActivity gallery = openGallery();
		// Trace: the first stored picture is 1 wide. One wave gives index 1, width 2. A second
		// wave gives (1 + 1) % 2 = 0, width 1 again. This relies on the query returning rows in
		// insertion order.
		assertEquals(1, shownWidth(gallery));
		wave();
		assertEquals(2, shownWidth(gallery));
		wave();
		assertEquals(1, shownWidth(gallery));
	}

	@Test
	public void noPicturesShowsEmptyText() {
		// Nothing is stored and no sensor is added, so the list stays empty.
		GalleryActivity gallery = openGallery();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.tvEmpty).getVisibility());
	}
}
