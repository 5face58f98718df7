/*
 * SQLite helper for the SDK's chitu.db, version 1, with a recharge table and a pay_order table.
 * add inserts a recharge row and returns its row id, or -1 when the insert fails. hasOrder tells
 * whether any recharge row has the given order id.
 */
package com.lorsadex.mobile.dababases;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the recharge table, and the pending-order table of PayUtils.
 */
public class RechargeTable extends SQLiteOpenHelper {
    private static RechargeTable instance;
    private final Context context;

    private RechargeTable(Context context) {
        super(context, "chitu.db", null, 1);
        this.context = context;
    }

    /**
     * Keeps one helper per application context. Calls from any activity of the same app share it,
     * and a different application context replaces it. Synchronized so that two threads can't each
     * create a helper.
     */
    public static synchronized RechargeTable getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RechargeTable(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recharge (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, amount TEXT, order_id TEXT)");
        db.execSQL("CREATE TABLE pay_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long add(String username, String amount, String orderId) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("amount", amount);
        values.put("order_id", orderId);
        return getWritableDatabase().insert("recharge", null, values);
    }

    /**
     * Counts the matching rows and compares the count with zero, so duplicate order ids still read
     * as present.
     */
    public boolean hasOrder(String orderId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "recharge", "order_id = ?",
                new String[]{String.valueOf(orderId)}) > 0;
    }
}
