/*
 * Test helper that writes battery rows straight into the app's SQLite database through
 * BatteryDatabaseHelper and counts them back, so service tests can seed history and check what
 * remains. insert opens its own writable database and closes it at the end, and count closes its
 * readable one even when counting throws.
 */
package org.rentaren.simple_battery_logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;

/**
 * Rows for the history, stored as the logging service stores them.
 */
public final class Rows {
    /** datetime, status, plugged, temperature of each row */
    public static void insert(Context context, Object... rows) {
        BatteryDatabaseHelper helper = new BatteryDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows come as flat groups of four values; a length not divisible by four runs past the
        // end of the array, and a value of the wrong type fails its cast.
        for (int i = 0; i < rows.length; i += 4) {
            helper.insertBatteryStatus(db, (String) rows[i], (Integer) rows[i + 1], BatteryManager.BATTERY_HEALTH_GOOD,
                    120, 200, (Integer) rows[i + 2], 4000 + i, (Integer) rows[i + 3]);
        }
        db.close();
    }

    public static int count(Context context) {
        SQLiteDatabase db = new BatteryDatabaseHelper(context).getReadableDatabase();
        try {
            return BatteryDatabaseHelper.getRecordCount(db);
        } finally {
            db.close();
        }
    }
}
