package com.torsaria.musicspeedchanger;

//Update end time
final class ShowEndTimeRunnable implements Runnable {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * End marker value
	 */
	private final float value;

	/**
	 * Initializes a new instance of the ShowEndTimeRunnable class.
	 * 
	 * @param a Activity reference
	 * @param f End marker value
	 */
	ShowEndTimeRunnable(MainActivity a, float f) {
		this.activity = a;
		this.value = f;
	}
	
	/**
	 * Sets the button text on the thread that runs this. The value is captured at construction, so
	 * a later marker change needs a new runnable.
	 */
	@Override
	public final void run() {
		//Set end time
		this.activity.offsetRightButton.setText(MainActivity.formatTime(this.value));
	}
}
