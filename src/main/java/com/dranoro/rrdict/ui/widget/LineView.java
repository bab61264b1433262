/*
 * Sizes itself from the number of points and draws everything in one onDraw pass: the baseline and
 * x labels first, then the polyline, then the dots and count labels on top of it. Counts are
 * scaled against the largest one, so the highest point reaches topPadding. Both setters replace
 * the list reference and request a new measure as well as a redraw, because the point count
 * changes the width.
 */
package com.dranoro.rrdict.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of the word trace: one point per x label (setBottomTextList) at its count
 * (setDataList), joined by a line, each count written above its point and each label under the
 * axis. Points are a fixed distance apart, so the view grows wider with more points (it sits in a
 * HorizontalScrollView).
 */
public class LineView extends View {
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<Integer> dataList = new ArrayList<>();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Horizontal gap between neighbouring points; together with sidePadding it fixes where point i
     * sits (see xOf).
     */
    private final float stepX;
    private final float sidePadding;
    private final float topPadding;
    /**
     * Band below the axis kept for the x labels; the axis line is drawn at the view height minus
     * this value.
     */
    private final float bottomTextHeight;
    private final float pointRadius;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepX = dp(60);
        sidePadding = dp(30);
        topPadding = dp(30);
        bottomTextHeight = dp(30);
        pointRadius = dp(4);
        int color = Color.parseColor("#FF9D20");
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        pointPaint.setColor(color);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    public void setDataList(ArrayList<Integer> dataList) {
        this.dataList = dataList;
        requestLayout();
        invalidate();
    }

    private int pointCount() {
        // Labels and counts can differ in length; the longer list sets the width, so neither is
        // cut off.
        return Math.max(bottomTextList.size(), dataList.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 points need 2 * 30 + 60 * 4 = 300 dp. The width grows past the offered size
        // rather than squeezing the points together, unless the parent sets the width exactly.
        int wanted = (int) (sidePadding * 2 + stepX * Math.max(pointCount() - 1, 0));
        int width = Math.max(wanted, MeasureSpec.getSize(widthMeasureSpec));
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 200 dp is used when the parent gives no height limit.
            height = (int) dp(200);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float axisY = getHeight() - bottomTextHeight;
        canvas.drawLine(0, axisY, getWidth(), axisY, axisPaint);
        for (int i = 0; i < bottomTextList.size(); i++) {
            // The label baseline sits 70% of the way down the band under the axis.
            canvas.drawText(bottomTextList.get(i), xOf(i), axisY + bottomTextHeight * 0.7f, textPaint);
        }
        if (dataList.isEmpty()) {
            return;
        }
        // max starts at 0, so when no count is positive every point is drawn on the axis and there
        // is no division by zero.
        int max = 0;
        for (Integer v : dataList) {
            max = Math.max(max, v);
        }
        float chartHeight = axisY - topPadding;
        Path path = new Path();
        for (int i = 0; i < dataList.size(); i++) {
            float x = xOf(i);
            // Example: axisY 400 px and topPadding 60 px give chartHeight 340; with max 10, a
            // count of 5 is drawn at y = 400 - 170 = 230.
            float y = max == 0 ? axisY : axisY - chartHeight * dataList.get(i) / max;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        // Dots and values are drawn in a second loop so they are painted over the line.
        for (int i = 0; i < dataList.size(); i++) {
            float x = xOf(i);
            float y = max == 0 ? axisY : axisY - chartHeight * dataList.get(i) / max;
            canvas.drawCircle(x, y, pointRadius, pointPaint);
            canvas.drawText(String.valueOf(dataList.get(i)), x, y - pointRadius * 2, textPaint);
        }
    }

    private float xOf(int i) {
        return sidePadding + stepX * i;
    }
}
