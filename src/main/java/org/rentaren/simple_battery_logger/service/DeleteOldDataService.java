/*
 * Runs when the daily alarm from AlarmScheduler fires. It deletes rows older than the configured
 * keeping period, then vacuums and reindexes the database to reclaim space. A keeping period of 0
 * skips all database work, matching the scheduler, which sets no alarm in that case.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

import java.util.Date;

/**
 * This is a service that handles to delete data older than the data keeping period.
 */
public class DeleteOldDataService extends IntentService {

    public DeleteOldDataService() {
        super("DeleteOldDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("DeleteOldDataService () : Start at " + new Date());

        int dataKeepingPeriod = CsvExportSettings.getDataKeepingPeriod(this);
        Logger.info("dataKeepingPeriod => " + dataKeepingPeriod);
        if (dataKeepingPeriod != 0) {
            try {
                BatteryDatabaseHelper dbHelper = new BatteryDatabaseHelper(this);
                final SQLiteDatabase db;
                // The nested finally blocks close the database before the helper, and each close
                // runs even when an earlier step throws.
                try {
                    db = dbHelper.getWritableDatabase();
                    try {
                        dbHelper.deleteOldData(db, dataKeepingPeriod);
                        BatteryDatabaseHelper.vacuum(db);
                        BatteryDatabaseHelper.reindex(db);
                    } finally {
                        db.close();
                    }
                } finally {
                    dbHelper.close();
                }
            } catch (Exception e) {
                Logger.error("Delete all data failed.");
            }
        }

        Logger.info("DeleteOldDataService () : End at " + new Date());
    }
}
