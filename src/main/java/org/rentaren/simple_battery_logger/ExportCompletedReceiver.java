/*
 * Builds a toast from an export-completed broadcast. On success the CSV_FILE_PATH extra fills the
 * completed message; on failure the DATE extra fills the failed message. The constructor's context
 * supplies both the strings and the toast.
 */
package org.rentaren.simple_battery_logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.rentaren.log.Logger;

/**
 * Tells the user the outcome of a CSV export: the file's path, or that the day failed.
 */
public class ExportCompletedReceiver extends BroadcastReceiver {
    private final Context context;

    public ExportCompletedReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        Logger.verbose("Hello");
        // If the RESULT extra is absent, the export is treated as failed.
        final boolean result = intent.getBooleanExtra("org.rentaren.simple_battery_logger.RESULT", false);
        final String message;
        if (result) {
            message = context.getString(R.string.export_csv_completed,
                    intent.getStringExtra("org.rentaren.simple_battery_logger.CSV_FILE_PATH"));
        } else {
            // Only the extra that matches the outcome is read, so a sender puts the path on
            // success and the date on failure. A missing one reaches the format as null.
            message = context.getString(R.string.export_csv_failed,
                    intent.getStringExtra("org.rentaren.simple_battery_logger.DATE"));
        }
        Logger.debug("message => " + message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Logger.verbose("Bye");
    }
}
