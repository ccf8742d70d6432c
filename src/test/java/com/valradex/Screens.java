/*
 * Steps shared by the screens' tests, done as the program and its host do them.
 */
package com.valradex;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

final class Screens
    {
    static AntenaAlignerApplication application()
        {
        // The tests use this to reach the same settings() and editor() that the activities reach
        // through getApplicationContext().
        return (AntenaAlignerApplication) RuntimeEnvironment.getApplication();
        }

    /** A GPS fix, delivered as the platform delivers it. */
    static void fix(Activity activity, double latitude, double longitude, double altitude, float accuracy)
        {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        // The fix is stamped with the current time, so its age counts as new.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // simulateLocation only posts the delivery; idling the main looper runs the listeners
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        }

    /** The transmitter list, opened from the GPS screen with a fix at that position. */
    static ActivityController<TransmitterListActivity> transmitterList(double latitude, double longitude, double altitude)
        {
        UserLocationActivity gps = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        // The accuracy of 10 m is set so that the fix carries one; the tests only need a fix whose
        // position is used.
        fix(gps, latitude, longitude, altitude, 10);
        gps.findViewById(R.id.useLocationButton).performClick();
        // The list is built from the intent that the GPS screen's button started, and the
        // controller is returned so callers can get() it or drive its lifecycle.
        return Robolectric.buildActivity(TransmitterListActivity.class, shadowOf(gps).getNextStartedActivity()).setup();
        }

    static List<String> rows(Activity list)
        {
        ListView listView = list.findViewById(R.id.transmitterList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            rows.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.row_text)).getText().toString());
        return rows;
        }

    static int row(Activity list, String transmitterName)
        {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(" - " + transmitterName + "\n"))
                return i;
        // The error message lists all rows, which helps to find a name spelled differently.
        throw new AssertionError(transmitterName + " not in " + rows);
        }

    static void longPress(Activity list, String transmitterName)
        {
        ListView listView = list.findViewById(R.id.transmitterList);
        int position = row(list, transmitterName);
        // The listener is called directly, with a null view and the position as the id as well.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        }

    static void tap(Activity list, String transmitterName)
        {
        ListView listView = list.findViewById(R.id.transmitterList);
        int position = row(list, transmitterName);
        // performItemClick reaches the list's item-click listener, with a null view and the
        // position as the id.
        listView.performItemClick(null, position, position);
        }

    /** Picks a menu item from the menu that the screen itself builds. */
    static void selectMenuItem(Activity activity, int id)
        {
        Menu menu = new RoboMenu(activity);
        // The activity's own onCreateOptionsMenu fills the menu, so the ids come from its menu
        // resource.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        }

    static String latestDialogTitle()
        {
        // The latest AlertDialog from any screen, so it must be read before another dialog opens.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        }

    static String latestDialogMessage()
        {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        }
    }
