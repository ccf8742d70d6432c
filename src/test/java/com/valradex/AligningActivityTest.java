/*
 * Robolectric tests that open the aligning screen the way a user reaches it, from a GPS fix
 * through the transmitter list, and then drive it with orientation events. Before each test an
 * orientation sensor is added to the shadow sensor manager, so the activity's onResume registers
 * for it. heading() then pushes events to that listener. draw() renders the screen onto a canvas
 * that records the texts and the background, and vibrator() and beeped() read the shadows of the
 * vibrator and of the activity's SoundPool. Settings written before setup are the ones that
 * onResume reads.
 */
package com.valradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AligningActivityTest
    {
    /**
     * The sensor used as the source of every event sent by heading(); a new one is added before
     * each test.
     */
    private Sensor m_orientation;

    /** The screen's own drawing, with its texts and background colour kept. */
    private static class RecordingCanvas extends Canvas
        {
        /**
         * Texts in the order onDraw draws them: index 0 is the names line, 1 the bearing, 2 the
         * heading, and the heading line appears only once a heading has arrived.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * The last colour given to drawColor, which onDraw calls first; it stays 0 if nothing was
         * drawn.
         */
        int background;

        RecordingCanvas()
            {
            // A real bitmap gives the calls not overridden here (save, translate, rotate,
            // drawPath) a surface to act on.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
            }

        @Override
        public void drawText(String text, float x, float y, Paint paint)
            {
            // Super is not called, so the text is only recorded, not painted.
            texts.add(text);
            }

        @Override
        public void drawColor(int color)
            {
            background = color;
            }
        }

    @Before
    public void addOrientationSensor()
        {
        // Registering this sensor makes getDefaultSensor(Sensor.TYPE_ORIENTATION) in the
        // activity's onResume return it; it must happen before the activity is set up.
        m_orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager()).addSensor(m_orientation);
        }

    private static SensorManager sensorManager()
        {
        // The activity's listener, registered in onResume, is reached through this manager's
        // shadow.
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        }

    /** From 9.8 km south of Dubnik, whose bearing is then 2.5 degrees, and a tap on its row. */
    private static ActivityController<AligningActivity> aligningDubnik()
        {
        // At latitude 48.60, longitude 21.255 and altitude 300 the bearing to Dubník is the 2.5
        // degrees that the tests below work from.
        TransmitterListActivity list = Screens.transmitterList(48.60, 21.255, 300).get();
        Screens.tap(list, "Dubník");
        // setup() runs create, start and resume, so by the time it returns the settings have been
        // read and the sensor listener is registered.
        return Robolectric.buildActivity(AligningActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        }

    private void heading(float degrees)
        {
        // Only values[0] is read by the activity, as the heading; the other two values are zero.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(m_orientation).setValues(new float[] {degrees, 0, 0}).setTimestamp(1).build());
        }

    private static RecordingCanvas draw(Activity activity)
        {
        // The content view's only child is the view set by setContentView, and draw() ends in its
        // onDraw.
        RecordingCanvas canvas = new RecordingCanvas();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
        return canvas;
        }

    private static ShadowVibrator vibrator()
        {
        // getMilliseconds gives the last vibration's length, 0 if none; the activity asks for 200
        // ms on entering the range.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        }

    private static boolean beeped(Activity activity)
        {
        // The SoundPool is private to the activity, so it is read by reflection; wasResourcePlayed
        // reports whether the sound loaded from R.raw.beep8 was played.
        ShadowSoundPool soundPool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "m_soundPool"));
        return soundPool.wasResourcePlayed(R.raw.beep8);
        }

    @Test
    public void rowTapOpensTheScreenForThatTransmitterWithItsBearing()
        {
        // From 48.72 north, which is north of Dubník's 48.688, the transmitter lies about due
        // south.
        TransmitterListActivity list = Screens.transmitterList(48.72, 21.26, 300).get();
        Screens.tap(list, "Dubník");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AligningActivity.class.getName(), intent.getComponent().getClassName());
        float bearing = Float.parseFloat(intent.getStringArrayListExtra("TRANSMITTER_BEARING").get(0));
        // The bearing travels as the first item of a string list and is parsed as the activity
        // parses it; 180 ± 2 is due south.
        assertEquals(180, bearing, 2);

        AligningActivity activity = Robolectric.buildActivity(AligningActivity.class, intent).setup().get();
        // Without a heading, onDraw returns before the third text, and texts.get(2) would fail.
        heading(90);
        List<String> texts = draw(activity).texts;
        assertEquals("Košice - Dubník", texts.get(0));
        assertEquals("Bearing: " + GeografyTranslations.convertDoubleToDegreeMinuteSecond(bearing), texts.get(1));
        // A heading of 90.0 is 324000 whole seconds, printed as 90°00'00" after the up-arrow sign.
        assertEquals("\u2191 90\u00B000'00\"", texts.get(2));
        }

    @Test
    public void headingWithinTheRangeGivesEachIndicationSwitchedOnAndOutsideNone()
        {
        // Sound is off by default, so it is switched on before the screen is built; commit is a
        // second editor() call, which reaches the same editor.
        Screens.application().editor().putBoolean("soundIndication", true);
        Screens.application().editor().commit();
        AligningActivity activity = aligningDubnik().get();
        // |10 − 2.5| = 7.5, more than the default range of 5, so nothing fires and the background
        // stays black.
        heading(10);
        assertEquals(0, vibrator().getMilliseconds());
        assertFalse(beeped(activity));
        assertEquals(Color.BLACK, draw(activity).background);

        // 359 and 2.5 degrees are 3.5 degrees apart across north.
        heading(359);
        // The first event inside the range, after one outside it, gives one 200 ms vibration and
        // the beep.
        assertEquals(200, vibrator().getMilliseconds());
        assertTrue(beeped(activity));
        assertEquals(Color.rgb(0, 110, 0), draw(activity).background);
        }

    @Test
    public void settingsChangedOnTheWayApplyOnReturnAndSwitchedOffStaySilent()
        {
        // The pause, the settings changes and then the resume follow the real order, because the
        // settings are read again only in onResume.
        ActivityController<AligningActivity> aligning = aligningDubnik();
        Screens.selectMenuItem(aligning.get(), R.id.aa_settings);
        Intent settingsIntent = shadowOf(aligning.get()).getNextStartedActivity();
        aligning.pause();
        // Each click flips the stored default: vibration goes off, colour off, sound on. Progress
        // 9 stores a range of 10.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkboxVibration)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkboxColor)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkboxSound)).performClick();
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(9);
        aligning.resume();

        // 7.5 degrees off: within the new range of 10.
        heading(10);
        // 7.5 ≤ 10 on the first event, so the beep plays; vibration stays 0; and with colour off
        // the aligned background is still black.
        assertTrue(beeped(aligning.get()));
        assertEquals(0, vibrator().getMilliseconds());
        assertEquals(Color.BLACK, draw(aligning.get()).background);
        }

    @Test
    public void menuShowsAboutOpensSettingsAndTheElevationProfile()
        {
        // The About title is the app name followed by a space and the package's versionName.
        AligningActivity activity = aligningDubnik().get();
        Screens.selectMenuItem(activity, R.id.aa_about);
        assertEquals("DVB-T antenna alignment 1.0", Screens.latestDialogTitle());
        Screens.selectMenuItem(activity, R.id.aa_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.selectMenuItem(activity, R.id.aa_elevation_profile);
        // The elevation-profile intent carries every extra that the aligning screen received from
        // the list.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapAndElevationProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(48.60, intent.getDoubleExtra("USER_LATITUDE", 0), 1e-9);
        // 750 is the transmitter's ground of 620 plus its 130 m antenna.
        assertEquals(750, intent.getDoubleExtra("TRANSMITTER_ALTITUDE", 0), 0);
        }
    }
