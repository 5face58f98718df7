/*
 * Reports whether a package is installed by asking the package manager for its info. Each public
 * method checks one fixed package name.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;

public class IsInstallApp {
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }
}
