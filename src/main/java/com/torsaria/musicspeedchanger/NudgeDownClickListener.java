/*
 * Click handler that moves the selection's start handle to the cursor's current time and passes
 * that time to the activity, only when the wave view's state is 0 or below.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class NudgeDownClickListener implements View.OnClickListener {
	final MainActivity activity;

	NudgeDownClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (this.activity.waveView.getState() <= 0) {
			// Move the start handle to the current position
			final float currentTime = this.activity.waveView.getCurrentTime();
			// The start must stay strictly before the end, so a cursor at or past the end time
			// leaves the selection as it is.
			if (currentTime < this.activity.waveView.getEndTime()){
				this.activity.waveView.updateHandlePosition(currentTime, false);
				this.activity.setStartTime(currentTime);
			}
		}
	}
}
