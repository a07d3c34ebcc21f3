package com.torsaria.musicspeedchanger;

//Redraw and update UI
final class UpdateUiRunnable implements Runnable {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the UpdateUiRunnable class.
	 * 
	 * @param a Activity reference
	 */
	UpdateUiRunnable(MainActivity a) {
		this.activity = a;
	}

	/**
	 * Touches views, so it must run on the UI thread. The tempo and pitch buttons are updated
	 * first, then title and artist are taken from currentFile.
	 */
	public final void run() {
		MainActivity.updateTempoButtonText(this.activity);
		MainActivity.updatePitchButtonText(this.activity);
		this.activity.titleText.setText(this.activity.currentFile.title);
		this.activity.artistText.setText(this.activity.currentFile.artist);
	}
}
