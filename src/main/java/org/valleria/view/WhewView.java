/*
 * Draws three circles about the view's centre, a third of the largest radius apart, each fainter
 * as it grows; every draw moves the shared step on by one and asks for a redraw 50 ms later, so
 * the rings keep spreading while the view is shown.
 */
package org.valleria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The radar's ripple: circles that grow from the centre and fade out.
 */
public class WhewView extends View {

    private static final int MAX_RADIUS_PERCENT = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public WhewView(Context context) {
        this(context, null);
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1e, 0x98, 0xff));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            // At step 10 the rings sit at 10, 43 and 76 percent, since i * 100 / 3 is integer
            // division (33, 66); the ring at 76 percent gets alpha 255 * 24 / 100 = 61.
            int percent = (step + i * MAX_RADIUS_PERCENT / 3) % MAX_RADIUS_PERCENT;
            paint.setAlpha(255 * (MAX_RADIUS_PERCENT - percent) / MAX_RADIUS_PERCENT);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * percent / MAX_RADIUS_PERCENT, paint);
        }
        step = (step + 1) % MAX_RADIUS_PERCENT;
        postInvalidateDelayed(50);
    }
}
