package com.example.datalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the face support module's round capture frame: shows the tip text under a status
 * image (grey idle / blue busy).
 */
public class FaceRoundProView extends TextView {

    public FaceRoundProView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public FaceRoundProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTipText(String tip) {
        setText(tip);
    }

    /**
     * Shows the status image; busy marks that a check is running.
     */
    public void setBitmapSource(int resId, boolean busy) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        setSelected(busy);
    }
}
