/*
 * Shows a fixed help paragraph as the whole screen, built in code without a layout resource.
 */
package com.milavia.face.swap.changeface;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A short help text for the face crop screen.
 */
public class HelpScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// setPadding takes pixels, so the margin shrinks on denser screens.
		text.setPadding(24, 24, 24, 24);
		text.setText("Place a marker on every face: drag it to move it, use its handles to turn and size it, "
				+ "Add marker for one more. Crop cuts the faces out and swaps them. Tap a face in the list "
				+ "to paste, edit or delete it. Done opens the image editor.");
		setContentView(text);
	}
}
