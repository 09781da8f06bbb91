/*
 * Exports one requested day to CSV, using the "date" extra or, without it, today. Unlike the
 * all-days export, it always rewrites the file, including today and files that already exist. It
 * always broadcasts the same completion action, even when external storage is not mounted.
 * dbHelper is created in onCreate and closed in onDestroy, while the database is opened and closed
 * for each export.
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

public class ExportOneDayDataCsvFileService extends IntentService {

    private BatteryDatabaseHelper dbHelper;

    public ExportOneDayDataCsvFileService() {
        super("ExportOneDayDataCsvFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new BatteryDatabaseHelper(this);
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
        Logger.info("ExportOneDayDataCsvFileService  : Start at " + new Date());

        String dateString = intent.getStringExtra("date");
        if (dateString == null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DBConstants.DATE_FORMAT);
            // A missing extra defaults to today formatted with DBConstants.DATE_FORMAT, the same
            // form that outputFileFor and queryOneDayData receive.
            dateString = sdf.format(new Date());
        }
        exportOneDay(dateString);

        Logger.info("ExportOneDayDataCsvFileService : End at " + new Date());
    }

    private boolean exportOneDay(String dateString) {
        Logger.verbose("Hello");

        boolean result = false;
        // Stays null when storage is not mounted, in which case the broadcast leaves out the file
        // path extra.
        File csvOutputFile = null;

        String extStorageStatus = Environment.getExternalStorageState();
        if (extStorageStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String csvSortOrder = CsvExportSettings.getCsvSortOrder(this);
            Logger.info("csvSortOrder => " + csvSortOrder);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // csv export
                CsvExporter csvExporter = new CsvExporter(this);
                csvOutputFile = csvExporter.outputFileFor(dateString);
                Logger.info("csvOutputFile => " + csvOutputFile);

                // fetch sql result into cursor
                Cursor cursor = null;
                try {
                    cursor = dbHelper.queryOneDayData(db, dateString, csvSortOrder);

                    csvExporter.writeCsv(csvOutputFile, cursor);
                    // result becomes true only after writeCsv returns. The ParseException can only
                    // come from queryOneDayData, since writeCsv declares only IOException.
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
            } finally {
                db.close();
            }
        } else {
            Logger.info("ExportOneDayDataCsvFileService : CSV export is canceled. SD card is not mounted.");
        }

        // Uses the same action and extra keys as the all-days export, so one receiver can handle
        // results from both services.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("org.rentaren.simple_battery_logger.EXPORT_ONE_DAY_DATA_CSV_FILE_COMPLETED");
        broadcastIntent.putExtra("org.rentaren.simple_battery_logger.RESULT", result);
        broadcastIntent.putExtra("org.rentaren.simple_battery_logger.DATE", dateString);
        if (csvOutputFile != null) {
            broadcastIntent.putExtra("org.rentaren.simple_battery_logger.CSV_FILE_PATH", csvOutputFile.getAbsolutePath());
        }
        sendBroadcast(broadcastIntent);

        Logger.verbose("Bye");
        return result;
    }
}
