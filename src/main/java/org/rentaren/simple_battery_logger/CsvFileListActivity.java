/*
 * Lists the names of the CSV files in the export directory on external storage, in descending name
 * order. Tapping a name opens it in CsvFileViewerActivity, and a context menu lets the user share
 * it. The directory is always taken as the configured name under the external storage root.
 * csvFileNames is the adapter's backing list, so loadCsvFiles changes it in place and then
 * notifies the adapter. The list is loaded only in onCreate, so files that appear while the
 * activity is alive are not shown until it is recreated.
 */
package org.rentaren.simple_battery_logger;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.rentaren.log.Logger;
import org.rentaren.log.ResourceIds;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.util.CsvFileFilter;

/**
 * CSVファイル一覧
 */
public class CsvFileListActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * This is the adapter's backing list; replacing the instance instead of mutating it would
     * leave the adapter showing the old list.
     */
    private List<String> csvFileNames;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_activity);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Registering the list for a context menu makes a long press go through
        // onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        Logger.verbose("Hello");
        csvFileNames = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, csvFileNames);
        setListAdapter(adapter);

        // The list is loaded only here; onResume does not reload it.
        loadCsvFiles();
        Logger.verbose("Bye");
    }

    @Override
    protected void onDestroy() {
        Logger.verbose("Hello");
        super.onDestroy();
        Logger.verbose("Bye");
    }

    @Override
    protected void onPause() {
        Logger.verbose("Hello");
        super.onPause();
        Logger.verbose("Bye");
    }

    @Override
    protected void onResume() {
        Logger.verbose("Hello");
        super.onResume();
        Logger.verbose("Bye");
    }

    /**
     * CSVファイル名の一覧を読み込む
     */
    private void loadCsvFiles() {
        Logger.verbose("Hello");
        // The list is cleared first, so a reload cannot duplicate names; if storage is unavailable
        // or the directory is missing, nothing is added back.
        csvFileNames.clear();

        String status = Environment.getExternalStorageState();
        Logger.info("externalStorageState => " + status);
        // Only the MEDIA_MOUNTED state counts; storage mounted read-only reports a different state
        // and yields no names.
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File exportDir = getExportDirectory();
            Logger.debug("exportDir => " + exportDir.getAbsolutePath());
            if (exportDir.exists()) {
                // Only names accepted by CsvFileFilter are listed.
                FilenameFilter filter = new CsvFileFilter();
                String[] fileNames = exportDir.list(filter);
                // null when the path is a plain file or cannot be read: the list stays empty.
                if (fileNames != null) {
                    for (String csvFile : fileNames) {
                        Logger.verbose("csvFile => " + csvFile);
                        csvFileNames.add(csvFile);
                    }
                }

                // Sorting and then reversing gives descending string order; for example, "b.csv",
                // "a.csv", "c.csv" become c, b, a. Names that start with a year-month-day stamp
                // would therefore list the latest first.
                Collections.sort(csvFileNames);
                Collections.reverse(csvFileNames);

                adapter.notifyDataSetChanged();
            }
        }
        Logger.verbose(" Bye");
    }

    /**
     * CSVファイルのあるフォルダーを取得する
     *
     * @return CSVファイルのあるフォルダー
     */
    private File getExportDirectory() {
        // This resolves the directory the same way as the export-directory summary on the settings
        // screen: the configured name under the external storage root.
        String csvExportDirectoryName = CsvExportSettings.getCsvExportDirectoryName(this);
        Logger.debug("csvExportDirectoryName => " + csvExportDirectoryName);
        File external = Environment.getExternalStorageDirectory();
        return new File(external, csvExportDirectoryName);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.verbose("Hello");
        MenuInflater menuInflater = getMenuInflater();
        // Both menus are inflated into one options menu, so settings and quit appear together.
        menuInflater.inflate(R.menu.preference_menu, menu);
        menuInflater.inflate(R.menu.quit_menu, menu);
        Logger.verbose("Bye");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.verbose("Hello");
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.preference_menuitem:
                Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
                startActivity(intent);
                break;
            case R.id.quit_menuitem:
                Logger.debug("quit_menuitem is selected.");
                DashboardActivity.launchQuit(this);
                break;
            default:
                // Home is matched by a run-time lookup of its id by name through ResourceIds, the
                // same way as on the settings screen.
                if (id == ResourceIds.getResourceId("android.R$id.home")) {
                    Logger.debug("home is clicked.");
                    DashboardActivity.launchDashboard(this);
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        Logger.verbose("Bye");
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.verbose("Hello");
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.csv_files_menu, menu);
        Logger.verbose("Bye");
    }


    // リストアイテムが選択された時の処理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A simple_list_item_1 row is a TextView holding the file name; the file is resolved again
        // against the current export directory rather than a stored path.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String csvFilename = textView.getText().toString();
            Logger.debug("clicked csvFilename => " + csvFilename);

            File exportDir = getExportDirectory();
            File csvFile = new File(exportDir, csvFilename);
            // The viewer reads only file-scheme URIs, which Uri.fromFile produces.
            Uri dataUri = Uri.fromFile(csvFile);
            Logger.debug("csv dataUri => " + dataUri);
            Intent i = new Intent(this, CsvFileViewerActivity.class);
            i.setData(dataUri);
            startActivity(i);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Logger.verbose("Hello");
        boolean result;
        // The cast works because the menu was registered on a ListView; targetView is the row that
        // was long-pressed.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Logger.debug("menuInfo.position => " + menuInfo.position);
        Logger.debug("menuInfo.id => " + menuInfo.id);
        Logger.debug("menuInfo.targetView => " + menuInfo.targetView);
        int id = item.getItemId();
        switch (id) {
            case R.id.send_menuitem:
                if (menuInfo.targetView instanceof TextView) {
                    TextView textView = (TextView) menuInfo.targetView;
                    String csvFilename = textView.getText().toString();
                    Logger.debug("send csvFilename => " + csvFilename);

                    File exportDir = getExportDirectory();
                    File csvFile = new File(exportDir, csvFilename);
                    Uri dataUri = Uri.fromFile(csvFile);
                    Logger.debug("csv dataUri => " + dataUri);
                    try {
                        // An ACTION_SEND intent with type text/csv and the file as EXTRA_STREAM;
                        // startActivity throws ActivityNotFoundException when no app accepts it,
                        // and that case shows a toast with the URI.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/csv");
                        i.putExtra(Intent.EXTRA_STREAM, dataUri);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger.error("Failed to send a CSV file.");
                        String message = getString(R.string.activity_not_found)
                                + "\n" + dataUri;
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                // The item counts as handled even when the row is not a TextView and nothing is
                // sent.
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        Logger.verbose("Bye");
        return result;
    }
}
