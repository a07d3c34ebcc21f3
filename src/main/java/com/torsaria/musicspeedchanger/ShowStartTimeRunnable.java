package com.torsaria.musicspeedchanger;

//Update start time
final class ShowStartTimeRunnable implements Runnable {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Start marker value
	 */
	private final float value;

	/**
	 * Initializes a new instance of the ShowStartTimeRunnable class.
	 * 
	 * @param a Activity reference
	 * @param f Start marker value
	 */
	ShowStartTimeRunnable(MainActivity a, float f) {
		this.activity = a;
		this.value = f;
	}
	
	/**
	 * Sets the button text on the thread that runs this. The value is captured at construction, so
	 * a later marker change needs a new runnable.
	 */
	@Override
	public final void run() {
		//Set start time
		this.activity.offsetLeftButton.setText(MainActivity.formatTime(this.value));
	}
}
