package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The Open button of the export success dialog: opens the exported file in a player.
 */
final class OpenExportListener implements DialogInterface.OnClickListener {
	final ExportSuccessDialog dialog;

	OpenExportListener(ExportSuccessDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dialog.task.outputPath)), "audio/*");
		dialog.task.activity.startActivity(intent);
	}
}
