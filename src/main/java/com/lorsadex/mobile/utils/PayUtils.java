/*
 * Inserts and deletes order ids in the pay_order table of the RechargeTable database.
 */
package com.lorsadex.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import com.lorsadex.mobile.dababases.RechargeTable;

/**
 * The pending-order table: an order's row stays until its result has been reported.
 */
public class PayUtils {
    public static long saveData(Context context, String orderId) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        // Returns the new row id, or -1 if the insert failed.
        return RechargeTable.getInstance(context).getWritableDatabase().insert("pay_order", null, values);
    }

    public static boolean deleteOrderInfo(Context context, String orderId) {
        // True when at least one row matched; all rows with the same id are deleted together.
        return RechargeTable.getInstance(context).getWritableDatabase()
                .delete("pay_order", "order_id = ?", new String[]{String.valueOf(orderId)}) > 0;
    }
}
