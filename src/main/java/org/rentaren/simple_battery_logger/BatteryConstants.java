package org.rentaren.simple_battery_logger;

import android.os.BatteryManager;

public interface BatteryConstants {
	
	public static final String EXTRA_LEVEL   = BatteryManager.EXTRA_LEVEL;
	public static final String EXTRA_SCALE   = BatteryManager.EXTRA_SCALE;
	/**
	 * The keys from here on are plain literals, so each must equal the key the system battery
	 * broadcast puts in its intent.
	 */
	public static final String EXTRA_ICON_SMALL = "icon-small";

	public static final String EXTRA_PLUGGED = "plugged";
	public static final String EXTRA_VOLTAGE = "voltage";
	public static final String EXTRA_TEMPERATURE = "temperature";
	public static final String EXTRA_STATUS  = "status";
	public static final String EXTRA_HEALTH  = "health";
	public static final String EXTRA_TECHNOLOGY = "technology";

}
