/*
 * Shared integer request and result codes for activity calls.
 */
package org.rentaren.simple_battery_logger;

public interface AppConstants {
	
	//general
	public static final int REQUEST_CODE_CHILD_ACTIVITY = 101;

	public static final int RESULT_QUIT = 2;

}
