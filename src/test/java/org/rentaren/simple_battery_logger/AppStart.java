/*
 * Runs the real launcher activity under Robolectric with a faked device state and prints its
 * visible text to standard output. It asserts nothing, so it passes unless start-up throws. The
 * sticky battery intent is sent before the activity is built, so a receiver registered during
 * start-up receives it at once.
 */
package org.rentaren.simple_battery_logger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a phone would and prints the texts of its first screen. Run it with
 * "mvn -q test -Dtest=AppStart".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws ClassNotFoundException {
        // The phone's part: mounted storage and a battery broadcast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Through BatteryChangeReceiver these values become 100 * 57 / 100 = 57 percent and 285 /
        // 10.0 = 28.5 degrees.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the test follows
        // whichever activity is the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through creation and resume, and visible attaches its window
        // so the views exist in a laid-out tree.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the queued main-looper work, such as receiver deliveries posted during start-up,
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are printed depth-first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
