package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.view.View;

/**
 * Closes with RESULT_CANCELED, but still puts the current selected path into the intent.
 */
final class FileDialogCancelListener implements android.view.View.OnClickListener {
    final FileDialog dialog;

    FileDialogCancelListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedPath);
        dialog.setResult(Activity.RESULT_CANCELED, dialog.getIntent());
        dialog.finish();
    }
}
