/*
 * Robolectric tests of the settings screen and of what it stores through the application's shared
 * preferences. The first test checks the default that the first open writes for every key. The
 * second checks that each spinner, check box and seek bar writes its value as soon as it changes.
 * The third reopens the screen and checks that the stored values are what the controls show. The
 * seek bar's progress is one less than the stored angle range.
 */
package com.valradex;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
    {
    @Test
    public void firstOpenStoresEveryDefault()
        {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences settings = Screens.application().settings();
        // All six country switches are stored as "show" plus the code, and each defaults to true.
        for (String country : new String[] {"SVK", "CZE", "POL", "HUN", "AUT", "UKR"})
            assertTrue(settings.getBoolean("show" + country, false));
        assertEquals(0, settings.getInt("arrowColor", -1));
        assertEquals(0, settings.getInt("transmitterOrder", -1));
        assertTrue(settings.getBoolean("vibrationIndication", false));
        assertFalse(settings.getBoolean("soundIndication", true));
        assertTrue(settings.getBoolean("colorIndication", false));
        assertEquals(5, settings.getInt("desiredAngleRange", -1));
        // Progress 4 stands for the default range of 5, since the stored range is the progress
        // plus one.
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals("Desired angle range: 5\u00B0", ((TextView) activity.findViewById(R.id.desiredAngleRange)).getText().toString());
        }

    @Test
    public void eachControlStoresItsValueAtOnce()
        {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences settings = Screens.application().settings();

        ((Spinner) activity.findViewById(R.id.spinnerOrder)).setSelection(1);
        // A spinner's selection listener runs only after the looper is idled, so the stored order
        // is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, settings.getInt("transmitterOrder", -1));

        ((CheckBox) activity.findViewById(R.id.checkboxSound)).performClick();
        assertTrue(settings.getBoolean("soundIndication", false));

        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(0);
        // Progress 0 stores a range of 1, and progress 29 stores 30, which the label shows.
        assertEquals(1, settings.getInt("desiredAngleRange", -1));
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(29);
        assertEquals(30, settings.getInt("desiredAngleRange", -1));
        assertEquals("Desired angle range: 30\u00B0", ((TextView) activity.findViewById(R.id.desiredAngleRange)).getText().toString());
        }

    @Test
    public void storedValuesAreShownWhenTheScreenOpensAgain()
        {
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) first.findViewById(R.id.spinnerColor)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) first.findViewById(R.id.checkboxHUN)).performClick();
        ((SeekBar) first.findViewById(R.id.seekbar)).setProgress(9);

        // A second instance starts from the stored values alone, so every control reflects what
        // the first one wrote.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerColor)).getSelectedItemPosition());
        // HUN defaulted to shown and one click turned it off; CZE, never touched, stays on.
        assertFalse(((CheckBox) again.findViewById(R.id.checkboxHUN)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxCZE)).isChecked());
        assertEquals(9, ((SeekBar) again.findViewById(R.id.seekbar)).getProgress());
        // Progress 9 is shown as a range of 10.
        assertEquals("Desired angle range: 10\u00B0", ((TextView) again.findViewById(R.id.desiredAngleRange)).getText().toString());
        }
    }
