/*
 * Sets the platform's clear-cancel icon as the right compound drawable and handles clearing in
 * onTouchEvent. The listener is optional and receives this view's id as its type argument.
 */
package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose clear control at the right end empties it and tells the listener.
 */
public class ClearEditText extends EditText {
    private OnClearContentLinstener linstener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
    }

    public void setClearContentLinstener(OnClearContentLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-up inside the right padding, which holds the icon, counts. With width 400
        // and total right padding 60, x above 340 clears. The event is then consumed instead of
        // reaching EditText's own handling.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            if (linstener != null) {
                linstener.clear(getId());
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnClearContentLinstener {
        void clear(int type);
    }
}
