package com.torsaria.musicspeedchanger;

import android.view.View;

/**
 * Forwards every click to openGallery and keeps no state of its own.
 */
final class PlayClickListener2 implements View.OnClickListener {
    
    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the PlayClickListener2 class.
	 * 
	 * @param a Activity reference
	 */
	PlayClickListener2(MainActivity a) {
		this.activity = a;
	}
	
	public final void onClick(View v) {
		//Open the library
		this.activity.openGallery();
	}
}
