/*
 * Dialog button handler with an empty onClick, for a button that should have no effect beyond the
 * dialog's own handling.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class NoopDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	NoopDialogClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
