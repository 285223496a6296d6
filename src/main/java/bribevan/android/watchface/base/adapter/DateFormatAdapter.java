package bribevan.android.watchface.base.adapter;

import android.content.Context;
import android.view.View;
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
public class DateFormatAdapter extends RowAdapter<DateFormatItem> {

    public DateFormatAdapter(Context context, int layout, List<DateFormatItem> items) {
        super(context, layout, items);
    }

    @Override
    protected void bindRow(View view, DateFormatItem item) {
        TextView textTv = view.findViewById(android.R.id.text1);
        textTv.setText(new SimpleDateFormat(item.getDateFormat(), Locale.ENGLISH).format(new Date()));
    }
}
