package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

//Show the pitch
final class ResetDialogListener implements DialogInterface.OnClickListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the ResetDialogListener class.
	 * 
	 * @param a Activity reference
	 */
	ResetDialogListener(MainActivity a) {
		this.activity = a;
	}

	/**
	 * Every button routed here shows the pitch on the pitch button; the which index is ignored.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity.updatePitchButtonText(this.activity);
	}
}
