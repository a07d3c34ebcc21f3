/*
 * Live search for the gallery: on each text change it rebuilds filteredFiles from audioFiles and
 * binds a new adapter over the result. Only onTextChanged does work; the other two callbacks are
 * empty.
 */
package com.torsaria.musicspeedchanger;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Iterator;

final class SearchTextWatcher implements TextWatcher {
    final GalleryActivity activity;

    SearchTextWatcher(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = s.toString();
        int length = query.length();
        activity.filteredFiles.clear();
        for (Iterator iterator = activity.audioFiles.iterator(); iterator.hasNext();) {
            AudioFileEntry entry = (AudioFileEntry) iterator.next();
            // Matching is a case-insensitive substring test on the title. An empty query keeps
            // every entry, and a query longer than the title is rejected before the contains test.
            if (length <= entry.title.length() && entry.title.toLowerCase().contains(query.toLowerCase())) {
                activity.filteredFiles.add(entry);
            }
        }
        activity.adapter = new AudioFileAdapter(activity, activity, activity.filteredFiles);
        activity.audioListView.setAdapter(activity.adapter);
    }
}
