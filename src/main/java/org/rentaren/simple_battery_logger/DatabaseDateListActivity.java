package org.rentaren.simple_battery_logger;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.rentaren.log.Logger;
import org.rentaren.log.ResourceIds;
import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.service.ExportOneDayDataCsvFileService;

/**
 * List the dates of the data saved in database.
 * <p>
 * This activity looks up database and makes list up of days which contains data.
 * </p>
 * <p>
 * A day item has a context menu for each:
 * <ul>
 * <li>context menu:
 * <ul>
 * <li>Export CSV file</li>
 * </ul>
 * </li>
 * <li>Each day item can be clicked and it launches {@link BatteryHistoryListActivity} to show data of
 * the day.
 * </ul>
 * </p>
 * <p>
 * This activity listens to changes of the ROW_ID preference, then updates the list.
 * </p>
 */
public class DatabaseDateListActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder {
    /**
     * The preference of this app.
     * <p>
     * A change of its ROW_ID value triggers an update of the list.
     * </p>
     */
    private SharedPreferences prefs;

    /** The database */
    private SQLiteDatabase database;

    /**
     * The cursor for the database.
     */
    private Cursor cursor;

    /** The simple list adapter. */
    private SimpleCursorAdapter adapter;

    /**
     * Created once in onCreate and kept, so onSharedPreferenceChanged can re-query through the
     * same open database.
     */
    private BatteryDatabaseHelper dbHelper;

    /**
     * The date column is bound twice: setViewValue turns text1 into a display label and leaves the
     * raw date in text2, which the click and context-menu handlers read back.
     */
    private static final String[] dateColumns = { "date", "date" };
    private static final int[] dateViewIds = { android.R.id.text1, android.R.id.text2 };

    private ExportCompletedReceiver exportReceiver;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Logger.verbose("Hello");
        boolean result = false;

        // The cast holds because the context menu is registered on the ListView in onCreate.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Logger.debug("menuInfo.position => " + menuInfo.position);
        Logger.debug("menuInfo.id => " + menuInfo.id);
        Logger.debug("menuInfo.targetView => " + menuInfo.targetView);

        switch (item.getItemId()) {
        case R.id.export_csv_menuitem: {
            // The raw date from text2 is sent as the "date" extra; an empty text starts no export,
            // but the item still counts as handled.
            final View view = menuInfo.targetView.findViewById(android.R.id.text2);
            if (view instanceof TextView) {
                final TextView dateTextView = (TextView) view;
                final String rawDateText = dateTextView.getText().toString();
                Logger.verbose("Hello");
                Logger.debug("rawDateText => " + rawDateText);
                if (!TextUtils.isEmpty(rawDateText)) {
                    final Intent intent = new Intent(this, ExportOneDayDataCsvFileService.class);
                    intent.putExtra("date", rawDateText);
                    startService(intent);
                }
                Logger.verbose("Bye");
            }
            result = true;
            break;
        }
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        Logger.verbose("Bye");
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_activity);

