package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ResetDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ResetDialogClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Any button index shows the tempo on the tempo button.
		MainActivity.updateTempoButtonText(this.activity);
	}
}
