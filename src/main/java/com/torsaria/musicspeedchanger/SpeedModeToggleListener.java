package com.torsaria.musicspeedchanger;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.elratro.numberpicker.NumberPicker;

//Toggle visibility of views for selected pitch entry mode
final class SpeedModeToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Layout shown in text entry mode
	 */
	private final LinearLayout checkedLayout;

	/**
	 * NumberPicker to alter pitch
	 */
	private final NumberPicker numberPicker;

	/**
	 * LinearLayout with SeekBar to change pitch
	 */
	private final LinearLayout seekLayout;
	
	/**
	 * SeekBar to change pitch
	 */
	private final SeekBar seekBar;

	/**
	 * EditText with current setting
	 */
	private final EditText valueText;

	/**
	 * Initializes a new instance of the SpeedModeToggleListener class.
	 * 
	 * @param a Activity reference
	 * @param lh Layout shown in text entry mode
	 * @param np NumberPicker to alter pitch
	 * @param ll LinearLayout with SeekBar to change pitch
	 * @param sb SeekBar to change pitch
	 * @param et EditText with current setting
	 */
	SpeedModeToggleListener(MainActivity a, LinearLayout lh, NumberPicker np,
			LinearLayout ll, SeekBar sb, EditText et) {
		this.activity = a;
		this.checkedLayout = lh;
		this.numberPicker = np;
		this.seekLayout = ll;
		this.seekBar = sb;
		this.valueText = et;
	}
	
	/**
	 * Checked shows the free text entry layout and hides the picker widgets. Unchecked does the
	 * reverse and syncs the widgets from waveView.
	 */
	public final void onCheckedChanged(CompoundButton buttonView, boolean state) {
		if (state) {
			//Text entry
			this.checkedLayout.setVisibility(View.VISIBLE);
			this.numberPicker.setVisibility(View.GONE);
			this.seekLayout.setVisibility(View.GONE);
			this.valueText.setText(String.valueOf(this.activity.waveView.getPitch()));
		} else {
			//SeekBar and NumberPicker
			this.checkedLayout.setVisibility(View.GONE);
			this.numberPicker.setVisibility(View.VISIBLE);
			this.seekLayout.setVisibility(View.VISIBLE);
			// Pitch is set to 0 before the SeekBar and NumberPicker are synced from waveView, so
			// both widgets start from the zero position.
			this.activity.applyPitch(0f);
			// SeekBar progress is pitch plus 24, so pitch -24..24 maps to progress 0..48. For
			// example, pitch 0 gives progress 24.
			this.seekBar.setProgress((int) this.activity.waveView.getPitch() + 24);
			this.numberPicker.setCurrent((int) this.activity.waveView.getPitch());
		}
	}
}
