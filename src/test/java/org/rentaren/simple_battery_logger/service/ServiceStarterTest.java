/*
 * Robolectric tests for what follows ACTION_BOOT_COMPLETED: logging starts and, depending on the
 * keeping period and auto-export settings, daily alarms for old-data deletion and CSV export are
 * set. boot() sends the broadcast, idles the main looper so the receiver runs, and returns the
 * alarms the shadow AlarmManager holds. The alarms are expected in the order deletion first,
 * export second.
 */
package org.rentaren.simple_battery_logger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.R;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<ShadowAlarmManager.ScheduledAlarm> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void set(String keepingPeriod, boolean autoExport) {
        CsvExportSettings.getPreferences(app).edit()
                .putString(app.getString(R.string.data_keeping_period_key), keepingPeriod)
                .putBoolean(app.getString(R.string.csv_auto_export_enabled_key), autoExport).commit();
    }

    @Test
    public void bootStartsLoggingAndSetsBothDailyAlarmsAfterMidnight() {
        set("7", true);
        // Taken before booting, so every trigger time must lie after it.
        long now = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = boot();

        shadowOf(app).getNextStartedService(); // the application's media scan
        assertEquals(BatteryLoggingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, alarms.size());
        // Expected hour, minute and second: deletion at 00:04:30, export at 00:11:22.
        int[][] times = { { 0, 4, 30 }, { 0, 11, 22 } };
        Class<?>[] services = { DeleteOldDataService.class, ExportAllDataCsvFileService.class };
        for (int i = 0; i < 2; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(i);
            // Each alarm's PendingIntent must target the matching service.
            assertEquals(services[i].getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Each alarm repeats every day.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The next day's time, never in the past.
            assertTrue(alarm.getTriggerAtMs() > now);
            // At most one day ahead, with an hour of slack for a day lengthened by a clock change.
            assertTrue(alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY + 3600000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(times[i][0], calendar.get(Calendar.HOUR_OF_DAY));
            assertEquals(times[i][1], calendar.get(Calendar.MINUTE));
            assertEquals(times[i][2], calendar.get(Calendar.SECOND));
        }
    }

    @Test
    public void keepAllAndNoAutoExportCancelTheAlarms() {
        set("7", true);
        assertEquals(2, boot().size());
        set("0", false);
        // A keeping period of 0 with auto export off leaves no alarm, so the two set by the first
        // boot must have been cancelled.
        assertEquals(0, boot().size());
    }
}
