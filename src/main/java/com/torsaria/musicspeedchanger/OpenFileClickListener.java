package com.torsaria.musicspeedchanger;

import android.content.Intent;
import android.view.View;

final class OpenFileClickListener implements android.view.View.OnClickListener {
    final GalleryActivity activity;

    OpenFileClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FileDialog.class);
        intent.putExtra("START_PATH", Settings.getMusicDirectory());
        // requestFolder identifies this result when it returns to the activity. Browsing starts
        // in the music directory.
        activity.startActivityForResult(intent, activity.requestFolder);
    }
}
