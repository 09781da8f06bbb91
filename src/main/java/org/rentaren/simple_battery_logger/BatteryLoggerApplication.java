/*
 * Runs once when the app process starts, before any activity. If CsvExportSettings says the CSV
 * media scan has not completed, it starts AllCsvFileMediaScanService.
 */
package org.rentaren.simple_battery_logger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.service.AllCsvFileMediaScanService;

public class BatteryLoggerApplication extends Application {
    @Override
    public void onCreate() {
        Logger.verbose("Hello");
        super.onCreate();

        final Context context = getApplicationContext();
        final boolean csvMediaScanCompleted = CsvExportSettings.isCsvMediaScanCompleted(this);
        Logger.debug("csvMediaScanCompleted => " + csvMediaScanCompleted);
        // The flag is checked on every process start, so the scan service is started again on each
        // launch until the setting reports that the scan has completed.
        if (!csvMediaScanCompleted) {
            startService(new Intent(context, AllCsvFileMediaScanService.class));
        }

        Logger.verbose("Bye");
    }
}
