/*
 * Reload button handler: it reads the full file list again from the library and binds a new
 * adapter over it. This also drops any search filter on display.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class RefreshClickListener implements android.view.View.OnClickListener {
    final GalleryActivity activity;

    RefreshClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.audioFiles = activity.library.loadAudioFiles();
        activity.adapter = new AudioFileAdapter(activity, activity, activity.audioFiles);
        activity.audioListView.setAdapter(activity.adapter);
    }
}
