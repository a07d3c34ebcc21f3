package com.torsaria.musicspeedchanger;

import android.widget.SeekBar;

//Change the pitch shift
final class PitchPickerListener implements com.elratro.numberpicker.OnChangedListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Indicate the current pitch shift value
	 */
	private final SeekBar seekBar;

	/**
	 * Initializes a new instance of the PitchPickerListener class.
	 * 
	 * @param a Activity reference
	 * @param sb Indicate the current pitch shift value
	 */
	PitchPickerListener(MainActivity a, SeekBar sb) {
		this.activity = a;
		this.seekBar = sb;
	}
	
	/**
	 * Keeps the SeekBar in step: number 6 sets progress 30. That change is not fromUser, so
	 * PitchSeekBarListener does not forward it again.
	 */
	@Override
	public final void onChanged(int number) {
		//Set pitch
		this.seekBar.setProgress(number + 24);
		this.activity.applyPitch(number);
	}
}
