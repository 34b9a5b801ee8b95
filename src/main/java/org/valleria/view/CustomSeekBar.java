/*
 * Lays the labels out at equal steps along a line, draws the selected step as a large blue dot and
 * the others as small grey ones, and turns touches into a selected index. Both drawing and touch
 * handling take each step's x from sectionX, so the two always agree. Every touch event moves the
 * selection and redraws, but the listener is told only when the finger lifts.
 */
package org.valleria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.valleria.interfaceImp.ResponseOnTouch;

/**
 * A bar of equal sections with a label under each; a touch selects the nearest section and reports its index.
 */
public class CustomSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * An index into labels. setProgress does not clamp it, so an out-of-range value leaves every
     * dot grey.
     */
    private int progress;
    private ResponseOnTouch responseOnTouch;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void initData(ArrayList<String> labels) {
        this.labels = labels;
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    private float sectionX(int i) {
        // The side padding is a quarter of the height. With height 40, width 400 and 5 labels, pad
        // is 10 and step i sits at 10 + 380 × i / 4: 10, 105, 200, 295, 390. With a single label
        // the divisor is held at 1, placing it at the left pad.
        float pad = getHeight() / 4f;
        return pad + (getWidth() - 2 * pad) * i / Math.max(1, labels.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(sectionX(0), y, sectionX(labels.size() - 1), y, paint);
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(i == progress ? Color.parseColor("#1E98FF") : Color.GRAY);
            // The selected dot's radius is y / 2, a sixth of the height; every other dot's radius
            // is y / 6, an eighteenth of the height.
            canvas.drawCircle(sectionX(i), y, i == progress ? y / 2 : y / 6, paint);
            // The baseline is raised by the text's descent, so descenders stay inside the bottom
            // edge.
            canvas.drawText(labels.get(i), sectionX(i), getHeight() - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.isEmpty()) {
            // With no labels there is nothing to select, and returning false leaves the touch
            // unconsumed.
            return false;
        }
        int nearest = 0;
        for (int i = 1; i < labels.size(); i++) {
            // Strict less-than keeps the lower index on a tie, so a touch exactly midway picks the
            // left step.
            if (Math.abs(sectionX(i) - event.getX()) < Math.abs(sectionX(nearest) - event.getX())) {
                nearest = i;
            }
        }
        setProgress(nearest);
        // Down and move events only update the highlight; the listener gets the index once, on
        // lift.
        if (event.getAction() == MotionEvent.ACTION_UP && responseOnTouch != null) {
            responseOnTouch.onTouchResponse(nearest);
        }
        return true;
    }
}
