/*
 * Accepts names ending in lower-case ".csv", so "DATA.CSV" is rejected. Only the name is checked,
 * so a directory with such a name is accepted too.
 */
package org.rentaren.simple_battery_logger.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the CSV files of a directory.
 */
public class CsvFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".csv");
    }
}
