/*
 * Robolectric tests for the two daily jobs: exporting the database to one CSV file per past day,
 * and deleting rows older than a keeping period. Rows are seeded through Rows with datetimes
 * counted back from today. Each job runs once through its intent service after the matching
 * preference is written, and the tests then check which files exist and how many lines they hold,
 * or how many rows remain.
 */
package org.rentaren.simple_battery_logger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.R;
import org.rentaren.simple_battery_logger.Rows;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The day that is the given number of days before today, at the given time. */
    private static Date daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Moves back whole days first, then sets hour and minute; seconds and milliseconds keep
        // the current values, so daysAgo(3, 20) is 20:00 three days ago plus the current seconds.
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String datetime(int days, int hour) {
        return format("yyyy-MM-dd HH:mm:ss", daysAgo(days, hour));
    }

    private static File csv(int days) {
        // Expected path: the day's date, without a time, under the BatteryLogger folder of
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), "BatteryLogger/" + format("yyyy-MM-dd", daysAgo(days, 0)) + ".csv");
    }

    private void exportAll(boolean autoExport) {
        CsvExportSettings.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.csv_auto_export_enabled_key), autoExport).commit();
        Robolectric.buildIntentService(ExportAllDataCsvFileService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void exportAllWritesPastDaysOnlyAndLeavesCompletedFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One row at 01:00 on each of today and the three days before.
        Rows.insert(app, datetime(0, 1), 2, 1, 280, datetime(1, 1), 2, 1, 280, datetime(2, 1), 2, 1, 280,
                datetime(3, 1), 2, 1, 280);
        // With auto export off, no day is written.
        exportAll(false);
        assertFalse(csv(1).exists());

        // The day before yesterday's file was written after its day: complete. The file of three
        // days ago was written on its own day: partial, so written again.
        csv(2).getParentFile().mkdirs();
        csv(2).createNewFile();
        csv(3).createNewFile();
        // setLastModified can fail; asserting it ensures the partial-file case really holds.
        assertTrue(csv(3).setLastModified(daysAgo(3, 20).getTime()));
        exportAll(true);

        // Today's rows are not exported, as the day is not over.
        assertFalse(csv(0).exists());
        // Each written file holds two lines for its single seeded row.
        assertEquals(2, java.nio.file.Files.readAllLines(csv(1).toPath()).size());
        // Still empty: the file dated after its day was left untouched.
        assertEquals(0, csv(2).length());
        assertEquals(2, java.nio.file.Files.readAllLines(csv(3).toPath()).size());
    }

    private void deleteOld(String keepingPeriod) {
        CsvExportSettings.getPreferences(app).edit()
                .putString(app.getString(R.string.data_keeping_period_key), keepingPeriod).commit();
        Robolectric.buildIntentService(DeleteOldDataService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void deleteOldDataRemovesRowsBeforeTheKeepingPeriodAndZeroKeepsAll() {
        // Rows at 0, 7 (00:00), 8 (23:00) and 30 days back.
        Rows.insert(app, datetime(0, 1), 2, 1, 280, datetime(7, 0), 2, 1, 280, datetime(8, 23), 2, 1, 280,
                datetime(30, 12), 2, 1, 280);
        // A period of 0 keeps every row.
        deleteOld("0");
        assertEquals(4, Rows.count(app));
        deleteOld("7");
        // With 7, the rows 8 and 30 days back are removed, while those from today and from
        // midnight 7 days back remain, so the whole seventh day is kept.
        assertEquals(2, Rows.count(app));
    }
}
