/*
 * Turns integer battery codes from BatteryManager into string resource ids for display. Three
 * static lookup tables, for charging status, health and power source, are filled once when the
 * class loads. A caller passes a code to get and receives the matching R.string id, or null for
 * any code that has no entry.
 */
package org.rentaren.simple_battery_logger;

import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

public class BatteryUtils {
	
	public static final Map<Integer,Integer> STATUS_CODE_AND_RESOURCE_MAP;
	public static final Map<Integer,Integer> HEALTH_CODE_AND_RESOURCE_MAP;
	public static final Map<Integer,Integer> PLUGGED_CODE_AND_RESOURCE_MAP;
	
	static {
		// Keys are boxed Integer values, so lookups must pass an int or Integer; a long key would
		// never match.
		STATUS_CODE_AND_RESOURCE_MAP = new HashMap<Integer,Integer>();
		STATUS_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_STATUS_UNKNOWN,       R.string.status_unknown       );
		STATUS_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_STATUS_CHARGING,      R.string.status_charging      );
		STATUS_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_STATUS_DISCHARGING,   R.string.status_discharging   );
		STATUS_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_STATUS_NOT_CHARGING,  R.string.status_not_charging  );
		STATUS_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_STATUS_FULL,          R.string.status_full          );
		
		// Every health constant listed here maps to its own string; any other health code reported
		// by the device looks up as null.
		HEALTH_CODE_AND_RESOURCE_MAP = new HashMap<Integer,Integer>();
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_UNKNOWN,             R.string.health_unknown             );
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_GOOD,                R.string.health_good                );
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_OVERHEAT,            R.string.health_overheat            );
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_DEAD,                R.string.health_dead                );
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,        R.string.health_over_voltage        );
		HEALTH_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, R.string.health_unspecified_failure );

		PLUGGED_CODE_AND_RESOURCE_MAP = new HashMap<Integer,Integer>();
		// Zero is the plugged value when the device runs on battery, and the platform gives it no
		// named constant, so the literal is used.
		PLUGGED_CODE_AND_RESOURCE_MAP.put( 0,                            R.string.plugged_none                );
		PLUGGED_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_PLUGGED_AC,    R.string.plugged_ac         );
		PLUGGED_CODE_AND_RESOURCE_MAP.put( BatteryManager.BATTERY_PLUGGED_USB,   R.string.plugged_usb        );
	}
	

}
