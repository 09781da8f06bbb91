/*
 * Runs on the IntentService worker thread. When external storage is mounted, it lists the .csv
 * files in the export directory named by the settings and starts one CsvScanClient per absolute
 * path. It then stores the flag that CsvExportSettings.isCsvMediaScanCompleted reads back.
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
 * Hands each CSV file of the export directory to the media scanner, then records the scan as
 * completed.
 */
public class AllCsvFileMediaScanService extends IntentService {

    public AllCsvFileMediaScanService() {
        super("AllCsvFileMediaScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("Hello");
        // The scan is recorded only when the storage is there to be scanned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File exportDir = new File(Environment.getExternalStorageDirectory(),
                    CsvExportSettings.getCsvExportDirectoryName(this));
            // listFiles returns null when the directory is missing or unreadable. In that case
            // nothing is scanned, but the flag below is still set.
            File[] files = exportDir.listFiles(new CsvFileFilter());
            if (files != null) {
                for (File file : files) {
                    Logger.debug("scan " + file);
                    new CsvScanClient(this, file.getAbsolutePath()).startScan();
                }
            }
            // The flag is set once every scan has been started, whatever the number of files.
            CsvExportSettings.setAllCsvFileMediaScanned(this, true);
        }
        Logger.verbose("Bye");
    }
}
