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
		this.activity.applyPitch(0f);
		// The pitch button shows the new pitch.
		this.activity.pitchButton.setText("0");
	}
}
