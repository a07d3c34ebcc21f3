package com.torsaria.musicspeedchanger;

import android.text.Editable;
import android.text.TextWatcher;

//Change pitch by entering a number
final class PitchTextWatcher implements TextWatcher {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the PitchTextWatcher class.
	 * 
	 * @param a Activity reference
	 */
	PitchTextWatcher(MainActivity a) {
		this.activity = a;
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Runs on every edit. Text that cannot be parsed, such as an empty field or a lone "-", is
	 * ignored, as are values outside -24..24, so pitch stays unchanged.
	 */
	public final void afterTextChanged(Editable s) {
		try {
			//Get pitch
			float pitch = Float.parseFloat(s.toString());
			
			//Accept only values within range
			if (pitch >= -24f && pitch <= 24f) {
				//Set new pitch
				this.activity.applyPitch(pitch);
			}
		} catch (Exception e) {}
	}

}
