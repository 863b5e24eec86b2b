/*
 * Wraps a PopupWindow that PopupWindowBuilder configures. The builder writes the fields of a new
 * CommonPopupWindow, create runs build, and showAtLocation and dissmiss then act on the built
 * popup. build sizes the popup to wrap its content and applies the focus and outside-touch
 * settings. It can also install a touch interceptor that swallows outside touches, and it ties
 * dimming to the content view being attached and the restore to dismissal. Builder settings
 * changed after create are not applied, because build reads the fields only when it runs.
 */
package com.elvitia.machine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow built step by step. With a dark background the activity window is dimmed to the
 * given alpha while the popup shows and set back to 1 when it is dismissed (a caller that sets its
 * own OnDismissListener restores the alpha itself).
 */
public class CommonPopupWindow {
    private final Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mOutsideTouchDismiss = true;
    private boolean mIsBackgroundDark = false;
    private float mBackgroundDarkAlpha = 0.7f;
    /**
     * Set only when dimming is enabled with an Activity context. The dismiss listener checks it
     * for null, so without dimming nothing is restored.
     */
    private Window mWindow;

    private CommonPopupWindow(Context context) {
        mContext = context;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Before create the popup is null and this does nothing. It returns this so calls can be
     * chained.
     */
    public CommonPopupWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    public void dissmiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private PopupWindow build() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dimming needs an Activity. With any other Context the window is never captured, so
        // enabling the dark background has no effect.
        if (mIsBackgroundDark && mContext instanceof Activity) {
            mWindow = ((Activity) mContext).getWindow();
            if (mContentView != null) {
                // Dim each time the popup content is attached, i.e. whenever the popup is shown.
                mContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // The window attributes are read, changed and written back, and
                        // setAttributes is what applies the new alpha. The listener stays
                        // registered, so this runs again on every show.
                        WindowManager.LayoutParams params = mWindow.getAttributes();
                        params.alpha = mBackgroundDarkAlpha;
                        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mWindow.setAttributes(params);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }
        mPopupWindow.setFocusable(mFocusable);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup on older Android versions, where PopupWindow ignores both without one.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        if (!mOutsideTouchDismiss) {
            // Touches outside the popup are swallowed, so it closes only from its own buttons.
            mPopupWindow.setTouchInterceptor((v, event) -> {
                // Coordinates are relative to the popup content, so a down event is outside when
                // it lies beyond the content's width or height. With a width of 300, x 300 and x
                // -1 are swallowed, while x 299 is not. Returning true consumes the event, so
                // PopupWindow never sees the outside touch and does not dismiss.
                int x = (int) event.getX();
                int y = (int) event.getY();
                return event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= mContentView.getWidth() || y < 0 || y >= mContentView.getHeight()));
            });
        }
        // Restores only the alpha. mWindow is null when no dimming was set up, and then nothing
        // happens.
        mPopupWindow.setOnDismissListener(() -> {
            if (mWindow != null) {
                WindowManager.LayoutParams params = mWindow.getAttributes();
                params.alpha = 1f;
                mWindow.setAttributes(params);
            }
        });
        return mPopupWindow;
    }

    public static class PopupWindowBuilder {
        private final CommonPopupWindow mCommonPopupWindow;

        public PopupWindowBuilder(Context context) {
            mCommonPopupWindow = new CommonPopupWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCommonPopupWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCommonPopupWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCommonPopupWindow.mIsBackgroundDark = isDark;
            return this;
        }

        /**
         * Alpha of the activity window behind the popup; giving one turns the dark background on.
         */
        public PopupWindowBuilder setBgDarkAlpha(float darkValue) {
            // Call order matters here: enableBackgroundDark(false) called after this turns the
            // dark background off again, while the stored alpha stays.
            mCommonPopupWindow.mIsBackgroundDark = true;
            mCommonPopupWindow.mBackgroundDarkAlpha = darkValue;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCommonPopupWindow.mOutsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            mCommonPopupWindow.mOutsideTouchDismiss = dismiss;
            return this;
        }

        /**
         * create must run before showAtLocation. Each call runs build again and replaces the held
         * PopupWindow.
         */
        public CommonPopupWindow create() {
            mCommonPopupWindow.build();
            return mCommonPopupWindow;
        }
    }
}
