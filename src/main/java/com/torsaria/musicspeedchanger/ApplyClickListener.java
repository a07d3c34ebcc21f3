/*
 * Click handler that forwards each click to the activity's pauseAtEnd, whichever view was clicked.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class ApplyClickListener implements View.OnClickListener {
	final MainActivity activity;

	ApplyClickListener(final MainActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		this.activity.pauseAtEnd();
	}

}
