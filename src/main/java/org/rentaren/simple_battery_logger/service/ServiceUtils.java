/*
 * Brings three background jobs in line with the settings read through CsvExportSettings: the
 * battery logging service is started or stopped, and two daily alarms, one deleting old data and
 * one exporting all data as CSV, are cancelled and then registered again only when their setting
 * asks for them. Each method first undoes earlier state, so it can be called again after any
 * settings change.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import android.util.Log;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

public class ServiceUtils {
    private static final String LOG_TAG = "simple-battery-logger";

    /**
     * The enabled flag alone picks start or stop; the same intent naming BatteryLoggingService is
     * used for both.
     */
    public static void initializeLoggingService(Context context) {
        Log.v(LOG_TAG, "Hello");

        boolean loggingServiceEnabled = CsvExportSettings.isLoggingServiceEnabled(context);
        Log.d(LOG_TAG, "loggingServiceEnabled => " + loggingServiceEnabled);

        Intent loggingServiceIntent = new Intent(context, BatteryLoggingService.class);
        if(loggingServiceEnabled) {
            context.startService(loggingServiceIntent);
        } else {
            context.stopService(loggingServiceIntent);
        }

        Log.v(LOG_TAG, "Bye");
    }

    public static void initializeDeleteOldDataTask(Context context) {
        Log.v(LOG_TAG, "Hello");

        Intent deleteOldDataIntent = new Intent(context, DeleteOldDataService.class);
        PendingIntent deleteOldDataPI = PendingIntent.getService(context, 0, deleteOldDataIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling first leaves at most one alarm after repeated calls, and none when the period
        // is 0; cancel matches a PendingIntent built from the same service intent and request code
        // 0.
        alarmManager.cancel(deleteOldDataPI);

        // Ignore if No Data Keeping Period is set
        int dataKeepingPeriod = CsvExportSettings.getDataKeepingPeriod(context);
        Log.d(LOG_TAG, "dataKeepingPeriod => " + dataKeepingPeriod);
        if(dataKeepingPeriod != 0) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 10);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Hour 0, minute 10, then one day ahead gives tomorrow at 00:10; called at 00:05,
            // today's 00:10 is skipped and the first run is tomorrow's.
            cal.add(Calendar.DATE, 1);

            Log.d(LOG_TAG, "Set Delete Old Data Task to AlarmManager " + cal.getTime());

            long startTime = cal.getTimeInMillis();

            // RTC_WAKEUP wakes the device, while the inexact repeat lets the system shift each
            // daily delivery.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, deleteOldDataPI);

        }

        Log.v(LOG_TAG, "Bye");
    }

    public static void initializeExportCsvFileTask(Context context) {
        Log.v(LOG_TAG, "Hello");

        Intent exportCsvFileIntent = new Intent(context, ExportAllDataCsvFileService.class);
        // Request code 0 here too, but the different target service keeps this PendingIntent apart
        // from the deletion one, so cancelling one leaves the other.
        PendingIntent exportCSVFilePi = PendingIntent.getService(context, 0, exportCsvFileIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(exportCSVFilePi);

        // Ignore if CSV File Auto Export is Disabled
        boolean csvAutoExportEnabled = CsvExportSettings.isCsvAutoExportEnabled(context);
        Log.d(LOG_TAG, "csvAutoExportEnabled => " + csvAutoExportEnabled);
        if(csvAutoExportEnabled) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 20);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Same scheduling as the deletion alarm, but at 00:20 tomorrow, ten minutes after its
            // start time.
            cal.add(Calendar.DATE, 1);

            Log.d(LOG_TAG, "Set Export All Data CSV File Task to AlarmManager " + cal.getTime());

            long startTime = cal.getTimeInMillis();

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, exportCSVFilePi);

        }

        Log.v(LOG_TAG, "Bye");

    }
}
