/*
 * Shows each launcher action in a spinner as its icon and label, with the icon drawn at the size
 * given to the constructor.
 */
package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.base.R;
import bribevan.android.watchface.shared.model.LauncherItem;

/**
 * Spinner rows with an action's icon and label, the same in the closed spinner and in its
 * drop-down.
 */
public class LauncherAdapter extends RowAdapter<LauncherItem> {

    private final float mIconSize;

    public LauncherAdapter(Context context, int layout, List<LauncherItem> items, float iconSize) {
        super(context, layout, items);
        mIconSize = iconSize;
    }

    @Override
    protected void bindRow(View view, LauncherItem item) {
        ImageView iconIv = view.findViewById(R.id.rowIconIv);
        TextView labelTv = view.findViewById(R.id.rowLabelTv);
        // The bitmap is requested from the item on every bind, recycled rows included, using the
        // stored icon size.
        iconIv.setImageBitmap(item.getBitmap(mIconSize, false, getContext()));
        labelTv.setText(item.getLabel());
    }
}
