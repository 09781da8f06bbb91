/*
 * Writes a day's battery readings from a database cursor into a CSV file inside a folder on
 * external storage whose name comes from the settings. outputFileFor builds the file path from the
 * date string and creates the folder if needed. writeCsv then writes a header and one line per
 * cursor row, turning the status, health and plugged codes into labels. Keeping the two steps
 * apart lets a caller inspect the file, such as its existence or modification time, before
 * deciding to write it.
 */
package org.rentaren.simple_battery_logger.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.BatteryLabels;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

public final class CsvExporter {

    /**
     * The column order here must match the order of values in the format string in writeCsv.
     */
    private static final String CSV_HEADER_STRING = "Datetime,Status,Health,Level,Scale,Plugged,Voltage,Temperature" + "\n";

    private Context context;

    public CsvExporter(Context context) {
        this.context = context;
    }

    /**
     * Returns the path <export folder>/<dateString>.csv without creating the file itself. If
     * mkdirs fails, the result is only logged and the path is still returned, so the later write
     * fails with an IOException.
     */
    public final File outputFileFor(String dateString) {
        // Set Output folder

        final String csvExportDirectoryName = CsvExportSettings.getCsvExportDirectoryName(context);
        File externalStorage = Environment.getExternalStorageDirectory();
        File outputFolderPath = new File(externalStorage, csvExportDirectoryName);

        if (!outputFolderPath.exists()) {
            boolean result = outputFolderPath.mkdirs();
            Logger.debug(outputFolderPath + "mkdirs() : rc => " + result);
        }

        return new File(outputFolderPath, dateString + ".csv");
    }

    /**
     * Replaces any existing file at outputFile. The cursor must have the eight columns looked up
     * below; it is read from its first row but never closed here, so the caller owns it.
     */
    public final void writeCsv(File outputFile, Cursor cursor) throws IOException {
        Logger.verbose("Hello");

        // for CSV
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufWriter = null;

        try {
            // export csv file
            Logger.debug("export() : outputFile => " + outputFile);
            fileOutputStream = new FileOutputStream(outputFile);
            // No charset is given, so the writer uses the platform default encoding.
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            bufWriter = new BufferedWriter(outputStreamWriter);

            // Header
            bufWriter.write(CSV_HEADER_STRING);

            // An empty cursor makes moveToFirst return false, leaving a file with only the header
            // line.
            if (cursor.moveToFirst()) {
                int cDatetime = cursor.getColumnIndex("datetime");
                int cStatus = cursor.getColumnIndex("status");
                int cHealth = cursor.getColumnIndex("health");
                int cLevel = cursor.getColumnIndex("level");
                int cScale = cursor.getColumnIndex("scale");
                int cPlugged = cursor.getColumnIndex("plugged");
                int cVoltage = cursor.getColumnIndex("voltage");
                int cTemperature = cursor.getColumnIndex("temperature");
                do {
                    String datetimeString = cursor.getString(cDatetime);
                    int status = cursor.getInt(cStatus);
                    int health = cursor.getInt(cHealth);
                    int level = cursor.getInt(cLevel);
                    int scale = cursor.getInt(cScale);
                    int plugged = cursor.getInt(cPlugged);
                    int voltage = cursor.getInt(cVoltage);
                    int temperature = cursor.getInt(cTemperature);
                    String statusLabel = BatteryLabels.getStatusLabel(context, status);
                    String healthLabel = BatteryLabels.getHealthLabel(context, health);
                    String pluggedLabel = BatteryLabels.getPluggedLabel(context, plugged);
                    // Temperature is stored in tenths of a degree, so a stored 285 is written as
                    // 28.5, with a point in every locale so that the columns stay apart.
                    String csvLine = String.format(Locale.US, "%s,%s,%s,%d,%d,%s,%d,%.1f\n",
                            datetimeString, statusLabel, healthLabel, level, scale, pluggedLabel, voltage, temperature / 10.0F);
                    bufWriter.write(csvLine);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing the BufferedWriter flushes the buffered lines and closes the writer and
            // stream beneath it. If opening the file threw, bufWriter is still null and nothing is
            // closed here.
            if (bufWriter != null) {
                bufWriter.close();
            }
        }

        Logger.verbose("Bye");
    }
}
