/*
 * Robolectric tests of the elevation-profile screen, reached through the details dialog of the
 * transmitter list. Before each test, an ElevationServer class loaded by reflection is started on
 * a port chosen by the system, and the system property elevation.api.url is pointed at it. After
 * each test the server is closed and the property cleared. network() decides whether a connected
 * WIFI network exists. profile() opens the screen, requires it not to be finishing, and returns
 * its plot for checks on the terrain and line-of-sight series, the axis labels, and the toast and
 * closing on failure.
 */
package com.valradex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapAndElevationProfileActivityTest
    {
    private Closeable m_elevationServer;

    /** The stand-in of stubs/, on a free port, as the service that the app asks. */
    @Before
    public void startElevationService() throws Exception
        {
        // Port 0 lets the system pick a free port; the actual one is read back with getLocalPort.
        ServerSocket server = (ServerSocket) Class.forName("ElevationServer").getMethod("start", int.class).invoke(null, 0);
        m_elevationServer = server;
        System.setProperty("elevation.api.url", "http://localhost:" + server.getLocalPort() + "/maps/api/elevation/xml");
        }

    @After
    public void stopElevationService() throws Exception
        {
        m_elevationServer.close();
        // Clearing the property keeps the next test from inheriting a port that is now closed.
        System.clearProperty("elevation.api.url");
        }

    private static int elevation(double latitude, double longitude) throws Exception
        {
        // The reflective call returns a boxed Double, which is unboxed and truncated to int, as
        // the plotted terrain values are compared.
        return (int) (double) (Double) Class.forName("ElevationServer").getMethod("elevation", double.class, double.class).invoke(null, latitude, longitude);
        }

    /** Gives the host's networks the type names that the app compares, with only WIFI connected, or none. */
    private static void network(boolean wifiConnected)
        {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is renamed to WIFI or MOBILE by its type, and only a WIFI one is marked
        // connected, and only when wifiConnected is true.
        for (NetworkInfo info : cm.getAllNetworkInfo())
            {
            boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(wifi && wifiConnected);
            }
        }

    /** The details dialog's Elevation profile button, from 9.8 km south of Dubnik. */
    private static TransmitterListActivity pressElevationProfile(String transmitterName)
        {
        TransmitterListActivity list = Screens.transmitterList(48.60, 21.255, 300).get();
        // The long press opens the transmitter's details dialog; its positive button is the one
        // that asks for the profile.
        Screens.longPress(list, transmitterName);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the started activity or the toast appear
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
        }

    private static XYPlot profile(String transmitterName)
        {
        network(true);
        Intent intent = shadowOf(pressElevationProfile(transmitterName)).getNextStartedActivity();
        MapAndElevationProfileActivity activity = Robolectric.buildActivity(MapAndElevationProfileActivity.class, intent).setup().get();
        // A screen that is finishing here means that getting the data failed, so the plot checks
        // below would be meaningless.
        assertFalse(activity.isFinishing());
        return activity.findViewById(R.id.mySimpleXYPlot);
        }

    @Test
    public void pathUnder10kmIsPlottedInMetresWithTheLineOfSight() throws Exception
        {
        XYPlot plot = profile("Dubník");
        List<XYSeries> series = plot.getSeriesListForRenderer(LineAndPointRenderer.class);
        // The first series under the line renderer is the line of sight; the second is the
        // terrain.
        XYSeries lineOfSight = series.get(0), terrain = series.get(1);

        // 101 samples, indices 0 to 100, so index 50 falls at exactly half the distance.
        assertEquals(101, terrain.size());
        assertEquals(0, terrain.getX(0).doubleValue(), 0);
        assertEquals(9800, terrain.getX(100).doubleValue(), 200);
        assertEquals(terrain.getX(100).doubleValue() / 2, terrain.getX(50).doubleValue(), 0.01);
        // The ends of the terrain are the service's elevations at the user's position and at the
        // transmitter's.
        assertEquals(elevation(48.6, 21.255), terrain.getY(0).intValue());
        assertEquals(elevation(48.68833, 21.26083), terrain.getY(100).intValue());
        assertEquals("Distance [m]", plot.getDomainLabel());
        assertEquals("Elevation [m]", plot.getRangeLabel());

        // The line of sight runs from the higher of the user's altitude and the ground to the higher of
        // the transmitter's ground plus antenna (620+130) and the ground.
        assertEquals(2, lineOfSight.size());
        // The line starts at 300, the user's altitude, unless the ground there is higher.
        assertEquals(Math.max(300, terrain.getY(0).doubleValue()), lineOfSight.getY(0).doubleValue(), 0);
        assertEquals(terrain.getX(100).doubleValue(), lineOfSight.getX(1).doubleValue(), 0.01);
        assertEquals(Math.max(750, terrain.getY(100).doubleValue()), lineOfSight.getY(1).doubleValue(), 0);
        }

    @Test
    public void pathOver10kmIsPlottedInKilometres() throws Exception
        {
        XYPlot plot = profile("Avas");
        List<XYSeries> series = plot.getSeriesListForRenderer(LineAndPointRenderer.class);
        XYSeries lineOfSight = series.get(0), terrain = series.get(1);

        assertEquals(101, terrain.size());
        // Avas is about 66 km away, so the x values are in kilometres, and the label changes with
        // them.
        assertEquals(66, terrain.getX(100).doubleValue(), 3);
        assertEquals(terrain.getX(100).doubleValue(), lineOfSight.getX(1).doubleValue(), 0.01);
        assertEquals("Distance [km]", plot.getDomainLabel());
        // Avas's antenna height is unknown (230+?), so the line of sight ends on the ground.
        assertEquals(terrain.getY(100).doubleValue(), lineOfSight.getY(1).doubleValue(), 0);
        }

    @Test
    public void unreachableServiceShowsCanNotObtainAndCloses() throws Exception
        {
        // With the server already closed, the request fails; the screen shows the toast and
        // finishes during setup.
        m_elevationServer.close();
        network(true);
        Intent intent = shadowOf(pressElevationProfile("Dubník")).getNextStartedActivity();
        MapAndElevationProfileActivity activity = Robolectric.buildActivity(MapAndElevationProfileActivity.class, intent).setup().get();
        assertEquals("Cannot obtain the elevation data.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        }

    @Test
    public void invalidRequestShowsTheErrorAndCloses()
        {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAndElevationProfileActivity.class);
        intent.putExtra("USER_LATITUDE", 48.6);
        intent.putExtra("USER_LONGITUDE", 21.255);
        // A latitude of 95 lies outside the ±90 range of latitudes, and no altitudes are given.
        intent.putExtra("TRANSMITTER_LATITUDE", 95.0);
        intent.putExtra("TRANSMITTER_LONGITUDE", 21.255);
        MapAndElevationProfileActivity activity = Robolectric.buildActivity(MapAndElevationProfileActivity.class, intent).setup().get();
        // The service answers INVALID_REQUEST with no result, and the empty profile fails.
        assertEquals("Index 1 out of bounds for length 0", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        }

    @Test
    public void withoutNetworkTheDetailsDialogOpensNothing()
        {
        // With no connected WIFI network, the dialog's button shows a toast instead of starting
        // the screen.
        network(false);
        TransmitterListActivity list = pressElevationProfile("Dubník");
        assertEquals("No internet connection is available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        }
    }
