/*
 * Shows the battery records of one day, or all records when no usable date arrives, in rows built
 * from battery_history_list_item. onCreate parses the date extra into targetDate, then opens a
 * readable database and a cursor that the adapter reads and that onDestroy closes.
 * getBatteryHistoryCursor chooses the query, both at start and again whenever the ROW_ID
 * preference changes. setViewValue turns the numeric status, plugged and temperature columns into
 * text. The export item starts ExportOneDayDataCsvFileService for targetDate, and
 * ExportCompletedReceiver listens for its completion broadcast only between onResume and onPause.
 */
package org.rentaren.simple_battery_logger;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.rentaren.simple_battery_logger.db.BatteryDatabaseHelper;
import org.rentaren.simple_battery_logger.db.DBConstants;
import org.rentaren.simple_battery_logger.service.ExportOneDayDataCsvFileService;
import android.util.Log;

public class BatteryHistoryListActivity extends ListActivity
	implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		SimpleCursorAdapter.ViewBinder,
		DBConstants,
		AppConstants
{
	private static final String LOG_TAG = "simple-battery-logger";

	/**
	 * This is the key for the date string, in DATE_FORMAT form, that
	 * BatteryHistoryDateListActivity puts on the intent.
	 */
	public static final String EXTRA_DATE = "date";

	/**
	 * These tables map battery status and plugged codes to string resource ids; a code missing
	 * from them is shown as "?".
	 */
	private static final Map<Integer, Integer> STATUS_CODE_AND_RESOURCE_MAP = BatteryUtils.STATUS_CODE_AND_RESOURCE_MAP;
	private static final Map<Integer, Integer> PLUGGED_CODE_AND_RESOURCE_MAP = BatteryUtils.PLUGGED_CODE_AND_RESOURCE_MAP;

	/**
	 * Columns pair by position with MAPPING_TO, so both arrays must keep the same order and
	 * length; every column passes through setViewValue.
	 */
	private static final String[] MAPPING_FROM = new String[] {
		"datetime",
		"status",
		"plugged",
		"level",
		"voltage",
		"temperature"
	};
	private static final int[] MAPPING_TO = new int[] {
		R.id.battery_history_datetime,
		R.id.battery_history_status,
		R.id.battery_history_plugged,
		R.id.battery_history_level,
		R.id.battery_history_voltage,
		R.id.battery_history_temperature
	};

	private BatteryDatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private SimpleCursorAdapter adapter;
	private SharedPreferences preferences;
	private Date targetDate;

	/**
	 * The receiver is created with the field, so the same instance is registered in onResume and
	 * unregistered in onPause; unregisterReceiver needs that same object.
	 */
	private ExportCompletedReceiver exportOneDayDataCsvFileCompletedReceiver
		= new ExportCompletedReceiver(this);

	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "Hello");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_history_list_activity);
		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// targetDate must be set before initializeListData, because getBatteryHistoryCursor picks
		// its query from it.
		initExtraParameter();
		initializeListData();
		Log.v(LOG_TAG, "Bye");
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

		Log.d(LOG_TAG, "register OnSharedPreferenceChangeListener");
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		Log.d(LOG_TAG, "register broadcast register for export CSV completed.");
		IntentFilter filter = new IntentFilter();

		// This action must match the one the completion broadcast is sent with, or the receiver
		// never fires.
		filter.addAction("org.rentaren.simple_battery_logger.EXPORT_ONE_DAY_DATA_CSV_FILE_COMPLETED");
		
		registerReceiver(exportOneDayDataCsvFileCompletedReceiver, filter);
        Log.v(LOG_TAG, "Bye");
	}

	protected void onPause()
	{
		Log.v(LOG_TAG, "Hello");

		Log.d(LOG_TAG, "unregister broadcast register for export CSV completed.");
		unregisterReceiver(exportOneDayDataCsvFileCompletedReceiver);
		
		Log.d(LOG_TAG, "unregister OnSharedPreferenceChangeListener");
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
        Log.v(LOG_TAG, "Bye");
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
        Log.v(LOG_TAG, "onSharedPreferenceChanged("+key+") : Hello");

        // Only ROW_ID triggers a requery; every other key is ignored.
        if ("ROW_ID".equals(key))
        {
        	updateListData();
        }

        Log.v(LOG_TAG, "onSharedPreferenceChanged("+key+") : Bye");
	}

    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.battery_history_menu, menu);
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
    	case R.id.export_csv_menuitem:
    		exportCsvFile();
    		result = true;
    		break;
    	case R.id.preference_menuitem:
        	Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
        	startActivityForResult(intent, REQUEST_CODE_CHILD_ACTIVITY);
        	result = true;
    		break;
    	case R.id.quit_menuitem:
    		// Quitting goes through DashboardActivity.launchQuit instead of returning RESULT_QUIT
    		// as the date list does.
    		DashboardActivity.launchQuit(this);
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

		switch (requestCode)
		{
		case REQUEST_CODE_CHILD_ACTIVITY:
			// Only RESULT_QUIT from a child closes this screen and passes the result on; other
			// codes leave it open.
			if (resultCode == RESULT_QUIT)
			{
				setResult(RESULT_QUIT);
				finish();
			}
			break;
		}
		Log.v(LOG_TAG, "Bye");
	}

	public boolean setViewValue(View view, Cursor cursor, int columnIndex)
	{
		// The text stays "?" when a status or plugged code has no entry in its map.
		String writeString = "?";
		
		// Column indexes are compared with the index looked up by name, so the order of columns in
		// the cursor does not matter.
		if (columnIndex == cursor.getColumnIndex("status"))
		{
			int status = cursor.getInt(columnIndex);
			if (STATUS_CODE_AND_RESOURCE_MAP.containsKey(status))
			{
				int resId = STATUS_CODE_AND_RESOURCE_MAP.get(status);
				writeString = getString(resId);
			}
		}
		else if (columnIndex == cursor.getColumnIndex("plugged"))
		{
			int plugged = cursor.getInt(columnIndex);
			if (PLUGGED_CODE_AND_RESOURCE_MAP.containsKey(plugged))
			{
				int resId = PLUGGED_CODE_AND_RESOURCE_MAP.get(plugged);
				writeString = getString(resId);
			}
		}
		else if (columnIndex == cursor.getColumnIndex("temperature"))
		{
			int temperature = cursor.getInt(columnIndex);
			// The stored value is in tenths: a stored 253 becomes 25.3 and is shown with one
			// decimal place.
			float temperatureFloat = temperature / 10.0F;
			writeString = String.format("%.1f", temperatureFloat);
		}
		else
		{
			// The datetime, level and voltage columns are shown as their raw column text.
			writeString = cursor.getString(columnIndex);
		}

		TextView textView = (TextView)view;
		textView.setText(writeString);

		// Returning true in every case tells the adapter the view is already bound, so its default
		// text binding never runs.
		return true;
	}

	private void initializeListData()
	{
		Log.v(LOG_TAG, "Hello");

		// The helper is created once and reused, while the database and cursor are opened on each
		// call.
		if (dbHelper == null)
			dbHelper = new BatteryDatabaseHelper(this);

		db = dbHelper.getReadableDatabase();
		cursor = getBatteryHistoryCursor();

		adapter = new SimpleCursorAdapter(this, R.layout.battery_history_list_item, cursor, MAPPING_FROM, MAPPING_TO);
		adapter.setViewBinder(this);
		setListAdapter(adapter);
		Log.v(LOG_TAG, "Bye");
	}

	private void finalizeListData()
	{
		Log.v(LOG_TAG, "Hello");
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

		// db is null after finalizeListData, so a preference change arriving then does nothing.
		if (db != null)
		{
			Cursor tempCursor = getBatteryHistoryCursor();
			adapter.changeCursor(tempCursor);
			cursor.close();
			cursor = tempCursor;
		}

		Log.v(LOG_TAG, "Bye");
	}

	private void initExtraParameter()
	{
		String dateText = getIntent().getStringExtra(EXTRA_DATE);
		// Without the extra, or when it fails to parse, targetDate stays null and the title is
		// left unchanged. In that case getBatteryHistoryCursor lists the full history.
		if (dateText != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			try
			{
				targetDate = sdf.parse(dateText);
				setTitle(dateText);
			}
			catch (ParseException e)
			{
				Log.w(LOG_TAG, "Failed in Parsing EXTRA_DATE", e);
			}
		}
	}

	private Cursor getBatteryHistoryCursor()
	{
		Cursor result = null;
		// With a date, the range covers one local day: it starts at 00:00:00.000 and ends one day
		// later minus one millisecond, at 23:59:59.999. Both ends are epoch milliseconds in the
		// default time zone.
		if (targetDate != null)
		{
			// DBから開始日時から終了日時内に収まる値で検索する
			Calendar cal = Calendar.getInstance();
			// 開始日時
			cal.setTime(targetDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long startTime = cal.getTimeInMillis();

			// 終了日時
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MILLISECOND, -1);
			long endTime = cal.getTimeInMillis();

			// SORT_DESCENDING makes the newest records come first.
			result = dbHelper.getBatteryHistoryCursorByDate(db, startTime, endTime, SORT_DESCENDING);
		}
		else
		{
			result = dbHelper.getAllBatteryHistoryCursor(db);
		}
		return result;
	}
	
	private void exportCsvFile()
	{
		Log.v(LOG_TAG, "Hello");
		// Without a target date the menu item does nothing. The date is formatted back with
		// DATE_FORMAT so the service gets the same text form this screen received.
		if (targetDate != null)
		{
			Log.d(LOG_TAG, "exportCsvFile() : targetDate => "+targetDate);
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			String targetDateString = sdf.format(targetDate);
			Intent intent = new Intent(this, ExportOneDayDataCsvFileService.class);
			intent.putExtra("date", targetDateString);
			startService(intent);
		}
		Log.v(LOG_TAG, "Bye");
	}
}
