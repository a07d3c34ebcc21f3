/*
 * Applies the rename dialog: the typed artist and title are written into the entry and saved to
 * the library. The list is then reloaded and shown through a new adapter.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameConfirmListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;
    private final AudioFileEntry item;
    private final EditText titleField;
    private final EditText artistField;

    /**
     * The artist field comes before the title field in the argument order.
     */
    RenameConfirmListener(GalleryActivity activity, AudioFileEntry item, EditText artistField, EditText titleField) {
        this.activity = activity;
        this.item = item;
        this.artistField = artistField;
        this.titleField = titleField;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        item.artist = artistField.getEditableText().toString();
        item.title = titleField.getEditableText().toString();
        activity.library.updateAudioFile(item);
        // Rebinding to the reloaded full list means an active search filter is no longer shown.
        activity.audioFiles = activity.library.loadAudioFiles();
        activity.adapter = new AudioFileAdapter(activity, activity, activity.audioFiles);
        activity.audioListView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
    }
}
