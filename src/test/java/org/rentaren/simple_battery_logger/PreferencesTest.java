/*
 * Drives the preference screen as a user would and checks what each change sets off. Summaries
 * follow the stored values, the logging service stops, and alarms are added for data keeping and
 * automatic export. A new export folder is created and the media scan restarts, and the uploader
 * entry is enabled only when some app handles its intent. The two delete confirmations are reached
 * through the screen's own preference intents, and their services are run by hand. Setup marks
 * storage mounted, stores the settings defaults before the screen is built, and clears services
 * started so far, so each test sees only the services its own steps start.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.service.AllCsvFileMediaScanService;
import org.rentaren.simple_battery_logger.service.BatteryLoggingService;
import org.rentaren.simple_battery_logger.service.DeleteAllCsvFileService;
import org.rentaren.simple_battery_logger.service.DeleteAllDataService;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same screen, which re-checks the uploader entry.
     */
    private ActivityController<BatteryLoggerPreferenceActivity> controller;
    private BatteryLoggerPreferenceActivity preferences;

    @Before
    public void open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stores the settings defaults before the screen reads them for its summaries.
        CsvExportSettings.initialize(app);
        controller = Robolectric.buildActivity(BatteryLoggerPreferenceActivity.class).setup();
        preferences = controller.get();
        // Forgets services started while the screen opened, so nextService sees only later ones.
        shadowOf(app).clearStartedServices();
    }

    /**
     * The screen lookup uses deprecated preference API, hence the suppression. Keys are read from
     * string resources.
     */
    @SuppressWarnings("deprecation")
    private Preference find(int keyId) {
        return preferences.getPreferenceScreen().findPreference(app.getString(keyId));
    }

    /**
     * Returns the class name of the next started service, or null once none is left.
     */
    private String nextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Counts the alarms now scheduled; the count moves as the keeping period and automatic export
     * change.
     */
    private int alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void showsSummariesAndAppliesEachChange() {
        assertEquals("30 days", find(R.string.data_keeping_period_key).getSummary());
        assertEquals("yyyy-MM-dd", find(R.string.date_format_key).getSummary());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BatteryLogger").getAbsolutePath(),
                find(R.string.csv_export_directory_key).getSummary());
        assertEquals("Oldest first", find(R.string.csv_sort_order_key).getSummary());

        // Each change as the screen makes it.
        ((CheckBoxPreference) find(R.string.logging_service_enabled_key)).setChecked(false);
        // Unticking logging stops the logging service at once.
        assertEquals(BatteryLoggingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ((ListPreference) find(R.string.data_keeping_period_key)).setValue("0");
        // A period of 0 shows as Keep all and leaves no alarm; a period such as 7 then adds one.
        assertEquals("Keep all", find(R.string.data_keeping_period_key).getSummary());
        assertEquals(0, alarms());
        ((ListPreference) find(R.string.data_keeping_period_key)).setValue("7");
        assertEquals(1, alarms());
        ((CheckBoxPreference) find(R.string.csv_auto_export_enabled_key)).setChecked(true);
        // Turning on automatic export adds a second alarm next to the data-keeping one.
        assertEquals(2, alarms());
        ((ListPreference) find(R.string.csv_sort_order_key)).setValue("DESC");
        assertEquals("Newest first", find(R.string.csv_sort_order_key).getSummary());

        // The scan flag is set first, so the false read below comes from the folder change.
        CsvExportSettings.setAllCsvFileMediaScanned(app, true);
        ((EditTextPreference) find(R.string.csv_export_directory_key)).setText("Logs");
        // The new name is taken under external storage, and the folder is created when the value
        // is set.
        File logs = new File(Environment.getExternalStorageDirectory(), "Logs");
        assertTrue(logs.isDirectory());
        assertEquals(logs.getAbsolutePath(), find(R.string.csv_export_directory_key).getSummary());
        assertFalse(CsvExportSettings.isCsvMediaScanCompleted(app));
        // A new folder starts the media scan service again.
        assertEquals(AllCsvFileMediaScanService.class.getName(), nextService());
    }

    @Test
    public void uploaderIsEnabledOnlyWhenAnAppHandlesItsIntent() {
        Preference uploader = find(R.string.csv_dropbox_uploader_key);
        // Disabled while no installed app resolves the uploader's intent.
        assertFalse(uploader.isEnabled());

        // Registers an activity for the uploader's intent action with the shadow package manager,
        // so the intent now resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.uploader";
        info.activityInfo.name = "Upload";
        info.filter = new IntentFilter(uploader.getIntent().getAction());
        info.match = IntentFilter.MATCH_CATEGORY_EMPTY;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(uploader.getIntent(), info);
        // The check runs when the screen resumes, so pausing and resuming picks up the new
        // handler.
        controller.pause().resume();
        assertTrue(uploader.isEnabled());
    }

    /** Opens the confirmation through the preference's own intent. */
    private Intent confirmation(Class<?> dialog) {
        // Looks only at top-level preferences, matching each one's intent by target class; returns
        // null when none matches.
        for (int i = 0; i < preferences.getPreferenceScreen().getPreferenceCount(); i++) {
            Intent intent = preferences.getPreferenceScreen().getPreference(i).getIntent();
            if (intent != null && intent.getComponent() != null && dialog.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Checks that the next started service is the expected one, runs its intent on the test
     * thread, and idles the main looper so the toast it posts is shown.
     */
    private void run(Class<? extends android.app.IntentService> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAllDataConfirmsWithTheCountAndDeletes() {
        Intent intent = confirmation(DeleteAllDataActivity.class);
        DeleteAllDataActivity empty = Robolectric.buildActivity(DeleteAllDataActivity.class, intent).setup().get();
        // With no rows stored, the OK button is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.ok_button).getVisibility());

        // Two rows on different days; the message counts records, not days.
        Rows.insert(app, "2026-12-01 08:00:00", 2, 1, 285, "2026-12-02 08:00:00", 2, 1, 285);
        // Each dialog is a new activity built from the same intent, so the count is read again
        // each time.
        DeleteAllDataActivity cancelled = Robolectric.buildActivity(DeleteAllDataActivity.class, intent).setup().get();
        assertEquals("Delete all 2 records?",
                ((TextView) cancelled.findViewById(R.id.delete_data_confirm_message_textview)).getText().toString());
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the dialog without starting the delete service.
        assertNull(nextService());

        DeleteAllDataActivity dialog = Robolectric.buildActivity(DeleteAllDataActivity.class, intent).setup().get();
        ((Button) dialog.findViewById(R.id.ok_button)).performClick();
        // OK starts the delete service; once it runs, no rows remain.
        run(DeleteAllDataService.class);
        assertEquals(0, Rows.count(app));
        assertEquals("All data has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllCsvFilesConfirmsWithThePluralCountAndKeepsOtherFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BatteryLogger");
        dir.mkdirs();
        // One CSV file and one other file; only the CSV is counted.
        new File(dir, "2026-12-01.csv").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        Intent intent = confirmation(DeleteAllCsvFileActivity.class);
        DeleteAllCsvFileActivity one = Robolectric.buildActivity(DeleteAllCsvFileActivity.class, intent).setup().get();
        // With a single file, the message uses the singular without "all".
        assertEquals("Delete 1 CSV file?",
                ((TextView) one.findViewById(R.id.delete_csv_file_confirm_message_textview)).getText().toString());

        // A second CSV switches the message to the plural with "all".
        new File(dir, "2026-12-02.csv").createNewFile();
        DeleteAllCsvFileActivity dialog = Robolectric.buildActivity(DeleteAllCsvFileActivity.class, intent).setup().get();
        assertEquals("Delete all 2 CSV files?",
                ((TextView) dialog.findViewById(R.id.delete_csv_file_confirm_message_textview)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        run(DeleteAllCsvFileService.class);
        // Only notes.txt is left in the folder.
        assertEquals(1, dir.list().length);
        assertEquals("All CSV files have been deleted.", ShadowToast.getTextOfLatestToast());
        // With no CSV files left, the OK button is hidden again.
        assertEquals(View.GONE, Robolectric.buildActivity(DeleteAllCsvFileActivity.class, intent).setup().get()
                .findViewById(R.id.ok_button).getVisibility());
    }
}
