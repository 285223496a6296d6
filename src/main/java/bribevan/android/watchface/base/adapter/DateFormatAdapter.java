package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bribevan.android.watchface.shared.model.DateFormatItem;

/**
 * Spinner rows (e.g. android.R.layout.simple_list_item_1) showing today's date in each pattern,
 * the same in the closed spinner and in its drop-down.
 */
public class DateFormatAdapter extends ArrayAdapter<DateFormatItem> {

    private final int mLayout;

    public DateFormatAdapter(Context context, int layout, List<DateFormatItem> items) {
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
        DateFormatItem item = getItem(position);
        TextView textTv = view.findViewById(android.R.id.text1);
        textTv.setText(new SimpleDateFormat(item.getDateFormat(), Locale.ENGLISH).format(new Date()));
        return view;
    }
}
