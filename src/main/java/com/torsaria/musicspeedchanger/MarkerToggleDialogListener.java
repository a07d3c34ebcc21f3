package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

//Change marker position
final class MarkerToggleDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Toggle left marker
	 */
	private final boolean isStartMarker;

	/**
	 * Initializes a new instance of the MarkerToggleDialogListener class.
	 * 
	 * @param a Activity reference
	 * @param im Toggle left marker
	 */
	MarkerToggleDialogListener(MainActivity a, boolean im) {
		this.activity = a;
		this.isStartMarker = im;
	}

	/**
	 * Moves one marker to its outer bound: the start marker to 0, or the end marker to the full
	 * duration. The second updateHandlePosition argument is true for the end marker.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Get new marker position
		float newMarker = 0f;
		if (!this.isStartMarker)
			newMarker = this.activity.waveView.getDuration();

		//Set new marker
		this.activity.waveView.updateHandlePosition(newMarker, !this.isStartMarker);
		this.activity.waveView.invalidate();
		if (this.isStartMarker)
			this.activity.setStartTime(0f);
		else
			this.activity.setEndTime(this.activity.waveView.getDuration());
	}
}
