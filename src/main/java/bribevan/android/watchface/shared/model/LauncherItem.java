package bribevan.android.watchface.shared.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import bribevan.android.watchface.base.R;

/**
 * An action or app that can be launched from the watch face. Its icon is the drawable named
 * iconPrefix + the tap action in lower case.
 */
public class LauncherItem {

    private final String mTapAction;
    private final String mLabel;
    private final String mIconPrefix;

    public LauncherItem(String tapAction, String label, String iconPrefix) {
        mTapAction = tapAction;
        mLabel = label;
        mIconPrefix = iconPrefix;
    }

    public String getTapAction() {
        return mTapAction;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Draws the icon into a new size x size bitmap. A missing drawable is replaced by the
     * placeholder icon.
     */
    public Bitmap getBitmap(float size, boolean grayscale, Context context) {
        String name = mIconPrefix + mTapAction.toLowerCase(Locale.ROOT);
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            resId = R.drawable.ic_no_icon_found_placeholder;
        }
        // mutate() so the colour filter does not leak into other users of the same drawable
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        int px = Math.round(size);
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, px, px);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
