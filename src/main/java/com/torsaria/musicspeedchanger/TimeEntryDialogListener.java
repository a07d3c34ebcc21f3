package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;
import android.widget.Spinner;

//Skip to selected time
final class TimeEntryDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Spinner for hours
	 */
	private final Spinner hoursSpinner;

	/**
	 * Spinner for minutes
	 */
	private final Spinner minutesSpinner;

	/**
	 * Spinner for seconds
	 */
	private final Spinner secondsSpinner;

	/**
	 * Spinner for milliseconds
	 */
	private final Spinner millisSpinner;

	/**
	 * Start marker is set
	 */
	private final boolean isStartMarker;

	/**
	 * Initializes a new instance of the TimeEntryDialogListener class.
	 * 
	 * @param a Activity reference
	 * @param hsp Spinner for hours
	 * @param msp Spinner for minutes
	 * @param ssp Spinner for seconds
	 * @param lsp Spinner for milliseconds
	 * @param sm Start marker is set
	 */
	TimeEntryDialogListener(MainActivity a, Spinner hsp, Spinner msp,
			Spinner ssp, Spinner lsp, boolean sm) {
		this.activity = a;
		this.hoursSpinner = hsp;
		this.minutesSpinner = msp;
		this.secondsSpinner = ssp;
		this.millisSpinner = lsp;
		this.isStartMarker = sm;
	}

	/**
	 * Each spinner must hold Integer items, otherwise the casts below throw ClassCastException.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Get specified time
		int hours = (Integer) this.hoursSpinner.getSelectedItem();
		int minutes = (Integer) this.minutesSpinner.getSelectedItem();
		int seconds = (Integer) this.secondsSpinner.getSelectedItem();
		int millis = (Integer) this.millisSpinner.getSelectedItem();
		// Example: 1 h, 2 min, 3 s and 500 ms give 3600 + 120 + 3 + 0.5 = 3723.5 seconds.
		float skipTime = hours * 3600 + minutes * 60 + seconds + millis / 1000.0f;
		//Set marker
		if (this.isStartMarker) {
			//Start marker
			if (skipTime > this.activity.waveView.getEndTime())
				skipTime = this.activity.waveView.getEndTime();
			// The start marker is capped at the end marker so it never lies after it. The false
			// flag selects the start marker in updateHandlePosition.
			this.activity.waveView.updateHandlePosition(skipTime, false);
			this.activity.setStartTime(skipTime);
		} else {
			//End marker
			if (skipTime < this.activity.waveView.getStartTime())
				skipTime = this.activity.waveView.getStartTime();
			// The end marker is clamped between the start marker and the duration. The duration
			// cap runs last, so it wins if the start lies beyond the duration.
			if (skipTime > this.activity.waveView.getDuration())
				skipTime = this.activity.waveView.getDuration();
			this.activity.waveView.updateHandlePosition(skipTime, true);
			this.activity.setEndTime(skipTime);
		}
		//Redraw time controller
		this.activity.waveView.invalidate();
	}
}
