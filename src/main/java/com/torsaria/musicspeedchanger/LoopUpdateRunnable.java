package com.torsaria.musicspeedchanger;

//Send loop state to audio engine
final class LoopUpdateRunnable implements Runnable {

	//Parent thread
	final RenderThread renderThread;
	LoopUpdateRunnable(RenderThread renderThread) {
		this.renderThread = renderThread;
	}
	
	/**
	 * Runs after a file loads and passes the loop button's current state to the engine.
	 */
	@Override
	public final void run() {
		this.renderThread.activity.setAudioLoop(this.renderThread.activity.loopButton.isSelected());
	}
}
