package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

//Dialog button without action
final class CancelDialogListener implements DialogInterface.OnClickListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the CancelDialogListener class.
	 * 
	 * @param a Activity reference
	 */
	CancelDialogListener(MainActivity a) {
		this.activity = a;
	}

	/**
	 * No action. Android dismisses the dialog after a button click, so this button only closes it.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Nothing
	}
}
