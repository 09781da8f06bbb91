/*
 * Starts or stops the battery logging service and re-arms two daily repeating alarms, one for
 * deleting old data and one for automatic CSV export, each according to the current settings.
 * Every method reads its setting at call time, so calling it again after a setting changes brings
 * the running service and alarms in line with that setting. Both scheduling methods cancel any
 * alarm for their PendingIntent before deciding whether to set a new one. So a disabled setting
 * leaves no alarm, and repeated calls never leave two alarms for the same service.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

import java.util.Calendar;

/**
 * Helper class for run tasks by intent
 *
 */
public final class AlarmScheduler {

    /**
     * Update Battery Logging Service
     */
    public static void updateLoggingService(Context context) {
        Logger.verbose("Hello");

        boolean loggingServiceEnabled = CsvExportSettings.isLoggingServiceEnabled(context);
        Logger.info("loggingServiceEnabled => " + loggingServiceEnabled);
        // The same explicit intent serves both branches; stopping a service that is not running
        // has no effect.
        Intent intent = new Intent(context, BatteryLoggingService.class);
        if (loggingServiceEnabled) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }

        Logger.verbose("Bye");
    }

    /**
     * Schedule DeleteOldDataService task by AlarmManager
     */
    public static void scheduleDeleteOldData(Context context) {
        Logger.verbose("Hello");

        Intent deleteOldDataIntent = new Intent(context, DeleteOldDataService.class);
        // Request code 0 and flags 0 give a matching PendingIntent for the same target class on
        // every call, which is what lets the cancel below remove an alarm set by an earlier call.
        final PendingIntent deleteOldDataPendingIntent = PendingIntent.getService(context, 0, deleteOldDataIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(deleteOldDataPendingIntent); // Remove old alarms once.

        int dataKeepingPeriod = CsvExportSettings.getDataKeepingPeriod(context);
        Logger.debug("dataKeepingPeriod => " + dataKeepingPeriod);

        // A keeping period of 0 sets no alarm; the cancel above has already removed any earlier
        // one, so deletion stays off until the period becomes non-zero.
        if (dataKeepingPeriod != 0) {
            // The first trigger is 00:04:30 tomorrow. Called at 15:00, the time fields become
            // 00:04:30 of today, and adding one day moves that to the next night. Adding the day
            // keeps the trigger in the future even when called just after midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 4);
            calendar.set(Calendar.SECOND, 30);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DATE, 1);

            Logger.info("Set Delete Old Data Task to AlarmManager " + calendar.getTime());
            // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats daily
            // from the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, deleteOldDataPendingIntent);
        }

        Logger.verbose("Bye");
    }

    /**
     * Schedule ExportAllDataCsvFileService task by AlarmManager
     */
    public static void scheduleCsvExport(Context context) {
        Logger.verbose("Hello");

        // 自動CSV出力
        Intent intent = new Intent(context, ExportAllDataCsvFileService.class);
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent); // Remove old alarms once.


        boolean csvAutoExportEnabled = CsvExportSettings.isCsvAutoExportEnabled(context);
        Logger.debug("csvAutoExportEnabled => " + csvAutoExportEnabled);

        if (csvAutoExportEnabled) {
            // Same scheme as the deletion alarm but at 00:11:22, so the export alarm fires a few
            // minutes after the deletion alarm each night.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 11);
            calendar.set(Calendar.SECOND, 22);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DATE, 1);

            Logger.info("Set Export All Data CSV File Task to AlarmManager " + calendar.getTime());
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        Logger.verbose("Bye");
    }
}
