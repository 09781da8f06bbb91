/*
 * Shows the app's settings screen, built from the preferences XML resource, and keeps it in step
 * with the stored preferences. onCreate loads the screen and resolves the string keys that
 * onSharedPreferenceChanged and updateSummaries compare against, so those keys must exist before
 * any callback runs. Between onResume and onPause the activity listens for preference changes and
 * for two completion broadcasts. Each change is routed to the alarm scheduler, the CSV export
 * settings or a media-scan service, and then that item's summary is refreshed. onResume also
 * refreshes all summaries and enables the uploader entry only when some installed activity can
 * handle its intent.
 */
package org.rentaren.simple_battery_logger;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;
import java.util.List;

import org.rentaren.log.Logger;
import org.rentaren.log.ResourceIds;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.service.AlarmScheduler;
import org.rentaren.simple_battery_logger.service.AllCsvFileMediaScanService;

/**
 * 設定画面
 */
public class BatteryLoggerPreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both receivers are created once and then registered in onResume and unregistered in onPause;
     * those calls must stay paired, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver deleteAllDataReceiver;
    private BroadcastReceiver deleteAllCsvFileReceiver;

    /**
     * Preference keys are read from string resources in onCreate and stay null until then; the
     * change callback calls equals on them directly, so they must be set before the listener is
     * registered.
     */
    private String loggingServiceEnabledKey;
    private String ignoreVoltageChangeOnlyKey;
    private String dataKeepingPeriodKey;
    private String dateFormatKey;
    private String csvAutoExportEnabledKey;
    private String csvExportDirectoryKey;
    private String csvSortOrderKey;
    private String csvDropboxUploaderKey;

    /**
     * The receivers get this activity at construction, before onCreate, so they exist before the
     * first onResume registers them.
     */
    public BatteryLoggerPreferenceActivity() {
        deleteAllDataReceiver = new DeleteAllDataCompletedReceiver(this);
        deleteAllCsvFileReceiver = new DeleteAllCsvFileCompletedReceiver(this);
    }

    /**
     * A null key refreshes all four summaries, which is how onResume uses it; a specific key
     * refreshes only its own item, and any other key changes nothing here.
     */
    private void updateSummaries(String key) {
        Logger.verbose("Hello");
        if (key == null || key.equals(dataKeepingPeriodKey)) {
            ListPreference dataKeepingPeriodPref = (ListPreference) getPreferenceScreen().findPreference(dataKeepingPeriodKey);
            // getEntry gives the label shown for the selected value, not the stored value itself.
            dataKeepingPeriodPref.setSummary(dataKeepingPeriodPref.getEntry());
        }
        if (key == null || key.equals(dateFormatKey)) {
            ListPreference dateFormatPref = (ListPreference) getPreferenceScreen().findPreference(dateFormatKey);
            dateFormatPref.setSummary(dateFormatPref.getEntry());
        }
        if (key == null || key.equals(csvExportDirectoryKey)) {
            EditTextPreference csvExportDirectoryPref = (EditTextPreference) getPreferenceScreen().findPreference(csvExportDirectoryKey);
            String directoryName = csvExportDirectoryPref.getText();
            // The summary shows where the name resolves under the external storage root; for
            // example, a name "logs" is shown as the root's absolute path followed by "/logs".
            File external = Environment.getExternalStorageDirectory();
            File exportDirectory = new File(external, directoryName);
            csvExportDirectoryPref.setSummary(exportDirectory.getAbsolutePath());
        }

        if (key == null || key.equals(csvSortOrderKey)) {
            ListPreference csvSortOrderPref = (ListPreference) getPreferenceScreen().findPreference(csvSortOrderKey);
            String order = csvSortOrderPref.getValue();
            // A value other than "ASC" or "DESC" leaves summary null, which clears any summary
            // shown before.
            String summary = null;
            if ("ASC".equals(order)) {
                summary = getString(R.string.csv_sort_order_summary_ascending);
            } else if ("DESC".equals(order)) {
                summary = getString(R.string.csv_sort_order_summary_descending);
            }
            csvSortOrderPref.setSummary(summary);
        }
        Logger.verbose("Bye");
    }

    /**
     * The deprecated PreferenceActivity methods used here, addPreferencesFromResource and
     * getPreferenceScreen, need this suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("onCreate() Hello");
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // These keys must match the keys of the loaded preferences, because the findPreference
        // results are cast and used directly.
        loggingServiceEnabledKey = getString(R.string.logging_service_enabled_key);
        ignoreVoltageChangeOnlyKey = getString(R.string.ignore_voltage_change_only_key);
        dataKeepingPeriodKey = getString(R.string.data_keeping_period_key);
        dateFormatKey = getString(R.string.date_format_key);
        csvAutoExportEnabledKey = getString(R.string.csv_auto_export_enabled_key);
        csvExportDirectoryKey = getString(R.string.csv_export_directory_key);
        csvSortOrderKey = getString(R.string.csv_sort_order_key);
        csvDropboxUploaderKey = getString(R.string.csv_dropbox_uploader_key);
        Logger.verbose("onCreate() Bye");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.quit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Quit and home count as handled and return true; only unknown ids fall through to super.
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.quit_menuitem:
                Logger.debug("quit_menuitem is clicked.");
                DashboardActivity.launchQuit(this);
                break;
            default:
                // The action-bar home id is looked up at run time by name through ResourceIds
                // rather than taken from a compile-time constant.
                if (id == ResourceIds.getResourceId("android.R$id.home")) {
                    Logger.debug("home is clicked.");
                    DashboardActivity.launchDashboard(this);
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // This mirrors onResume: both receivers and the change listener are detached, so no
        // callback reaches the activity while it is paused.
        unregisterReceiver(deleteAllDataReceiver);
        unregisterReceiver(deleteAllCsvFileReceiver);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // The listener only hears changes made while the screen is visible; the
        // updateSummaries(null) call below refreshes anything that changed in the meantime.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Each receiver gets its own filter, so it receives only its own completion action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.rentaren.simple_battery_logger.DELETE_ALL_DATA_COMPLETED");
        registerReceiver(deleteAllDataReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("org.rentaren.simple_battery_logger.DELETE_ALL_CSV_FILE_COMPLETED");
        registerReceiver(deleteAllCsvFileReceiver, filter);

        Logger.verbose("Hello");
        updateSummaries(null);
        Logger.verbose("Bye");

        Logger.verbose("Hello");
        // The uploader entry carries an intent for another app; queryIntentActivities with
        // MATCH_DEFAULT_ONLY lists only activities that accept the default category, so the entry
        // is disabled when no such activity is installed.
        PreferenceScreen preference = (PreferenceScreen) getPreferenceScreen().findPreference(csvDropboxUploaderKey);
        Logger.debug("preference => " + preference);
        Intent intent = preference.getIntent();
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Logger.debug("activities => " + activities);
        if (activities != null && !activities.isEmpty()) {
            preference.setEnabled(true);
        } else {
            preference.setEnabled(false);
        }
        Logger.verbose("Bye");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.verbose("onSharedPreferenceChanged(" + key + ") Hello");

        // Each key triggers one follow-up action, and keys not listed here only refresh their
        // summary; the stored key is the receiver of equals, so a null key matches none of them.
        if (loggingServiceEnabledKey.equals(key)
                || ignoreVoltageChangeOnlyKey.equals(key)) {
            AlarmScheduler.updateLoggingService(this);
        } else if (dataKeepingPeriodKey.equals(key)) {
            AlarmScheduler.scheduleDeleteOldData(this);
        } else if (csvAutoExportEnabledKey.equals(key)) {
            AlarmScheduler.scheduleCsvExport(this);
        } else if (csvExportDirectoryKey.equals(key)) {
            // A directory change notifies the export settings, clears the all-files-scanned flag
            // and then starts the media-scan service, in that order.
            CsvExportSettings.onCsvExportDirectoryChanged(this);
            CsvExportSettings.setAllCsvFileMediaScanned(this, false);

            Intent mediaScanIntent = new Intent(getApplicationContext(), AllCsvFileMediaScanService.class);
            startService(mediaScanIntent);
        }

        // The summary is refreshed for every key, after the follow-up action has started.
        updateSummaries(key);

        Logger.verbose("onSharedPreferenceChanged() Bye");
    }
}
