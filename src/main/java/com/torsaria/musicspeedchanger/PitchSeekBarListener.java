package com.torsaria.musicspeedchanger;

import android.widget.SeekBar;

import com.elratro.numberpicker.NumberPicker;

//Change pitch shift when SeekBar changes
final class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * NumberPicker to change pitch
	 */
	private final NumberPicker numberPicker;

	/**
	 * Initializes a new instance of the PitchSeekBarListener class.
	 * 
	 * @param a Activity reference
	 * @param np NumberPicker to change pitch
	 */
	PitchSeekBarListener(MainActivity a, NumberPicker np) {
		this.activity = a;
		this.numberPicker = np;
	}

	/**
	 * Only user drags are forwarded. Progress set from code, as PitchPickerListener does, is
	 * skipped, so the two widgets do not keep updating each other.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress 0..48 maps to pitch -24..24 by subtracting 24. For example, progress 30
			// gives pitch 6.
			this.numberPicker.setCurrent(progress - 24);
			this.activity.applyPitch(progress - 24f);
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}
	
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
