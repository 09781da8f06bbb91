/*
 * Shows a long toast, either the completed or the failed message, when the delete-all-CSV
 * broadcast arrives. The toast uses the context given at construction, not the one passed to
 * onReceive.
 */
package org.rentaren.simple_battery_logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the user the outcome of deleting all CSV files.
 */
public class DeleteAllCsvFileCompletedReceiver extends BroadcastReceiver {
    private final Context context;

    public DeleteAllCsvFileCompletedReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // If the RESULT extra is absent, this counts as a failure.
        final boolean result = intent.getBooleanExtra("org.rentaren.simple_battery_logger.RESULT", false);
        Toast.makeText(context, result ? R.string.delete_all_csv_file_completed : R.string.delete_all_csv_file_failed, Toast.LENGTH_LONG).show();
    }
}
