/*
 * Draws a full grey ring and, over it, a blue arc whose sweep follows the progress. setProgress
 * clamps the value and triggers the redraw.
 */
package org.valleria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：a grey ring with the progress (of 100) drawn over it as an arc from the top, clockwise
 */
public class ArcProgressBar extends View {

    private static final int MAX = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // An 8dp stroke, converted to pixels with the screen density.
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamped to the range 0 to 100, so 150 draws a full circle and -5 draws nothing.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        // Inset by half the stroke width, so the thick line stays inside the view's bounds instead
        // of being clipped at the edges.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#1E98FF"));
        // The arc starts at -90 degrees, the top. A progress of 40 sweeps 360 × 40 / 100 = 144
        // degrees clockwise, and the float literal keeps the division from truncating.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
