/*
 * Builds the date list from a cursor that BatteryDatabaseHelper opens on a readable database in
 * onCreate. Each row binds the cursor's "date" column, and the cursor and database stay in fields
 * until onDestroy closes them. While the screen is in the foreground it listens to the package's
 * private preferences, and a change to the ROW_ID key requeries the dates. Taps and the settings
 * item both start children with REQUEST_CODE_CHILD_ACTIVITY, so onActivityResult can pass a quit
 * result back up.
 */
package org.rentaren.simple_battery_logger;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.db.DBConstants;
import android.util.Log;

/**
 * Lists the dates that have battery history; tapping one opens that day's records. RESULT_QUIT means
 * quit and is passed back to the caller so the whole chain closes.
 */
public class BatteryHistoryDateListActivity extends ListActivity
	implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		AdapterView.OnItemClickListener,
		DBConstants,
		AppConstants
{
	private static final String LOG_TAG = "simple-battery-logger";

	private static final int REQUEST_CODE_BATTERY_HISTORY_LIST_ACTIVITY = 100;

	/**
	 * The cursor from getDateCursor must hold a "date" column, which is shown in the built-in
	 * text1 view; as with any CursorAdapter it also needs an _id column.
	 */
	private static final String[] MAPPING_FROM = new String[] {"date"};

	private static final int[] MAPPING_TO = new int[] {android.R.id.text1};

	private BatteryDatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private SimpleCursorAdapter adapter;
	private SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_history_date_list_activity);

		ListView list = (ListView)findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		
		// The list is filled before preferences is assigned; preferences is first used in
		// onResume, which runs after onCreate, so it is set by then.
		initializeListData();
		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	protected void onDestroy()
	{
		Log.v(LOG_TAG, "Hello");
		finalizeListData();
        super.onDestroy();
        Log.v(LOG_TAG, "Bye");
	}

	protected void onResume()
	{
		Log.v(LOG_TAG, "Hello");
		super.onResume();

		// The listener is registered only from onResume to onPause, so requeries happen only while
		// this screen is in the foreground.
		preferences.registerOnSharedPreferenceChangeListener(this);
        Log.v(LOG_TAG, "Bye");
	}

	protected void onPause()
	{
		Log.v(LOG_TAG, "Hello");
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
        Log.v(LOG_TAG, "Bye");
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
        Log.v(LOG_TAG, "Hello");
        Log.d(LOG_TAG, "key "+key);

        // Any key other than ROW_ID leaves the list as it is.
        if ("ROW_ID".equals(key))
        {
        	updateListData();
        }

        Log.v(LOG_TAG, "Bye");
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Rows use simple_list_item_1, whose root is a TextView, so the shown text is the date
		// string from the cursor. It goes to the child unchanged, and the child parses it with
		// DATE_FORMAT.
		if (v instanceof TextView)
		{
			TextView tv = (TextView) v;
			String dateText = tv.getText().toString();
			Log.d(LOG_TAG, "clicked date text => "+dateText);
			if (dateText != null && dateText.length() > 0)
			{
	        	Intent intent = new Intent(this, BatteryHistoryListActivity.class);
	        	intent.putExtra(BatteryHistoryListActivity.EXTRA_DATE, dateText);
	        	// With REQUEST_CODE_CHILD_ACTIVITY, onActivityResult passes a quit result from the child
	        	// on to this activity's caller.
	        	startActivityForResult(intent, REQUEST_CODE_CHILD_ACTIVITY);
			}
		}
	}

    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.preference_menu, menu);
    	inflater.inflate(R.menu.quit_menu, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = false;
    	int id = item.getItemId();

    	switch (id)
    	{
    	case R.id.preference_menuitem:
        	Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
        	startActivityForResult(intent, REQUEST_CODE_CHILD_ACTIVITY);
        	result = true;
    		break;
    	case R.id.quit_menuitem:
    		// RESULT_QUIT tells the caller to finish as well, so quitting unwinds every screen.
    		setResult(RESULT_QUIT);
    		finish();
    		result = true;
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}

    	return result;
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v(LOG_TAG, "Hello");
		Log.d(LOG_TAG, "requestCode => "+requestCode);
		Log.d(LOG_TAG, "resultCode => "+resultCode);

		// Only REQUEST_CODE_CHILD_ACTIVITY results are checked, and of those only RESULT_QUIT; any
		// other result code leaves this list open.
		switch (requestCode)
		{
		case REQUEST_CODE_CHILD_ACTIVITY:
			if (resultCode == RESULT_QUIT)
			{
				setResult(RESULT_QUIT);
				finish();
			}
			break;
		}
		Log.v(LOG_TAG, "Bye");
	}

	private void initializeListData()
	{
		Log.v(LOG_TAG, "Hello");

		// The helper is created once and reused, while the database and cursor are opened afresh
		// on each call.
		if (dbHelper == null)
			dbHelper = new BatteryDatabaseHelper(this);

		db = dbHelper.getReadableDatabase();
		cursor = dbHelper.getDateCursor(db);

		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, MAPPING_FROM, MAPPING_TO);
		setListAdapter(adapter);
		Log.v(LOG_TAG, "Bye");
	}

	private void finalizeListData()
	{
		Log.v(LOG_TAG, "Hello");
		// Each field is nulled after closing, so a second call does nothing and updateListData can
		// tell from a null db that the data is gone.
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}

		if (db != null)
		{
			db.close();
			db = null;
		}
		Log.v(LOG_TAG, "Bye");
	}

	private void updateListData()
	{
		Log.v(LOG_TAG, "Hello");

		// db is null after finalizeListData, so a preference event arriving late does not query a
		// closed database.
		if (db != null)
		{
			Cursor tempCursor = dbHelper.getDateCursor(db);
			// The adapter is given the new cursor before the field is replaced, so the list is not
			// left reading the old one.
			adapter.changeCursor(tempCursor);
			cursor.close();
			cursor = tempCursor;
		}

		Log.v(LOG_TAG, " Bye");
	}
}
