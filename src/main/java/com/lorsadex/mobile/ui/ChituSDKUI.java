/*
 * Singleton that adds one floating button to the decor view of the activity given to
 * ChituSDK.init.
 */
package com.lorsadex.mobile.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorsadex.game.sdk.ChituSDK;
import com.lorsadex.mobile.utils.ResUtil;

public class ChituSDKUI {
    private static final ChituSDKUI instance = new ChituSDKUI();

    public static ChituSDKUI getInstance() {
        return instance;
    }

    /**
     * A small floating button over the game's activity, added once.
     */
    public void showFloatView() {
        Activity activity = ChituSDK.getInstance().getContext();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag marks the button, so repeated calls leave a single button on this activity.
        if (decor.findViewWithTag("chitu_float_view") != null) {
            return;
        }
        Button button = new Button(activity);
        button.setTag("chitu_float_view");
        button.setText(ResUtil.getStringId(activity, "chitu_str_float_view"));
        // Sized to its text and placed at the start edge, centred vertically.
        decor.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
