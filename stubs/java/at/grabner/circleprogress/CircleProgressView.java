// Stands in for the CircleProgressView library (at.grabner.circleprogress), which no registry serves.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a dark-gray quarter arc, turned 10 degrees each frame after spin(); unlike the library, it
 * reads no custom XML attributes.
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mSpinning;
    private float mAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8f);
        mPaint.setColor(Color.DKGRAY);
    }

    /** Starts drawing a turning arc. */
    public void spin() {
        mSpinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth() / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRect, mAngle, 90f, false, mPaint);
        if (mSpinning) {
            mAngle = (mAngle + 10f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
