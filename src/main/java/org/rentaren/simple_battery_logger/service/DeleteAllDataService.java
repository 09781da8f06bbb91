/*
 * Empties the history table and then vacuums the database, on the worker thread. It then
 * broadcasts DELETE_ALL_DATA_COMPLETED with a RESULT flag that DeleteAllDataCompletedReceiver
 * shows. It opens its own helper and database and closes both whatever happens.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;

/**
 * Deletes every row, then broadcasts the outcome.
 */
public class DeleteAllDataService extends IntentService {

    public DeleteAllDataService() {
        super("DeleteAllDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("Hello");
        boolean result = false;
        BatteryDatabaseHelper dbHelper = new BatteryDatabaseHelper(this);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                dbHelper.deleteAll(db);
                BatteryDatabaseHelper.vacuum(db);
                // Reached only when both statements succeed. Any exception from opening, deleting
                // or vacuuming leaves the result false and is logged without its stack trace.
                result = true;
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Logger.error("Delete all data failed.");
        } finally {
            dbHelper.close();
        }

        // The broadcast is sent on success and on failure alike.
        Intent broadcastIntent = new Intent("org.rentaren.simple_battery_logger.DELETE_ALL_DATA_COMPLETED");
        broadcastIntent.putExtra("org.rentaren.simple_battery_logger.RESULT", result);
        sendBroadcast(broadcastIntent);
        Logger.verbose("Bye");
    }
}
