/*
 * Main screen, built from three parts: a four-entry grid whose taps open activities by class name,
 * a toggle that saves the logging-service preference and asks AlarmScheduler to update the
 * service, and an options menu. It is also the exit point. launchQuit and launchDashboard start it
 * with FLAG_ACTIVITY_CLEAR_TOP, and an intent carrying quitAction makes onCreate finish at once
 * without building any views. On a normal start, onCreate builds the grid, creates the battery
 * receiver and starts StartServiceIntentService. onResume then registers the receiver and syncs
 * the toggle from CsvExportSettings, and onPause unregisters the receiver.
 */
package org.rentaren.simple_battery_logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rentaren.log.Logger;
import org.rentaren.simple_battery_logger.settings.CsvExportSettings;
import org.rentaren.simple_battery_logger.service.AlarmScheduler;
import org.rentaren.simple_battery_logger.service.StartServiceIntentService;

/**
 * Dashboard activity.
 */
public class DashboardActivity extends Activity implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * The Action of quit intent.
     */
    public static final String quitAction = DashboardActivity.class.getPackage().getName() + ".ACTION_QUIT";

    /**
     * Utility method to launch an intent to quit all active activities.
     * 
     * @param context The current context.
     */
    public static void launchQuit(Context context) {
        // Clears every activity above the dashboard in the task; the quit action then makes its
        // onCreate finish it instead of building the screen. The action is the package name plus
        // ".ACTION_QUIT", e.g. "org.rentaren.simple_battery_logger.ACTION_QUIT".
        final Intent intent = new Intent(context, DashboardActivity.class);
        intent.setAction(quitAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Utility method to launch this activity.
     * 
     * @param context The current context.
     */
    public static void launchDashboard(Context context) {
        final Intent intent = new Intent(context, DashboardActivity.class);
        // No action is set here, so the dashboard that is reached takes the normal branch of
        // onCreate. CLEAR_TOP closes any activities above an existing dashboard in the task, for
        // example the status screen opened from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The Broadcast receiver which monitors battery change.
     */
    private BatteryChangeReceiver batteryReceiver;

    /**
     * The GridView containing Activities.
     */
    private GridView gridView;

    /**
     * The data items of the grid.
     */
    private List<Map<String, String>> items;

    /*
     * (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.
     * CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is attached only to the logging toggle, but the id check keeps any other
        // button from writing the preference.
        if (buttonView.getId() == R.id.logging_service_togglebutton) {
            Logger.verbose("loggingServiceEnabled => " + isChecked);
            final SharedPreferences sharedPref = CsvExportSettings.getPreferences(this);
            final String keyForLoggingEnabled = getResources().getString(R.string.logging_service_enabled_key);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(keyForLoggingEnabled, isChecked);
            // commit() writes synchronously, so the new value is already saved when
            // AlarmScheduler.updateLoggingService is called on the next line.
            editor.commit();
            AlarmScheduler.updateLoggingService(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose("Hello");
        super.onCreate(savedInstanceState);

        // check if quit action.
        final Intent intent = getIntent();
        // getAction() is null for a plain launch, so equals is called on the constant to avoid a
        // NullPointerException.
        if (quitAction.equals(intent.getAction())) {
            Logger.debug("intent.action => " + quitAction);
            finish(); // terminate this activity immediately.
        } else {

            setContentView(R.layout.dashboard_activity);

            // create BatteryChangeReceiver to monitor change of the battery.
            batteryReceiver = new BatteryChangeReceiver(this);

            // GridView
            gridView = (GridView) findViewById(R.id.dashboard_gridview);
            gridView.setOnItemClickListener(this);
            // Each map holds three strings keyed by gridKeys: the drawable id as decimal text, the
            // label, and the fully qualified activity class name that onItemClick later loads.
            if (items == null) {
                items = new ArrayList<Map<String, String>>();
                Map<String, String> item = new HashMap<String, String>();
                // The icon is stored as the text of its drawable id. SimpleAdapter binds a string
                // to an ImageView by parsing it as a resource id first, and treats it as a URI
                // only if that parse fails.
                item.put(gridKeys[0], String.valueOf(android.R.drawable.ic_menu_info_details));
                item.put(gridKeys[1], getString(R.string.battery_status));
                item.put(gridKeys[2], BatteryStatusActivity.class.getName());
                items.add(item);

                item = new HashMap<String, String>();
                item.put(gridKeys[0], String.valueOf(android.R.drawable.ic_menu_preferences));
                item.put(gridKeys[1], getString(R.string.preferences));
                item.put(gridKeys[2], BatteryLoggerPreferenceActivity.class.getName());
                items.add(item);

                item = new HashMap<String, String>();
                item.put(gridKeys[0], String.valueOf(android.R.drawable.ic_menu_agenda));
                item.put(gridKeys[1], getString(R.string.history_view));
                item.put(gridKeys[2], DatabaseDateListActivity.class.getName());
                items.add(item);

                item = new HashMap<String, String>();
                item.put(gridKeys[0], String.valueOf(android.R.drawable.ic_menu_agenda));
                item.put(gridKeys[1], getString(R.string.csv_files));
                item.put(gridKeys[2], CsvFileListActivity.class.getName());
                items.add(item);
            }
            // gridKeys and gridIds are matched by index: "icon" goes to icon_imageview, "label" to
            // label_textview, and "className" to classname_textview.
            final SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.dashboard_grid_item,
                    gridKeys, gridIds);
            gridView.setAdapter(simpleAdapter);

            // toggle button
            final ToggleButton loggingServiceToggleButton = (ToggleButton) findViewById(R.id.logging_service_togglebutton);
            loggingServiceToggleButton.setOnCheckedChangeListener(this);

            // start service : IntentService
            final Intent startIntent = new Intent(this, StartServiceIntentService.class);
            // The service is started on every onCreate that is not a quit, including when the
            // activity is recreated after a configuration change.
            startService(startIntent);
        }

        // finish() does not return early, so this also runs on the quit path.
        CsvExportSettings.initialize(this);

        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.verbose("Hello");
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.preference_menu, menu);
        menuInflater.inflate(R.menu.quit_menu, menu);
        Logger.verbose("Bye");
        return true;
    }

    /**
     * Keys of each grid item map. Their order must match gridIds.
     */
    private static final String[] gridKeys = { "icon", "label", "className" };

    private static final int[] gridIds = { R.id.icon_imageview, R.id.label_textview, R.id.classname_textview };

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.verbose("Hello");
        // The class to launch is read back from the tapped view's classname_textview, not from
        // items by position. That view must stay in dashboard_grid_item for taps to work.
        final TextView classNameTextView = (TextView) view.findViewById(R.id.classname_textview);
        final String className = classNameTextView.getText().toString();
        try {
            Class<?> klass = Class.forName(className);
            final Intent intent = new Intent(this, klass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logger.error("Activity class not found.");
        }
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.verbose("Hello");
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.preference_menuitem: {
            final Intent intent = new Intent(this, BatteryLoggerPreferenceActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.quit_menuitem:
            // quit this activity.
            finish();
            break;
        default:
            // This screen has no home case. Any other id goes to the superclass, and its return
            // value is returned.
            result = super.onOptionsItemSelected(item);
            break;
        }
        Logger.verbose("Bye");
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Logger.verbose("Hello");
        // Undoes the registration made in onResume, so the receiver is only registered while the
        // activity is in the foreground.
        unregisterReceiver(batteryReceiver);
        Logger.debug("unregisterReceiver BatteryChangeReceiver");
        super.onPause();
        Logger.verbose("Bye");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Logger.verbose("Hello");
        super.onResume();
        // register BatteryChangeReceiver when this activity is on.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
        Logger.debug("registerReceiver BatteryChangeReceiver");

        // toggle button
        final ToggleButton loggingServiceToggleButton = (ToggleButton) findViewById(R.id.logging_service_togglebutton);
        // setChecked calls onCheckedChanged only when the state actually changes. When it does,
        // the value just read is written back and AlarmScheduler.updateLoggingService runs again.
        loggingServiceToggleButton.setChecked(CsvExportSettings.isLoggingServiceEnabled(this));
        Logger.verbose("Bye");
    }
}
