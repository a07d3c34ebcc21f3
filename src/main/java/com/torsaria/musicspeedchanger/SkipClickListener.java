/*
 * On click, toggles between play and pause through the activity, only while the wave view's state
 * is 0 or below.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
	final MainActivity activity;

	SkipClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (this.activity.waveView.getState() <= 0) {
			MainActivity.togglePlayPause(this.activity);
		}
	}
}
