/*
 * Handles the choice made in the per-file menu built by FileItemClickListener. The index follows
 * that menu's order: 0 open, 1 file info, 2 remove from list. The entry is read from the gallery
 * adapter at the stored row position when the choice is made.
 */
package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class FileActionListener implements android.content.DialogInterface.OnClickListener {
    final FileItemClickListener parent;
    private final int position;

    FileActionListener(FileItemClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AudioFileEntry entry = (AudioFileEntry) parent.activity.adapter.getItem(position);
        if (which == 0) {
            Intent intent = new Intent();
            intent.putExtra("audio_file_id", entry.fileId);
            // When the gallery runs inside a parent activity, the result goes to that parent;
            // otherwise it goes to the gallery itself. The caller finds the chosen file under
            // "audio_file_id".
            if (parent.activity.getParent() == null) {
                parent.activity.setResult(Activity.RESULT_OK, intent);
            } else {
                parent.activity.getParent().setResult(Activity.RESULT_OK, intent);
            }
            // Going back after setResult closes the screen and hands the OK result with the id to
            // the caller.
            parent.activity.onBackPressed();
        } else if (which == 1) {
            GalleryActivity.showFileInfoDialog(parent.activity, entry);
        } else if (which == 2) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(parent.activity);
            builder.setTitle(parent.activity.getResources().getString(R.string.remove_entry));
            builder.setMessage(parent.activity.getResources().getString(R.string.remove_entry_alert));
            builder.setPositiveButton(parent.activity.getResources().getString(R.string.txt_remove), new RemoveConfirmListener(this, entry));
            builder.setNegativeButton(parent.activity.getResources().getString(R.string.cancel), new RemoveCancelListener(this));
            builder.create().show();
        }
    }
}
