/*
 * Robolectric test that the CSV media-scan service, started by the application itself, hands every
 * .csv file in the BatteryLogger folder of external storage to the media provider and marks the
 * scan as done in CsvExportSettings. A fake provider registered under the "media" authority
 * records each call as "method arg" in a shared sorted set. The test runs the service with the
 * intent the app sent, waits for the scanner thread, and compares the set with the two expected
 * canonical paths.
 */
package org.rentaren.simple_battery_logger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllCsvFileMediaScanServiceTest {
    /** The phone's media provider: records each file that it is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance saw; the TreeSet keeps entries
         * sorted and drops duplicates, so a file scanned twice still counts once. Guarded by its
         * own lock because calls arrive from the scanner thread.
         */
        static final Set<String> scanned = new TreeSet<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            synchronized (scanned) {
                scanned.add(method + " " + arg);
            }
            Bundle result = new Bundle();
            // Answers each call with a distinct content URI numbered by the set's size, e.g. the
            // second file gives .../file/2.
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void handsEachCsvFileToTheMediaScannerAndRecordsTheScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the application started is the media scan; its intent is reused so the
        // service runs with exactly what the app sent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AllCsvFileMediaScanService.class.getName(), start.getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "BatteryLogger");
        dir.mkdirs();
        new File(dir, "2026-12-01.csv").createNewFile();
        new File(dir, "2026-12-02.csv").createNewFile();
        // A non-CSV file in the same folder, which must not reach the provider.
        new File(dir, "notes.txt").createNewFile();
        // Registered before the service runs so its scan requests reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.buildIntentService(AllCsvFileMediaScanService.class, start).create().handleIntent();

        assertTrue(CsvExportSettings.isCsvMediaScanCompleted(app));
        Set<String> expected = new TreeSet<String>();
        expected.add("scan_file " + new File(dir, "2026-12-01.csv").getCanonicalPath());
        expected.add("scan_file " + new File(dir, "2026-12-02.csv").getCanonicalPath());
        // The scanner works on a thread of its own.
        for (int i = 0; i < 50 && MediaProvider.scanned.size() < 2; i++) {
            // Polls up to 50 times at 100 ms, about five seconds, and stops early once both files
            // are recorded.
            Thread.sleep(100);
        }
        // Read under the same lock the provider writes with.
        synchronized (MediaProvider.scanned) {
            assertEquals(expected, MediaProvider.scanned);
        }
    }
}
