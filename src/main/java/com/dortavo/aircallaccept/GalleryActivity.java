/*
 * Collects every picture in the shared media store once, on creation, as content URIs in
 * `pictures`, then shows the first. `onResume` and `onPause` add and remove the sensor listener,
 * so waves only count while the screen is in front. `onSensorChanged` keeps `covered` and
 * `current` between readings, so a full cover then uncover moves `current` on and calls `show`.
 */
package com.dortavo.aircallaccept;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

/**
 * Air gallery: shows the phone's pictures one at a time, and a wave over the proximity sensor (a
 * covered reading followed by an uncovered one) shows the next, wrapping after the last.
 */
public class GalleryActivity extends Activity implements SensorEventListener {

	SensorManager manager;
	Sensor sensor;
	ImageView ivPicture;
	List<Uri> pictures = new ArrayList<Uri>();
	/**
	 * Index into `pictures` of the picture on screen. It starts at 0 to match the first picture
	 * shown in `onCreate`.
	 */
	int current;
	/**
	 * Set by a covered reading and cleared by the next uncovered one. A run of covered readings
	 * therefore still gives only one step forward.
	 */
	boolean covered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getContentResolver().query(images,
				new String[] { MediaStore.Images.Media._ID }, null, null, null);
		// A null cursor leaves the list empty, so the empty text is shown instead.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is the row id, since the projection asks only for `_ID`.
				pictures.add(ContentUris.withAppendedId(images, cursor.getLong(0)));
			}
			cursor.close();
		}
		if (pictures.isEmpty()) {
			findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
		} else {
			show(pictures.get(0));
		}
	}

	void show(Uri picture) {
		try {
			// A missing file only logs the trace and leaves the previous picture on screen.
			ivPicture.setImageBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(picture)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading of exactly 0 counts as covered; any other distance counts as uncovered.
		if (event.values[0] == 0) {
			covered = true;
		} else if (covered) {
			covered = false;
			// The guard keeps the modulo below from dividing by a size of zero.
			if (!pictures.isEmpty()) {
				// With two pictures and `current` at 1, (1 + 1) % 2 gives 0, so the gallery wraps
				// back to the first picture.
				current = (current + 1) % pictures.size();
				show(pictures.get(current));
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
