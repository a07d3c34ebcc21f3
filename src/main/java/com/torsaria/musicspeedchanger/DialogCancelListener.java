package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty body. Clicking only dismisses the dialog.
 */
final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;

    DialogCancelListener(GalleryActivity gallerytactivity) {
        activity = gallerytactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
