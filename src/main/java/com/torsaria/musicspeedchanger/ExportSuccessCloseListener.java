/*
 * Close button handler of the export-success alert; its click body is empty, so pressing it runs
 * no code of its own.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ExportSuccessCloseListener implements android.content.DialogInterface.OnClickListener {
    final ExportSuccessDialog dialog;

    ExportSuccessCloseListener(ExportSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
