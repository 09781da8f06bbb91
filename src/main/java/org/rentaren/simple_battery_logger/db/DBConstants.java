/*
 * Defines the SQLite storage for the battery log: the database file name and schema version, the
 * text formats for stored timestamps, the BatteryHistory table with its column names and index,
 * and the BatteryHistoryDate view. The SQL strings are whole statements to be run as they stand.
 * The view selects from the table's datetime column.
 */
package org.rentaren.simple_battery_logger.db;

import android.provider.BaseColumns;

public interface DBConstants {

	public static final String DATABASE_NAME = "battery-history.sqlite";
	public static final int DATABASE_VERSION = 2;
	/**
	 * Both patterns are zero-padded and run from year down to second, with a 24-hour clock, so
	 * their text sorts in time order and matches what SQLite's date() and datetime() produce.
	 */
	public static final String DATE_FORMAT     = "yyyy-MM-dd";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SORT_ASCENDING  = "ASC";
	public static final String SORT_DESCENDING = "DESC";
	
	public interface BatteryHistory {
		public static final String TABLE_NAME = "BatteryHistory";
		
		/**
		 * SQLite has no true date type, so datetime keeps whatever text is inserted; date() in the
		 * view can only parse values written in DATETIME_FORMAT.
		 */
		public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "( "
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "datetime DATETIME, "
				+ "status INTEGER, "
				+ "health INTEGER, "
				+ "level INTEGER, "
				+ "scale INTEGER, "
				+ "plugged INTEGER, "
				+ "voltage INTEGER, "
				+ "temperature INTEGER"
				+ ");";
		public static final String DROP_TABLE_SQL = "DROP TABLE " + TABLE_NAME + ";";
		public static final String REINDEX_SQL = "REINDEX;";
		public static final String VACUUM_SQL = "VACUUM;";

		/**
		 * Lets lookups and ordering by datetime avoid a full scan of the history table.
		 */
		public static final String CREATE_DATETIME_INDEX_SQL = "CREATE INDEX datetime_index ON " + TABLE_NAME + "(" + Columns.DATETIME + ");";

		public interface Columns {
			/**
			 * Reuses the platform _id name, which Android cursor adapters require.
			 */
			public static final String ID          = BaseColumns._ID;
			public static final String DATETIME    = "datetime";
			public static final String STATUS      = "status"     ;
			public static final String HEALTH      = "health"     ;
			public static final String LEVEL       = "level"      ;
			public static final String SCALE       = "scale"      ;
			public static final String PLUGGED     = "plugged"    ;
			public static final String VOLTAGE     = "voltage"    ;
			public static final String TEMPERATURE = "temperature";		
		}
		
	}
	
	
	public interface BatteryHistoryDate {
		public static final String TABLE_NAME = "BatteryHistoryDate";
		
		/**
		 * Collapses the history to one row per calendar day: date() drops the time part, and
		 * max(_id) picks that day's highest id, which under AUTOINCREMENT is the row inserted
		 * last. Renaming it to _id lets the view back a cursor list directly.
		 */
		public static final String CREATE_VIEW_SQL = "CREATE VIEW " + TABLE_NAME + " AS "
				+ "SELECT "
				+ "  max(b." + BatteryHistory.Columns.ID + ") AS " + BatteryHistoryDate.Columns.ID + " , "
				+ "date(b." + BatteryHistory.Columns.DATETIME + ") AS " + BatteryHistoryDate.Columns.DATE + " "
				+ "FROM "
				+ "  " + BatteryHistory.TABLE_NAME + " AS b "
				+ "GROUP BY "
				+ "  date(b." + BatteryHistory.Columns.DATETIME + ") "
				+ ";";
		public static final String DROP_VIEW_SQL = "DROP VIEW " + TABLE_NAME + ";";
		
		public interface Columns {
			public static final String ID          = BaseColumns._ID;
			public static final String DATE        = "date";
		}
	}
	
}
