/*
 * OK button handler of the export-error alert; its click body is empty, so a press only closes the
 * dialog.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ExportErrorOkListener implements android.content.DialogInterface.OnClickListener {
    final ExportErrorDialog dialog;

    ExportErrorOkListener(ExportErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
