/*
 * Turns each battery-changed intent into on-screen text. onReceive reads the raw extras and
 * converts the level, codes and temperature into display values. It hands each value to setText,
 * which formats it through a string resource into a view. The activity given to the constructor
 * supplies both the views and the strings, so findViewById must find every one of these ids in
 * that activity's layout.
 */
package org.rentaren.simple_battery_logger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.rentaren.log.Logger;

/**
 * Shows each battery broadcast in the battery status views of an activity.
 */
public class BatteryChangeReceiver extends BroadcastReceiver implements BatteryConstants {
    /**
     * The activity whose views are updated and whose resources format the text.
     */
    private final Activity activity;

    public BatteryChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a value in a view through a format string such as "Level: %1$d%%".
     */
    private void setText(int viewId, int formatId, Object value) {
        ((TextView) activity.findViewById(viewId)).setText(activity.getString(formatId, value));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("Hello");
        // If the extras are missing, level falls back to 0 and scale to 100, which shows as 0
        // percent.
        final int level = intent.getIntExtra(EXTRA_LEVEL, 0);
        final int scale = intent.getIntExtra(EXTRA_SCALE, 100);
        // The integer math multiplies before it divides, so the percentage is not lost to
        // truncation. Level 57 of scale 255 gives 5700 / 255 = 22, whereas 57 / 255 * 100 would
        // give 0.
        setText(R.id.battery_level_textview, R.string.battery_level_format, 100 * level / scale);
        setText(R.id.battery_status_textview, R.string.battery_status_format,
                BatteryLabels.getStatusLabel(activity, intent.getIntExtra(EXTRA_STATUS, 0)));
        setText(R.id.battery_health_textview, R.string.battery_health_format,
                BatteryLabels.getHealthLabel(activity, intent.getIntExtra(EXTRA_HEALTH, 0)));
        setText(R.id.battery_plugged_textview, R.string.battery_plugged_format,
                BatteryLabels.getPluggedLabel(activity, intent.getIntExtra(EXTRA_PLUGGED, 0)));
        // The voltage is passed as received, with no unit conversion.
        setText(R.id.battery_voltage_textview, R.string.battery_voltage_format, intent.getIntExtra(EXTRA_VOLTAGE, 0));
        // The temperature comes in tenths of a degree.
        setText(R.id.battery_temperature_textview, R.string.battery_temperature_format,
                intent.getIntExtra(EXTRA_TEMPERATURE, 0) / 10.0F);
        // getStringExtra returns null when the technology extra is absent, and that null is what
        // the format receives.
        setText(R.id.battery_technology_textview, R.string.battery_technology_format, intent.getStringExtra(EXTRA_TECHNOLOGY));
        ((ImageView) activity.findViewById(R.id.battery_icon_imageview)).setImageResource(intent.getIntExtra(EXTRA_ICON_SMALL, 0));
        Logger.verbose("Bye");
    }
}
