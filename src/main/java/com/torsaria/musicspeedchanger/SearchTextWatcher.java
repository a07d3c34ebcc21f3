package com.torsaria.musicspeedchanger;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Iterator;

final class SearchTextWatcher implements TextWatcher {
    final GalleryActivity activity;

    SearchTextWatcher(GalleryActivity gallerytactivity) {
        activity = gallerytactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Rebuilds filteredFiles from all entries on every change, using a case-insensitive substring
     * test on the title.
     */
    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        String s = charsequence.toString();
        int l = s.length();
        activity.filteredFiles.clear();
        for (Iterator iterator = activity.audioFiles.iterator(); iterator.hasNext();) {
            AudioFileEntry curk = (AudioFileEntry) iterator.next();
            // The length check rejects titles shorter than the query. An empty query matches every
            // entry, and a null title throws here.
            if (l <= curk.title.length() && curk.title.toLowerCase().contains(s.toLowerCase())) {
                activity.filteredFiles.add(curk);
            }
        }
        activity.adapter = new AudioFileAdapter(activity, activity, activity.filteredFiles);
        activity.audioListView.setAdapter(activity.adapter);
    }
}
