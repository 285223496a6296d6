package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.shared.model.LauncherItem;

/**
 * Spinner rows with an action's icon and label, the same in the closed spinner and in its
 * drop-down.
 */
public class LauncherAdapter extends ArrayAdapter<LauncherItem> {

    private final int mLayout;
    private final float mIconSize;

    public LauncherAdapter(Context context, int layout, List<LauncherItem> items, float iconSize) {
        super(context, layout, items);
        mLayout = layout;
        mIconSize = iconSize;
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
        LauncherItem item = getItem(position);
        ImageView iconIv = view.findViewById(R.id.rowIconIv);
        TextView labelTv = view.findViewById(R.id.rowLabelTv);
        iconIv.setImageBitmap(item.getBitmap(mIconSize, false, getContext()));
        labelTv.setText(item.getLabel());
        return view;
    }
}
