/*
 * Exports each stored day except today to its own CSV file when automatic export is enabled, and
 * broadcasts a result for each day it tries. dbHelper and csvExporter are created in onCreate and
 * the helper is closed in onDestroy, so both serve every intent that one instance handles. The
 * database itself is opened and closed on each run. A day whose file was last modified on a later
 * date than the day itself is skipped, because that file was written after the day had ended.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.db.DBConstants;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This service exports all days data to CSV files.
 */
public class ExportAllDataCsvFileService extends IntentService {

    private BatteryDatabaseHelper dbHelper;
    private CsvExporter csvExporter;

    public ExportAllDataCsvFileService() {
        super("ExportAllDataCsvFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new BatteryDatabaseHelper(this);
        csvExporter = new CsvExporter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("ExportAllDataCsvFileService  : Start at " + new Date());

        boolean csvAutoExportEnabled = CsvExportSettings.isCsvAutoExportEnabled(this);
        Logger.debug("csvAutoExportEnabled => " + csvAutoExportEnabled);
        // The setting is checked again when the intent runs, so an intent handled after export was
        // turned off does nothing.
        if (csvAutoExportEnabled) {
            exportAllDays();
        }

        Logger.info("ExportAllDataCsvFileService : End at " + new Date());
    }

    private void exportAllDays() {
        Logger.verbose("Hello");

        String extStorageStatus = Environment.getExternalStorageState();
        // Without mounted external storage, no day is exported and no broadcast is sent.
        if (extStorageStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                List<String> list = dbHelper.getDateStringList(db);
                // Each day is handled on its own; export failures are caught inside exportDate, so
                // one bad day does not stop the loop.
                for (String dateString : list) {
                    Logger.debug("dateString => " + dateString);
                    exportDate(db, dateString);
                }
            } finally {
                db.close();
            }
        } else {
            Logger.info("ExportCSVDataService : CSV export is canceled. SD card is not mounted.");
        }

        Logger.verbose("Bye");
    }

    private boolean exportDate(SQLiteDatabase db, String dateString) {
        boolean result = false;
        final File csvOutputFile;
        // Dates are compared as strings below, which follows date order only if DATE_FORMAT is
        // fixed-width with the year first, then month, then day.
        SimpleDateFormat sdf = new SimpleDateFormat(DBConstants.DATE_FORMAT);
        String todayString = sdf.format(new Date());

        // Today's data is still growing, so today gets neither a file nor a broadcast.
        if (todayString.equals(dateString)) { // We don't export today's data.
            Logger.info("dateString = " + dateString + " is  today, so ignore this date.");
        } else {
            csvOutputFile = csvExporter.outputFileFor(dateString);
            if (csvOutputFile.exists()) {
                Logger.debug("csvOutputFile = " + csvOutputFile + " is already exist.");
                Date date = new Date(csvOutputFile.lastModified());
                String lastModifiedDateString = sdf.format(date);
                Logger.debug("lastModifiedDateString => " + lastModifiedDateString);
                Logger.debug("dateString => " + dateString);
                Logger.debug("lastModifiedDateString.compareTo(dateString) => " + lastModifiedDateString.compareTo(dateString));
                // For day D, a file last modified on D+1 compares greater than D and is skipped
                // without a broadcast. A file last modified on D itself, written while the day was
                // still running, compares equal and is written again, so it ends up holding the
                // whole day.
                if (lastModifiedDateString.compareTo(dateString) > 0) { // We won't export completed data again.
                    Logger.info("csvOutputFile = " + csvOutputFile + " is already completed data, so ignore this date.");
                    return result;
                }
            }

            Cursor cursor = null;
            try {
                Logger.info("Exporting csvOutputFile = " + csvOutputFile + ".");
                // The sort order is read for each day, so a setting change during a run applies to
                // the remaining days.
                String csvSortOrder = CsvExportSettings.getCsvSortOrder(this);

                // fetch sql result into cursor
                cursor = dbHelper.queryOneDayData(db, dateString, csvSortOrder);
                // csv export
                csvExporter.writeCsv(csvOutputFile, cursor);
                result = true;
            } catch (ParseException e) {
                Logger.error("Failed in exportCSV. : csvOutputFile => " + csvOutputFile + ", dateString => " + dateString);
            } catch (IOException e) {
                Logger.error("Failed in exportCSV. : csvOutputFile => " + csvOutputFile + ", dateString => " + dateString);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Sent for every day that was not skipped, with RESULT false when the query or write
            // failed; csvOutputFile is always set on this path, so the file path extra is always
            // present.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("org.rentaren.simple_battery_logger.EXPORT_ONE_DAY_DATA_CSV_FILE_COMPLETED");
            broadcastIntent.putExtra("org.rentaren.simple_battery_logger.RESULT", result);
            broadcastIntent.putExtra("org.rentaren.simple_battery_logger.DATE", dateString);
            broadcastIntent.putExtra("org.rentaren.simple_battery_logger.CSV_FILE_PATH", csvOutputFile.getAbsolutePath());
            sendBroadcast(broadcastIntent);
        }
        return result;
    }
}
