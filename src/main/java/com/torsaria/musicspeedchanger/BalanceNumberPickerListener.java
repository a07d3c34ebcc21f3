/*
 * Keeps the seek bar in step with the number picker. It turns the picker's signed percentage into
 * bar progress, using the wide range when the box is checked and the normal range otherwise, then
 * applies the value as tempo.
 */
package com.torsaria.musicspeedchanger;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.elratro.numberpicker.OnChangedListener;

final class BalanceNumberPickerListener implements OnChangedListener {
	final MainActivity activity;
	private final CheckBox box;
	private final int[] wideRange;
	private final int[] normalRange;
	private final SeekBar bar;

	BalanceNumberPickerListener(final MainActivity activity,
			final CheckBox box, final int[] wideRange,
			final int[] normalRange, final SeekBar bar) {
		this.activity = activity;
		this.box = box;
		this.wideRange = wideRange;
		this.normalRange = normalRange;
		this.bar = bar;
	}

	@Override
	public final void onChanged(final int value) {
		int progress;
		// Each range is {min, max}, and progress equal to max stands for zero. Negatives are
		// scaled from |min| steps onto max steps; for example, with {-50, 100}, -25 gives
		// 100/50*25 = 50 and 30 gives 130.
		if (this.box.isChecked()) {
			if (value < 0) {
				progress = (int) (((float) this.wideRange[1] / Math.abs(this.wideRange[0])) * (Math.abs(this.wideRange[0]) + value));
			}
			else {
				progress = this.wideRange[1] + value;
			}
		}
		else {
			if (value < 0) {
				progress = (int) (((float) this.normalRange[1] / Math.abs(this.normalRange[0])) * (Math.abs(this.normalRange[0]) + value));
			}
			else {
				progress = this.normalRange[1] + value;
			}
		}
		this.bar.setProgress(progress);
		this.activity.applyTempo(value);
	}
}
