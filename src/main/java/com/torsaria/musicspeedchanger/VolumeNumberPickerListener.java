/*
 * Picker handler for volume. It stores the new value in the activity's settings, moves the seek
 * bar to it, and applies it to the audio only in wave state 0.
 */
package com.torsaria.musicspeedchanger;

import android.widget.SeekBar;

import com.elratro.numberpicker.OnChangedListener;

final class VolumeNumberPickerListener implements OnChangedListener {
	final MainActivity activity;
	private final SeekBar bar;

	VolumeNumberPickerListener(final MainActivity activity, final SeekBar bar) {
		this.activity = activity;
		this.bar = bar;
	}

	@Override
	public final void onChanged(final int newVolume) {
		this.activity.settings.volume = newVolume;
		this.bar.setProgress(this.activity.settings.volume);
		if (this.activity.waveView.getState() == 0) {
			// Monitor volume
			this.activity.setAudioVolume(this.activity.settings.volume);
		}
	}
}
