/*
 * Checks the options menu shared by the app's screens. Preferences opens the preference screen.
 * Quit sends the dashboard a quit intent with CLEAR_TOP. Home returns to the dashboard with no
 * action. A second test checks that the dashboard finishes itself on the quit action, whether it
 * arrives at creation or through its own menu.
 */
package org.rentaren.simple_battery_logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails unless the item was handled, then returns the activity it started, or null if none.
     */
    private Intent click(Activity activity, int id) {
        assertTrue(shadowOf(activity).clickMenuItem(id));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void preferencesQuitAndHomeOnEachScreen() {
        Class<?>[] screens = { BatteryStatusActivity.class, DatabaseDateListActivity.class, CsvFileListActivity.class,
                CsvFileViewerActivity.class, BatteryLoggerPreferenceActivity.class, BatteryHistoryListActivity.class };
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The preference screen is not checked for a Preferences item that opens itself.
            if (screen != BatteryLoggerPreferenceActivity.class) {
                assertEquals(screen.getName(), BatteryLoggerPreferenceActivity.class.getName(),
                        click(activity, R.id.preference_menuitem).getComponent().getClassName());
            }
            Intent quit = click(activity, R.id.quit_menuitem);
            assertEquals(screen.getName(), DashboardActivity.quitAction, quit.getAction());
            assertEquals(DashboardActivity.class.getName(), quit.getComponent().getClassName());
            // CLEAR_TOP finishes the screens above the dashboard, which then receives the quit
            // action.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The day view's home item is not checked here.
            if (screen != BatteryHistoryListActivity.class) {
                Intent home = click(activity, android.R.id.home);
                assertEquals(screen.getName(), DashboardActivity.class.getName(), home.getComponent().getClassName());
                // Home carries no action, so it is told apart from quit.
                assertEquals(null, home.getAction());
            }
        }
    }

    @Test
    public void dashboardQuitsOnTheQuitActionAndFromItsMenu() {
        Intent quit = new Intent(app, DashboardActivity.class).setAction(DashboardActivity.quitAction);
        // create() alone is enough, because the quit action is already acted on while the
        // dashboard is being created.
        assertTrue(Robolectric.buildActivity(DashboardActivity.class, quit).create().get().isFinishing());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(BatteryLoggerPreferenceActivity.class.getName(),
                click(dashboard, R.id.preference_menuitem).getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.quit_menuitem);
        assertTrue(dashboard.isFinishing());
    }
}
