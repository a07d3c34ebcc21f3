package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

//Set pitch to 0
final class ZeroPitchDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the ZeroPitchDialogListener class.
	 * 
	 * @param a Activity reference
	 */
	ZeroPitchDialogListener(MainActivity a) {
		this.activity = a;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.setPitch(0f);
		// The text field is also set to "0" so text entry mode shows the new pitch.
		// PitchTextWatcher then parses 0, which is in range.
		this.activity.pitchText.setText("0");
	}
}
