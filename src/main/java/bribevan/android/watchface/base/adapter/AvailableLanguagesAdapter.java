package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.shared.model.LocaleItem;

/**
 * Spinner rows (e.g. android.R.layout.simple_list_item_1) with each language's name, the same in
 * the closed spinner and in its drop-down.
 */
public class AvailableLanguagesAdapter extends ArrayAdapter<LocaleItem> {

    private final int mLayout;

    public AvailableLanguagesAdapter(Context context, int layout, List<LocaleItem> items) {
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
        LocaleItem item = getItem(position);
        TextView nameTv = view.findViewById(android.R.id.text1);
        nameTv.setText(item.getName());
        return view;
    }
}
