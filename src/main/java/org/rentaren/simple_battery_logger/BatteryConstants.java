/*
 * Re-exports the platform BatteryManager intent extra keys under the same short names, so classes
 * implementing this interface can read battery broadcast extras unqualified.
 */
package org.rentaren.simple_battery_logger;

import android.os.BatteryManager;

public interface BatteryConstants {
	
	/**
	 * Level counts against scale, so the charge fraction is level divided by scale, e.g. 45 of 100
	 * gives 45%.
	 */
	public static final String EXTRA_LEVEL   = BatteryManager.EXTRA_LEVEL;
	public static final String EXTRA_SCALE   = BatteryManager.EXTRA_SCALE;
	public static final String EXTRA_ICON_SMALL = BatteryManager.EXTRA_ICON_SMALL;

	public static final String EXTRA_PLUGGED = BatteryManager.EXTRA_PLUGGED;
	public static final String EXTRA_VOLTAGE = BatteryManager.EXTRA_VOLTAGE;
	public static final String EXTRA_TEMPERATURE = BatteryManager.EXTRA_TEMPERATURE;
	public static final String EXTRA_STATUS  = BatteryManager.EXTRA_STATUS;
	public static final String EXTRA_HEALTH  = BatteryManager.EXTRA_HEALTH;
	public static final String EXTRA_TECHNOLOGY = BatteryManager.EXTRA_TECHNOLOGY;

}
