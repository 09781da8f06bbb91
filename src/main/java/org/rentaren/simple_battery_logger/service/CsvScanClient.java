/*
 * Asks the system media scanner to index one file path on behalf of AllCsvFileMediaScanService.
 * startScan opens the connection, the scanner then calls onMediaScannerConnected, which requests
 * the scan, and finally onScanCompleted, which disconnects. Both callbacks use msc, which only
 * startScan assigns, so startScan must be the entry point.
 */
package org.rentaren.simple_battery_logger.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.rentaren.log.Logger;

final class CsvScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    final AllCsvFileMediaScanService service;
    private MediaScannerConnection msc;
    private String filePath;

    public CsvScanClient(AllCsvFileMediaScanService service, String filePath) {
        this.service = service;
        this.filePath = filePath;
    }

    public final void startScan() {
        Logger.verbose("Hello");

        Context context = service.getApplicationContext();
        msc = new MediaScannerConnection(context, this);
        msc.connect();

        Logger.verbose("Bye");
    }

    @Override
    public final void onMediaScannerConnected() {
        Logger.verbose("Hello");

        // request scan
        msc.scanFile(filePath, null);

        Logger.verbose("Bye");
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Logger.verbose("Hello");
        Logger.verbose("filePath => " + path + ", uri => " + uri);
        msc.disconnect();
        Logger.verbose("Bye");
    }
}
