package com.torsaria.musicspeedchanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Our very own BroadcastReceiver to handle Phone State changes.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

	/**
	 * Shared by every instance; while it is null, ringing broadcasts are ignored.
	 */
	public static NoOpAction listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only proceed if we actually have a listener
		if (listener != null) {
			// Fetch the phone state
			final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			// Check which state we are currently in
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				// Only the ringing state triggers the listener; other phone states are ignored.
				listener.perform();
			}
		}
	}
}
