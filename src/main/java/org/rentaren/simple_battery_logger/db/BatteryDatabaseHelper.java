/*
 * Creates, upgrades and queries the battery history table and a date view derived from it. The
 * insert overloads all funnel into the String version, which stamps rows with datetimeFormat text.
 * The range queries turn a day, or a millisecond span, into text of the same format, so that
 * BETWEEN compares like strings. Reads return db.query cursors, except getDateStringList, which
 * drains and closes its own. deleteAll, deleteOldData, reindex and vacuum are separate maintenance
 * steps that callers combine; for example, DeleteAllDataService runs deleteAll and then vacuum.
 */
package org.rentaren.simple_battery_logger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.util.Log;

/**
 * Owns the history schema and every read, write and delete on it. Each method uses the database
 * passed in and never closes it. Returned cursors must be closed by the caller.
 */
public class BatteryDatabaseHelper extends SQLiteOpenHelper implements DBConstants {
	
	public static final String LOG_TAG = "simple-battery-logger";
	
	/**
	 * Stored datetimes are text in DATETIME_FORMAT, which is why BETWEEN and < compare them as
	 * strings. These formats are shared by all calls and SimpleDateFormat is not thread-safe, so
	 * calls on one helper must not overlap.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * Both formatters use the default locale and time zone. Every stamp written and every bound
	 * compared goes through this same instance.
	 */
	private SimpleDateFormat datetimeFormat = new SimpleDateFormat(DATETIME_FORMAT);

	public BatteryDatabaseHelper(Context context) {
		// The null CursorFactory gives the platform's default cursors. SQLiteOpenHelper calls
		// onCreate or onUpgrade on the first getWritableDatabase or getReadableDatabase call, when
		// the stored version differs from DATABASE_VERSION.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "CREATE_TABLE_SQL  : " + BatteryHistory.CREATE_TABLE_SQL );
		Log.d(LOG_TAG, "CREATE_DATETIME_INDEX_SQL  : " + BatteryHistory.CREATE_DATETIME_INDEX_SQL );
		Log.d(LOG_TAG, "CREATE_VIEW_SQL  : " + BatteryHistoryDate.CREATE_VIEW_SQL );
		
		// The table comes first because the index and the view both need it to exist.
		db.execSQL(BatteryHistory.CREATE_TABLE_SQL );
		db.execSQL(BatteryHistory.CREATE_DATETIME_INDEX_SQL );
		db.execSQL(BatteryHistoryDate.CREATE_VIEW_SQL );
	}

