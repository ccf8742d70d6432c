/*
 * Drives the transmitter list screen under Robolectric from a fixed point near Košice, built
 * through the Screens helper, and reads its rows as text. The tests check the row contents and
 * flag, the country filter after a return from SettingsActivity, the two sort orders read from the
 * transmitterOrder preference, the long-press details dialog, the compass words, the altitude
 * extra sent on a tap, and the menu. Where a test changes a setting, it cycles the activity
 * through pause and resume before reading the rows again.
 */
package com.valradex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransmitterListActivityTest
    {
    // Near Kosice: Dubnik lies 3.5 km away.
    private static final double LATITUDE = 48.72, LONGITUDE = 21.26;

    @Test
    public void rowsComeFromTheTransmitterDataWithDistanceAndPower()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        List<String> rows = Screens.rows(list);
        // Fourteen transmitters are listed from this point; the country filter test below expects
        // three fewer once Slovakia is switched off.
        assertEquals(14, rows.size());
        // The distance is matched with one free decimal, so any value from 3.0 to 3.9 passes,
        // while the power of 66.7 kW is pinned exactly.
        assertTrue(rows.get(Screens.row(list, "Dubník")).matches("Košice - Dubník\nMUX : 1/2/3\nDistance: 3\\.\\d km   Power: 66\\.7 kW"));

        ListView listView = list.findViewById(R.id.transmitterList);
        // The adapter is asked for the row afresh, with no view to reuse, and the flag is read
        // from the background of its icon.
        Drawable flag = listView.getAdapter().getView(Screens.row(list, "Dubník"), null, listView).findViewById(R.id.row_icon).getBackground();
        // Robolectric records the resource a drawable was created from, which is how the Slovak
        // flag is identified.
        assertEquals(R.drawable.slovak, shadowOf(flag).getCreatedFromResId());
        }

    @Test
    public void countrySwitchedOffInSettingsDisappearsOnReturn()
        {
        ActivityController<TransmitterListActivity> list = Screens.transmitterList(LATITUDE, LONGITUDE, 300);
        Screens.selectMenuItem(list.get(), R.id.settings);
        // The settings intent is captured here and replayed into a separately built
        // SettingsActivity, since Robolectric does not launch started activities by itself.
        Intent settingsIntent = shadowOf(list.get()).getNextStartedActivity();
        // Pausing and stopping first lets the restart below run the same lifecycle as a real
        // return from settings.
        list.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkboxSVK)).performClick();
        list.restart().start().resume();

        List<String> rows = Screens.rows(list.get());
        // Fourteen rows less the three Slovak transmitters, Dubník, Kamzík and Laskomer, gives 11.
        assertEquals(11, rows.size());
        for (String row : rows)
            assertFalse(row, row.contains("Dubník") || row.contains("Kamzík") || row.contains("Laskomer"));

        // An entry of a country that has no setting is left out, and the list is still built.
        List<TransmitterListActivity.TransmitterHolder> all = ReflectionHelpers.getField(list.get(), "m_transmitters");
        // m_transmitters is the activity's own list, so the added DEU holder takes part in the
        // next rebuild; TransmitterHolder is an inner class, hence the qualified new.
        all.add(list.get().new TransmitterHolder("country=DEU;location_name=Dresden;transmitter_name=Wachwitz;mux=1;channel=35;frequency=586;erp_kW=50;polarization=h;lat=51N0233;lon=13E4836;altitude_m=226+252"));
        list.pause().resume();
        assertEquals(11, Screens.rows(list.get()).size());
        }

    @Test
    public void orderSettingSortsBySignalStrengthOrByDistance()
        {
        ActivityController<TransmitterListActivity> list = Screens.transmitterList(LATITUDE, LONGITUDE, 300);
        List<String> rows = Screens.rows(list.get());
        // In the default order by signal strength, Dubník at 3.5 km leads, followed by a Polish
        // and then another Slovak transmitter.
        assertTrue(rows.get(0).startsWith("Košice - Dubník"));
        assertTrue(rows.get(1).startsWith("Kraków - Chorągwica"));
        assertTrue(rows.get(2).startsWith("Banská Bystrica - Laskomer"));

        // Value 1 of transmitterOrder selects ordering by distance; the edit is committed before
        // the resume so it is stored when the rows are rebuilt.
        Screens.application().editor().putInt("transmitterOrder", 1);
        Screens.application().editor().commit();
        list.pause().resume();
        // Starting at 0 lets the first row pass; each later distance must be at least the one
        // before, with equal distances allowed.
        double previous = 0;
        Pattern distance = Pattern.compile("Distance: (\\d+\\.\\d)");
        for (String row : Screens.rows(list.get()))
            {
            Matcher m = distance.matcher(row);
            assertTrue(m.find());
            assertTrue(row, Double.parseDouble(m.group(1)) >= previous);
            previous = Double.parseDouble(m.group(1));
            }
        }

    @Test
    public void detailsDialogShowsTheTransmitterData()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        // Held on the screen, as a finger does: the long press opens the details and no tap follows.
        ListView listView = list.findViewById(R.id.transmitterList);
        // Child views are counted from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = listView.getChildAt(Screens.row(list, "Dubník") - listView.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout, with 100 ms spare, lets the
        // pending long-press callback run while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up event keeps the down time so it ends the same gesture; after the long press no
        // tap may reach the row, which is checked below by the absence of a started activity.
        listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Transmitter details", Screens.latestDialogTitle());
        String text = Screens.latestDialogMessage();
        // An ERP of 100 kW gives 50.00 dBW, ten times log10 of 100000 W, and a 0 kW channel shows
        // __; the dipole lengths equal 15000 divided by the frequency in MHz, e.g. 15000 / 498 =
        // 30.12.
        assertTrue(text, text.startsWith("Country: SVK\nCity: Košice\nTransmitter: Dubník\nChannel: 24/37/44\nPolarization: horizontal\n"
                + "Multiplex: 1/2/3\nERP [kW]: 100/100/0\nERP [dBW]: 50.00/50.00/__\nFrequencies [MHz]: 498/602/658\n"
                + "Dipole length [cm]: 30.12/24.92/22.80\nLatitude: 48\u00B041'18\"N\nLongitude: 21\u00B015'39\"E\nDistance [km]: 3."));
        // Bearing and compass word depend on the exact distance geometry, so only their form is
        // checked; the altitude is ground plus antenna, 620+130.
        assertTrue(text, text.matches("(?s).*\nBearing: \\d+\u00B0\\d\\d'\\d\\d\"\nIn words: [NESW]+\nAltitude \\[m\\]: 620\\+130"));
        }

    @Test
    public void compassWordsAtSectorBoundaries()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        // Sectors are 22.5° wide, centred on N at 0; at the boundary 11.25 the answer stays N,
        // while 11.26 is already NNE.
        assertEquals("N", list.convertAzimuthToCardinalDirection(11.25));
        assertEquals("NNE", list.convertAzimuthToCardinalDirection(11.26));
        // At the next boundary, 33.75, the upper sector NE is expected.
        assertEquals("NE", list.convertAzimuthToCardinalDirection(33.75));
        assertEquals("E", list.convertAzimuthToCardinalDirection(100));
        assertEquals("SSW", list.convertAzimuthToCardinalDirection(200));
        assertEquals("NNW", list.convertAzimuthToCardinalDirection(348.7));
        // 348.75 is the lower edge of the N sector, which wraps across 360.
        assertEquals("N", list.convertAzimuthToCardinalDirection(348.75));
        // Angles outside 0 to 360 are wrapped: -5 counts as 355 and 405 as 45.
        assertEquals("N", list.convertAzimuthToCardinalDirection(-5));
        assertEquals("NE", list.convertAzimuthToCardinalDirection(405));
        }

    @Test
    public void altitudeSentOnIsGroundPlusAntennaOrMinus20000()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        Screens.tap(list, "Dubník");
        // 750 is 620 + 130, the ground and antenna heights shown for Dubník in its details.
        assertEquals(750, shadowOf(list).getNextStartedActivity().getDoubleExtra("TRANSMITTER_ALTITUDE", 0), 0);
        Screens.tap(list, "Avas");
        // The Avas row is expected to send -20000 instead of a height.
        assertEquals(-20000, shadowOf(list).getNextStartedActivity().getDoubleExtra("TRANSMITTER_ALTITUDE", 0), 0);
        }

    @Test
    public void getNewLocationClosesTheList()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        list.findViewById(R.id.getNewLocationButton).performClick();
        assertTrue(list.isFinishing());
        }

    @Test
    public void menuShowsAboutAndOpensSettings()
        {
        TransmitterListActivity list = Screens.transmitterList(LATITUDE, LONGITUDE, 300).get();
        Screens.selectMenuItem(list, R.id.about);
        assertEquals("DVB-T antenna alignment 1.0", Screens.latestDialogTitle());
        Screens.selectMenuItem(list, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }
