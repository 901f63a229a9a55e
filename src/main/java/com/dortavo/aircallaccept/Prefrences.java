/*
 * Stores two on/off switches in the app's default SharedPreferences, and both read back as true
 * until they are first set. It also holds process-wide static flags, font asset names, a
 * dp-to-pixel helper and a helper that applies a font to a view. The settings activity writes the
 * switches and the music service reads them on every sensor event, so both see the same stored
 * values.
 */
package com.dortavo.aircallaccept;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Prefrences {

	public static final String IS_AIR_CALL_RECEIV_ON = "isAirCallReceiveOn";

	public static final String IS_AIR_MUSIC_CHANGE_ON = "isAirMusicChangeOn";

	/**
	 * Activity and service both go through this default preferences file, so a value set on one
	 * side is read on the other.
	 */
	static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public final static String LOG_TAG = "AIRCALLRECEIVE";

	/**
	 * Static and mutable, so it holds its value only while the process lives; the settings
	 * activity sets it whenever the call service is started or stopped.
	 */
	public static boolean isAirAnswerOn = false;

	public static String PHONE_STATE = null;

	public static boolean isOffHook = false;

	public static void setIsAirCallReceiveOn(Context context,
			boolean isAirCallReceiveOn) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(Prefrences.IS_AIR_CALL_RECEIV_ON, isAirCallReceiveOn);
		// commit() writes synchronously, so a getter called right after returns the new value.
		editor.commit();
	}

	public static boolean getIsAirCallReceiveOn(Context context) {
		// An unset key yields true, so on a fresh install the feature counts as switched on.
		return getSharedPreferences(context).getBoolean(
				Prefrences.IS_AIR_CALL_RECEIV_ON, true);
	}

	public static void setIsAirMusicChangeOn(Context context,
			boolean isAirMusicChangeOn) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(Prefrences.IS_AIR_MUSIC_CHANGE_ON, isAirMusicChangeOn);
		editor.commit();
	}

	public static boolean getIsAirMusicChangeOn(Context context) {
		return getSharedPreferences(context).getBoolean(
				Prefrences.IS_AIR_MUSIC_CHANGE_ON, true);
	}

	public static final String CONTENT_BOLD_FONT_PATH = "ROBOTO-MEDIUM.TTF";

	public static final String HEADER_FONT_PATH = "TEMPSITC.TTF";

	public static int dpToPx(Context mContext, int dp) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		// Scales by horizontal physical dpi over the 160 baseline; for example, 10 dp at an xdpi
		// of 320 gives round(10 * 2.0) = 20 px.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static final String DEV_ACC_NAME = "Example Publisher";

	/**
	 * The context must be an Activity or the cast throws; the typeface is loaded from the assets
	 * folder afresh on each call.
	 */
	public static void setFont(final Context context, final View v, final String fontPath) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
				// Views that are not TextViews are left unchanged.
				if (v instanceof TextView) {
					((TextView) v).setTypeface(tf);
					v.postInvalidate();
				} else if (v instanceof EditText) {
					((EditText) v).setTypeface(tf);
					v.postInvalidate();
				} else if (v instanceof Button) {
					((Button) v).setTypeface(tf);
					v.postInvalidate();
				}
			}
		});
	}
}
