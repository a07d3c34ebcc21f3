package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

/**
 * Dialog button listener without action
 *
 */
final class NeutralDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the NeutralDialogListener class.
	 * 
	 * @param a Activity reference
	 */
	NeutralDialogListener(MainActivity a) {
		this.activity = a;
	}

	/**
	 * No action. Android dismisses the dialog after a button click, so this button only closes it.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Nothing
	}
}
