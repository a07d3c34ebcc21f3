package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class IntegerListAdapter extends ArrayAdapter {

    /**
     * List of items
     */
    private List items;

    /**
     * Activity reference
     */
    final MainActivity activity;

    /**
     * Initializes a new instance of the IntegerListAdapter class.
     *
     * @param a Activity reference
     * @param context Application context
     * @param items List of items
     */
    public IntegerListAdapter(MainActivity a, Context context, List items) {
        super(context, R.layout.simple_list_item, items);
        this.activity = a;
        this.context = context;
        this.items = items;
    }

    /**
     * Application context
     */
    private Context context;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given and inflates only when it is null. Items must be Integer
        // or the cast throws. A null item leaves a recycled view's old text in place.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.simple_list_item, null);
        }
        Integer p = (Integer) items.get(position);
        if (p != null) {
            // R.layout.simple_list_item must contain a TextView with the id textItem.
            TextView tv = (TextView) v.findViewById(R.id.textItem);
            tv.setText(String.valueOf(p));
        }
        return v;
    }
}
