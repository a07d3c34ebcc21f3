/*
 * Opens the tempo dialog on click, but only when the wave view's state is 0 or below, not while
 * opening or after an error.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class FastForwardClickListener implements View.OnClickListener {
	final MainActivity activity;

	FastForwardClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (this.activity.waveView.getState() <= 0) {
			MainActivity.showTempoDialog(this.activity);
		}
	}
}
