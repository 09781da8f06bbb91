/*
 * Displays one CSV battery log, whose file URI comes in the launching intent, as a list of rows.
 * onCreate builds the adapter over rows and then calls loadHistory, which fills rows in place and
 * notifies the adapter, so the adapter must exist before loading. Each data line is reduced to six
 * display fields, with the level turned into a percentage. The same URI can be shared through the
 * options menu.
 */
package org.rentaren.simple_battery_logger;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rentaren.log.Logger;
import org.rentaren.log.ResourceIds;

/**
 * CSVファイルの内容を表示する
 */
public class CsvFileViewerActivity extends ListActivity {

    /**
     * This is SimpleAdapter's backing list; each map is keyed by the names in historyKeys.
     */
    private List<Map<String, String>> rows;
    private SimpleAdapter adapter;

    /**
     * historyKeys and historyViewIds are parallel arrays, so the value for each key goes into the
     * view with the id at the same index; both arrays must keep the same order and length.
     */
    private static final String[] historyKeys = {"datetime", "status", "plugged", "level", "voltage", "temperature"};
    private static final int[] historyViewIds = {
            R.id.battery_history_datetime,
            R.id.battery_history_status,
            R.id.battery_history_plugged,
            R.id.battery_history_level,
            R.id.battery_history_voltage,
            R.id.battery_history_temperature,
    };

    /**
     * CSVファイルを読み込む
     */
    private void loadHistory() {
        Logger.verbose("Hello");

        // The list is cleared first, so the rows cannot duplicate on a reload.
        rows.clear();

        Intent intent = getIntent();
        Uri dataUri = intent.getData();
        Logger.debug("dataUri => " + dataUri);
        // Only file URIs are read; a missing URI or any other scheme leaves the list empty and the
        // title unchanged.
        if (dataUri != null && ContentResolver.SCHEME_FILE.equals(dataUri.getScheme())) {
            String path = dataUri.getPath();
            Logger.debug("path => " + path);
            File csvFile = new File(path);

            setTitle(csvFile.getName());

            String encoding = "UTF-8";
            try {
                // Closing the stream in finally releases the file even when reading fails; a file
                // that cannot be opened ends in the IOException handler.
                FileInputStream in = new FileInputStream(csvFile);
                try {
                    InputStreamReader reader = new InputStreamReader(in, encoding);
                    BufferedReader r = new BufferedReader(reader);
                    // ヘッダー行を読む
                    if (r.readLine() != null) {
                        String line;
                        while ((line = r.readLine()) != null) {
                            // With limit 8, any commas after the seventh stay inside the last
                            // field, and lines with fewer than eight fields are skipped. The
                            // fields used are 0 date-time, 1 status, 3 raw level, 4 scale, 5
                            // plugged, 6 voltage and 7 temperature; field 2 is not shown.
                            String[] values = line.split(",", 8);
                            if (values.length == 8) {
                                int rawLevel = Integer.parseInt(values[3]);
                                int scale = Integer.parseInt(values[4]);
                                // Multiplying before dividing keeps integer precision; for
                                // example, a raw level of 37 on a scale of 60 gives 3700 / 60 =
                                // 61.
                                int level = 100 * rawLevel / scale;

                                Map<String, String> row = new HashMap<String, String>();
                                row.put("datetime", values[0]);
                                row.put("status", values[1]);
                                row.put("plugged", values[5]);
                                row.put("level", String.valueOf(level));
                                row.put("voltage", values[6]);
                                row.put("temperature", values[7]);

                                rows.add(row);
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (UnsupportedEncodingException e) {
                Logger.error(encoding + " is not supported.");
            } catch (IOException e) {
                Logger.error("Parse CSV file failed. : path => " + path);
            }

        }

        // The adapter is notified even when nothing was read, so an empty list is displayed.
        adapter.notifyDataSetChanged();
        Logger.verbose("Bye");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("Hello");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_history_list_activity);

        rows = new ArrayList<Map<String, String>>();
        adapter = new SimpleAdapter(this, rows,
                R.layout.battery_history_list_item, historyKeys, historyViewIds);
        setListAdapter(adapter);

        loadHistory();

        Logger.verbose("Bye");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // csv_files_menu provides the send item that this screen shares with the file list's
        // context menu.
        menuInflater.inflate(R.menu.csv_files_menu, menu);
        menuInflater.inflate(R.menu.preference_menu, menu);
        menuInflater.inflate(R.menu.quit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.send_menuitem:
                Logger.verbose("Hello");
                Intent intent = getIntent();
                Uri csvFileUri = intent.getData();
                Logger.debug("csvFileUri => " + csvFileUri);
                // The same file-scheme check as in loading, so only file URIs are offered to
                // ACTION_SEND.
                if (csvFileUri != null && ContentResolver.SCHEME_FILE.equals(csvFileUri.getScheme())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/csv");
                        i.putExtra(Intent.EXTRA_STREAM, csvFileUri);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger.error("Failed to send a CSV file.");
                        String message = getString(R.string.activity_not_found)
                                + "\n" + csvFileUri;
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
                Logger.verbose("Bye");
                break;
            case R.id.preference_menuitem:
                Intent preferenceIntent = new Intent(this, BatteryLoggerPreferenceActivity.class);
                startActivity(preferenceIntent);
                break;
            case R.id.quit_menuitem:
                Logger.debug("quit_menuitem is clicked.");
                DashboardActivity.launchQuit(this);
                break;
            default:
                if (id == ResourceIds.getResourceId("android.R$id.home")) {
                    Logger.debug("home is clicked.");
                    DashboardActivity.launchDashboard(this);
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }
}
