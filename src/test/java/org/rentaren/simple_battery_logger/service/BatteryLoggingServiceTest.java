/*
 * Robolectric tests for the logging service: readings sent as ACTION_BATTERY_CHANGED broadcasts
 * must be stored as rows, readings that differ only in voltage are skipped while the ignore
 * setting is on, and nothing is stored after the service is destroyed. A second test checks that
 * the dashboard's toggle saves the enabled setting and stops or starts the service. Each broadcast
 * is followed by idling the main looper, so the service's receiver has run before the database row
 * count is read.
 */
package org.rentaren.simple_battery_logger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.DashboardActivity;
import org.rentaren.simple_battery_logger.R;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryLoggingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent battery(int level, int voltage) {
        // Scale and temperature stay fixed, so two readings with the same level differ only in
        // voltage.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 280);
    }

    private int broadcastAndCount(Intent battery) {
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = new BatteryDatabaseHelper(app).getReadableDatabase();
        try {
            return BatteryDatabaseHelper.getRecordCount(db);
        } finally {
            db.close();
        }
    }

    private void setIgnoreVoltageChangeOnly(boolean ignore) {
        CsvExportSettings.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ignore_voltage_change_only_key), ignore).commit();
    }

    @Test
    public void storesEachReadingAndSkipsVoltageOnlyChangesWhileAsked() {
        setIgnoreVoltageChangeOnly(true);
        // Starts the logging service the way the app does, after saving the setting it reads on
        // start.
        AlarmScheduler.updateLoggingService(app);
        shadowOf(app).getNextStartedService(); // the application's media scan
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BatteryLoggingService.class.getName(), start.getComponent().getClassName());
        ServiceController<BatteryLoggingService> controller =
                Robolectric.buildService(BatteryLoggingService.class, start).create().startCommand(0, 1);

        assertEquals(1, broadcastAndCount(battery(50, 4000)));
        // ROW_ID in the preferences named after the package holds the id of the last stored row;
        // the first row gets 1.
        assertEquals(1L, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("ROW_ID", -1));
        // Only the voltage changed, 4000 to 4010, so no row is added.
        assertEquals(1, broadcastAndCount(battery(50, 4010)));
        // A level change, 50 to 49, is stored even though the voltage is unchanged.
        assertEquals(2, broadcastAndCount(battery(49, 4010)));

        // The setting is read again on the next start.
        setIgnoreVoltageChangeOnly(false);
        // A second start command, start id 2, makes the running service read the setting again.
        controller.startCommand(0, 2);
        // Now a voltage-only change, 4010 to 4020, is stored, giving three rows, and ROW_ID
        // follows to 3.
        assertEquals(3, broadcastAndCount(battery(49, 4020)));
        assertEquals(3L, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("ROW_ID", -1));

        controller.destroy();
        // After destroy the receiver no longer runs, so even a large change adds no row.
        assertEquals(3, broadcastAndCount(battery(10, 3000)));
    }

    @Test
    public void dashboardToggleStartsAndStopsLogging() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) dashboard.findViewById(R.id.logging_service_togglebutton);
        // Drains the services started while the activity was set up, so the assertions below see
        // only what the toggle does.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        toggle.setChecked(false);
        assertEquals(false, CsvExportSettings.isLoggingServiceEnabled(app));
        assertEquals(BatteryLoggingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Turning logging off must not start anything.
        assertNull(shadowOf(app).getNextStartedService());

        toggle.setChecked(true);
        assertEquals(BatteryLoggingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
