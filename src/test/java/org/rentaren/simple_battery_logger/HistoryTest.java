/*
 * Tests the database history screens over five stored rows: the list of days, the list of one
 * day's rows, the plain older date list, and CSV export of a day. Export is started from the
 * context menu or the options menu, run by hand as a service, and judged by the file it writes and
 * the toast it leaves. The export results show that the three numbers given per row to Rows.insert
 * appear as status, plug and temperature in tenths. The default locale is saved and restored
 * around each test because one export test switches it.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.service.ExportOneDayDataCsvFileService;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saved so that the German locale set by one export test does not carry into other tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Before
    public void rows() {
        // Five rows on three days, with two rows sitting exactly on a day boundary (23:59:59 and
        // 00:00:00) so the day range can be checked at both ends. Status 2, 3 and 5 show as
        // Charging, Discharging and Full; plug 1, 0 and 2 show as AC, Battery and USB; codes 9 and
        // 8 have no label.
        Rows.insert(app,
                "2026-12-01 08:00:00", 2, 1, 285,
                "2026-12-01 23:59:59", 3, 0, 301,
                "2026-12-02 00:00:00", 5, 2, 310,
                "2026-12-02 12:30:00", 9, 8, 295,
                "2026-12-03 00:00:00", 4, 0, 280);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Writes the pattern into the export settings' preferences with commit, so the write is
     * finished before the next screen reads it.
     */
    private void setDateFormat(String pattern) {
        CsvExportSettings.getPreferences(app).edit().putString(app.getString(R.string.date_format_key), pattern).commit();
    }

    @Test
    public void dateListShowsDaysNewestFirstInTheDateFormatAndRefreshesAndOpensADay() {
        setDateFormat("dd/MM/yyyy");
        DatabaseDateListActivity activity = Robolectric.buildActivity(DatabaseDateListActivity.class).setup().get();
        ListView list = activity.getListView();
        // The five rows fall on three distinct days.
        assertEquals(3, list.getCount());
        // text1 carries the date in the chosen pattern, and text2 keeps the raw yyyy-MM-dd value.
        assertEquals("03/12/2026", text(row(list, 0), android.R.id.text1));
        assertEquals("2026-12-03", text(row(list, 0), android.R.id.text2));

        // The list is expected to reload once ROW_ID in the app's own shared preferences changes
        // and the main looper has run.
        Rows.insert(app, "2026-12-04 01:00:00", 2, 1, 285);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putLong("ROW_ID", 6).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getCount());

        View day = row(list, 2);
        // After the reload the days are 04, 03, 02 and 01, so position 2 is 2026-12-02. The click
        // passes that raw date as the extra.
        list.performItemClick(day, 2, list.getItemIdAtPosition(2));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryHistoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2026-12-02", opened.getStringExtra(BatteryHistoryListActivity.EXTRA_DATE));
    }

    @Test
    public void dateLabelFallsBackToTheRawDate() {
        // Text that does not parse as a date gives null rather than an exception.
        assertNull(BatteryLabels.getDateLabel(app, "not a date"));
        setDateFormat("yyyy/MM/dd (EEE)");
        // The pattern may also contain a weekday field.
        assertEquals("2026/12/02 (Wed)", BatteryLabels.getDateLabel(app, "2026-12-02"));
    }

    @Test
    public void dayViewListsTheDaysRowsFromMidnightTo235959WithLabels() {
        Intent intent = new Intent(app, BatteryHistoryListActivity.class).putExtra(BatteryHistoryListActivity.EXTRA_DATE, "2026-12-02");
        BatteryHistoryListActivity activity = Robolectric.buildActivity(BatteryHistoryListActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        // Only the 00:00:00 and 12:30:00 rows fall on 12-02. The 23:59:59 row before and the
        // 00:00:00 row after are left out, and the newest row comes first.
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals("2026-12-02 12:30:00", text(first, R.id.battery_history_datetime));
        // Status 9 and plug 8 have no label, so both show "?".
        assertEquals("?", text(first, R.id.battery_history_status));
        assertEquals("?", text(first, R.id.battery_history_plugged));
        // 295 tenths gives 29.5.
        assertEquals("29.5", text(first, R.id.battery_history_temperature));
        View second = row(list, 1);
        assertEquals("2026-12-02 00:00:00", text(second, R.id.battery_history_datetime));
        assertEquals("Full", text(second, R.id.battery_history_status));
        assertEquals("USB", text(second, R.id.battery_history_plugged));
        // The day view shows the raw level of 120, not a percentage as the CSV viewer does.
        assertEquals("120", text(second, R.id.battery_history_level));
    }

    /**
     * Takes the export service the menu started and runs its intent on the test thread. It then
     * idles the main looper so the toast posted from the service is shown, and returns that
     * toast's text.
     */
    private String exportAndToast() {
        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(ExportOneDayDataCsvFileService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildIntentService(ExportOneDayDataCsvFileService.class, export).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exportFromTheDateListsContextMenuWritesTheDayAndTellsThePath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // DESC makes the exported rows come out newest first, as the file below shows.
        CsvExportSettings.getPreferences(app).edit().putString(app.getString(R.string.csv_sort_order_key), "DESC").commit();
        DatabaseDateListActivity activity = Robolectric.buildActivity(DatabaseDateListActivity.class).setup().get();
        // Among the days 03, 02 and 01, row 2 is 2026-12-01.
        final View day = row(activity.getListView(), 2);
        // Drops services started during setup, so the next started service is the export.
        shadowOf(app).clearStartedServices();
        activity.onContextItemSelected(new RoboMenuItem(R.id.export_csv_menuitem) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(day, 2, 0);
            }
        });

        File csv = new File(Environment.getExternalStorageDirectory(), "BatteryLogger/2026-12-01.csv");
        // The file is named after the day and written to the default BatteryLogger folder.
        assertEquals("Exported to " + csv.getAbsolutePath(), exportAndToast());
        // Both 12-01 rows are included, 23:59:59 among them. Levels stay raw at 120 of 200, and
        // the unlabelled fields are written as words.
        assertEquals(Arrays.asList("Datetime,Status,Health,Level,Scale,Plugged,Voltage,Temperature",
                "2026-12-01 23:59:59,Discharging,Good,120,200,Battery,4004,30.1",
                "2026-12-01 08:00:00,Charging,Good,120,200,AC,4000,28.5"), Files.readAllLines(csv.toPath()));
    }

    @Test
    public void exportFromTheDayViewsMenuInAscendingOrderAndTheFailureWithoutStorage() throws Exception {
        Intent intent = new Intent(app, BatteryHistoryListActivity.class).putExtra(BatteryHistoryListActivity.EXTRA_DATE, "2026-12-02");
        BatteryHistoryListActivity activity = Robolectric.buildActivity(BatteryHistoryListActivity.class, intent).setup().get();
        shadowOf(app).clearStartedServices();

        // With storage removed the export fails, and the toast names the day.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(activity).clickMenuItem(R.id.export_csv_menuitem);
        assertEquals("Export of 2026-12-02 failed.", exportAndToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A decimal comma in the locale still writes a point between the temperature's digits.
        Locale.setDefault(Locale.GERMANY);
        shadowOf(activity).clickMenuItem(R.id.export_csv_menuitem);
        File csv = new File(Environment.getExternalStorageDirectory(), "BatteryLogger/2026-12-02.csv");
        assertEquals("Exported to " + csv.getAbsolutePath(), exportAndToast());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3, lines.size());
        // With the default oldest-first order, the first line after the header is 00:00:00.
        assertEquals("2026-12-02 00:00:00,Full,Good,120,200,USB,4008,31.0", lines.get(1));
        // Codes with no label are written as "?", just as on screen.
        assertEquals("2026-12-02 12:30:00,?,Good,120,200,?,4012,29.5", lines.get(2));
    }

    @Test
    public void olderDateListListsDaysAndOpensTheDayView() {
        // A second date list that shows only raw dates.
        BatteryHistoryDateListActivity activity = Robolectric.buildActivity(BatteryHistoryDateListActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(3, list.getCount());
        View day = row(list, 1);
        // Each row is itself the TextView, so its text is read directly.
        assertEquals("2026-12-02", ((TextView) day).getText().toString());
        list.performItemClick(day, 1, list.getItemIdAtPosition(1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryHistoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2026-12-02", opened.getStringExtra(BatteryHistoryListActivity.EXTRA_DATE));
    }
}
