/*
 * Screen that shows the battery status layout and keeps a BatteryChangeReceiver registered for
 * ACTION_BATTERY_CHANGED only while it is in the foreground. The receiver is created once in
 * onCreate, registered in onResume and unregistered in onPause. Its options menu can open the
 * preferences screen, send the quit intent through DashboardActivity, or go back to the dashboard
 * for the home item.
 */
package org.rentaren.simple_battery_logger;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.rentaren.log.Logger;
import org.rentaren.log.ResourceIds;

/**
 * Show battery status.
 */
public class BatteryStatusActivity extends Activity {
    /**
     * The BroadcastReceiver, which monitors battery changes.
     */
    private BatteryChangeReceiver batteryReceiver;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_status_activity);
        // The receiver is created once per activity instance and reused for every resume/pause
        // pair, so onPause always unregisters the same object that onResume registered.
        batteryReceiver = new BatteryChangeReceiver(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.preference_menu, menu);
        // Both menu resources are inflated into the same Menu, so the preference and quit items
        // appear together, in that order.
        menuInflater.inflate(R.menu.quit_menu, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.preference_menuitem: {
            Logger.debug("preference_menuitem is clicked.");
            final Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.quit_menuitem: {
            Logger.debug("quit_menuitem is clicked.");
            DashboardActivity.launchQuit(this);
            break;
        }
        default:
            // The home item's id is not a case label. It is looked up at run time through
            // ResourceIds and compared here. Any other id goes to the superclass, and its return
            // value becomes the result.
            if (item.getItemId() == ResourceIds.getResourceId("android.R$id.home")) {
                Logger.debug("home is clicked.");
                DashboardActivity.launchDashboard(this);
            } else {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // This undoes the registration made in onResume. It runs before super.onPause, so the
        // receiver is gone before the activity leaves the foreground.
        unregisterReceiver(batteryReceiver);
        Logger.debug("unregisterReceiver BatteryChangeReceiver");
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register BatteryChangeReceiver when this activity is on.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
        Logger.debug("registerReceiver BatteryChangeReceiver");
    }
}
