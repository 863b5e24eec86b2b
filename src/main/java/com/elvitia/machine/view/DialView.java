/*
 * Draws a thin grey ring centred in the view with a smaller disc of a chosen colour inside it. The
 * colour comes from the dialcolor attribute, red by default, and setFillColor replaces it and
 * requests a redraw. onDraw reuses a single Paint, resetting its colour and style before each
 * shape.
 */
package com.elvitia.machine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elvitia.machine.R;

public class DialView extends View {

    private final Context context;
    /**
     * Stays 0, which is fully transparent, when the context-only constructor is used, so the disc
     * is invisible until setFillColor is called.
     */
    private int fillColor;
    private Paint mPaint;

    public DialView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialView);
        fillColor = typedArray.getColor(R.styleable.DialView_dialcolor, Color.RED);
        typedArray.recycle();
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both radii come from the width alone; the height only places the centre. Example: a view
        // 300 px wide gets a ring of radius 150 and a disc of radius 100.
        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;
        int radius = getMeasuredWidth() / 2;

        mPaint.setColor(Color.parseColor("#C5CED9"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DisplayUtil.dip2px(context, 0.5f));
        canvas.drawCircle(cx, cy, radius, mPaint);

        // The style must switch to FILL here because the shared Paint was left on STROKE for the
        // ring.
        mPaint.setColor(fillColor);
        mPaint.setStyle(Paint.Style.FILL);
        drawCircleInCenter(canvas, mPaint, cx, cy, radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the mode, so the view fills whatever bound
        // its parent passes.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    public void drawCircleInCenter(Canvas canvas, Paint paint, float cx, float cy, float radius) {
        Path path = new Path();
        path.addCircle(cx, cy, 2f*radius / 3f, Path.Direction.CW);
        path.addCircle(cx, cy, 2f*radius / 3f, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        // invalidate schedules a new onDraw, which reads fillColor again.
        invalidate();
    }
}
