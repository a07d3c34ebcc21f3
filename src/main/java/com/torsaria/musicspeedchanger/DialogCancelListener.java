/*
 * Gallery dialog button handler whose click method is empty, so pressing the button runs no code
 * of its own.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;

    DialogCancelListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
