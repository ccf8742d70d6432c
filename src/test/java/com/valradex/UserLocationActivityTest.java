/*
 * Tests the location screen under Robolectric by feeding NMEA sentences to onNmeaReceived and
 * fixes through the Screens helper, then reading its views, dialogs, toasts and started intents.
 * The geoid separation taken from an accepted GGA sentence is subtracted from the fix's altitude,
 * so every test that checks altitude sends a GGA before the fix. The other tests cover the
 * first-start introduction, the GPS-off dialog, use of the location without a fix, and the menu.
 */
package com.valradex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLocationActivityTest
    {
    /**
     * GGA template with the fix quality and the geoid separation left as %s; the other fields,
     * among them the position 48°09.250'N 17°06.500'E and the altitude 592.3 m, stay fixed.
     */
    private static final String GGA = "$GPGGA,123519,4809.250,N,01706.500,E,%s,08,0.9,592.3,M,%s,M,,*47";

    @Test
    public void introductionIsShownOnTheFirstStartOnly()
        {
        // Each test runs in a fresh Robolectric environment, so this build is a first start and
        // shows the introduction.
        Robolectric.buildActivity(UserLocationActivity.class).setup();
        assertEquals("Introduction", Screens.latestDialogTitle());
        assertTrue(Screens.latestDialogMessage().startsWith("Wait until the GPS fix"));

        AlertDialog introduction = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(UserLocationActivity.class).setup();
        // The same dialog object after a second start means the second activity opened no new
        // alert dialog.
        assertSame(introduction, ShadowAlertDialog.getLatestAlertDialog());
        }

    @Test
    public void gpsOffOffersTheLocationSettings()
        {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched off through the shadow location manager before the activity
        // is created.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();

        AlertDialog gpsDialog = null;
        // More than one dialog can be shown at start, the introduction among them, so the GPS one
        // is found by its title.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if ("GPS is off".equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                gpsDialog = (AlertDialog) dialog;
        gpsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button hands its click to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }

    @Test
    public void fixShowsPositionAltitudeLessGeoidSeparationAndAccuracy()
        {
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        // A quality 1 GGA sets the geoid separation to 46.9 before the fix arrives.
        activity.onNmeaReceived(0, String.format(GGA, "1", "46.9"));
        Screens.fix(activity, 48.154167, 17.108333, 592.3, 12.3456f);

        // 592.3 - 46.9 = 545.4 is shown as 545; 0.154167° is 9.25', that is 09'15", and 0.108333°
        // is 6.5', that is 06'30".
        assertEquals("Latitude: 48\u00B009'15\"\nLongitude: 17\u00B006'30\"\nAltitude above sea level [m]: 545",
                ((TextView) activity.findViewById(R.id.lockedLocation)).getText().toString());
        // The accuracy is shown to two decimals, 12.3456 giving 12.35.
        assertEquals("Accuracy = 12.35 [m]", ((TextView) activity.findViewById(R.id.locationStatus)).getText().toString());
        assertTrue(activity.findViewById(R.id.useLocationButton).isEnabled());

        Screens.fix(activity, 48.154167, 17.108333, 592.3, 100.5f);
        // 100.5 m disables the button and exactly 100 m enables it again, so the limit of 100 is
        // inclusive.
        assertFalse(activity.findViewById(R.id.useLocationButton).isEnabled());
        Screens.fix(activity, 48.154167, 17.108333, 592.3, 100f);
        assertTrue(activity.findViewById(R.id.useLocationButton).isEnabled());
        }

    @Test
    public void onlyGgaOfQualityOneWithASeparationChangesIt()
        {
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        activity.onNmeaReceived(0, String.format(GGA, "1", "46.9"));
        // Qualities 0, 2 and empty, an empty separation and an RMC sentence are each ignored, so
        // the first value of 46.9 stays.
        activity.onNmeaReceived(0, String.format(GGA, "0", "12.0"));
        activity.onNmeaReceived(0, String.format(GGA, "2", "12.0"));
        activity.onNmeaReceived(0, String.format(GGA, "", "12.0"));
        activity.onNmeaReceived(0, String.format(GGA, "1", ""));
        activity.onNmeaReceived(0, "$GPRMC,123519,A,4809.250,N,01706.500,E,022.4,084.4,230394,003.1,W*6A");
        assertEquals(46.9, activity.m_geoidHeight, 0);

        // A receiver with several satellite systems sends its fixes as $GNGGA.
        activity.onNmeaReceived(0, String.format(GGA, "1", "44.1").replace("$GPGGA", "$GNGGA"));
        assertEquals(44.1, activity.m_geoidHeight, 0);
        }

    @Test
    public void useLocationOpensTheListWithTheFix()
        {
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        activity.onNmeaReceived(0, String.format(GGA, "1", "46.9"));
        Screens.fix(activity, 48.154167, 17.108333, 592.3, 10);
        activity.findViewById(R.id.useLocationButton).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransmitterListActivity.class.getName(), intent.getComponent().getClassName());
        // The location goes on as longitude then latitude, each as a string with five decimals,
        // 48.154167 rounding to 48.15417.
        assertEquals(Arrays.asList("17.10833", "48.15417"), intent.getStringArrayListExtra("LOCKED_LOCATION"));
        // The altitude passed on is not rounded: 592.3 - 46.9 = 545.4, within 1e-9.
        assertEquals(545.4, intent.getDoubleExtra("ALTITUDE", 0), 1e-9);
        }

    @Test
    public void useLocationWithoutFixAsksToWait()
        {
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        activity.findViewById(R.id.useLocationButton).performClick();
        // With no fix the press only shows this toast, and no activity is started.
        assertEquals("Wait for a GPS fix first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        }

    @Test
    public void menuShowsAboutAndOpensSettings()
        {
        UserLocationActivity activity = Robolectric.buildActivity(UserLocationActivity.class).setup().get();
        Screens.selectMenuItem(activity, R.id.about);
        assertEquals("DVB-T antenna alignment 1.0", Screens.latestDialogTitle());
        // Robolectric does not open started activities, so the settings screen is checked through
        // the intent's target class.
        Screens.selectMenuItem(activity, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
