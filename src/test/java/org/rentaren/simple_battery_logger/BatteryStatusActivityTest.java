/*
 * Checks that the battery status screen, once set up, redraws its labelled fields for each
 * battery-change broadcast it receives while running. The test covers the percentage taken from
 * the scale, the temperature in tenths with one decimal place, and the "?" fallback for a plug
 * code with no label.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusActivityTest {
    private static String text(BatteryStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachBatteryBroadcastWhileUp() {
        BatteryStatusActivity activity = Robolectric.buildActivity(BatteryStatusActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(
                Battery.changed(120, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3901, 285));
        // Broadcasts are delivered through the main looper, so it has to be idled before the text
        // views hold the new values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level: 60%", text(activity, R.id.battery_level_textview));
        assertEquals("Status: Discharging", text(activity, R.id.battery_status_textview));
        assertEquals("Health: Good", text(activity, R.id.battery_health_textview));
        // A plug code of 0 is shown as Battery.
        assertEquals("Plugged: Battery", text(activity, R.id.battery_plugged_textview));
        assertEquals("Voltage: 3901 mV", text(activity, R.id.battery_voltage_textview));
        assertEquals("Temperature: 28.5 °C", text(activity, R.id.battery_temperature_textview));
        assertEquals("Technology: Li-ion", text(activity, R.id.battery_technology_textview));

        // A plug code with no label shows "?".
        RuntimeEnvironment.getApplication().sendBroadcast(
                Battery.changed(121, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS, 4000, 290));
        shadowOf(Looper.getMainLooper()).idle();
        // Level 121 of 200 is 60.5%, and the screen still shows 60%, so a half percent is not
        // rounded up.
        assertEquals("Level: 60%", text(activity, R.id.battery_level_textview));
        assertEquals("Status: Charging", text(activity, R.id.battery_status_textview));
        assertEquals("Plugged: ?", text(activity, R.id.battery_plugged_textview));
        // A temperature of 290 tenths keeps its decimal place and shows as 29.0, not 29.
        assertEquals("Temperature: 29.0 °C", text(activity, R.id.battery_temperature_textview));
    }
}
