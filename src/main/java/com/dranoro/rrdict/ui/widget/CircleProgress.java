/*
 * Draws a ring progress indicator centred in the largest square that fits the view. The ring and
 * the arc are stroked 3dp wide and inset by half a stroke, so the stroke stays inside that square.
 * setProgress and setMaxProgress redraw through postInvalidate, so they may be called off the UI
 * thread.
 */
package com.dranoro.rrdict.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring progress: a grey ring with an arc from the top, clockwise, for progress / maxProgress.
 */
public class CircleProgress extends View {
    private int maxProgress = 100;
    private int progress;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#DDDDDD"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF9D20"));
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = backPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Example: a 200×100 px view with a 6 px stroke gives size 100 and half 3, so the oval
        // spans 53 to 147 across and 3 to 97 down.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        if (maxProgress > 0 && progress > 0) {
            // Progress above the maximum is capped, so the arc never goes past a full turn. For
            // example, 30 of 120 sweeps 90 degrees starting from -90, which is twelve o'clock.
            // Zero or negative progress, or a maximum of zero or less, draws only the grey ring.
            float sweep = 360f * Math.min(progress, maxProgress) / maxProgress;
            canvas.drawArc(oval, -90, sweep, false, arcPaint);
        }
    }
}
