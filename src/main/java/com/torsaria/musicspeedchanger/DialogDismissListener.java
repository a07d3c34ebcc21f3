/*
 * Gallery dialog button handler with an empty click body; a press runs nothing beyond the dialog's
 * own handling.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;

    DialogDismissListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
