/*
 * Launches the app through its launcher intent and checks the dashboard end to end. It covers the
 * level taken from a sticky battery broadcast, the four-item grid that opens each screen, the
 * logging toggle, and the services started at launch. Started services are only recorded by the
 * test driver, so the settings service is run by hand to see which service it starts in turn.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentaren.simple_battery_logger.service.AllCsvFileMediaScanService;
import org.rentaren.simple_battery_logger.service.BatteryLoggingService;
import org.rentaren.simple_battery_logger.service.StartServiceIntentService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsBatteryGridAndToggleAndAppliesSettings() {
        // Sent as sticky before the dashboard exists, so its receiver gets this state as soon as
        // it registers. 170 of 200 gives 85%.
        app.sendStickyBroadcast(Battery.changed(170, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 4200, 301));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());

        // visible() lays the grid out, which is what lets getChildAt return the item views clicked
        // below.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Level: 85%", ((TextView) dashboard.findViewById(R.id.battery_level_textview)).getText().toString());
        GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_gridview);
        // Each grid item is a map whose "label" entry holds the text shown.
        assertEquals(4, grid.getCount());
        String[] labels = { "Battery status", "Preferences", "History", "CSV files" };
        Class<?>[] screens = { BatteryStatusActivity.class, BatteryLoggerPreferenceActivity.class,
                DatabaseDateListActivity.class, CsvFileListActivity.class };
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("label"));
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The logging toggle is checked, since no setting was changed in this test.
        assertTrue(((ToggleButton) dashboard.findViewById(R.id.logging_service_togglebutton)).isChecked());

        // The application's own start asks for the media scan first.
        assertEquals(AllCsvFileMediaScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The settings service comes second. Running its intent by hand must then start the
        // logging service.
        Intent settings = shadowOf(app).getNextStartedService();
        assertEquals(StartServiceIntentService.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildIntentService(StartServiceIntentService.class, settings).create().handleIntent();
        assertEquals(BatteryLoggingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
