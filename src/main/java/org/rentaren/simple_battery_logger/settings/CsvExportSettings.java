/*
 * Typed accessors over the default SharedPreferences. Most settings take their key from a string
 * resource and fall back to a resource default through getBoolean or getString, so the keys match
 * the preference screen. A separate hard-coded key records whether the CSV media scan has run.
 * onCsvExportDirectoryChanged creates the export directory on external storage.
 */
package org.rentaren.simple_battery_logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.R;

/**
 * The settings of this app. They live in the default shared preferences, which the preference
 * screen edits; the default values come from res/xml/preferences.xml.
 */
public final class CsvExportSettings {

    /**
     * The key of the flag that tells whether the CSV files of the export directory were handed to
     * the media scanner.
     */
    private static final String CSV_MEDIA_SCAN_COMPLETED_KEY = "csv_media_scan_completed";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the default values of preferences.xml for the settings that were never set.
     */
    public static void initialize(Context context) {
        // With readAgain false, the defaults are applied only if this has not been done before,
        // and existing values are left as they are.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    private static boolean getBoolean(Context context, int keyId, int defaultId) {
        // The resource default applies only while the key is absent. After initialize, the stored
        // preferences.xml default is read instead, so the two defaults must agree for the result
        // not to depend on whether initialize ran.
        return getPreferences(context).getBoolean(context.getString(keyId), context.getResources().getBoolean(defaultId));
    }

    private static String getString(Context context, int keyId, int defaultId) {
        return getPreferences(context).getString(context.getString(keyId), context.getString(defaultId));
    }

    public static boolean isLoggingServiceEnabled(Context context) {
        return getBoolean(context, R.string.logging_service_enabled_key, R.bool.logging_service_enabled_default);
    }

    public static boolean isIgnoreVoltageChangeOnly(Context context) {
        return getBoolean(context, R.string.ignore_voltage_change_only_key, R.bool.ignore_voltage_change_only_default);
    }

    /**
     * @return The number of days that data is kept; 0 keeps all data.
     */
    public static int getDataKeepingPeriod(Context context) {
        // The setting is stored as a string and parsed here. A value that is not an integer makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(getString(context, R.string.data_keeping_period_key, R.string.data_keeping_period_default));
    }

    /**
     * @return The SimpleDateFormat pattern of the dates shown.
     */
    public static String getDateFormat(Context context) {
        return getString(context, R.string.date_format_key, R.string.date_format_default);
    }

    public static boolean isCsvAutoExportEnabled(Context context) {
        return getBoolean(context, R.string.csv_auto_export_enabled_key, R.bool.csv_auto_export_enabled_default);
    }

    /**
     * @return The name of the export directory, relative to the external storage directory.
     */
    public static String getCsvExportDirectoryName(Context context) {
        return getString(context, R.string.csv_export_directory_key, R.string.csv_export_directory_default);
    }

    /**
     * @return "ASC" or "DESC".
     */
    public static String getCsvSortOrder(Context context) {
        return getString(context, R.string.csv_sort_order_key, R.string.csv_sort_order_default);
    }

    /**
     * Makes the new export directory exist on the external storage.
     */
    public static void onCsvExportDirectoryChanged(Context context) {
        // Nothing is created when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File exportDir = new File(Environment.getExternalStorageDirectory(), getCsvExportDirectoryName(context));
            // mkdirs returns false both when creation fails and when the directory already exists,
            // so the result is only logged.
            boolean result = exportDir.mkdirs();
            Logger.debug(exportDir + " mkdirs() : rc => " + result);
        }
    }

    public static boolean isCsvMediaScanCompleted(Context context) {
        // Uses a hard-coded key rather than a resource, and reads false until
        // setAllCsvFileMediaScanned stores true.
        return getPreferences(context).getBoolean(CSV_MEDIA_SCAN_COMPLETED_KEY, false);
    }

    public static void setAllCsvFileMediaScanned(Context context, boolean scanned) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored.
        getPreferences(context).edit().putBoolean(CSV_MEDIA_SCAN_COMPLETED_KEY, scanned).commit();
    }
}
