package com.torsaria.musicspeedchanger;

import android.view.View;

/**
 * Returns the selected path with RESULT_OK (-1) and closes the file dialog.
 */
final class FileDialogOkListener implements android.view.View.OnClickListener {
    final FileDialog dialog;

    FileDialogOkListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedPath);
        dialog.setResult(-1, dialog.getIntent());
        dialog.finish();
    }
}
