/*
 * Builds the battery-change intents that the tests broadcast, with health, technology and a scale
 * of 200 fixed.
 */
package org.rentaren.simple_battery_logger;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery broadcasts as a phone sends them.
 */
final class Battery {
    /**
     * Level is counted against the scale of 200, so 120 shows as 60%. Temperature is in tenths of
     * a degree, so 285 shows as 28.5 °C.
     */
    static Intent changed(int level, int status, int plugged, int voltage, int temperature) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }
}
