/*
 * Mirror of the start nudge: on click, sets the selection end to the cursor's current time, both
 * in the wave view and in the activity.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class NudgeUpClickListener implements View.OnClickListener {
	final MainActivity activity;

	NudgeUpClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		if (this.activity.waveView.getState() <= 0) {
			final float currentTime = this.activity.waveView.getCurrentTime();
			// Only a time strictly after the start is accepted, which keeps the start before the
			// end.
			if (currentTime  > this.activity.waveView.getStartTime()){
				this.activity.waveView.updateHandlePosition(currentTime, true);
				this.activity.setEndTime(currentTime);
			}
		}
	}
}
