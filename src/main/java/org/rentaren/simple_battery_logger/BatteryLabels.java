/*
 * Converts stored numeric battery codes and stored date strings into user-facing text. The three
 * code methods share getLabel, which looks the code up in one of BatteryUtils' maps and resolves
 * the mapped string resource. getDateLabel parses a stored date and formats it again with the
 * pattern from the settings.
 */
package org.rentaren.simple_battery_logger;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.rentaren.simple_battery_logger.db.DBConstants;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

/**
 * Display labels of the battery codes and of the stored dates.
 */
public final class BatteryLabels {

    /**
     * Returns the label of a code from one of BatteryUtils' maps, or "?" for a code with no entry.
     */
    private static String getLabel(Context context, Map<Integer, Integer> map, int code) {
        // The lookup result is kept as an Integer, so a code with no entry is seen as null instead
        // of being unboxed.
        final Integer resId = map.get(code);
        return resId != null ? context.getString(resId) : "?";
    }

    public static String getStatusLabel(Context context, int status) {
        return getLabel(context, BatteryUtils.STATUS_CODE_AND_RESOURCE_MAP, status);
    }

    public static String getHealthLabel(Context context, int health) {
        return getLabel(context, BatteryUtils.HEALTH_CODE_AND_RESOURCE_MAP, health);
    }

    public static String getPluggedLabel(Context context, int plugged) {
        return getLabel(context, BatteryUtils.PLUGGED_CODE_AND_RESOURCE_MAP, plugged);
    }

    /**
     * Formats a stored yyyy-MM-dd date in the date format setting.
     * 
     * @return The label, or null when the date does not parse.
     */
    public static String getDateLabel(Context context, String date) {
        try {
            // The date is parsed with DBConstants.DATE_FORMAT and then formatted with the user's
            // pattern, and both formatters are built on each call. A pattern the user set that
            // SimpleDateFormat rejects throws IllegalArgumentException, which this catch does not
            // handle.
            return new SimpleDateFormat(CsvExportSettings.getDateFormat(context))
                    .format(new SimpleDateFormat(DBConstants.DATE_FORMAT).parse(date));
        } catch (ParseException e) {
            return null;
        }
    }
}
