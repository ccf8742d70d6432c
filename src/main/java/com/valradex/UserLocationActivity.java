/*
 * Shows the live GPS position and its accuracy, and lets the user pass the current fix on to
 * TransmitterListActivity. onCreate wires up the views, offers to open the location settings when
 * the GPS provider is off, and shows a one-time introduction dialog. It then registers this class
 * both for GPS location updates and for raw NMEA sentences. onNmeaReceived extracts the geoid
 * separation from GGA sentences into m_geoidHeight, which onLocationChanged and onClick subtract
 * from the GPS altitude. onLocationChanged refreshes the coordinate, altitude and accuracy text
 * and enables the use-position button only for fixes accurate to 100 m or better.
 */
package com.valradex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserLocationActivity extends Activity implements LocationListener, View.OnClickListener, GpsStatus.NmeaListener
    {
    /**
     * App version with a leading space, appended to the About dialog title. It stays null if the
     * package lookup fails.
     */
    private String m_version;
    private LocationManager m_locMgr=null;
    private TextView m_locationStatus=null;
    private TextView m_lockedLocation=null;
    private TextView m_lockedLocationName=null;
    private Button m_usePositionButton = null;
    /**
     * Latest fix received. It is null until the first update, and onClick checks for that before
     * starting the transmitter list.
     */
    Location m_curLocation;
    /**
     * Set by each update to whether the coordinates differ from those of the previous fix.
     */
    boolean m_locationChanged = false;
    boolean m_locationLocked = false;
    /**
     * Geoid separation in metres from the latest GGA sentence with fix quality 1. It is 0 until
     * one arrives, so early altitudes are uncorrected.
     */
    double m_geoidHeight = 0.0;
    private AntenaAlignerApplication m_application;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_location);
        
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            } 
        catch (PackageManager.NameNotFoundException e) {}
        
        if (pInfo != null)
            m_version = " " + pInfo.versionName;
        
        m_locationStatus = (TextView)findViewById(R.id.locationStatus);
        m_locationStatus.setText(getResources().getText(R.string.accuracy) + " = ... [m]");
    
        m_lockedLocation = (TextView)findViewById(R.id.lockedLocation);
        m_lockedLocation.setText(getResources().getText(R.string.longitude) + "\n" +
                                 getResources().getText(R.string.latitude) + " ");
 
        m_lockedLocationName = (TextView)findViewById(R.id.lockedlocationName);
        m_usePositionButton = (Button)findViewById(R.id.useLocationButton);
        m_usePositionButton.setOnClickListener(this);

        m_lockedLocationName.setTextColor(Color.RED);
        // The button starts enabled before any fix arrives. onClick handles the missing location
        // by showing a toast instead.
        m_usePositionButton.setEnabled(true);
        
        m_locMgr = (LocationManager)getSystemService(LOCATION_SERVICE);
        m_application = (AntenaAlignerApplication) getApplicationContext();

        if (!m_locMgr.isProviderEnabled( LocationManager.GPS_PROVIDER ))
            buildAlertMessageNoGps();
        
        showIntroductionMessage();
    
        // Zero minimum time and distance request every fix the GPS provider produces.
        m_locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,this); 
        m_locMgr.addNmeaListener(this);
        }

    private void showIntroductionMessage()
    	{
    	// The dialog is shown when the key is missing or still true.
    	boolean bShow = true;
        boolean bShowExists = m_application.settings().contains("showIntroductionMessage");
    	boolean bShowIsTrue = m_application.settings().getBoolean("showIntroductionMessage", true);
		if (bShowExists)
	    	bShow = bShowIsTrue;
    	
    	if (bShow == true) // first time
    		{
    		// The flag is stored as false before the dialog is built, so the message appears only
    		// once, even if the user leaves without pressing OK.
    		m_application.editor().putBoolean("showIntroductionMessage", false) ;
            m_application.editor().commit();
    		
    		// The body is five string resources joined in order.
    		String text = (String) getResources().getText(R.string.introduction_message_body1);
        	text += getResources().getText(R.string.introduction_message_body2);
        	text += getResources().getText(R.string.introduction_message_body3);
        	text += getResources().getText(R.string.introduction_message_body4);
        	text += getResources().getText(R.string.introduction_message_body5);
        	
    		AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setTitle(getResources().getText(R.string.introduction_message_caption));
            ad.setMessage(text);
    		ad.setButton("OK", new DialogInterface.OnClickListener()
                {
                public void onClick(DialogInterface dialog, int which)
                    {
                    dialog.dismiss();
                    }
                } );
    		
            ad.show(); 
    		}
    	}
    
    private void launchGPSOptions() 
        {
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        startActivity(myIntent);
        }
        
    private void buildAlertMessageNoGps() 
        {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getText(R.string.gps_disabled_message_caption));
        // The dialog is not cancelable, so the user must choose yes, which opens the system
        // location settings, or no, which just closes the dialog.
        builder.setMessage(getResources().getText(R.string.gps_disabled_message_text))
               .setCancelable(false)
               .setPositiveButton(getResources().getText(R.string.yes),new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) 
                   {
                               launchGPSOptions();
                   }
               })
               .setNegativeButton(getResources().getText(R.string.no),new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();

        alert.show();
        }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
        {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.user_location_menu, menu);
        return true;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
        {
        Intent intent;
        switch (item.getItemId()) 
            {
            case R.id.about:
                {
                String about = ""   + getResources().getText(R.string.About_message);
                AlertDialog ad = new AlertDialog.Builder(this).create();
                // The title is the app name followed by m_version, which already carries its
                // separating space.
                ad.setTitle( getResources().getText(R.string.app_name).toString() + m_version);
                ad.setMessage(about);
                ad.show();
                }
            break;
            
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
        
        // Returns true for every item, including ids not handled above.
        return true;
        }

    public void onClick(View v) 
        {
        Intent intent;
        Bundle b;
        Toast toast;
        
        switch(v.getId())
            {
            case R.id.useLocationButton:
                intent = new Intent(this, TransmitterListActivity.class);
                b = new Bundle();
                ArrayList<String> location = new ArrayList<String>();
                if (m_curLocation != null)
                    {
                    // Coordinates are sent as strings in Location.convert format 0, decimal
                    // degrees, under LOCKED_LOCATION. The list holds longitude first, then
                    // latitude.
                    location.add(Location.convert(m_curLocation.getLongitude(),0));
                    location.add(Location.convert(m_curLocation.getLatitude(),0));
                    b.putStringArrayList("LOCKED_LOCATION", location);
                    // Altitude is corrected with the latest geoid separation, matching the
                    // displayed value. For example, a GPS altitude of 592.3 m with a separation of
                    // 46.9 m gives 545.4 m.
                    double altitude = m_curLocation.getAltitude() - m_geoidHeight;
                    b.putDouble("ALTITUDE", altitude);
                    intent.putExtras(b);
                    startActivity(intent);
                    }
                else
                    {
                    toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.WaitForGps), Toast.LENGTH_SHORT);
                    toast.show();
                    }
                    break;
            }
        }
    
    double roundSixDecimalsD(double d) 
        {
        // DecimalFormat follows the default locale, which may write a comma as the decimal
        // separator. Replacing it with a dot lets valueOf parse the text. For example, 3.14159
        // formats as 3.14 in the two-decimal variants.
        DecimalFormat sixDForm = new DecimalFormat("#.######");
        return Double.valueOf(sixDForm.format(d).replace (',','.'));
        }
    
    double roundTwoDecimalsD(double d) 
        {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d).replace (',','.'));
        }
    
    float roundTwoDecimalsF(float d) 
        {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Float.valueOf(twoDForm.format(d).replace (',','.'));
        }
 
    @Override
    public void onNmeaReceived(long timestamp, String nmea)
        {
        // Only GGA sentences, of any talker such as $GPGGA or $GNGGA, carry the fix quality and
        // geoid separation read below; all other sentences are ignored.
        if( nmea.startsWith("GGA", 3) )
            {
            int start;
            // Index 7 is just past "$GPGGA,", so commaCnt counts the commas after the sentence id.
            // A count of n leaves idx at the start of field n+1.
            int idx = 7, commaCnt = 0;
            
            // skip to the fix quality field
            while(commaCnt < 5)
                {
                if (nmea.charAt(idx) == ',')
                    commaCnt += 1; 
                idx += 1;  
                }
        
            // Only quality 1 passes. Any other first character, such as 0 for no fix, 2, or the
            // comma of an empty field, returns with m_geoidHeight unchanged.
            if (nmea.charAt(idx) != '1') 
                return;
 
            // skip to the geoid separation field
            while(commaCnt < 10)
                {
                if (nmea.charAt(idx) == ',')
                    commaCnt += 1; 
                idx += 1;  
                }
            // Ten commas put idx at the start of field 11, the geoid separation.
            start = idx;

            while(commaCnt < 11)
                {
                if (nmea.charAt(idx) == ',')
                    commaCnt += 1; 
                idx += 1;  
                }
           
            // idx is one past the eleventh comma, so idx-1 drops that comma. For example, a tail
            // of ",M,46.9,M,," yields "46.9".
            String strGeoidHeight = nmea.substring(start, idx-1);
            
            try 
                {
                // An empty separation field makes parseDouble throw; the catch keeps the previous
                // value.
                m_geoidHeight = Double.parseDouble(strGeoidHeight);
                } 
            catch( Exception e ) 
                {
                }
            
            }

        }
    
    public void onLocationChanged(Location location) 
        {
        try    
            {
            if (m_curLocation ==null)
                {
                m_curLocation = location;
                m_locationChanged = true;
                }
            // On the first fix, m_curLocation is the same object as location at this point, so the
            // comparison finds equal coordinates and m_locationChanged ends up false.
            if ((m_curLocation.getLatitude() == location.getLatitude()) && (m_curLocation.getLongitude() == location.getLongitude()))
                m_locationChanged = false;
            else
                m_locationChanged = true;
           
            m_curLocation = location; 
            
            if (m_locationStatus != null)
                {
                String lon = GeografyTranslations.convertDoubleToDegreeMinuteSecond(m_curLocation.getLongitude());
                String lat = GeografyTranslations.convertDoubleToDegreeMinuteSecond(m_curLocation.getLatitude());
                
                float accuracy = m_curLocation.getAccuracy();
               
                // GPS altitude minus the geoid separation, truncated to whole metres by the int
                // cast below.
                double altitudeWithCorrection = m_curLocation.getAltitude()-m_geoidHeight;
                
                m_lockedLocation.setText(getResources().getText(R.string.latitude) + lat + "\n" +
                        getResources().getText(R.string.longitude) + lon + "\n" +
                        getResources().getText(R.string.altitudeAboveSeaLevel) + (int)altitudeWithCorrection);
               
               // Fixes within 100 m accuracy enable the button and turn the name green. Worse
               // fixes only disable the button, so the name keeps whatever colour it last had.
               if (accuracy <= 100)
                   {
                   m_lockedLocationName.setTextColor(Color.GREEN);
                   m_usePositionButton.setEnabled(true);
                   }
               else
                   m_usePositionButton.setEnabled(false);
               
               // Accuracy is rounded to two decimals, e.g. 12.3456 shows as "12.35 [m]".
               m_locationStatus.setText(getResources().getText(R.string.accuracy) + " = " + Float.toString(roundTwoDecimalsF(m_curLocation.getAccuracy())) + " [m]");
               }
           }
        catch(Exception ex)
           {
            // Any failure while updating the display is shown in place of the accuracy text.
            m_locationStatus.setText(ex.toString());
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
 
    
    @Override
    public void onPause() 
        {
        // Stops GPS location updates and NMEA sentences while the screen is paused.
        m_locMgr.removeUpdates(this);
        m_locMgr.removeNmeaListener(this);
        super.onPause();
        }
    
    @Override
    public void onResume() 
       {
       // The manager is fetched again and updates and the NMEA listener are re-registered,
       // pairing with onPause.
       m_locMgr = (LocationManager)getSystemService(LOCATION_SERVICE);
       m_locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
       m_locMgr.addNmeaListener(this);
       super.onResume();
       }
    }
