/*
 * Confirms deletion of every CSV export file. It counts the matching files in the export directory
 * on external storage and hides the OK button when there are none; otherwise it shows a
 * plural-aware message with the count. OK starts DeleteAllCsvFileService and finishes with
 * RESULT_OK, and cancel finishes with RESULT_CANCELED.
 */
package org.rentaren.simple_battery_logger;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.util.CsvFileFilter;
import org.rentaren.simple_battery_logger.service.DeleteAllCsvFileService;

/*
 * CSVファイル削除の確認ダイアログ
 */
public class DeleteAllCsvFileActivity extends Activity implements View.OnClickListener {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_all_csv_file_activity);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        // The count stays 0 when storage is not mounted read-write, the directory is missing or
        // listFiles returns null, and each of these cases hides OK.
        int csvFileCount = 0;
        Logger.verbose("Hello");
        String status = Environment.getExternalStorageState();
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String csvExportDirectoryName = CsvExportSettings.getCsvExportDirectoryName(this);
            Logger.info("csvExportDirectoryName => " + csvExportDirectoryName);
            File external = Environment.getExternalStorageDirectory();
            File exportDir = new File(external, csvExportDirectoryName);
            if (exportDir.exists()) {
                FilenameFilter filter = new CsvFileFilter();
                // The count uses the same CsvFileFilter as the file list, so it matches the number
                // of names that screen shows.
                File[] files = exportDir.listFiles(filter);
                if (files != null) {
                    csvFileCount = files.length;
                }
            }
        }

        Logger.debug("csvFileCount => " + csvFileCount);
        Logger.verbose("Bye");

        // With no files the message view keeps the text it has in the layout.
        if (csvFileCount == 0) {
            okButton.setVisibility(View.GONE);
        } else {
            Resources resources = getResources();
            // The first count selects the plural form and the second fills the format argument;
            // for example, 3 picks the form for 3 and inserts "3".
            String confirmMessage = resources.getQuantityString(R.plurals.delete_csv_file_confirm_message,
                    csvFileCount, csvFileCount);
            Logger.debug("delete csv confirm message => " + confirmMessage);
            TextView confirmMessageTextView = (TextView) findViewById(R.id.delete_csv_file_confirm_message_textview);
            confirmMessageTextView.setText(confirmMessage);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                // Deletion runs in the service, and the activity finishes at once without waiting
                // for it to complete.
                Intent intent = new Intent(this, DeleteAllCsvFileService.class);
                startService(intent);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
