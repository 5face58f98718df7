/*
 * Subclasses supply the content view, an optional view to animate with its animation, and an
 * optional view whose click dismisses. The window is focusable, has a translucent dark background,
 * and is shown centred over the activity's decor view. Every dismissal goes through
 * InterceptPopupWindow, which ignores dismiss while its flag is set. The flag is set only when
 * there is no click-to-dismiss view.
 */
package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * A popup over an activity. One with no click-to-dismiss view holds back every dismiss that is
 * not its own (back key, outside touch) until setIntercept(false).
 */
public abstract class BasePopupWindow {
    private final Activity context;
    private final View popupView;
    protected InterceptPopupWindow mPopupWindow;

    public BasePopupWindow(Activity context, int width, int height) {
        // Assigned before onCreatePopupView runs, so getContext already works inside it.
        this.context = context;
        // Called from this constructor, before any subclass field initializer or constructor body.
        // Fields set in it survive only if they have no initializer.
        popupView = onCreatePopupView();
        mPopupWindow = new InterceptPopupWindow(popupView, width, height);
        mPopupWindow.setFocusable(true);
        // ARGB colour: black with alpha 0xCC.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        View dismissView = getClickToDismissView();
        if (dismissView == null) {
            // With no close view, dismissals from the back key or an outside touch are ignored
            // until a subclass clears the flag.
            mPopupWindow.setIntercept(true);
        } else {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    public abstract View getClickToDismissView();

    protected abstract Animation initShowAnimation();

    public View getPopupWindowView() {
        return popupView;
    }

    public Context getContext() {
        return context;
    }

    public void showPopupWindow() {
        mPopupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // initAnimaView and initShowAnimation are each called twice, so each should return an
        // equivalent result every time. The animation runs only when both are non-null.
        if (initAnimaView() != null && initShowAnimation() != null) {
            initAnimaView().startAnimation(initShowAnimation());
        }
    }

    /**
     * Also passes through the intercept check, so a blocked popup closes only after
     * setIntercept(false), as ChituRealNamePop does.
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class InterceptPopupWindow extends PopupWindow {
        private boolean intercept;

        InterceptPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        public void setIntercept(boolean intercept) {
            this.intercept = intercept;
        }

        @Override
        public void dismiss() {
            // While intercept is true, every dismiss request is ignored.
            if (!intercept) {
                super.dismiss();
            }
        }
    }
}
