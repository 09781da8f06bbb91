/*
 * Deletes every .csv file in the export directory named by the settings, on the worker thread. It
 * then sends a DELETE_ALL_CSV_FILE_COMPLETED broadcast whose RESULT extra
 * DeleteAllCsvFileCompletedReceiver turns into a toast.
 */
package org.rentaren.simple_battery_logger.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.util.CsvFileFilter;

/**
 * Deletes the CSV files of the export directory, then broadcasts the outcome.
 */
public class DeleteAllCsvFileService extends IntentService {

    public DeleteAllCsvFileService() {
        super("DeleteAllCsvFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("Hello");
        // Stays false when storage is not mounted or a file could not be deleted.
        boolean result = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File exportDir = new File(Environment.getExternalStorageDirectory(),
                    CsvExportSettings.getCsvExportDirectoryName(this));
            File[] files = exportDir.listFiles(new CsvFileFilter());
            // With storage mounted, the result starts true, so a directory that is empty or cannot
            // be listed counts as success.
            result = true;
            if (files != null) {
                for (File file : files) {
                    Logger.debug("delete " + file);
                    // &= does not short-circuit, so every file is still tried after one delete
                    // fails, and a single false makes the whole result false.
                    result &= file.delete();
                }
            }
        }

        Intent broadcastIntent = new Intent("org.rentaren.simple_battery_logger.DELETE_ALL_CSV_FILE_COMPLETED");
        broadcastIntent.putExtra("org.rentaren.simple_battery_logger.RESULT", result);
        // The broadcast is sent whether or not storage was mounted.
        sendBroadcast(broadcastIntent);
        Logger.verbose("Bye");
    }
}
