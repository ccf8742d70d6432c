/*
 * Shows a list of TV transmitters measured from a position handed in by the launching intent, and
 * lets the user open an aligning screen or an elevation profile for one of them. onCreate reads
 * that position into m_lockedLocation before parsing the transmitter string resource, because each
 * TransmitterHolder computes its bearing, distance and signal strength from it while being
 * constructed. processTransmitterList then filters the parsed holders by the per-country settings,
 * normalises their power, sorts them and hands the result to a new EfficientAdapter. That adapter
 * renders the rows and handles taps by packing the selected holder into a Bundle. onResume reloads
 * the settings and rebuilds the list, so it runs both after onCreate and after returning from
 * SettingsActivity.
 */
package com.valradex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The activity is its own click listener, but only for the get-new-location button; list clicks go
 * to EfficientAdapter.
 */
public class TransmitterListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Held so that anonymous listeners and the inner adapter can use the activity as the Context
	 * for new Intents.
	 */
	private Activity m_this;

	Location m_curLocation;
	/**
	 * The user's position from the intent extras; every bearing and distance is measured from it,
	 * so it must be set before any TransmitterHolder is created.
	 */
	private Location m_lockedLocation = null;
	private Button m_getPositionButton = null;
	private ListView m_transmittersListView = null;
	/**
	 * A new instance replaces this on every processTransmitterList call.
	 */
	private EfficientAdapter m_efAdapter = null;
	/**
	 * The full parsed list, built once in onCreate and never reordered; the adapter receives a
	 * filtered, sorted copy that holds the same holder objects.
	 */
	private ArrayList<TransmitterHolder> m_transmitters = null;
	
	boolean m_locationChanged = false;
	boolean m_locationLocked = false;
	/**
	 * The visibility flags default to true for the first build in onCreate and are overwritten
	 * from settings in onResume; processTransmitterList drops holders whose country flag is false.
	 */
	boolean m_bShowSVK = true;
	boolean m_bShowCZE = true;
	boolean m_bShowPOL = true;
	boolean m_bShowHUN = true;
	boolean m_bShowAUT = true;
	boolean m_bShowUKR = true;
	
	public enum TransmitterOrder {
		ESignalPower,
		EDistance
    }
	/**
	 * EDistance applies only to the build in onCreate; onResume replaces it with the stored
	 * setting, where 0 or any unknown value means ESignalPower.
	 */
	TransmitterOrder m_transmitterOrder = TransmitterOrder.EDistance;
	
	/**
	 * An index into the adapter's filtered, sorted list, not into the outer m_transmitters. It is
	 * read later by the long-press dialog's button.
	 */
	int m_chosenItem;

	/**
	 * Provides settings(), which is read in onResume.
	 */
	private AntenaAlignerApplication m_application;
	
	/**
	 * A leading space followed by versionName, so it can be appended straight to the app name in
	 * the About title; it stays unset if the package lookup fails.
	 */
	private String m_version;	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		m_this = this;
		
		// The version lookup runs before super.onCreate; a NameNotFoundException is ignored and
		// leaves pInfo null.
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		if (pInfo != null)
		{
			m_version = " " + pInfo.versionName;
		}
		// All setup runs in one try block in a fixed order, so a failure at any step skips every
		// later step.
		try
		{	
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.transmitter_list);
			m_getPositionButton = (Button) this.findViewById(R.id.getNewLocationButton);
			m_getPositionButton.setOnClickListener( this);
			
			m_application = (AntenaAlignerApplication)getApplicationContext();
			
			m_transmittersListView = (ListView)findViewById(R.id.transmitterList);
						
			// The extras must hold "LOCKED_LOCATION" as a string list with longitude at index 0
			// and latitude at index 1, plus an "ALTITUDE" double.
			Bundle b = this.getIntent().getExtras();
			
			ArrayList<String> location = b.getStringArrayList("LOCKED_LOCATION");
						
			m_lockedLocation = new Location("Locked Location");
			// Location.convert needs a dot as the decimal separator, so a comma-formatted value
			// such as "17,1234" is first turned into "17.1234".
			m_lockedLocation.setLongitude(Location.convert(location.get(0).replace(',', '.')));
			m_lockedLocation.setLatitude(Location.convert(location.get(1).replace(',', '.')));
						
			m_lockedLocation.setAltitude(b.getDouble("ALTITUDE"));
			
			m_transmitters = new ArrayList<TransmitterHolder>();
			
			// Each array entry describes one transmitter as "key=value" pairs separated by
			// semicolons, and the TransmitterHolder constructor parses it.
			String[] stransmitters = this.getResources().getStringArray(R.array.transmitters);
						
			for (String stringInfo : stransmitters)
			{
				m_transmitters.add(new TransmitterHolder(stringInfo));
			}
						
			// The list is built here only when the resource yielded transmitters; onResume always
			// rebuilds it afterwards using the stored settings.
			if( m_transmitters.size() > 0)
			{
				processTransmitterList();													
			}
		}
		catch( Exception ex)
		{
			String message = ex.getMessage();
			if( message != "")
			{
				message += "_";
			}
						
		}		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.user_location_menu, menu);
		return true;
	}
	/**
	 * Settings opens SettingsActivity; when it closes, onResume picks up the changed flags and
	 * order. Every item returns true, including ids that are not handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case R.id.settings:
	        	Intent intent = new Intent(this, SettingsActivity.class);
	        	startActivity(intent);
	            break;
		    case R.id.about:
		    {
		        // Concatenating with "" converts the CharSequence resource to a String.
		        String about = ""+ getResources().getText(R.string.About_message);
		        AlertDialog ad = new AlertDialog.Builder(this).create();
		        ad.setTitle(getResources().getText(R.string.app_name).toString() + m_version);
		        ad.setMessage(about);
		        ad.show();
		    }
		    break;
	    }
	    
	    return true;
	}
	
	/**
	 * Finishing is the only action. The locked location arrives with the launching intent and
	 * cannot be changed on this screen.
	 */
	@Override
	public void onClick(View v)
	{
		switch ( v.getId())
		{
			case R.id.getNewLocationButton:
			{
				finish();
			}
		}
	}
	
	/**
	 * A non-static inner class, so it reads the outer m_lockedLocation, m_chosenItem and
	 * resources. It serves both as the ListView's adapter and as its click and long-click
	 * listener.
	 */
	public class EfficientAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
    {
        private Context m_context;
        private LayoutInflater m_Inflater;
        /**
         * Shadows the outer field of the same name; every position passed to this adapter indexes
         * this filtered, sorted list.
         */
        private ArrayList<TransmitterHolder> m_transmitters;

        /**
         * Must be called before the adapter is given to the ListView, because getCount reads this
         * list; processTransmitterList does this in that order.
         */
        public void setTransmitters(ArrayList<TransmitterHolder> transmitters)
        {
        	m_transmitters = transmitters;
        }

        public EfficientAdapter(Context context)
        {
                // Cache the LayoutInflate to avoid asking for a new one each time.
                m_context = context;
                m_Inflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of transmitters
         * in our list.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount()
        {
                // Counts only the holders that passed the country filter.
                return m_transmitters.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position)
        {
                return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position)
        {
                return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
                // A ViewHolder keeps references to children views to avoid unneccessary calls
                // to findViewById() on each row.
                ViewHolder holder;

                // When convertView is not null, we can reuse it directly, there is no need
                // to re-inflate it. We only inflate a new View when the convertView supplied
                // by ListView is null.
                if (convertView == null)
                {
                        // The row is inflated with no parent, so the layout's root parameters are
                        // not applied against the ListView.
                        convertView = m_Inflater.inflate(R.layout.simple_list_item_1, null);

                        // Creates a ViewHolder and store references to the two children views
                        // we want to bind data to.
                        holder = new ViewHolder();
                        holder.text = (TextView) convertView.findViewById(R.id.row_text);
                        holder.image = (ImageView) convertView.findViewById(R.id.row_icon);

                        // Bind the data efficiently with the holder.
                        convertView.setTag(holder);
                }
                else
                {
                        // Get the ViewHolder back to get fast access to the TextView
                        // and the ImageView.
                        holder = (ViewHolder) convertView.getTag();
                }


                Resources res = m_context.getResources();

                Drawable image;

                // The flag icon is chosen by country; a holder whose country was never recognised
                // has a null country and falls through to the app icon.
                Country currentCountry = m_transmitters.get(position).country;
                if( currentCountry == Country.SVK)
                {
                	image = res.getDrawable(R.drawable.slovak);
                }
                else if ( currentCountry == Country.AUT)
                {
                	image = res.getDrawable(R.drawable.austria);
                }
                else if ( currentCountry == Country.CZE)
                {
                	image = res.getDrawable(R.drawable.czech);
                }
                else if ( currentCountry == Country.HUN)
                {
                	image = res.getDrawable(R.drawable.hungary);
                }
                else if ( currentCountry == Country.POL)
                {
                	image = res.getDrawable(R.drawable.poland);
                }
                else if ( currentCountry == Country.UKR)
                {
                	image = res.getDrawable(R.drawable.ukraine);
                }
                else
                {
                	image = res.getDrawable(R.drawable.icon);
                }
                
                holder.image.setBackgroundDrawable(image);

                // The row reads as "location - transmitter", then the MUX line, then distance and
                // average power, each to one decimal. For example, 12.345 km prints as "12.3";
                // String.format uses the default locale, so the separator may be a comma.
                holder.text.setText( m_transmitters.get(position).locationName + " - " + m_transmitters.get(position).transmitterName + "\n" + "MUX : " + m_transmitters.get(position).multiplex + "\n" + getResources().getText(R.string.distance_in_list_all) + String.format("%.1f",m_transmitters.get(position).distance)+ getResources().getText(R.string.km_in_list_all) + "   " + getResources().getText(R.string.power_in_list_all) + String.format("%.1f", m_transmitters.get(position).powerkW) + getResources().getText(R.string.kw));

                return convertView;
        }
        
        /**
         * Builds a multi-line detail text for the pressed transmitter and shows it in a dialog.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Stored because the dialog button runs later, after this method has returned, and
            // needs the position.
            m_chosenItem = position;
        	
        	TransmitterHolder th = m_transmitters.get(position); 
        	
        	// Stays empty when the entry had no "v" or "h" polarization value.
        	String sPolarization = "";
        	if( th.polarization == Polarization.Horizontal)
        	{
        		sPolarization = getResources().getText(R.string.horizontal).toString();
        	}
        	else if( th.polarization == Polarization.Vertical)
        	{
        		sPolarization = getResources().getText(R.string.vertical).toString();
        	}
        	
        	// Raw slash-separated fields are shown as parsed. ERP is also shown in dBW and
        	// frequencies as dipole lengths, distance is rounded to two decimals, and bearing is
        	// shown both in degree-minute-second form and as a compass word.
        	String text = getResources().getText(R.string.country) +
        			th.country.toString() + 
        			"\n" +
        			getResources().getText(R.string.city) +
        			th.locationName +
        			"\n" +
        			getResources().getText(R.string.transmitter) +
        			th.transmitterName +
        			"\n" +
        			getResources().getText(R.string.channel) +
        			th.channel + 
        			"\n" +
        			getResources().getText(R.string.polarization) +
        			sPolarization + 
        			"\n" +
        			getResources().getText(R.string.multiplex) +
        			th.multiplex + 
        			"\n" +
        			getResources().getText(R.string.erp) +
        			th.erp_kW + 
        			"\n" +
        			getResources().getText(R.string.erp_dbw) +
        			convertERPtoERPdbW(m_transmitters.get(position).erp_kW) + 
        			"\n" +
        			getResources().getText(R.string.frequencies) +
        			th.frequencies + 
        			"\n" +
        			getResources().getText(R.string.dipolLength) +
                    convertFrequenciesToDipolLength(th.frequencies) +
                    "\n" +
                    getResources().getText(R.string.latitude) + 
                    th.m_sLatitude +                     
                    "\n" +
                    getResources().getText(R.string.longitude) + 
                    th.m_sLongitude + 
                    "\n" +
                    getResources().getText(R.string.distance) +
                    roundTwoDecimalsF(th.distance) + 
                    "\n" +
                    getResources().getText(R.string.bearing) +
                    GeografyTranslations.convertDoubleToDegreeMinuteSecond(th.bearing) + 
                    "\n" +
    				getResources().getText(R.string.InWords) + 
    				convertAzimuthToCardinalDirection(th.bearing)+ 
                    "\n" +
                    getResources().getText(R.string.altitude) +
                    th.altitude;
        	
            // TransmitterListActivity.this is needed here because inside the inner class `this` is
            // the adapter, not a Context.
            AlertDialog.Builder builder = new AlertDialog.Builder(TransmitterListActivity.this);
            builder.setTitle(getResources().getText(R.string.transmitter_details));
            builder.setMessage(text)
                   .setPositiveButton(getResources().getText(R.string.ElevationProfile), new DialogInterface.OnClickListener() 
                   {
                       public void onClick(DialogInterface dialog, int id) 
                       {
               	        	// The elevation profile is opened only when a WIFI or MOBILE network
               	        	// is connected; otherwise a short toast is shown and nothing is
               	        	// started.
               	        	if( HasNetworkConnection() == false )
               	        	{
               	        		CharSequence t1 = getResources().getText(R.string.InternetConnectionNotAvailable);

               	        		int duration = Toast.LENGTH_SHORT;

               	        		Toast toast = Toast.makeText(getApplicationContext(), t1, duration);
               	        		toast.show();
               	        	}
               	        	else
               	        	{
            	   		    	// Uses m_chosenItem, which was set when the dialog was opened and
            	   		    	// can be changed only by another tap or long press on the list.
            	   		    	Bundle b = prepareBundleWithTransmitterData(m_chosenItem);
             			        Intent intentElevation = new Intent(m_this, MapAndElevationProfileActivity.class);
             			        intentElevation.putExtras(b);
             			        startActivity(intentElevation);
               	        	}
                       }
                   })
                   .setNegativeButton("OK", new DialogInterface.OnClickListener() 
                   {
                       public void onClick(DialogInterface dialog, int id) 
                       {
                           dialog.cancel();
                       }
                   });
            AlertDialog ad = builder.create();
            ad.show(); 

        	
            // Consumed, so the list performs no tap when the finger is lifted.
            return true;
        }

        /**
         * A single tap records the position and opens AligningActivity with the selected
         * transmitter's data.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	m_chosenItem = position;
        	
        	Bundle b = prepareBundleWithTransmitterData(position);
			Intent intent = new Intent(m_this, AligningActivity.class);			
			intent.putExtras(b);
			startActivity(intent);
			
        }
        
        /**
         * Packs the transmitter at index arg of the filtered list, together with the locked user
         * position, into the keys the next activity reads. The bearing travels as a one-element
         * string list rather than a float.
         */
        private Bundle prepareBundleWithTransmitterData(int arg)
        {
            Bundle b = new Bundle();
            
            ArrayList<String> transmitterBearing = new ArrayList<String>();
        	transmitterBearing.add( Float.toString(m_transmitters.get(arg).bearing));
            b.putStringArrayList("TRANSMITTER_BEARING", transmitterBearing); 
            
            b.putString("LOCATION_NAME", m_transmitters.get(arg).locationName);
            b.putString("TRANSMITTER_NAME", m_transmitters.get( arg).transmitterName);
            
            b.putDouble("USER_LATITUDE", m_lockedLocation.getLatitude());
            b.putDouble("USER_LONGITUDE", m_lockedLocation.getLongitude());
            
            b.putDouble("TRANSMITTER_LATITUDE", m_transmitters.get(arg).location.getLatitude());
            b.putDouble("TRANSMITTER_LONGITUDE", m_transmitters.get(arg).location.getLongitude());
            
            b.putDouble("USER_ALTITUDE", m_lockedLocation.getAltitude());
            // The transmitter altitude is ground height plus antenna height; for example,
            // "350+120" becomes 470, and unparsable numbers give -20000.
            b.putDouble("TRANSMITTER_ALTITUDE", calculateTransmitterAltitude( m_transmitters.get(arg).altitude));
            
            return b;
        }
        
        /**
         * Caches the row's two child views in the row's tag, so that getView does not search for
         * them again when a row is reused.
         */
        private class ViewHolder
        {
                TextView text;
                ImageView image;
        }
    }	
		
	/**
	 * Formats to at most six decimals in the default locale, replaces a comma separator with a dot
	 * so Double.valueOf can parse the text, and parses it back. For example, 1.23456789 becomes
	 * 1.234568.
	 */
	double roundSixDecimalsD( double d)
	{
		DecimalFormat sixDForm = new DecimalFormat("#.######");
        return  Double.valueOf(sixDForm.format(d).replace(',', '.'));
	}
	
	/**
	 * Same round trip with at most two decimals; 3.14159 becomes 3.14.
	 */
	double roundTwoDecimalsD( double d)
	{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
        return  Double.valueOf(twoDForm.format(d).replace(',', '.'));
	}
	/**
	 * Float version of the round trip, used for the distance in the detail dialog; 12.678f becomes
	 * 12.68f.
	 */
	float roundTwoDecimalsF( float d)
	{
		DecimalFormat twoDForm = new DecimalFormat("#.##");
        return  Float.valueOf(twoDForm.format(d).replace(',', '.'));
	}
	/**
	 * The inputs are divided by one million, so coordinates are expected in millionths of a
	 * degree. The spherical law of cosines with a 6371 km radius then gives the distance in km.
	 * For example, (0, 0) and (0, 1000000) are 1° apart in longitude on the equator, which gives
	 * 0.017453 × 6371 ≈ 111.2 km.
	 */
	public double calculateDistance( double la1, double lo1, double la2, double lo2)
	{
	    final int MILLION = 1000000;
	    final int EARTH_RADIUS_KM = 6371;
	    
	    double lat1 = la1/MILLION;
	    double lon1 = lo1/MILLION;	    
	    double lat2 = la2/MILLION;
	    double lon2 = lo2/MILLION;
	    
	    final double lat1Rad = Math.toRadians(lat1);
	    final double lat2Rad = Math.toRadians(lat2);
	    final double deltaLonRad = Math.toRadians(lon2 - lon1);
	    
	    double dist = Math.acos(Math.sin(lat1Rad) * Math.sin(lat2Rad) + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.cos(deltaLonRad)) * EARTH_RADIUS_KM;
	    return dist;
	}
	
	// Altitude text is "ground+antenna[/...]"; returns -20000 if the numbers can't be parsed
	private static int calculateTransmitterAltitude(String sAltitudeText)
	{
		// -20000 is returned unless both numbers in the first segment parse.
		int i = -20000;
		// Only the part before the first "/" is used; "250+180/260+50" gives 430.
		String[] sAltitudes = sAltitudeText.split("/");
		if( sAltitudes.length != 0)
		{           			
			String sFirst = sAltitudes[0];
			// The first segment must contain '+'; substring splits it into the ground part and the
			// antenna part around it.
			int iPlus = sFirst.indexOf('+');
			String[] sParts = { sFirst.substring(0, iPlus), sFirst.substring(iPlus+1) };

       		int groundAltitude = 0;
       		int antennaHeight = 0;
       		try
       		{
       			groundAltitude = Integer.parseInt(sParts[0]);
       			antennaHeight = Integer.parseInt(sParts[1]);
       			
       			i = groundAltitude + antennaHeight;
       		}
       		catch( Exception e)
       		{           			
       		}
		}
		return i;
	}
	
    /**
     * Reloads the six country flags and the sort order, then rebuilds the list. Because onResume
     * also follows onCreate, the list shown at start already reflects the stored settings.
     */
    @Override
    public void onResume()
    {	    	
        super.onResume();

        m_bShowSVK = m_application.settings().getBoolean("showSVK", true);
        m_bShowCZE = m_application.settings().getBoolean("showCZE", true);
        m_bShowPOL = m_application.settings().getBoolean("showPOL", true);
        m_bShowHUN = m_application.settings().getBoolean("showHUN", true);
        m_bShowAUT = m_application.settings().getBoolean("showAUT", true);
        m_bShowUKR = m_application.settings().getBoolean("showUKR", true);
        
        int order = m_application.settings().getInt("transmitterOrder", 0);
        switch( order)
        {
        	case 0:
        		m_transmitterOrder = TransmitterOrder.ESignalPower;
        		break;
        	case 1:
        		m_transmitterOrder = TransmitterOrder.EDistance;
        		break;
        	default:
        		m_transmitterOrder = TransmitterOrder.ESignalPower;
        		break;
        }

        processTransmitterList();
    }
    
    /**
     * Takes the visible subset of m_transmitters, computes each holder's power ratio within that
     * subset, sorts by the chosen order and installs a fresh adapter. The holders are shared with
     * m_transmitters, so powerRatio is written onto the same objects.
     */
    public void processTransmitterList()
    {
		// Sorts ascending by distance in km, nearest first.
		Comparator<TransmitterHolder> comparatorDistance = new Comparator<TransmitterHolder>() 
		{
	        @Override
	        public int compare(TransmitterHolder object1, TransmitterHolder object2) 
	        {
	        	int i = 0;
	        	if( object1.distance < object2.distance)
	        	{
	        		i = -1;
	        	}
	        	else if( object1.distance > object2.distance)
	        	{
	        		i = 1;
	        	}
	        	else if( object1.distance == object2.distance)
	        	{
	        		i = 0;
	        	}
	            return i;
	        }
		};
		
		Comparator<TransmitterHolder> comparatorSignalStrength = new Comparator<TransmitterHolder>() 
		{
	        @Override
	        public int compare(TransmitterHolder object1, TransmitterHolder object2) 
	        {
	        	int i = 0;
	        	
	        	// this is reversed order, so the user gets the list in order from strongest to weakest
	        	if( object1.signalStrength < object2.signalStrength)
	        	{
	        		i = 1;
	        	}
	        	else if( object1.signalStrength > object2.signalStrength)
	        	{
	        		i = -1;
	        	}
	        	else if( object1.signalStrength == object2.signalStrength)
	        	{
	        		i = 0;
	        	}
	            return i;
	        }
		};
		
        // Only holders whose country flag is true are copied; m_transmitters keeps every entry in
        // its original order.
        ArrayList<TransmitterHolder> transmitters = new ArrayList<TransmitterHolder>();
	 	for( TransmitterHolder th : m_transmitters)
	 	{	        	
	 		boolean bShow = false;
	 		// A holder with no recognised country has no setting and stays hidden.
	 		if( th.country != null)
	 		switch( th.country)
        	{
        		case SVK:
        			bShow = m_bShowSVK;
        			break;
        		case AUT:
        			bShow = m_bShowAUT;
        			break;
        		case CZE:
        			bShow = m_bShowCZE;
        			break;
        		case HUN:
        			bShow = m_bShowHUN;
        			break;
        		case POL:
        			bShow = m_bShowPOL;
        			break;
        		case UKR:
        			bShow = m_bShowUKR;
        			break;
        	}
	 		if( bShow)
	 		{
	 			transmitters.add(th);
	 		}
	 	}
	 	
	 	// Each powerRatio is relative to the strongest visible transmitter. For example, with a
	 	// 100 kW maximum, a 25 kW transmitter gets 0.25. When the maximum is 0, the ratios keep
	 	// their previous values, and hidden holders are never updated.
	 	double maxPowerKw = 0;
	 	for( TransmitterHolder th : transmitters)
	 	{	
	 		maxPowerKw = Math.max(maxPowerKw, th.powerkW);
	 	}	 	
	 	if( maxPowerKw > 0)
	 	{
		 	for( TransmitterHolder th : transmitters)
		 	{	        	
		 		th.powerRatio = th.powerkW / maxPowerKw;
		 	}	
	 	}
	 	
	 	if( m_transmitterOrder == TransmitterOrder.EDistance)
	 	{
	 		Collections.sort(transmitters, comparatorDistance);
	 	}
	 	else if( m_transmitterOrder == TransmitterOrder.ESignalPower)
	 	{
	 		Collections.sort(transmitters, comparatorSignalStrength);
	 	}
                        
        // The ListView receives a new adapter and new listeners on each rebuild, so positions
        // always refer to the current filtered list.
        m_efAdapter = new EfficientAdapter(this);
        m_efAdapter.setTransmitters(transmitters);
        
        m_transmittersListView.setOnItemLongClickListener(m_efAdapter);
        m_transmittersListView.setOnItemClickListener(m_efAdapter);
        m_transmittersListView.setAdapter(m_efAdapter);
    }
    
    /**
     * Converts each slash-separated kW value to dBW as 30 + 10·log10(kW), since 1 kW is 1000 W,
     * which is 30 dBW. A zero prints as "__". "100/0/2.5" gives "50.00/__/33.98", and a
     * non-numeric segment throws NumberFormatException.
     */
    private String convertERPtoERPdbW(String power)
    {
    	String output = "";
    	String[] powers = power.split("/");
    	int i = 0;
    	int lastIndex = powers.length - 1;
    	for( String s : powers)
    	{    		
    		double dPower = Double.parseDouble(s);
    		String s1 = (dPower == 0) ? "__" : String.format("%2.2f", ( 30 + 10 * Math.log10(dPower)));
    		output += s1;
    		if( i != lastIndex)
    		{
    			output += "/";
    		}	
    		i++;
    	}
    	
    	return output;
    }
    
    /**
     * Each slash-separated frequency f becomes 15000/f to two decimals, which is half the
     * wavelength in centimetres when f is in MHz. A zero prints as "__"; for example, "600/0"
     * gives "25.00/__".
     */
    private String convertFrequenciesToDipolLength(String freqInput)
    {
    	String output = "";
    	String[] frequencyArray = freqInput.split("/");
    	int i = 0;
    	int lastIndex = frequencyArray.length - 1;
		for( String sf : frequencyArray)
		{    		
    		double f = Double.parseDouble(sf);
    		String s = (f == 0) ? "__" : String.format("%3.2f", 15000.0d / f);
    		output += s;
    		if( i != lastIndex)
    		{
    			output += "/";
    		}	
    		i++;
		}    	
    	return output;
    }
    
    /**
     * First brings the azimuth into 0–360, then maps it to one of 16 sectors, each 22.5° wide and
     * centred on its direction. The even-numbered directions include their boundaries, so 11.25
     * gives N and 33.75 gives NE. For example, 100 gives E and 200 gives SSW.
     */
    public String convertAzimuthToCardinalDirection( double azimuth)
    {
    	String output = "";
    	
    	while( azimuth < 0.0d)
    	{
    		azimuth += 360.0d;
    	}
    	while( azimuth > 360.0d)
    	{
    		azimuth -= 360.0d;
    	}
    	     	
    	if( azimuth >= -11.25d && azimuth <= 11.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsN);			// North
    	}
    	else if( azimuth > 11.25d && azimuth < 33.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsNNE);		// North-Northeast
    	}
    	else if( azimuth >= 33.75d && azimuth <= 56.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsNE);			// Northeast
    	}
    	else if( azimuth > 56.25d && azimuth < 78.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsENE);		// East-Northeast
    	}    	
    	else if( azimuth >= 78.75d && azimuth <= 101.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsE);			// East
    	}
    	else if( azimuth > 101.25d && azimuth < 123.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsESE);		// East-Southeast
    	}
    	else if( azimuth >= 123.75d && azimuth <= 146.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsSE);			// Southeast
    	}
    	else if( azimuth > 146.25d && azimuth < 168.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsSSE);		// South-Southeast
    	}
    	else if( azimuth >= 168.75d && azimuth <= 191.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsS);			// South
    	}
    	else if( azimuth > 191.25d && azimuth < 213.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsSSW);		// South-Southwest
    	}
    	else if( azimuth >= 213.75d && azimuth <= 236.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsSW);			// Southwest
    	}
    	else if( azimuth > 236.25d && azimuth < 258.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsWSW);		// West-Southwest
    	}
    	else if( azimuth >= 258.75d && azimuth <= 281.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsW);			// West
    	}
    	else if( azimuth > 281.25d && azimuth < 303.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsWNW);		// West-Northwest
    	}
    	else if( azimuth >= 303.75d && azimuth <= 326.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsNW);			// Northwest
    	}
    	else if( azimuth > 326.25d && azimuth < 348.75d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsNNW);		// North-Northwest
    	}
    	else if( azimuth >= 348.75d && azimuth <= 371.25d)
    	{
    		output = (String) this.getResources().getText(R.string.CardinalDirectionsN);			// North
    	}
    	
    	return output;
    }    
	/**
	 * Set from the "polarization" key, where "v" means Vertical and "h" means Horizontal,
	 * case-insensitively; it is left null for any other value.
	 */
	enum Polarization
	{
		Horizontal,
		Vertical
	}
	/**
	 * Constant names are matched case-insensitively against the "country" value. They also select
	 * the row flag icon and the visibility setting keys in onResume.
	 */
	enum Country
	{
		SVK,
		AUT,
		CZE,
		HUN,		
		POL,
		UKR    	
	}
	/**
	 * A non-static inner class, so its constructor reads the outer m_lockedLocation to derive
	 * bearing, distance and signal strength.
	 */
	public class TransmitterHolder
	{
    	public Country country;
    	public String locationName;
    	public String transmitterName;
    	public Polarization polarization;
    	public double powerkW;
    	/**
    	 * Distance from the locked position in km. Bearing is in degrees and normalised to 0–360.
    	 */
    	public float distance;
    	public float bearing;
    	
    	/**
    	 * Written only by processTransmitterList, as a fraction of the strongest visible power.
    	 */
    	public double powerRatio;
    	/**
    	 * Average kW divided by distance squared, used only as a relative key for the
    	 * signal-strength sort.
    	 */
    	public double signalStrength;
    	
    	/**
    	 * These keep the raw slash-separated texts for display; powerkW holds their numeric
    	 * average.
    	 */
    	public String erp_kW;
    	public String multiplex;
    	public String channel;
    	public String frequencies;
    	public String m_sLatitude;
    	public String m_sLongitude;
    	public String altitude;
    	
		public Location location;
    	/**
    	 * Splits the entry on ";" and each part on "=", matching keys case-insensitively. Parts
    	 * without a value are skipped, unknown keys are ignored, and a repeated key overwrites the
    	 * earlier value.
    	 */
    	public TransmitterHolder( String stringInfo)
    	{
    		String[] categories = stringInfo.split(";");
    		
    		location = new Location("Transmitter Location");
    		
    		for( String s : categories)
    		{
    			String[] parameterAndValue = s.split("=");
    			if( parameterAndValue.length >= 2)
    			{
	    			if( parameterAndValue[0].toLowerCase().compareTo("country") == 0)
	    			{
	    				if( Country.SVK.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.SVK;
	    				}
	    				else if( Country.AUT.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.AUT;
	    				}
	    				else if( Country.CZE.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.CZE;
	    				}
	    				else if( Country.HUN.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.HUN;
	    				}
	    				else if( Country.POL.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.POL;
	    				}
	    				else if( Country.UKR.toString().toLowerCase().compareTo(parameterAndValue[1].toLowerCase()) == 0)
	    				{
	    					country = Country.UKR;
	    				}
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("frequency") == 0)
	    			{
	    				frequencies = parameterAndValue[1];	    				
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("location_name") == 0)
	    			{	    				
	    				locationName = parameterAndValue[1];
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("transmitter_name") == 0)
	    			{
	    				transmitterName = parameterAndValue[1];	    				
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("erp_kw") == 0)
	    			{
	    				// read all ERPs and use the average value
	    				erp_kW = parameterAndValue[1];
	    				// Averages all ERP values, so "100/50" gives powerkW 75.0. A non-numeric
	    				// value throws NumberFormatException.
	    				String[] powers = erp_kW.split("/");
	    				int count = 0;
	    				double total = 0;
	    		    	for( String s1 : powers)
	    		    	{
	    		    		total += Double.parseDouble(s1);
	    		    		count++;
	    		    	}
	    		    	if( count > 0)
	    		    	{
	    		    		powerkW = total/count;
	    		    	}
	    		    	else
	    		    	{
	    		    		powerkW = 0;
	    		    	}
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("channel") == 0)
	    			{
	    				channel = parameterAndValue[1];
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("polarization") == 0)
	    			{
	    				if( parameterAndValue[1].toLowerCase().compareTo("v") == 0)
	    				{
	    					polarization = Polarization.Vertical;
	    				}
	    				else if( parameterAndValue[1].toLowerCase().compareTo("h") == 0)
	    				{
	    					polarization = Polarization.Horizontal;
	    				}
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("lon") == 0)
	    			{	    				
	    				// Whole degrees come before the letter; the first four digits after it are
	    				// minutes and seconds. "17E0630" gives 17 + 6/60 + 30/3600 = 17.108333,
	    				// and W makes the result negative. At least four characters must follow
	    				// the letter.
	    				if( parameterAndValue[1].contains("E"))
	    				{
	    					String[] split = parameterAndValue[1].split("E");
    						location.setLongitude(Double.parseDouble(split[0]) + (Double.parseDouble(split[1].substring(0,2))/60.0d) + (Double.parseDouble(split[1].substring(2,4))/3600.0d));
	    					// The degree-minute-second display text is stored for the detail
	    					// dialog.
	    					m_sLongitude = GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond(parameterAndValue[1]);
	    				}
	    				else if( parameterAndValue[1].contains("W"))
	    				{
	    					String[] split = parameterAndValue[1].split("W");
    						location.setLongitude(-(Double.parseDouble(split[0]) + (Double.parseDouble(split[1].substring(0,2))/60.0d) + (Double.parseDouble(split[1].substring(2,4))/3600.0d)));
    						m_sLongitude = GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond(parameterAndValue[1]);
	    				}	    				
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("lat") == 0)
	    			{
	    				if( parameterAndValue[1].contains("N"))
	    				{
	    					// For example, "48N0915" gives 48 + 9/60 + 15/3600 = 48.154167; S
	    					// negates the result.
	    					String[] split = parameterAndValue[1].split("N");
	    					// this is text in degree minute sec. format, we have to convert it into decimal degree format.
	    					location.setLatitude( Double.parseDouble(split[0]) + (Double.parseDouble(split[1].substring(0,2))/60.0d) + (Double.parseDouble(split[1].substring(2,4))/3600.0d) );	    					
	    					m_sLatitude = GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond(parameterAndValue[1]);
	    				}
	    				else if( parameterAndValue[1].contains("S"))
	    				{
	    					String[] split = parameterAndValue[1].split("S");
	    			    	// this is text in degree minute sec. format, we have to convert it into decimal degree format.
	    					location.setLatitude(-(Double.parseDouble(split[0]) + (Double.parseDouble(split[1].substring(0,2))/60.0d) + (Double.parseDouble(split[1].substring(2,4))/3600.0d)));
	    					m_sLatitude = GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond(parameterAndValue[1]);
	    				}	    				
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("altitude_m") == 0)
	    			{
	    				altitude = parameterAndValue[1];
	    			}
	    			else if( parameterAndValue[0].toLowerCase().compareTo("mux") == 0)
	    			{
	    				multiplex = parameterAndValue[1];
	    			}
    			}
	    	}
    	
    		// bearingTo returns values from -180 to 180, so negative results are shifted; -45
    		// becomes 315. A missing lat or lon key leaves that coordinate at 0.
    		this.bearing = m_lockedLocation.bearingTo(this.location);
    		if( this.bearing < 0)
    		{
    			this.bearing += 360;
    		}
    		// distanceTo gives metres, and dividing by 1000 converts to km.
    		this.distance = m_lockedLocation.distanceTo(this.location);
    		this.distance /= 1000;
    		
    		// For example, 100 kW at 20 km gives 100/400 = 0.25. A transmitter exactly at the
    		// locked position gives Infinity and sorts first.
    		this.signalStrength = powerkW / distance / distance;
    	}
	}
	/**
	 * Returns true when any network whose type name is WIFI or MOBILE is connected. Any exception
	 * during the check yields false.
	 */
	private boolean HasNetworkConnection()
	 {
	  try{
	   boolean HaveConnectedWifi = false;
	   boolean HaveConnectedMobile = false;

	   ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo[] netInfo = cm.getAllNetworkInfo();

	   for (NetworkInfo ni : netInfo) 
	   {
	    if (ni.getTypeName().equalsIgnoreCase("WIFI"))           
	     if (ni.isConnected())
	      HaveConnectedWifi = true;
	    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))           
	     if (ni.isConnected())
	      HaveConnectedMobile = true;
	   }
	   return HaveConnectedWifi || HaveConnectedMobile;
	  }catch(Exception e){}
	  
	  return false;
	 }
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}	
}
