/*
 * Switches the percentage controls between two ranges when the check box toggles: limits while
 * checked and defaults while unchecked, each {min, max}. The bar's maximum becomes twice the
 * range's max, so progress equal to max stands for zero. The picker range and the min and max
 * labels follow the new range, and the picker's current value is re-mapped to bar progress.
 */
package com.torsaria.musicspeedchanger;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elratro.numberpicker.NumberPicker;

final class PercentCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final MainActivity activity;
	private final NumberPicker picker;
	private final SeekBar bar;
	private final int[] limits;
	private final TextView maxLabel;
	private final TextView minLabel;
	private final int[] defaults;

	PercentCheckedChangeListener(final MainActivity activity, final NumberPicker picker,
			final SeekBar bar, final int[] limits, final TextView maxLabel,
			final TextView minLabel, final int[] defaults) {
		this.activity = activity;
		this.picker = picker;
		this.bar = bar;
		this.limits = limits;
		this.maxLabel = maxLabel;
		this.minLabel = minLabel;
		this.defaults = defaults;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
		// The value is read before setRange changes the picker, so the old setting carries over
		// into the new range.
		int progress, value = this.picker.getCurrent();
		if (checked) {
			// Switch to the range used while checked
			this.bar.setMax(this.limits[1] * 2);
			this.picker.setRange(this.limits[0], this.limits[1]);
			this.maxLabel.setText(String.valueOf(this.limits[1]) + "%");
			this.minLabel.setText(String.valueOf(this.limits[0]) + "%");
			// Uses the same mapping as the picker listener; with limits {-75, 200}, a value of -30
			// gives 200/75*45 = 120, and 40 gives 240.
			if (value < 0) {
				progress = (int) (((float) this.limits[1] / Math.abs(this.limits[0])) * (Math.abs(this.limits[0]) + value));
			}
			else {
				progress = this.limits[1] + value;
			}
		}
		else {
			// Switch back to the default range, clamping the current value into it
			if (value < this.defaults[0]) {
				value = this.defaults[0];
			}
			else if (value > this.defaults[1]) {
				value = this.defaults[1];
			}
			// After clamping with defaults {-50, 100}, a value of 150 becomes 100 and -70 becomes
			// -50. The bar max is then 200, so progress 100 stands for 0.
			this.bar.setMax(this.defaults[1] * 2);
			this.picker.setRange(this.defaults[0], this.defaults[1]);
			this.maxLabel.setText(String.valueOf(this.defaults[1]) + "%");
			this.minLabel.setText(String.valueOf(this.defaults[0]) + "%");
			if (value < 0) {
				progress = (int) (((float) this.defaults[1] / Math.abs(this.defaults[0])) * (Math.abs(this.defaults[0]) + value));
			}
			else {
				progress = this.defaults[1] + value;
			}
		}
		// Progress is set only after setMax, so it is measured against the new maximum rather than
		// clamped to the old one. The picker then receives the possibly clamped value.
		this.bar.setProgress(progress);
		this.picker.setCurrent(value);
	}
}