	/**
	 * Any version change discards all recorded history. The view is dropped first because it reads
	 * from the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "DROP_VIEW_SQL  : " + BatteryHistoryDate.DROP_VIEW_SQL );
		Log.d(LOG_TAG, "DROP_TABLE_SQL  : " + BatteryHistory.DROP_TABLE_SQL );
		
		db.execSQL(BatteryHistoryDate.DROP_VIEW_SQL);
		db.execSQL(BatteryHistory.DROP_TABLE_SQL);
		// Builds the schema again from scratch at the new version, leaving the table empty.
		onCreate(db);
	}
	
	public long insertBatteryStatus( SQLiteDatabase db, 
								   int status, int health, int level, int scale, int plugged, int voltage, int temperature ) {
		// Formatted in the device's default time zone. Queries format their bounds the same way,
		// so the two stay comparable.
		String nowDateTime = datetimeFormat.format(new Date());
		
		// Live samples are stamped with the current time; the other overloads accept a chosen
		// time.
		return insertBatteryStatus( db, nowDateTime, status, health, level, scale, plugged, voltage, temperature );
	}
	
	public long insertBatteryStatus( SQLiteDatabase db, Date dateTime,
								   int status, int health, int level, int scale, int plugged, int voltage, int temperature ) {
		// Lets a caller record a sample at a chosen instant, formatted exactly as live inserts
		// are.
		String dateTimeString = datetimeFormat.format(dateTime);
		
		return insertBatteryStatus( db, dateTimeString, status, health, level, scale, plugged, voltage, temperature );
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertBatteryStatus( SQLiteDatabase db, String dateTime,
								   int status, int health, int level, int scale, int plugged, int voltage, int temperature ) {
		
		// The string is stored unchecked. It has to be in DATETIME_FORMAT for the string
		// comparisons in the range queries and in deleteOldData to place it correctly.
		ContentValues values = new ContentValues();
		values.put( BatteryHistory.Columns.DATETIME,    dateTime );
		values.put( BatteryHistory.Columns.STATUS,      status      );
		values.put( BatteryHistory.Columns.HEALTH,      health      );
		values.put( BatteryHistory.Columns.LEVEL,       level       );
		values.put( BatteryHistory.Columns.SCALE,       scale       );
		values.put( BatteryHistory.Columns.PLUGGED,     plugged     );
		values.put( BatteryHistory.Columns.VOLTAGE,     voltage     );
		values.put( BatteryHistory.Columns.TEMPERATURE, temperature );
		
		return db.insert(BatteryHistory.TABLE_NAME, null, values );
	}
	
	/**
	 * Returns every row, newest first, with no limit; the caller closes the cursor.
	 */
	public Cursor getAllBatteryHistoryCursor(SQLiteDatabase db) {
		String[] columns = {	BatteryHistory.Columns.ID,
				BatteryHistory.Columns.DATETIME,
				BatteryHistory.Columns.STATUS,
				BatteryHistory.Columns.HEALTH,
				BatteryHistory.Columns.LEVEL,
				BatteryHistory.Columns.SCALE,
				BatteryHistory.Columns.PLUGGED,
				BatteryHistory.Columns.VOLTAGE,
				BatteryHistory.Columns.TEMPERATURE,
		};
		
		String selection = null;
		String[] selectionArgs = null;
		
		String groupBy = null;
		String having = null;
		
		String orderBy = BatteryHistory.Columns.DATETIME + " " + DBConstants.SORT_DESCENDING;

		
		return db.query( BatteryHistory.TABLE_NAME, columns,
								  selection, selectionArgs, groupBy, having, orderBy );

	}

	
	/**
	 * Throws ParseException when dateString does not start with a date in DATE_FORMAT.
	 */
	public Cursor queryOneDayData(SQLiteDatabase db, String dateString, String sortOrder) throws ParseException {
		// DateFormat.parse reads from the start and ignores any text after the date, so a string
		// with a time after the date also yields its day.
		Date date = dateFormat.parse(dateString);
		
		return queryOneDayData(db, date, sortOrder);
	}
	
	
	public Cursor queryOneDayData(SQLiteDatabase db, Date date, String sortOrder) {
		// Calendar.getInstance uses the default time zone, the same one datetimeFormat uses, so
		// the day bounds line up with the stored strings.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// start time
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startTime = cal.getTimeInMillis();
		
		// end time
		cal.add(Calendar.DATE, 1);
		// Next midnight minus one millisecond is 23:59:59.999 of the same day. Adding one DATE
		// instead of 24 hours keeps the bound right on days that are 23 or 25 hours long.
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		

		return getBatteryHistoryCursorByDate(db, startTime, endTime, sortOrder);
		
	}
	
	
	public Cursor getBatteryHistoryCursorByDate(SQLiteDatabase db, long startTimeInMillis, long endTimeInMillis, String sortOrder) {
		// The millisecond bounds are turned into text in the stored format, so they compare
		// directly against the DATETIME strings.
		String startDate = datetimeFormat.format( new Date(startTimeInMillis) );
		String endDate   = datetimeFormat.format( new Date(endTimeInMillis)   );
		
		String[] columns = {	BatteryHistory.Columns.ID,
								BatteryHistory.Columns.DATETIME,
								BatteryHistory.Columns.STATUS,
								BatteryHistory.Columns.HEALTH,
								BatteryHistory.Columns.LEVEL,
								BatteryHistory.Columns.SCALE,
								BatteryHistory.Columns.PLUGGED,
								BatteryHistory.Columns.VOLTAGE,
								BatteryHistory.Columns.TEMPERATURE,
		};
		
		// BETWEEN includes both ends, so rows stamped exactly at midnight or at 23:59:59 are kept.
		String selection = BatteryHistory.Columns.DATETIME + " BETWEEN ? AND ? ";
		String[] selectionArgs = {  startDate, endDate };
		
		String groupBy = null;
		String having = null;
		
		// sortOrder is pasted into the SQL as text, so pass SORT_ASCENDING or SORT_DESCENDING.
		String orderBy = BatteryHistory.Columns.DATETIME + " " + sortOrder;

		
		return db.query( BatteryHistory.TABLE_NAME, columns,
								  selection, selectionArgs, groupBy, having, orderBy );
	}

	
	/**
	 * Reads the date view, newest first. The caller must close the returned cursor.
	 */
	public Cursor getDateCursor(SQLiteDatabase db) {
		String[] columns = {	BatteryHistoryDate.Columns.ID,
				BatteryHistoryDate.Columns.DATE,
		};
		
		String selection = null;
		String[] selectionArgs = null;
		
		String groupBy = null;
		String having = null;
		
		String orderBy = BatteryHistoryDate.Columns.DATE + " " + DBConstants.SORT_DESCENDING;

		
		return db.query( BatteryHistoryDate.TABLE_NAME, columns,
								  selection, selectionArgs, groupBy, having, orderBy );
	}
	
