/*
 * Reacts to any broadcast, whatever its intent, by calling AlarmScheduler to update the logging
 * service and schedule old-data deletion and CSV export, with verbose log lines before and after.
 */
package org.rentaren.simple_battery_logger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import org.rentaren.log.Logger;

public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("Hello");
        AlarmScheduler.updateLoggingService(context);
        AlarmScheduler.scheduleDeleteOldData(context);
        AlarmScheduler.scheduleCsvExport(context);
        Logger.verbose("Bye");
    }
}
