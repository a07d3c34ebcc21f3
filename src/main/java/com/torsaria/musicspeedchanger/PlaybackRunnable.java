package com.torsaria.musicspeedchanger;

//Start playback
final class PlaybackRunnable implements Runnable {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the PlaybackRunnable class.
	 * 
	 * @param a Activity reference
	 */
	PlaybackRunnable(MainActivity a) {
		this.activity = a;
	}
	
	/**
	 * Wraps loadWaveData so it can be posted to a Handler and run on that handler's thread.
	 */
	@Override
	public final void run() {
		this.activity.loadWaveData();
	}
}
