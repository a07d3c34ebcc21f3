package com.torsaria.musicspeedchanger;

import android.view.View;

//Set loop button state
final class LoopClickListener implements View.OnClickListener {
	//Activity reference
	final MainActivity activity;
	LoopClickListener(MainActivity a) {
		this.activity = a;
	}

	public final void onClick(View v) {
		// Loop can be toggled only when getState() is 0 or below; other clicks are ignored.
		// The new state is sent to the engine and saved to settings.
		if (this.activity.waveView.getState() <= 0) {
			//Toggle loop state
			this.activity.loopButton.setSelected(!this.activity.loopButton.isSelected());
			this.activity.setAudioLoop(this.activity.loopButton.isSelected());
			//Save loop state
			this.activity.settings.doLoop = this.activity.loopButton.isSelected();
			this.activity.settings.save(this.activity);
		}
	}
}
