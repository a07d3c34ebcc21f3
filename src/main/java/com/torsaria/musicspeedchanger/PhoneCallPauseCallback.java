/*
 * Action that calls the activity's pauseAtEnd when performed; the phone-call receiver runs it when
 * the phone starts ringing.
 */
package com.torsaria.musicspeedchanger;

final class PhoneCallPauseCallback extends NoOpAction {
	final MainActivity activity;

	PhoneCallPauseCallback(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void perform() {
		this.activity.pauseAtEnd();
	}
}
