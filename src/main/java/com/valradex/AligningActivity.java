/*
 * The aligning screen, opened by a tap on a transmitter row. It shows the chosen transmitter and
 * the bearing towards it, reads the device's heading from the orientation sensor and draws an arrow
 * from that heading towards the bearing. When the heading comes within the desired angle range it
 * gives the indications switched on in SettingsActivity: a vibration, a beep, and the aligned state
 * in colour for as long as it stays there. Its screen is a View drawn in code.
 */
package com.valradex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class AligningActivity extends Activity implements SensorEventListener
    {
    private String m_version;
    private AntenaAlignerApplication m_application;
    private SensorManager m_sensorManager = null;
    private Vibrator m_vibrator = null;
    private SoundPool m_soundPool = null;
    private int m_beepSoundId;
    private View m_aligningView = null;
    private String m_locationName;
    private String m_transmitterName;
    /**
     * Bearing from the user to the transmitter in degrees, 0 to 360, as the list computed it.
     */
    float m_transmitterBearing;
    /**
     * Latest heading from the orientation sensor in degrees; m_headingKnown stays false until the
     * first sensor event, and no arrow is drawn before it.
     */
    float m_heading;
    boolean m_headingKnown = false;
    boolean m_aligned = false;
    /**
     * Settings, set in onResume with the same defaults that SettingsActivity stores; the arrow
     * colour is the colour named at the stored arrowColor index of R.array.Colors.
     */
    int m_arrowColor;
    boolean m_bVibrationIndication;
    boolean m_bSoundIndication;
    boolean m_bColorIndication;
    int m_desiredAngleRange;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
        catch (PackageManager.NameNotFoundException e) {}

        if (pInfo != null)
            m_version = " " + pInfo.versionName;

        m_application = (AntenaAlignerApplication) getApplicationContext();

        Bundle b = getIntent().getExtras();
        m_transmitterBearing = Float.parseFloat(b.getStringArrayList("TRANSMITTER_BEARING").get(0));
        m_locationName = b.getString("LOCATION_NAME");
        m_transmitterName = b.getString("TRANSMITTER_NAME");

        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        m_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        m_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        m_beepSoundId = m_soundPool.load(this, R.raw.beep8, 1);

        m_aligningView = new AligningView(this);
        setContentView(m_aligningView);
        }

    /**
     * Reads the settings again, so that a change made in SettingsActivity applies on return, and
     * listens to the orientation sensor while the screen is shown.
     */
    @Override
    public void onResume()
        {
        super.onResume();
        // The names in R.array.Colors are colour names that Color.parseColor knows.
        m_arrowColor = Color.parseColor(getResources().getStringArray(R.array.Colors)[m_application.settings().getInt("arrowColor", 0)]);
        m_bVibrationIndication = m_application.settings().getBoolean("vibrationIndication", true);
        m_bSoundIndication = m_application.settings().getBoolean("soundIndication", false);
        m_bColorIndication = m_application.settings().getBoolean("colorIndication", true);
        m_desiredAngleRange = m_application.settings().getInt("desiredAngleRange", 5);

        m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        }

    @Override
    public void onPause()
        {
        m_sensorManager.unregisterListener(this);
        super.onPause();
        }

    @Override
    public void onDestroy()
        {
        m_soundPool.release();
        super.onDestroy();
        }

    /**
     * values[0] of the orientation sensor is the azimuth, the heading in degrees from north. The
     * vibration and the beep mark the moment the heading enters the range, not every event in it.
     */
    public void onSensorChanged(SensorEvent event)
        {
        m_heading = event.values[0];
        m_headingKnown = true;

        // The angle between heading and bearing, 0 to 180, whichever way round the circle is shorter.
        float difference = Math.abs(m_heading - m_transmitterBearing) % 360;
        if (difference > 180)
            difference = 360 - difference;

        boolean aligned = difference <= m_desiredAngleRange;
        if (aligned && !m_aligned)
            {
            if (m_bVibrationIndication)
                m_vibrator.vibrate(200);
            if (m_bSoundIndication)
                m_soundPool.play(m_beepSoundId, 1, 1, 0, 0, 1);
            }
        m_aligned = aligned;
        m_aligningView.invalidate();
        }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
        {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.align_activity_options_menu, menu);
        return true;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        Intent intent;
        switch (item.getItemId())
            {
            case R.id.aa_about:
                {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setTitle(getResources().getText(R.string.app_name).toString() + m_version);
                ad.setMessage("" + getResources().getText(R.string.About_message));
                ad.show();
                }
            break;

            case R.id.aa_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.aa_elevation_profile:
                // The extras that this screen got from the list carry the user's and the
                // transmitter's positions and altitudes that the profile needs.
                intent = new Intent(this, MapAndElevationProfileActivity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                break;
            }
        return true;
        }

    /**
     * The screen: the names and the bearing as text, the heading under an up arrow sign, and the
     * arrow that points from the heading, straight up the screen, towards the transmitter.
     */
    private class AligningView extends View
        {
        private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path m_arrow = new Path();

        public AligningView(Context context)
            {
            super(context);
            m_paint.setTextSize(24);
            // An arrow pointing up, centred on the origin.
            m_arrow.moveTo(0, -120);
            m_arrow.lineTo(50, -50);
            m_arrow.lineTo(18, -50);
            m_arrow.lineTo(18, 120);
            m_arrow.lineTo(-18, 120);
            m_arrow.lineTo(-18, -50);
            m_arrow.lineTo(-50, -50);
            m_arrow.close();
            }

        @Override
        protected void onDraw(Canvas canvas)
            {
            canvas.drawColor((m_aligned && m_bColorIndication) ? Color.rgb(0, 110, 0) : Color.BLACK);

            m_paint.setColor(Color.WHITE);
            canvas.drawText(m_locationName + " - " + m_transmitterName, 10, 30, m_paint);
            canvas.drawText(getResources().getText(R.string.bearing) + GeografyTranslations.convertDoubleToDegreeMinuteSecond(m_transmitterBearing), 10, 60, m_paint);
            if (!m_headingKnown)
                return;
            canvas.drawText("\u2191 " + GeografyTranslations.convertDoubleToDegreeMinuteSecond(m_heading), 10, 90, m_paint);

            m_paint.setColor(m_arrowColor);
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(m_transmitterBearing - m_heading);
            canvas.drawPath(m_arrow, m_paint);
            canvas.restore();
            }
        }
    }
