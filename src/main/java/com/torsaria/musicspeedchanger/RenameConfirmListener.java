package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the edited fields to the database, then reloads all entries and rebuilds the adapter. Any
 * search filter is dropped.
 */
final class RenameConfirmListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;
    private final AudioFileEntry item;
    private final EditText titleField;
    private final EditText artistField;

    RenameConfirmListener(GalleryActivity gallerytactivity, AudioFileEntry audiofileentry, EditText edittext, EditText edittext1) {
        activity = gallerytactivity;
        item = audiofileentry;
        titleField = edittext;
        artistField = edittext1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        item.artist = titleField.getEditableText().toString();
        item.title = artistField.getEditableText().toString();
        // The entry is written before the reload so the reloaded list includes the change.
        activity.library.updateAudioFile(item);
        activity.audioFiles = activity.library.loadAudioFiles();
        activity.adapter = new AudioFileAdapter(activity, activity, activity.audioFiles);
        activity.audioListView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
    }
}
