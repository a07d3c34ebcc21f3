/*
 * File dialog button handler with an empty click body, so pressing the button runs no code of its
 * own.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class FileDialogNoOpListener implements android.content.DialogInterface.OnClickListener {
    final FileDialog dialog;

    FileDialogNoOpListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
