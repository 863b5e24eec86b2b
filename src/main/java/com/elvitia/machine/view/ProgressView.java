/*
 * Draws a step track: two blue lines along the vertical middle, three blue discs at fixed offsets
 * from the left edge, the centre and the right edge, and a smaller dot inside each disc whose
 * colour shows the step. The step comes from the pos attribute or from setStep, which requests a
 * redraw. init prepares the paints once, and onDraw sets the dot colours on every pass.
 */
package com.elvitia.machine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvitia.machine.R;

/**
 * Three-step indicator with markers at the left edge, the centre and the right edge, joined by two
 * lines. step is how far it has got: 2 turns all three inner dots green, 1 the first two, and
 * any other value only the first.
 */
public class ProgressView extends View {
    /**
     * Paints 1 to 3 fill the three 12dp blue discs, 4 and 5 stroke the two lines, and 6 to 8 fill
     * the inner dots.
     */
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private Paint paint4;
    private Paint paint5;
    private Paint paint6;
    private Paint paint7;
    private Paint paint8;
    /**
     * Any int is accepted; negatives and values above 2 take the same branch as 0.
     */
    private int step;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        // Read through getColor with a default of 0, so a view with no pos attribute starts at the
        // first stage.
        step = typedArray.getColor(R.styleable.ProgressView_pos, 0);
        typedArray.recycle();
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private void init() {
        paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(0xff00A0E9);
        paint1.setStrokeWidth(DisplayUtil.dip2px(getContext(), 6f));
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(0xff00A0E9);
        paint2.setStrokeWidth(DisplayUtil.dip2px(getContext(), 6f));
        paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(0xff00A0E9);
        paint3.setStrokeWidth(DisplayUtil.dip2px(getContext(), 6));
        paint4 = new Paint();
        paint4.setColor(0xff00A0E9);
        // The thickness of each line comes from this 7dp stroke width.
        paint4.setStrokeWidth(DisplayUtil.dip2px(getContext(), 7));
        paint5 = new Paint();
        paint5.setColor(0xff00A0E9);
        paint5.setStrokeWidth(DisplayUtil.dip2px(getContext(), 7));
        paint6 = new Paint();
        paint6.setStrokeWidth(DisplayUtil.dip2px(getContext(), 8));
        paint7 = new Paint();
        paint7.setStrokeWidth(DisplayUtil.dip2px(getContext(), 8));
        paint8 = new Paint();
        paint8.setStrokeWidth(DisplayUtil.dip2px(getContext(), 8));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        // This is the vertical centre, not the full height, and the inner dot radius is half of
        // it, a quarter of the view height. Example: a view 48 px high draws everything on y = 24
        // with inner dots of radius 12 px.
        int height = getMeasuredHeight() / 2;
        int width1 = getMeasuredWidth() / 2;
        // The left line runs from 21dp to 6dp short of the centre, and the right one from 9dp past
        // the centre to 21dp before the edge. All four ends fall inside the 12dp discs drawn
        // afterwards at 15dp from each edge and at the centre, so the discs hide them only because
        // the lines are drawn first.
        float startX1 = DisplayUtil.dip2px(getContext(), 21);
        float stopX1 = width1 - DisplayUtil.dip2px(getContext(), 6);
        canvas.drawLine(startX1, height, stopX1, height, paint4);
        float startX2 = width1 + DisplayUtil.dip2px(getContext(), 9);
        float stopX2 = width - DisplayUtil.dip2px(getContext(), 21);
        canvas.drawLine(startX2, height, stopX2, height, paint5);
        // The three branches draw the same six circles in the same order and differ only in which
        // inner dots are green or white.
        if (step == 2) {
            paint1.setStyle(Paint.Style.FILL);
            paint2.setStyle(Paint.Style.FILL);
            paint3.setStyle(Paint.Style.FILL);
            paint6.setColor(0xff6BFC78);
            paint7.setColor(0xff6BFC78);
            paint8.setColor(0xff6BFC78);
            // The outer discs go down first and the inner dots on top. A dot stays inside its disc
            // only while a quarter of the view height is less than 12dp.
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint1);
            canvas.drawCircle(width1, height, DisplayUtil.dip2px(getContext(), 12), paint2);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint3);
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint6);
            canvas.drawCircle(width1, height, height / 2, paint7);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint8);
        } else if (step == 1) {
            paint1.setStyle(Paint.Style.FILL);
            paint2.setStyle(Paint.Style.FILL);
            paint3.setStyle(Paint.Style.FILL);
            paint6.setColor(0xff6BFC78);
            paint7.setColor(0xff6BFC78);
            paint8.setColor(0xffffffff);
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint1);
            canvas.drawCircle(width1, height, DisplayUtil.dip2px(getContext(), 12), paint2);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint3);
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint6);
            canvas.drawCircle(width1, height, height / 2, paint7);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint8);
        } else {
            paint1.setStyle(Paint.Style.FILL);
            paint2.setStyle(Paint.Style.FILL);
            paint3.setStyle(Paint.Style.FILL);
            paint6.setColor(0xff6BFC78);
            paint7.setColor(0xffffffff);
            paint8.setColor(0xffffffff);
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint1);
            canvas.drawCircle(width1, height, DisplayUtil.dip2px(getContext(), 12), paint2);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, DisplayUtil.dip2px(getContext(), 12), paint3);
            canvas.drawCircle(DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint6);
            canvas.drawCircle(width1, height, height / 2, paint7);
            canvas.drawCircle(width - DisplayUtil.dip2px(getContext(), 15), height, height / 2, paint8);
        }

    }


    /**
     * Takes the step index and redraws.
     */
    public void setStep(int step) {
        // There is no range check; the value takes effect on the next draw.
        this.step = step;
        invalidate();
    }
}
