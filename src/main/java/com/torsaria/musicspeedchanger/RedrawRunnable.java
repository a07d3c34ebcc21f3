package com.torsaria.musicspeedchanger;

//Redraw waveform
final class RedrawRunnable implements Runnable {

    /**
     * Activity reference
     */
	final MainActivity activity;

	/**
	 * Initializes a new instance of the RedrawRunnable class.
	 * 
	 * @param a Activity reference
	 */
	RedrawRunnable(MainActivity a) {
		this.activity = a;
	}

	/**
	 * The cursor label is refreshed before invalidate so that the next draw pass shows it.
	 */
	@Override
	public final void run() {
		//Refresh view by triggering redraw
		this.activity.waveView.updateTimeLabels(true);
		this.activity.waveView.invalidate();
	}
}
