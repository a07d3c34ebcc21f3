/*
 * A click listener that keeps its GalleryActivity and starts a system pick for one openable audio
 * item. The result goes back to that activity under its requestFile code.
 */
package com.torsaria.musicspeedchanger;

import android.content.Intent;
import android.view.View;

/**
 * The Load file button: asks the system for one audio file. The answer comes back to
 * onActivityResult under requestFile.
 */
final class OnLoadFileClick implements View.OnClickListener {
	final GalleryActivity activity;

	OnLoadFileClick(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(intent, activity.requestFile);
	}
}
