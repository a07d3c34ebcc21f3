package com.torsaria.musicspeedchanger;

//Deactivate playback button
final class StopPlaybackRunnable implements Runnable {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the StopPlaybackRunnable class.
	 * 
	 * @param a Activity reference
	 */
	StopPlaybackRunnable(MainActivity a) {
		this.activity = a;
	}
	
	/**
	 * After playback stops, the current position goes back to the start marker rather than to 0,
	 * and the button label returns to play.
	 */
	@Override
	public final void run() {
		//Put marker to start time, change button text
		this.activity.updateCurrentMarker(this.activity.waveView.getStartTime());
		this.activity.pausePlayButton.setText(this.activity.getResources().getString(R.string.txt_play));
	}
}
