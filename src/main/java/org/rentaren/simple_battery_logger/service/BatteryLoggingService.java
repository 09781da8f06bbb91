/*
 * Keeps a writable database open from onCreate until onDestroy. It also registers a
 * BatteryStatusReceiver for ACTION_BATTERY_CHANGED, and that receiver writes through the
 * package-private dbHelper, database and duplicateCheckEnabled fields. onStartCommand only
 * re-reads the duplicate-check setting, so a change to that setting takes effect the next time the
 * service is started.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

/**
 * Stores each battery broadcast while it runs, through its BatteryStatusReceiver.
 */
public class BatteryLoggingService extends Service {
    /**
     * Read by BatteryStatusReceiver. The database stays open while the service runs.
     */
    BatteryDatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * The "ignore voltage-only changes" setting, read again on each start.
     */
    boolean duplicateCheckEnabled;

    private BatteryStatusReceiver batteryStatusReceiver;

    @Override
    public void onCreate() {
        Logger.verbose("Hello");
        super.onCreate();
        dbHelper = new BatteryDatabaseHelper(this);
        // Opened once here and reused for every broadcast; it is closed only in onDestroy.
        database = dbHelper.getWritableDatabase();
        duplicateCheckEnabled = CsvExportSettings.isIgnoreVoltageChangeOnly(this);

        batteryStatusReceiver = new BatteryStatusReceiver(this);
        // Registration comes last because ACTION_BATTERY_CHANGED is sticky: the current state is
        // delivered soon after registering, and the receiver then reads the fields set above.
        registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Logger.verbose("Bye");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        duplicateCheckEnabled = CsvExportSettings.isIgnoreVoltageChangeOnly(this);
        Logger.debug("duplicateCheckEnabled => " + duplicateCheckEnabled);
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.verbose("Hello");
        // The receiver is unregistered before the database is closed, so no broadcast arrives once
        // the database is closed.
        unregisterReceiver(batteryStatusReceiver);
        database.close();
        dbHelper.close();
        super.onDestroy();
        Logger.verbose("Bye");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
