/*
 * Responds to a tap on a gallery row by showing an action menu with Open, File info and Remove
 * from list. Only the tapped position is passed on to FileActionListener, which maps the chosen
 * index to an action; the row id plays no part.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;
import android.widget.AdapterView;

final class FileItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final GalleryActivity activity;

    FileItemClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        CharSequence[] actions = {
            activity.getResources().getString(R.string.txt_open), activity.getResources().getString(R.string.txt_fileinfo), activity.getResources().getString(R.string.txt_remove_from_list)
        };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.txt_action));
        builder.setItems(actions, new FileActionListener(this, position));
        builder.create().show();
    }
}
