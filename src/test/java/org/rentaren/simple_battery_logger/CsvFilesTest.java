/*
 * Exercises the CSV file list and viewer screens against real files in the BatteryLogger folder on
 * emulated external storage. Setup writes an empty CSV, a non-CSV file, and a CSV with a header,
 * one short line and two full lines. Together these let the tests check filtering, ordering, row
 * parsing and sharing. One test follows a file from the list into the viewer and out through a
 * send intent. Another checks the list when the folder path is a plain file, and the viewer test
 * reads parsed rows back through the adapter.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CsvFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File exportDir;

    @Before
    public void files() throws IOException {
        // Reports external storage as mounted to the code under test before any folder is touched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // BatteryLogger under external storage is the folder the preferences test shows as the
        // default export directory.
        exportDir = new File(Environment.getExternalStorageDirectory(), "BatteryLogger");
        exportDir.mkdirs();
        write("2026-12-01.csv", "");
        write("notes.txt", "");
        // The 09:00 line has only two fields. The 10:00 line uses a scale of 90, so the viewer has
        // to take the percentage from each row's own scale.
        write("2026-12-02.csv", "Datetime,Status,Health,Level,Scale,Plugged,Voltage,Temperature\n"
                + "2026-12-02 08:00:00,Charging,Good,120,200,AC,4000,28.5\n"
                + "2026-12-02 09:00:00,Full\n"
                + "2026-12-02 10:00:00,Full,Good,57,90,USB,4100,30.1\n");
    }

    /**
     * The writer is closed before returning, so the contents are on disk before any screen is
     * built.
     */
    private void write(String name, String text) throws IOException {
        FileWriter writer = new FileWriter(new File(exportDir, name));
        writer.write(text);
        writer.close();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listShowsCsvFilesNewestFirstOpensAndSendsThem() {
        CsvFileListActivity activity = Robolectric.buildActivity(CsvFileListActivity.class).setup().get();
        ListView list = activity.getListView();
        // Only the two .csv files are listed: notes.txt is left out, while the empty CSV still
        // counts.
        assertEquals(2, list.getCount());
        // The row view is built through the adapter because the list is not laid out here. The
        // same view is reused for the click and for the context menu.
        final View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-02.csv", text(first));
        // The adapter item is the bare file name, and the 12-02 file comes before 12-01.
        assertEquals("2026-12-01.csv", list.getItemAtPosition(1));
        Uri uri = Uri.fromFile(new File(exportDir, "2026-12-02.csv"));

        // A plain click starts the viewer with a file Uri for the chosen entry.
        list.performItemClick(first, 0, 0);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(CsvFileViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(uri, viewer.getData());

        // onContextItemSelected reads the row from getMenuInfo, so this menu item carries the
        // context info of row 0, as a long press would.
        RoboMenuItem send = new RoboMenuItem(R.id.send_menuitem) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(first, 0, 0);
            }
        };
        activity.onContextItemSelected(send);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/csv", sent.getType());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no app to take the file.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, the shadow rejects intents that no activity resolves. The send
        // therefore starts nothing and shows a toast naming the Uri instead.
        activity.onContextItemSelected(send);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No application can take this file.\n" + uri, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listStaysEmptyWhenTheExportPathIsAPlainFile() throws IOException {
        // Empties and removes the folder, then creates a plain file at the same path, so the list
        // finds a file where it expects a directory.
        for (File file : exportDir.listFiles()) {
            file.delete();
        }
        exportDir.delete();
        new FileWriter(exportDir).close();
        // File.listFiles returns null for a plain file; the screen must cope with that and show
        // zero entries.
        assertEquals(0, Robolectric.buildActivity(CsvFileListActivity.class).setup().get().getListView().getCount());
    }

    @Test
    public void viewerShowsEachFullDataLineWithTheLevelInPercentAndSendsTheFile() {
        Uri uri = Uri.fromFile(new File(exportDir, "2026-12-02.csv"));
        CsvFileViewerActivity activity = Robolectric.buildActivity(CsvFileViewerActivity.class,
                new Intent(app, CsvFileViewerActivity.class).setData(uri)).setup().get();
        ListView list = activity.getListView();
        // Three data lines give two rows, because the header and the two-field line are skipped.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        // 57 of a scale of 90 is 63.3%, shown as 63. Only the level is converted; the other
        // columns appear as written.
        String[] expected = { "2026-12-02 10:00:00", "Full", "USB", "63", "4100", "30.1" };
        int[] ids = { R.id.battery_history_datetime, R.id.battery_history_status, R.id.battery_history_plugged,
                R.id.battery_history_level, R.id.battery_history_voltage, R.id.battery_history_temperature };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(row.findViewById(ids[i])));
        }
        // The 08:00 row, 120 of 200, shows 60.
        assertEquals("60", text(list.getAdapter().getView(0, null, list).findViewById(R.id.battery_history_level)));

        // The viewer's own menu sends the file it was opened with.
        shadowOf(activity).clickMenuItem(R.id.send_menuitem);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