        final ListView listView = getListView();
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        // create adapter and set to list adapter.
        Logger.verbose("Hello");
        if (dbHelper == null) {
            dbHelper = new BatteryDatabaseHelper(this);
        }
        // The database and cursor stay open for the life of the activity and are closed in
        // onDestroy.
        database = dbHelper.getReadableDatabase();
        cursor = dbHelper.getDateCursor(database);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor, dateColumns, dateViewIds);
        adapter.setViewBinder(this);
        setListAdapter(adapter);
        Logger.verbose("Bye");

        // preferences watched for update of database
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // register BroadcastReceiver for export CSV files completed.
        Logger.debug("register broadcast register for export CSV completed.");
        final IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with exactly this action reach exportReceiver. It is registered here and
        // unregistered in onDestroy, so it keeps receiving while the activity is paused.
        intentFilter.addAction("org.rentaren.simple_battery_logger.EXPORT_ONE_DAY_DATA_CSV_FILE_COMPLETED");
        exportReceiver = new ExportCompletedReceiver(this);
        registerReceiver(exportReceiver, intentFilter);
        // end of onCreate(Bundle).
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.verbose("Hello");
        Logger.debug("view => " + v);
        super.onCreateContextMenu(menu, v, menuInfo);

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.battery_history_menu, menu);
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.verbose("Hello");
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.preference_menu, menu);
        menuInflater.inflate(R.menu.quit_menu, menu);
        Logger.verbose("Bye");
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.verbose("Hello");
        Logger.verbose("Hello");
        // The cursor is closed before the database it was queried from.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
        Logger.verbose("Bye");

        Logger.debug("unregister broadcast register for export CSV completed.");
        // Pairs with the registration in onCreate.
        unregisterReceiver(exportReceiver);

        super.onDestroy();
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.verbose("Hello");
        final View v = view.findViewById(android.R.id.text2);
        if (v instanceof TextView) {
            final TextView dateTextView = (TextView) v;
            final String rawDateText = dateTextView.getText().toString();
            Logger.debug("clicked date text => " + rawDateText);
            // Same raw-date rule as the context menu: an empty text opens nothing.
            if (!TextUtils.isEmpty(rawDateText)) {
                final Intent intent = new Intent(this, BatteryHistoryListActivity.class);
                intent.putExtra(BatteryHistoryListActivity.EXTRA_DATE, rawDateText);
                startActivity(intent);
            }
        }
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.verbose("Hello");
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.preference_menuitem: {
            final Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.quit_menuitem: {
            Logger.debug("quit_menuitem is selected.");
            DashboardActivity.launchQuit(this);
            break;
        }
        default:
            if (item.getItemId() == ResourceIds.getResourceId("android.R$id.home")) {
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

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // unregister OnSharedPreferenceChangeListener for update of database
        Logger.verbose("Hello");
        Logger.debug("unregister OnSharedPreferenceChangeListener");
        // The listener is attached only between onResume and onPause, so ROW_ID changes made while
        // paused do not refresh the list.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // register OnSharedPreferenceChangeListener for update of database
        Logger.verbose("Hello");
        super.onResume();
        Logger.debug("register OnSharedPreferenceChangeListener");
        // prefs is the file named after the package, e.g.
        // "org.rentaren.simple_battery_logger", opened in private mode.
        prefs.registerOnSharedPreferenceChangeListener(this);
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android
     * .content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // update list (ListView is automatically refreshed)
        Logger.verbose("Hello");
        Logger.debug("key " + key);
        // Only ROW_ID triggers a re-query; other keys are ignored.
        if ("ROW_ID".equals(key)) {
            Logger.verbose("Hello");
            // database is null after onDestroy, and in that case the list is left as it is.
            if (database != null) {
                // recreate cursor on the open database.
                final Cursor newCursor = dbHelper.getDateCursor(database);
                // The adapter gets the new cursor before the old one is closed, so it never holds
                // a closed cursor.
                adapter.changeCursor(newCursor);

                // free old cursor
                cursor.close();
                cursor = newCursor;
            }
            Logger.verbose(" Bye");
        }
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SimpleCursorAdapter.ViewBinder#setViewValue(android.view.View,
     * android.database.Cursor, int)
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String text = null;
        // Only text1 of the date column gets a label; text2 and other columns show the raw string,
        // and so does a null label.
        if (columnIndex == cursor.getColumnIndex("date")) {
            if (android.R.id.text1 == view.getId()) {
                final String date = cursor.getString(columnIndex);
                text = BatteryLabels.getDateLabel(this, date);
            }
        }
        if (text == null) {
            text = cursor.getString(columnIndex);
        }
        ((TextView) view).setText(text);
        // Returning true skips the adapter's own binding, so every bound view must be a TextView;
        // both ids come from simple_list_item_2.
        return true;
    }
}
