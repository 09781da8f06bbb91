/*
 * Applies all three settings-driven actions in one background call: it starts or stops the logging
 * service and re-arms the deletion and export alarms. Each AlarmScheduler call reads only its own
 * setting, so their order does not matter, and running this again after any setting change brings
 * all three in line.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.IntentService;
import android.content.Intent;

import org.rentaren.log.Logger;

public class StartServiceIntentService extends IntentService {
    public StartServiceIntentService() {
        super("StartServiceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("Hello");

        // BatteryLoggingService
        AlarmScheduler.updateLoggingService(this);
        // DeleteOldDataService
        AlarmScheduler.scheduleDeleteOldData(this);
        // ExportAllDataCsvFileService
        AlarmScheduler.scheduleCsvExport(this);

        Logger.verbose("Bye");
    }
}
