/*
 * Shows a long toast, either completed or failed, when the delete-all-data broadcast arrives. The
 * toast uses the context given at construction, not the receiving one.
 */
package org.rentaren.simple_battery_logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the user the outcome of deleting all data.
 */
public class DeleteAllDataCompletedReceiver extends BroadcastReceiver {
    private final Context context;

    public DeleteAllDataCompletedReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // DeleteAllDataService sends this extra; if it is absent, the failure message is shown.
        final boolean result = intent.getBooleanExtra("org.rentaren.simple_battery_logger.RESULT", false);
        Toast.makeText(context, result ? R.string.delete_all_data_completed : R.string.delete_all_data_failed, Toast.LENGTH_LONG).show();
    }
}
