/*
 * Confirms deletion of all logged battery records. It reads the record count from the database and
 * hides the OK button when that count is zero; otherwise it shows the count in the confirmation
 * message. OK starts DeleteAllDataService and finishes with RESULT_OK, and cancel finishes the
 * screen.
 */
package org.rentaren.simple_battery_logger;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.service.DeleteAllDataService;

/**
 * 全データ削除の確認ダイアログ
 */
public class DeleteAllDataActivity extends Activity implements View.OnClickListener {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_all_data_activity);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        // countRecords returns -1 when no database is obtained; -1 is not zero, so OK stays
        // visible and the message shows -1.
        int recordCount = countRecords();
        if (recordCount == 0) {
            okButton.setVisibility(View.GONE);
        } else {
            // The count fills the format argument of the delete_data_confirm_message string.
            String confirmMessage = getString(R.string.delete_data_confirm_message, recordCount);
            Logger.debug("confirmMessage => " + confirmMessage);
            TextView confirmMessageTextView = (TextView) findViewById(R.id.delete_data_confirm_message_textview);
            confirmMessageTextView.setText(confirmMessage);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                Intent intent = new Intent(this, DeleteAllDataService.class);
                startService(intent);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel_button:
                finish();
                setResult(RESULT_CANCELED);
                break;
            default:
                break;
        }
    }

    /**
     * データの件数を返す
     *
     * @return データの件数
     */
    private int countRecords() {
        // -1 marks "no count read"; it is returned only when getReadableDatabase gives null.
        int result = -1;
        BatteryDatabaseHelper helper = new BatteryDatabaseHelper(this);
        // Each call opens its own helper and database, and the finally block closes the database
        // even if the count query throws.
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            try {
                result = BatteryDatabaseHelper.getRecordCount(db);
            } finally {
                db.close();
            }
        }
        return result;
    }

}
