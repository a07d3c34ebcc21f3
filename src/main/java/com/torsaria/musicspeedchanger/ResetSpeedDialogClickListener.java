/*
 * Dialog button handler that resets the tempo to zero whichever button was pressed: the tempo
 * button shows 0% and the activity applies a tempo of 0.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ResetSpeedDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ResetSpeedDialogClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.tempoButton.setText("0%");
		this.activity.applyTempo(0.0f);
	}
}