	public List<String> getDateStringList(SQLiteDatabase db) {
		Log.v(LOG_TAG, "Hello");

		
		List<String> dateList = new ArrayList<String>();

		Cursor cursor = getDateCursor(db);
		// An empty table yields an empty list, not null.
		if (cursor.moveToFirst()) {
			// The column index is looked up once, outside the loop.
			int dateIndex = cursor.getColumnIndex(BatteryHistoryDate.Columns.DATE);
			do {
				String  dateString            = cursor.getString(dateIndex);
				dateList.add(dateString);
			} while (cursor.moveToNext());
		}
		// Closed here because only the strings leave this method.
		cursor.close();
		
		Log.v(LOG_TAG, "Bye");
		return dateList;
	}

	
	public static int getRecordCount(SQLiteDatabase db) {
		// queryNumEntries returns a long, and the cast narrows it to int.
		return (int) DatabaseUtils.queryNumEntries(db, BatteryHistory.TABLE_NAME);
	}

	/**
	 * A null where clause deletes every row. The count that delete returns is discarded.
	 */
	public void deleteAll(SQLiteDatabase db) {
		// The date view is derived from this table, so it empties as well.
		db.delete(BatteryHistory.TABLE_NAME, null, null);
	}
	
	public void deleteOldData(SQLiteDatabase db, int days) {
		// A count of zero or less deletes nothing.
		if ( days > 0 ) {
			Calendar cal = Calendar.getInstance();
			
			// The current time is formatted only for the debug log.
			String nowTimeString = datetimeFormat.format( cal.getTime() );
			Log.d(LOG_TAG, "nowTimeString  : " + nowTimeString );
			
			// Cutoff is midnight `days` days back. With days = 7, today and the 7 whole days
			// before it remain, and anything older is removed.
			cal.add(Calendar.DATE, -days);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			// The comparison is strictly less than, so a row stamped exactly at the cutoff
			// midnight is kept.
			String dateTimeString = datetimeFormat.format( cal.getTime() );
			Log.d(LOG_TAG, "dateTimeString : " + dateTimeString );
			
			
			String whereClause = BatteryHistory.Columns.DATETIME + " < ?";
			String[] whereArgs = { dateTimeString };
			
			db.delete(BatteryHistory.TABLE_NAME, whereClause, whereArgs );
		}

	}
	
	public static void reindex(SQLiteDatabase db) {
		// Runs BatteryHistory.REINDEX_SQL. The method is static because it needs none of the
		// formatter state.
		db.execSQL(BatteryHistory.REINDEX_SQL);
	}
	
	public static void vacuum(SQLiteDatabase db) {
		// Runs BatteryHistory.VACUUM_SQL. DeleteAllDataService calls it right after deleteAll,
		// with no transaction open.
		db.execSQL(BatteryHistory.VACUUM_SQL);
	}

}
