/*
 * Decides whether a touch should dismiss the soft keyboard, and hides it through
 * InputMethodManager.
 */
package com.elvitia.machine.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardsUtils {

    /**
     * True when the focused view is an EditText and the touch falls outside it.
     */
    public static boolean isShouldHideKeyBord(View v, MotionEvent ev) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        // getLocationInWindow gives window coordinates, while ev.getX and getY are relative to the
        // view that received the event. The test is therefore meaningful when that view starts at
        // the window origin.
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();
        // The comparisons are strict, so a touch exactly on an edge counts as outside. With left
        // 100 and width 200, x 100 and x 300 hide the keyboard, while x 150 does not.
        return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
    }

    /**
     * 隐藏软键盘
     */
    public static void hintKeyBoards(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
