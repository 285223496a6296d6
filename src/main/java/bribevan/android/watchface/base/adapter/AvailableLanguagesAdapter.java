package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import bribevan.android.watchface.shared.model.LocaleItem;

/**
 * Spinner rows (e.g. android.R.layout.simple_list_item_1) with each language's name, the same in
 * the closed spinner and in its drop-down.
 */
public class AvailableLanguagesAdapter extends RowAdapter<LocaleItem> {

    public AvailableLanguagesAdapter(Context context, int layout, List<LocaleItem> items) {
        super(context, layout, items);
    }

    @Override
    protected void bindRow(View view, LocaleItem item) {
        TextView nameTv = view.findViewById(android.R.id.text1);
        nameTv.setText(item.getName());
    }
}
