/*
 * Cancel button handler of the remove-entry confirmation; its click body is empty, so nothing is
 * removed.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class RemoveCancelListener implements android.content.DialogInterface.OnClickListener {
    final FileActionListener parent;

    RemoveCancelListener(FileActionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
