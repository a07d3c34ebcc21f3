/*
 * Reverses the picker-side mapping: when the user drags the bar, its progress becomes a signed
 * percentage that is pushed to the number picker and applied as tempo.
 */
package com.torsaria.musicspeedchanger;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.elratro.numberpicker.NumberPicker;

/**
 * Maps bar progress back to a signed percentage. Uses wideRange when the box is checked and
 * normalRange otherwise; each holds {min, max}.
 */
final class BalanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;
	private final CheckBox box;
	private final int[] wideRange;
	private final int[] normalRange;
	private final NumberPicker picker;

	BalanceSeekBarListener(final MainActivity activity,
			final CheckBox box, final int[] wideRange,
			final int[] normalRange, final NumberPicker picker) {
		this.activity = activity;
		this.box = box;
		this.wideRange = wideRange;
		this.normalRange = normalRange;
		this.picker = picker;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
		// Only user touches are handled. A setProgress call from the picker side also fires this
		// callback with fromTouch false, so skipping those calls keeps the value from echoing
		// back.
		if (fromTouch) {
			int value;
			if (this.box.isChecked()) {
				// Progress below max is scaled back onto [min, 0]; with {-50, 100}, progress 50
				// gives 50*(50-100)/100 = -25. Progress above max maps one to one, so 130 gives
				// 30. The float cast keeps the division from truncating early, and the final int
				// cast truncates toward zero.
				if (progress < this.wideRange[1]) {
					value = (int) ((float) Math.abs(this.wideRange[0]) * (progress - this.wideRange[1]) / this.wideRange[1]);
				}
				else {
					value = progress - this.wideRange[1];
				}
			}
			else {
				if (progress < this.normalRange[1]) {
					value = (int) ((float) Math.abs(this.normalRange[0]) * (progress - this.normalRange[1]) / this.normalRange[1]);
				}
				else {
					value = progress - this.normalRange[1];
				}
			}
			this.picker.setCurrent(value);
			this.activity.applyTempo(value);
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {

	}
}
