package com.elvitia.machine.view;

import android.content.Context;

public class DisplayUtil {
    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
