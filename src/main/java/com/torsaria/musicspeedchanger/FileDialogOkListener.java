package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.view.View;

/**
 * Returns the selected path with RESULT_OK and closes the file dialog.
 */
final class FileDialogOkListener implements android.view.View.OnClickListener {
    final FileDialog dialog;

    FileDialogOkListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedPath);
        dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
        dialog.finish();
    }
}
