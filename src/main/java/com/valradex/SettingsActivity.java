/*
 * Lets the user view and change the app's stored preferences: six show flags (showSVK to showUKR),
 * the arrow colour and transmitter order choices, three indication switches and the desired angle
 * range. onCreate first reads every preference into the fields through loadSettings, which also
 * stores a default for any key not yet present. It then builds each widget from those fields.
 * After that the fields are not touched again. Every widget listener writes its new value straight
 * to the application's editor and commits it at once, so a change is stored the moment it is made.
 */
package com.valradex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsActivity extends Activity
    {
    /**
     * Shared application object; every read and write in this class goes through its settings()
     * and editor(). It must be assigned before loadSettings runs.
     */
    private AntenaAlignerApplication m_application;
    /**
     * Show flags for the six country checkboxes. Each declared initial value equals the default
     * that loadSettings stores when the key is missing, so a missing key leaves the field already
     * correct.
     */
    boolean m_bShowSVK = true;
    boolean m_bShowCZE = true;
    boolean m_bShowPOL = true;
    boolean m_bShowHUN = true;
    boolean m_bShowAUT = true;
    boolean m_bShowUKR = true;
    /**
     * Row index into the Colors array shown by the colour spinner, stored under arrowColor.
     */
    int m_arrowColor = 0;
    /**
     * Row index into the Order array shown by the order spinner, stored under transmitterOrder.
     */
    int m_transmitterOrder=0;
    boolean m_bVibrationIndication = true;
    boolean m_bSoundIndication = false;
    boolean m_bColorIndication = true;
    /**
     * Desired angle range in degrees, 1 to 30 as mapped by the seek bar. It starts at 0, unlike
     * its stored default of 5, so loadSettings has to assign it explicitly when the key is
     * missing.
     */
    int m_desiredAngleRange=0;
            
    /** Called when the activity is first created. */
        @Override
    public void onCreate(Bundle savedInstanceState)
            {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.settings);
           // The application must be fetched before loadSettings, and loadSettings must run before
           // any widget is built, because the widgets take their initial state from the fields it
           // fills.
           m_application = (AntenaAlignerApplication) getApplicationContext();
            loadSettings();
            
           Spinner spinnerColor = (Spinner) findViewById(R.id.spinnerColor);
           ArrayAdapter<CharSequence> adapterColor = ArrayAdapter.createFromResource(this,R.array.Colors, android.R.layout.simple_spinner_item);
            adapterColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           spinnerColor.setAdapter(adapterColor);
           // The selection is applied before the listener is attached, so this call stores nothing
           // itself. Android can still report the initial selection after layout, which only
           // writes the same index back.
           spinnerColor.setSelection(m_arrowColor);
           spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
               {
               @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
                   {
                   // pos is the row index in the Colors array, so the stored value depends on the
                   // order of that resource's items.
                   m_application.editor().putInt("arrowColor", pos); 
                   // Committed on each change rather than when the screen is left, so the choice
                   // is kept even if the activity is destroyed without warning.
                   m_application.editor().commit();
                   }
                public void onNothingSelected(AdapterView parent) 
                    {
                    }	
               });
            
            Spinner spinnerOrder = (Spinner) findViewById(R.id.spinnerOrder);
            ArrayAdapter<CharSequence> adapterOrder = ArrayAdapter.createFromResource(this,R.array.Order, android.R.layout.simple_spinner_item);
            adapterOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           spinnerOrder.setAdapter(adapterOrder);
           spinnerOrder.setSelection(m_transmitterOrder);
           spinnerOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
               {
               @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
                   {
                   // Same pattern as the colour spinner, storing the row index of the Order array.
                   m_application.editor().putInt("transmitterOrder", pos); 
                   m_application.editor().commit();
                   }
                public void onNothingSelected(AdapterView parent) 
                    {
                    }	
               });
            
            CheckBox checkboxSVK = (CheckBox) findViewById (R.id.checkboxSVK);
            // The box starts from the loaded field. The listener reads the box's state after the
            // click has toggled it, so the stored value matches what the user now sees.
            checkboxSVK.setChecked(m_bShowSVK);
            checkboxSVK.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showSVK", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });

            CheckBox checkboxCZE = (CheckBox) findViewById (R.id.checkboxCZE);
            checkboxCZE.setChecked(m_bShowCZE);
            checkboxCZE.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showCZE", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	

            CheckBox checkboxPOL = (CheckBox) findViewById (R.id.checkboxPOL);
            checkboxPOL.setChecked(m_bShowPOL);
            checkboxPOL.setOnClickListener(new View.OnClickListener()
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showPOL", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	

            CheckBox checkboxHUN = (CheckBox) findViewById (R.id.checkboxHUN);
            checkboxHUN.setChecked(m_bShowHUN);
            checkboxHUN.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showHUN", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	

            CheckBox checkboxAUT = (CheckBox) findViewById (R.id.checkboxAUT);
            checkboxAUT.setChecked(m_bShowAUT);
            checkboxAUT.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showAUT", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	
            
            CheckBox checkboxUKR = (CheckBox) findViewById (R.id.checkboxUKR);
            checkboxUKR.setChecked(m_bShowUKR);
            checkboxUKR.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("showUKR", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	

            // The three indication switches follow the same click-and-commit pattern as the show
            // flags, under the keys vibrationIndication, soundIndication and colorIndication.
            CheckBox checkboxVibration = (CheckBox) findViewById (R.id.checkboxVibration);
            checkboxVibration.setChecked(m_bVibrationIndication);
            checkboxVibration.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("vibrationIndication", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	
            
            CheckBox checkboxSound = (CheckBox) findViewById (R.id.checkboxSound);
            checkboxSound.setChecked(m_bSoundIndication);
            checkboxSound.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("soundIndication", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	

            CheckBox checkboxColor = (CheckBox) findViewById (R.id.checkboxColor);
            checkboxColor.setChecked(m_bColorIndication);
            checkboxColor.setOnClickListener(new View.OnClickListener() 
                {
                public void onClick(View v) 
                    {
                    m_application.editor().putBoolean("colorIndication", ((CheckBox) v).isChecked()) ;
                    m_application.editor().commit();
                    }
                });	
            
            final TextView seekBarValue = (TextView) findViewById(R.id.desiredAngleRange);
            SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
            // A max of 29 gives 30 positions, 0 to 29, which are shown and stored as 1 to 30 by
            // adding one. For example, a stored range of 5 puts the thumb at progress 4.
            seekBar.setMax(29);
            // Progress is set before the listener is attached, so restoring it does not rewrite
            // the preference or the label.
            seekBar.setProgress(m_desiredAngleRange-1);
            String s = (String) getResources().getText(R.string.DesiredAngleRange); 
            // The label is the DesiredAngleRange text followed by the number and a degree sign,
            // e.g. a range of 5 ends in "5°".
            s += String.valueOf(m_desiredAngleRange) + (char)0x00B0;
            seekBarValue.setText(s);
            
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
                    {
                    // Undoes the minus one applied when restoring, so progress 0 stores 1 and
                    // progress 29 stores 30.
                    int value=progress+1;
                    String s = (String) getResources().getText(R.string.DesiredAngleRange); 
                    s += String.valueOf(value) + (char)0x00B0;
                    seekBarValue.setText(s);
                    // Stored on every progress step, including each intermediate position while
                    // dragging, not only when the touch ends.
                    m_application.editor().putInt("desiredAngleRange", value) ;
                    m_application.editor().commit();
                    }

                public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }
                
                public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });       
            }

    /**
     * Reads each preference into its field when the key exists. Otherwise it writes that key's
     * default and commits it, so after the first run every key is present. The default passed to
     * each getter is the same value written in its else branch.
     */
    private void loadSettings()
        {
        if (m_application.settings().contains("showSVK"))
            m_bShowSVK = m_application.settings().getBoolean("showSVK", true);
        else
            {
            m_application.editor().putBoolean("showSVK", true) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("showCZE"))
            m_bShowCZE = m_application.settings().getBoolean("showCZE", true);
        else
            {
            m_application.editor().putBoolean("showCZE", true) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("showPOL"))
            m_bShowPOL = m_application.settings().getBoolean("showPOL", true);
        else
            {
            m_application.editor().putBoolean("showPOL", true) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("showHUN"))
            m_bShowHUN = m_application.settings().getBoolean("showHUN", true);
        else
            {
            m_application.editor().putBoolean("showHUN", true) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("showAUT"))
            m_bShowAUT = m_application.settings().getBoolean("showAUT", true);
        else
            {
            m_application.editor().putBoolean("showAUT", true) ;
            m_application.editor().commit();
           }
        if (m_application.settings().contains("showUKR"))
            m_bShowUKR = m_application.settings().getBoolean("showUKR", true);
        else
            {
            m_application.editor().putBoolean("showUKR", true) ;
            m_application.editor().commit();
           }
        if (m_application.settings().contains("arrowColor"))
            m_arrowColor = m_application.settings().getInt("arrowColor", 0);
        else
            {
            m_application.editor().putInt("arrowColor", 0) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("transmitterOrder"))
            m_transmitterOrder = m_application.settings().getInt("transmitterOrder", 0);
        else
            {
            m_application.editor().putInt("transmitterOrder", 0) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("vibrationIndication"))
            m_bVibrationIndication = m_application.settings().getBoolean("vibrationIndication", true);
        else
            {
            m_application.editor().putBoolean("vibrationIndication", true) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("soundIndication"))
            m_bSoundIndication = m_application.settings().getBoolean("soundIndication", false);
        else
            {
            m_application.editor().putBoolean("soundIndication", false) ;
            m_application.editor().commit();
            }
        if (m_application.settings().contains("colorIndication"))
            m_bColorIndication = m_application.settings().getBoolean("colorIndication", true);
        else
            {
            m_application.editor().putBoolean("colorIndication", true) ;
            m_application.editor().commit();
            }
        // Only this key's else branch also assigns the field, because the field's declared 0
        // differs from the default 5. Without that assignment the seek bar would be handed
        // progress -1 and the label would read 0.
        if (m_application.settings().contains("desiredAngleRange"))
            m_desiredAngleRange = m_application.settings().getInt("desiredAngleRange", 5);
        else
            {
            m_application.editor().putInt("desiredAngleRange", 5) ;
            m_application.editor().commit();
            m_desiredAngleRange = 5;
            }
        }

    public void onProviderDisabled(String provider) 
        {
        }

    public void onProviderEnabled(String provider) 
        {
        }

    public void onStatusChanged(String provider, int status, Bundle extras) 
        {
        }
    }
