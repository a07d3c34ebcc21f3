/*
 * Supplies the gallery list with one row per AudioFileEntry, filled with its title and artist. It
 * reads rows from the same list it hands to ArrayAdapter, so changes made to that list appear
 * after notifyDataSetChanged.
 */
package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class AudioFileAdapter extends ArrayAdapter {
    final GalleryActivity owner;
    private List items;

    public AudioFileAdapter(GalleryActivity activity, Context context, List list) {
        super(context, R.layout.row_file_listview, list);
        owner = activity;
        items = list;
    }

    @Override
    public final View getView(int position, View rowView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing row is inflated, with no parent view.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_file_listview, null);
        }
        AudioFileEntry entry = (AudioFileEntry) items.get(position);
        // A null entry leaves the row's texts unchanged, which for a recycled row are those of its
        // earlier item.
        if (entry != null) {
            TextView textTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
            TextView textArtist = (TextView) rowView.findViewById(R.id.textViewArtist);
            textTitle.setText(entry.title);
            textArtist.setText(entry.artist);
        }
        return rowView;
    }
}
