/*
 * Seek-bar counterpart of the volume picker handler: a user drag stores the progress as the
 * volume, shows it in the picker, and applies it to the audio in wave state 0.
 */
package com.torsaria.musicspeedchanger;

import android.widget.SeekBar;

import com.elratro.numberpicker.NumberPicker;

final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;
	private final NumberPicker picker;

	VolumeSeekBarListener(final MainActivity activity, final NumberPicker picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int seekProgress, final boolean fromTouch) {
		// Non-touch changes are ignored, so the picker handler's setProgress call does not feed
		// the value back here.
		if (fromTouch) {
			this.activity.settings.volume = seekProgress;
			this.picker.setCurrent(this.activity.settings.volume);
			if (this.activity.waveView.getState() == 0) {
				// Monitor volume
				this.activity.setAudioVolume(this.activity.settings.volume);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {

	}
}
