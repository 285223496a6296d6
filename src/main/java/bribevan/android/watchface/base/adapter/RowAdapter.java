package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter over spinner rows of one layout, the same in the closed spinner and in its
 * drop-down; subclasses fill a row from its item.
 */
abstract class RowAdapter<T> extends ArrayAdapter<T> {

    private final int mLayout;

    RowAdapter(Context context, int layout, List<T> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    private View getRow(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        bindRow(view, getItem(position));
        return view;
    }

    protected abstract void bindRow(View view, T item);
}
