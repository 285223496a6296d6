package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.shared.model.CustomTimeZone;

/**
 * Two-line spinner rows (e.g. android.R.layout.simple_list_item_2): the zone's name and its
 * abbreviation, the same in the closed spinner and in its drop-down.
 */
public class TimeZoneAdapter extends RowAdapter<CustomTimeZone> {

    public TimeZoneAdapter(Context context, int layout, List<CustomTimeZone> items) {
        super(context, layout, items);
    }

    @Override
    protected void bindRow(View view, CustomTimeZone item) {
        TextView nameTv = view.findViewById(android.R.id.text1);
        TextView abbreviationTv = view.findViewById(android.R.id.text2);
        nameTv.setText(item.getName());
        abbreviationTv.setText(item.getAbbreviation());
    }
}
