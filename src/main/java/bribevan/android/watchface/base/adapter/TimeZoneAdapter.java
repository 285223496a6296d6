package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.shared.model.CustomTimeZone;

/**
 * Two-line spinner rows (e.g. android.R.layout.simple_list_item_2): the zone's name and its
 * abbreviation, the same in the closed spinner and in its drop-down.
 */
public class TimeZoneAdapter extends ArrayAdapter<CustomTimeZone> {

    private final int mLayout;

    public TimeZoneAdapter(Context context, int layout, List<CustomTimeZone> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        CustomTimeZone item = getItem(position);
        TextView nameTv = view.findViewById(android.R.id.text1);
        TextView abbreviationTv = view.findViewById(android.R.id.text2);
        nameTv.setText(item.getName());
        abbreviationTv.setText(item.getAbbreviation());
        return view;
    }
}
