/*
 * Draws the terrain profile along the great-circle path between a user and a transmitter, with a
 * straight line of sight drawn over it. onCreate reads both coordinates and altitudes from the
 * intent extras. It samples points along the path with getLocationsBetweenUserAndTransmitter,
 * turns them into an elevation query with createGoogleApisUrlFromLocations, and fetches the XML
 * reply through readXml on a worker thread. The elevations are then paired with distances by
 * createPairedList and plotted with a tick spacing from calculateStep. For long paths the
 * distances switch from metres to kilometres, and any failure shows a Toast and finishes the
 * activity.
 */
package com.valradex;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapAndElevationProfileActivity extends Activity {

        private XYPlot mySimpleXYPlot = null;
        /**
         * Path length in metres beyond which the domain axis, its values and its tick step are
         * given in kilometres instead of metres.
         */
        private static int metersVsKilometersLimit = 10000;
        /**
         * Number of path segments, so count+1 points (101) go into a single query;
         * getLocationsBetweenUserAndTransmitter accepts only 1 to 200 and otherwise returns null,
         * which makes URL building throw into the catch below.
         */
        private static int locationsCountOnOrthodrome = 100;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                Location locUser = new Location("");
                Location locTransmitter = new Location("");

                // Bundle.getDouble yields 0.0 for any missing key, so an absent altitude reads as
                // sea level.
                Bundle extras = getIntent().getExtras(); 
                locUser.setLatitude(extras.getDouble("USER_LATITUDE"));
                locUser.setLongitude(extras.getDouble("USER_LONGITUDE"));
                locTransmitter.setLatitude(extras.getDouble("TRANSMITTER_LATITUDE"));
                locTransmitter.setLongitude(extras.getDouble("TRANSMITTER_LONGITUDE"));
                double user_altitude = extras.getDouble("USER_ALTITUDE");
                double transmitterAltitude = extras.getDouble("TRANSMITTER_ALTITUDE");
                try 
                {
                	Location[] routeLocations = getLocationsBetweenUserAndTransmitter(locUser, locTransmitter, locationsCountOnOrthodrome);
	                
	                final String sUrl = createGoogleApisUrlFromLocations(routeLocations);
	                // The platform refuses network I/O on the UI thread, so the fetch runs on its own
	                // thread, which this one waits for.
	                final Number[][] fetched = new Number[1][];
	                Thread fetch = new Thread() { public void run() { fetched[0] = readXml(sUrl); } };
	                fetch.start();
	                // join blocks this thread until the fetch ends, and it also makes the worker's
	                // write to fetched[0] visible here.
	                fetch.join();
	                Number[] elevations = fetched[0];
	                
	                // readXml returns null when the request or parse fails, or when the reply has
	                // no status element.
	                if (elevations == null)
	                {
	                	// cannot read the elevation data from GoogleApis
                        Toast toast = Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getText(R.string.CanNotObtainElevationData),
                                        Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
	                }
	                else
	                {
	                	// elevation data is valid, continue
	                	float distance = locUser.distanceTo(locTransmitter);
	                	Number[] xySeries = createPairedList(elevations, distance);
	                	float step = calculateStep(distance);
	                        
		                // Index 1 is the first elevation, the ground at the user's end. If there
		                // were fewer than two samples, xySeries is empty and this throws into the
		                // outer catch. A reported altitude above the ground raises the start of
		                // the line of sight.
		                double userElevationFromGoogle = xySeries[1].doubleValue();
	        	        if ((user_altitude) > userElevationFromGoogle)
		        		{
		        			userElevationFromGoogle = user_altitude;
		        		}
	                	// Two interleaved points, (0, start height) and (path length, end height),
	                	// give the straight line of sight.
	                	Number[] xySeriesDirect = new Number[4];
	                	xySeriesDirect[0] = 0;
	                	xySeriesDirect[1] = userElevationFromGoogle;
	                	// Converted to the same unit as the terrain x values, e.g. 25000 m becomes
	                	// 25.
	                	xySeriesDirect[2] = (distance < metersVsKilometersLimit) ? distance : (distance / 1000);
	                	
			            // The last y value is the ground elevation at the transmitter end, used
			            // unless the given transmitter altitude is higher.
			            double groundTransmitterAltitudeFromMap = xySeries[xySeries.length - 1].doubleValue();
	    	    		if (transmitterAltitude > groundTransmitterAltitudeFromMap)
	    	    		{
	    	    			groundTransmitterAltitudeFromMap = transmitterAltitude;
	    	    		}
	                	xySeriesDirect[3] = groundTransmitterAltitudeFromMap;
	                	
	                	setContentView(R.layout.map_and_elevation_profile);
	                	
	        	        // initialize our XYPlot reference:
	        	        mySimpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
	        	        
	        	        XYSeries seriesDirect = null;
	        	        XYSeries series1 = null;
	        	        try
	        	        {
	        	        	seriesDirect = new SimpleXYSeries(Arrays.asList(xySeriesDirect), 
		        	        SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, 
		        	        "");
	        	        	series1 = new SimpleXYSeries(Arrays.asList(xySeries), 
		        	        SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, 
		        	        "");
	        	        }
	        	        catch(Exception e)
	        	        {
	        	        	return;
	        	        }
	        	        
	        	        // Terrain series uses line, vertex and fill colours; the line of sight
	        	        // below gets no fill.
	        	        LineAndPointFormatter series1Format = new LineAndPointFormatter(
	        	                        Color.rgb(0, 200, 0),
	        	                        Color.rgb(0, 100, 0),
	        	                        Color.rgb(150, 190, 150), null);
	        	        LineAndPointFormatter seriesDirectFormat = new LineAndPointFormatter(
		        	                Color.rgb(200, 0, 0),
		        	                Color.rgb(100, 1, 0),
		        	                null, null);

	        	        mySimpleXYPlot.addSeries(seriesDirect, seriesDirectFormat);
	        	        mySimpleXYPlot.addSeries(series1, series1Format);
	        	        
	        	        mySimpleXYPlot.setTicksPerRangeLabel(2);	
	        	        mySimpleXYPlot.setRangeLabel((String)getResources().getText(R.string.ElevationLabel));
	        	        
	        	        String sDomainLabel = "";
	        	        if (distance < metersVsKilometersLimit)
	        	        {
	        	        	sDomainLabel = (String)getResources().getText(R.string.DistanceLabelMeters);
	        	        }
	        	        else
	        	        {
	        	        	sDomainLabel = (String)getResources().getText(R.string.DistanceLabelKilometers);
	        	        }
	        

	        	        mySimpleXYPlot.setDomainLabel(sDomainLabel);

	        	        mySimpleXYPlot.setTicksPerDomainLabel(2);
	        	        mySimpleXYPlot.setDomainStepValue(5);
	        	        mySimpleXYPlot.setMarkupEnabled(false);
	        	        mySimpleXYPlot.getLegendWidget().setHeight(0);

	        	        mySimpleXYPlot.setTitle((String)getResources().getText(R.string.ElevationProfile));
	        	        // Range ticks every 50 elevation units; domain ticks use calculateStep,
	        	        // already in the x unit.
	        	        mySimpleXYPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 50);
	        	        mySimpleXYPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, step);
	        	        // "#" prints whole numbers only, so kilometre ticks such as 2.5 show
	        	        // rounded.
	        	        mySimpleXYPlot.setDomainValueFormat(new DecimalFormat("#"));
	        	        mySimpleXYPlot.setRangeValueFormat(new DecimalFormat("#"));
	                }
                }
                catch (Exception e)
                {
                	// some exception has been thrown => finish the activity
                	String m = e.getMessage();
                    // The message may be null when the exception carries none.
                    Toast.makeText(
                    		getApplicationContext(), 
                    		m, 
                    		Toast.LENGTH_SHORT)
                         .show();
                    finish();
                }
        }

        /**
         * Opens the URL, parses the reply into a DOM and returns one elevation per result element,
         * in document order, truncated to int. Returns null on any I/O or parse failure.
         */
        private Number[] readXml(String sUrl)
        {
            Number[] valueList = null;
	    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    	try
	    	{
	    		// refuse document type declarations and thus external entities
	    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	}
	    	catch (ParserConfigurationException e)
	    	{
	    		// feature not supported by this parser
	    	}
	    	Document doc;
	    	try
	    	{
	    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
				URL url = new URL(sUrl);
				InputStream inputStream = url.openStream();
				try
				{
					doc = dBuilder.parse(inputStream);
				}
				finally
				{
					// The finally block closes the stream even when parse throws.
					inputStream.close();
				}
	    	}
	    	catch (Exception e)
	    	{
	    		return valueList;
	    	}
	    	
    		doc.getDocumentElement().normalize();
    		Element ele = doc.getDocumentElement();
    		// Only checks that some status element exists, whatever its text says.
    		NodeList nl = ele.getElementsByTagName("status");
    		int count = nl.getLength();
    		if (count != 0)
    		{
    			nl = ele.getElementsByTagName("result");
    			int resultCount = nl.getLength();
    		
    			valueList = new Number[resultCount];
    			
	    		for (int i = 0; i < resultCount; i++)
	    		{
    				Element el = (Element) nl.item(i);
    				String textVal = getTextValue(el, "elevation");
    				// The cast truncates toward zero, so 245.7 becomes 245; a missing or repeated
    				// elevation tag yields getTextValue's default 100000.
    				valueList[i] = (int)Float.parseFloat(textVal);
	    		}
    		}
            return valueList;
        }

        /**
         * Returns the text of the first child node of the only descendant named tagName. With zero
         * or several matches it returns the fixed fallback "100000".
         */
        private static String getTextValue(Element ele, String tagName) 
        {
            String textVal = "100000";
            NodeList nl = ele.getElementsByTagName(tagName);
            if (nl.getLength() != 1)
            {
            	return textVal; 
            }
        	
            Element el = (Element) nl.item(0);            
            Node nne = el.getFirstChild();
            textVal = nne.getNodeValue();
            return textVal;
        }

        /**
         * Joins the points as lat,lng pairs separated by '|' after the base URL, which can be
         * overridden by the system property elevation.api.url. Two points give
         * ...?locations=48.1,17.1|48.2,17.2&sensor=false; an empty array returns null.
         */
        private static String createGoogleApisUrlFromLocations(Location[] locations)
        {
        	String sValue = null;
        	if (locations.length >= 1)
        	{
        		sValue = System.getProperty("elevation.api.url", "http://maps.googleapis.com/maps/api/elevation/xml") + "?locations=";
        		int i = 0;
        		for (i = 0; i < (locations.length - 1); i++)
        		{
        			Location loc = locations[i];        		
        			sValue = sValue.concat(roundDouble(loc.getLatitude()) + "," + roundDouble(loc.getLongitude()) + "|");
        		}
        		// for loop ended before the last element
        		Location loc = locations[i]; 
       			sValue = sValue.concat(roundDouble(loc.getLatitude()) + "," + roundDouble(loc.getLongitude()));
        		sValue = sValue.concat("&sensor=false");
        	}
        	return sValue;
        }
        
        /**
         * Going through Double.toString first rounds the shortest decimal form, not the exact
         * binary value, and the final toString drops trailing zeros, so 17.1 stays "17.1".
         */
        private static String roundDouble(double d)
        {
        	// Rounds half up to 5 decimals, so 48.1234567 becomes "48.12346". This keeps the query
        	// string short.
        	return Double.toString(new BigDecimal(Double.toString(d)).setScale(5, RoundingMode.HALF_UP).doubleValue());
        }
        
        /**
         * Destination-point formula on a sphere of radius 6378000 m: the angular distance is
         * distance/rEarth, so 6378 m is 0.001 rad. Latitude comes from the spherical law of
         * cosines and longitude from the bearing's east component.
         */
        private static Location getLocationForLocationBearingAndDistance(Location loc, double bearing, double distance)
        {
        	float rEarth = 6378000;
    		double epsilon = 0.000001;
    	    double rlat1 = Math.toRadians(loc.getLatitude());
    	    double rLon1 = Math.toRadians(loc.getLongitude());
    	    double rBearing = Math.toRadians(bearing);
    	    double rDistance = distance / rEarth;

    		double rLat = Math.asin(Math.sin(rlat1)*Math.cos(rDistance) + Math.cos(rlat1)*Math.sin(rDistance)*Math.cos(rBearing));

    	    double rLon;
    	    // At a pole cos(rLat) is near zero and longitude is undefined, so the start longitude
    	    // is kept.
    	    if (Math.abs(Math.cos(rLat)) < epsilon)
    	    { // Endpoint a pole
    	      rLon=rLon1;
    	    }
    	    else {
    	      // Adding π, taking the remainder by 2π and subtracting π brings the longitude back
    	      // into the −π to π range for sums that overshoot +π.
    	      rLon=((Math.asin(Math.sin(rBearing)*Math.sin(rDistance)/Math.cos(rLat))+rLon1+Math.PI) % (2.0d*Math.PI)) - Math.PI;
    	    }

			Location locTarget = new Location("");
			locTarget.setLatitude(Math.toDegrees(rLat));
			locTarget.setLongitude(Math.toDegrees(rLon));
			return locTarget;
        }

        /**
         * Returns count+1 points: the two inputs themselves at the ends and evenly spaced points
         * along the initial bearing from the user between them. A 10 km path with count 100 gives
         * a point every 100 m. Outside 1 to 200 it returns null.
         */
        private static Location[] getLocationsBetweenUserAndTransmitter(Location locUser, Location locTransmitter, int count)
        {
        	Location[] locs = null;
        	if ((count >= 1) && (count <= 200)) 
        	{
	        	locs = new Location[count+1];
	        	float distance = locUser.distanceTo(locTransmitter);
	        	double distanceStep = distance / count;
	        	double bearing = locUser.bearingTo(locTransmitter);
	        	locs[0] = locUser;
	        	locs[count] = locTransmitter;
	        	for (int i=1; i < count; i++)
	        	{
	        		locs[i] = getLocationForLocationBearingAndDistance(locUser, bearing, distanceStep*i);
	        	}
        	}
        	return locs;
        }
        
        /**
         * Converts e.g. 3 samples of elevation (10, 13, 12) occurring on direct path between transmitter and 
         * receiving location over a distance of 1000m into the interleaved
         * distance/elevation list (0, 10, 500, 13, 1000, 12).
         * Distances are given in kilometers when the total distance exceeds the limit.
         * 
         * Used for plotting elevation samples with androidplot.
         * @param inputNumbers elevation samples
         * @param distance total distance in meters
         * @return interleaved list, empty for fewer than 2 samples
         */
        private static Number[] createPairedList(Number[] inputNumbers, float distance)
        {
            int length = inputNumbers.length;
            Number[] outputNumbers;
            if (length < 2)
            {
                outputNumbers = new Number[0];
            }
            else
            {
	            outputNumbers = new Number[2 * length];
	                
	    		// Scale factor to kilometres for long paths, matching calculateStep and the domain
	    		// label.
	    		float f = (distance > metersVsKilometersLimit) ? 0.001f : 1.0f;
	    		// Assumes samples are evenly spaced as produced by
	    		// getLocationsBetweenUserAndTransmitter. For 15000 m and 101 samples the step is
	    		// 150 m, so sample 10 sits at 1.5 km.
	    		float step = distance / (length - 1);
	        	for (int i = 0; i < length; i++)
	        	{
	        		outputNumbers[2*i] = (i*step) * f;
        			outputNumbers[2*i+1] = inputNumbers[i];
	        	}
            }
        	return outputNumbers;
        }
        
        /**
         * Aims for about eight domain ticks: the length divided by 8 is rounded up to the next
         * value of a 1-2-5 sequence from 100 to 10,000,000 m. For 3000 m, 375 becomes 500; for
         * 50000 m, 6250 becomes 10000.
         */
        private static float calculateStep(float difference)
        {
        	float temp = difference / 8.0f;
    		if (temp < 100)
    		{
    			temp = 100;
    		}
    		else if (temp < 200)
    		{
    			temp = 200;
    		}
    		else if (temp < 500)
    		{
    			temp = 500;
    		}
    		else if (temp < 1000)
    		{
    			temp = 1000;
    		}
    		else if (temp < 2000)
    		{
    			temp = 2000;
    		}
    		else if (temp < 5000)
    		{
    			temp = 5000;
    		}
    		else if (temp < 10000)
    		{
    			temp = 10000;
    		}
    		else if (temp < 20000)
    		{
    			temp = 20000;
    		}
    		else if (temp < 50000)
    		{
    			temp = 50000;
    		}
    		else if (temp < 100000)
    		{
    			temp = 100000;
    		}
    		else if (temp < 200000)
    		{
    			temp = 200000;
    		}
    		else if (temp < 500000)
    		{
    			temp = 500000.0f;
    		}
    		else if (temp < 1000000)
    		{
    			temp = 1000000.0f;
    		}
    		else if (temp < 2000000)
    		{
    			temp = 2000000.0f;
    		}
    		else if (temp < 5000000)
    		{
    			temp = 5000000.0f;
    		}
    		else
    		{
    			temp = 10000000.0f;
    		}
    		// Long paths plot x in kilometres, so the step is converted too; the 50000 m example
    		// yields 10.
    		if (difference > metersVsKilometersLimit)
    		{
    			temp /= 1000.0f;
    		}
        	return temp;
        }
        
}
