package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

/**
 * Deletes the entry from the database and from both in-memory lists. It then refreshes the adapter
 * so the row disappears.
 */
final class RemoveConfirmListener implements android.content.DialogInterface.OnClickListener {
    final FileActionListener parent;
    private final AudioFileEntry item;

    RemoveConfirmListener(FileActionListener fileactionlistener, AudioFileEntry audiofileentry) {
        parent = fileactionlistener;
        item = audiofileentry;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        parent.parent.activity.library.deleteAudioFile(item);
        parent.parent.activity.audioFiles.remove(item);
        parent.parent.activity.filteredFiles.remove(item);
        parent.parent.activity.adapter.notifyDataSetChanged();
    }
}
