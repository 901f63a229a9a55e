/*
 * Shows the help layout and gives its title view the header font from `Prefrences`; nothing else
 * happens here.
 */
package com.dortavo.aircallaccept;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells how a hand over the proximity sensor answers calls, changes tracks and turns pictures.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		Prefrences.setFont(this, findViewById(R.id.tvHelpTitle), Prefrences.HEADER_FONT_PATH);
	}
}
