/*
 * Confirm handler that deletes every entry the list adapter currently holds from the library, then
 * empties both the full list and the filtered list and refreshes the view.
 */
package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;

final class ClearAllListener implements android.content.DialogInterface.OnClickListener {
    final GalleryActivity activity;

    ClearAllListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // After a search the adapter holds only the filtered entries, so only those are deleted
        // from the library.
        for(int j = 0; j < activity.adapter.getCount(); j++)
        {
            AudioFileEntry entry = (AudioFileEntry)activity.adapter.getItem(j);
            activity.library.deleteAudioFile(entry);
        }

        activity.audioFiles.clear();
        activity.filteredFiles.clear();
        activity.adapter.notifyDataSetChanged();
    }
}
