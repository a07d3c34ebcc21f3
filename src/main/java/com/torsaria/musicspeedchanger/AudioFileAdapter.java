package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter that shows each entry's title and artist in a row layout.
 */
final class AudioFileAdapter extends ArrayAdapter {
    final GalleryActivity owner;
    private List items;

    public AudioFileAdapter(GalleryActivity activity, Context context, List list) {
        super(context, R.layout.row_file_listview, list);
        owner = activity;
        items = list;
    }

    @Override
    public final View getView(int i, View rowView, ViewGroup viewgroup) {
        // A recycled row is reused when one is given. A new row is inflated only when none is
        // available.
        if (rowView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) owner.getSystemService("layout_inflater");
            rowView = layoutinflater.inflate(R.layout.row_file_listview, null);
        }
        // Reads from the list passed in, so callers that change that list must call
        // notifyDataSetChanged.
        AudioFileEntry audiofileentry = (AudioFileEntry) items.get(i);
        // A null entry leaves the recycled row's old text in place.
        if (audiofileentry != null) {
            TextView textTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
            TextView textArtist = (TextView) rowView.findViewById(R.id.textViewArtist);
            textTitle.setText(audiofileentry.title);
            textArtist.setText(audiofileentry.artist);
        }
        return rowView;
    }
}
