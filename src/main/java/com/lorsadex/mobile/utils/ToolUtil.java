/*
 * Converts dp to pixels with rounding: at density 2.75, 10 dp gives 27.5 + 0.5, so 28 px.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;

public class ToolUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
