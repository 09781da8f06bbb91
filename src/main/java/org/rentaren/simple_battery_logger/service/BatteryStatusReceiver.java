/*
 * Receives battery broadcasts for BatteryLoggingService and writes each reading through the
 * service's database helper into its open database. It then stores the new row id in the app's
 * private preferences under "ROW_ID". When the service's duplicate check is on, a reading equal to
 * the previous one in every field except voltage is skipped. The previous reading lives only in
 * this receiver object, so a new receiver starts comparing from scratch.
 */
package org.rentaren.simple_battery_logger.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.rentaren.log.Logger;

final class BatteryStatusReceiver extends BroadcastReceiver {
    final BatteryLoggingService service;
    private int prevStatus = -1;
    private int prevHealth = -1;
    private int prevLevel = -1;
    private int prevScale = -1;
    private int prevPlugged = -1;
    private int prevVoltage = -1;
    /**
     * All previous values start at -1, so the first reading after construction is logged unless
     * the broadcast itself carries -1 in every compared field.
     */
    private int prevTemperature = -1;

    BatteryStatusReceiver(BatteryLoggingService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("Hello");

        // Missing extras fall back to defaults: unknown status and health, level 0 on a scale of
        // 100, plugged 0, and voltage and temperature 0.
        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        Logger.debug(String.format(" battery status changed : (%d, %d, %d, %d, %d, %d, %d)",
                status, health, level, scale, plugged, voltage, temperature));
        Logger.verbose(String.format(" battery status previous : (%d, %d, %d, %d, %d, %d, %d)",
                prevStatus, prevHealth, prevLevel, prevScale, prevPlugged, prevVoltage, prevTemperature));

        // With the check off, dupResult stays false, so every broadcast is inserted, and the
        // previous values are not updated. Turning the check on later compares against the last
        // reading seen while it was on.
        boolean dupResult = false;
        if (service.duplicateCheckEnabled) {
            // voltage is not compared
            dupResult = (prevStatus == status) &&
                    (prevHealth == health) &&
                    (prevLevel == level) &&
                    (prevScale == scale) &&
                    (prevPlugged == plugged) &&
                    (prevTemperature == temperature);

            // update previous status
            prevStatus = status;
            prevHealth = health;
            prevLevel = level;
            prevScale = scale;
            prevPlugged = plugged;
            prevVoltage = voltage;
            prevTemperature = temperature;
        }

        // Only a non-duplicate reading reaches the database and replaces ROW_ID; commit writes the
        // preference synchronously before onReceive returns.
        if (!dupResult) {
            long rowID = service.dbHelper.insertBatteryStatus(service.database, status, health, level, scale, plugged, voltage, temperature);
            Logger.debug("Inserted rowID => " + rowID);

            final String prefName = service.getApplicationContext().getPackageName();
            SharedPreferences sharedPref = service.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("ROW_ID", rowID);
            editor.commit();
        }
        Logger.verbose("Bye");
    }
}
