/*
 * Dialog button handler that sets the stored volume back to 100.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ResetVolumeDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ResetVolumeDialogClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.settings.volume = 100;
		// The audio volume changes only in state 0. While a file is opening or has failed, only
		// the setting is stored.
		if (this.activity.waveView.getState() == 0) {
			// Monitor volume
			this.activity.setAudioVolume(this.activity.settings.volume);
		}
	}
}
