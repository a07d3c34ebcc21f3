/*
 * Confirms removal of one entry: it is deleted from the library, taken out of both lists, and the
 * adapter is told to refresh.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class RemoveConfirmListener implements android.content.DialogInterface.OnClickListener {
    final FileActionListener parent;
    private final AudioFileEntry item;

    RemoveConfirmListener(FileActionListener parent, AudioFileEntry item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        parent.parent.activity.library.deleteAudioFile(item);
        // remove matches by equals, which AudioFileEntry leaves as identity, so only this very
        // object is removed.
        parent.parent.activity.audioFiles.remove(item);
        parent.parent.activity.filteredFiles.remove(item);
        parent.parent.activity.adapter.notifyDataSetChanged();
    }
}
