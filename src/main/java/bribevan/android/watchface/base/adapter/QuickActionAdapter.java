package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ustwo.clockwise.model.AssetItem;

import java.util.ArrayList;
import java.util.List;

import bribevan.android.watchface.base.R;

/**
 * Spinner rows with a quick action's icon and label, the same in the closed spinner and in its
 * drop-down. The items can be replaced once the watch's packages arrive.
 */
public class QuickActionAdapter extends RowAdapter<AssetItem> {

    private final float mIconSize;

    public QuickActionAdapter(Context context, int layout, List<AssetItem> items, float iconSize) {
        // A copy, because setData clears the adapter's list
        super(context, layout, new ArrayList<>(items));
        mIconSize = iconSize;
    }

    /**
     * Replaces all items and refreshes every spinner that uses this adapter.
     */
    public void setData(List<AssetItem> items) {
        // One notification for the new list, not an extra one for the empty list in between
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    protected void bindRow(View view, AssetItem item) {
        ImageView iconIv = view.findViewById(R.id.rowIconIv);
        TextView labelTv = view.findViewById(R.id.rowLabelTv);
        iconIv.setImageBitmap(item.bitmap);
        labelTv.setText(item.label);
    }
}
