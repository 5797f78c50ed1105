/*
 * Static helpers for an Android map app: reading text from a URL in three different ways, building
 * a map overlay of parking areas filtered by saved preferences, saving and loading the
 * parking-area map with Java serialization, reading and writing app-private text files, and
 * parsing named positions from JSON. The methods share no mutable state. Almost every method
 * catches its own errors and returns a fallback value (null, an empty string, zero or a partly
 * filled result), so callers must check the result rather than expect an exception.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some generic helper methods
 * 
 */
public class Util {
	private static final String TAG = "(*) Pbolaget Util";
	private static final boolean DEBUG = false;
	/**
	 * The "\A" delimiter matches only the start of input, so next() returns the whole stream as
	 * one token. Any failure, including an empty stream (next() throws NoSuchElementException), is
	 * caught and gives null.
	 */
	public static String stringFromUrl(String url) {
		String data = null;
		try {
			URL u = new URL(url); 
			InputStream is = (InputStream) u.getContent(); 
			try {
				data = new Scanner( is ).useDelimiter("\\A").next(); 
			} finally {
				is.close();
			}
		} catch ( Exception e ) {
			Log.e( TAG, " Error loading data from server " + url );
		}
		return data;
	}
	
	
	/**
	 * Lines are joined with no separator, so a body "a\nb" comes back as "ab". Because data grows
	 * line by line, an IOException part way through returns the lines read so far. It returns ""
	 * on a bad URL.
	 */
	public static String stringFromUrl2(String address) {
		String data = "";
		int linecount = 0;
		
		try {
			URL url = new URL(address);                             
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));             
                                                                
            String inputLine;                                       
            try {
                while ((inputLine = in.readLine()) != null) {           
                    data += inputLine;                              
                    Log.d(TAG, "# " + linecount + "     current heap=" + Debug.getNativeHeapSize());
                    linecount++;                                    
                }                                                       
            } finally {
                in.close();                                             
            }
	        }catch(MalformedURLException me){
	        		Log.d(TAG,"URL err");
	                me.printStackTrace();   
	        }catch(IOException ioe){
	        		Log.d(TAG,"IO err");
	                ioe.printStackTrace();
	        }
	    	
		return data;
	}
		
	
	/**
	 * Copies the body in 1024-char chunks decoded as UTF-8. The counter counts chunks, not lines.
	 * Since data is only set after the loop, any failure or a null content stream returns "".
	 */
	public static String stringFromUrl3(String address) {
		String data = "";
		int linecount = 0;
		
		try {
			URL url = new URL(address);   

			InputStream inputStream = (InputStream) url.getContent();
			if (inputStream != null) {
				Writer writer = new StringWriter();
				
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
						Log.d( TAG, "# " + linecount + "     current heap=" + Debug.getNativeHeapSize() + " Alloc=" + Debug.getNativeHeapAllocatedSize() + " Free=" + Debug.getNativeHeapFreeSize());
						linecount++;
					}
				} finally {
					inputStream.close();
				}
				Log.d( TAG, "Done DATA write. Lines=" + linecount + "     current heap=" + Debug.getNativeHeapSize() + " Alloc=" + Debug.getNativeHeapAllocatedSize() + " Free=" + Debug.getNativeHeapFreeSize());
				data = writer.toString();
			}
		} catch ( MalformedURLException me ) {
			me.printStackTrace();
		} catch ( IOException ioe ) {
			ioe.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Generate an itemized overlay based on all loaded and cached ParkingAreas
	 * in allP. Will check preferences for what to display.
	 */
	public static ParkingAreaItemizedOverlay Hash2ParkingAreaItemizedOverlay( MapView cMapView, ConcurrentHashMap<String, ParkingArea> allP, Drawable pin ) {
		// Each visible area is added at most once: the else-if chain stops at the first branch
		// that matches.
		ParkingAreaItemizedOverlay cOverlay = new ParkingAreaItemizedOverlay( pin, cMapView, allP );
		
		// Read local preferences for what to display..
		SortedSet<String> selectedResidentialCodes = new TreeSet<String>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( cMapView.getContext() );
		boolean car = prefs.getBoolean( "showCarP", true );
		boolean bus = prefs.getBoolean( "showBusP", false );
		boolean mc = prefs.getBoolean( "showMcP", false );
		boolean hcp = prefs.getBoolean( "showHcpP", false );
		boolean street = prefs.getBoolean( "showStreetP", false );
		boolean garage = prefs.getBoolean( "showGarageP", true );
		boolean time = prefs.getBoolean( "showTimeP", false );
		boolean residential = prefs.getBoolean( "residential", false );
		int minNoOfP = prefs.getInt( "minNoOfP", 1 );
		// The selection is stored as one ", "-joined string, e.g. "A0, B2" gives {"A0", "B2"}.
		// Empty pieces are dropped, so a stored "" leaves the set empty.
		String rawSelected = prefs.getString( "selectedResidential", "" );
		if ( rawSelected.length() >= 1 ) {
			String[] savedSelected = rawSelected.split( ", " );
			for ( int k=0; k<savedSelected.length; k++ ) {
				if ( savedSelected[k].length() > 0 ) {
					selectedResidentialCodes.add( savedSelected[k] );
				}
			}
		}
		
		try {
			for ( Map.Entry<String, ParkingArea> parking : allP.entrySet() ) {		
				ParkingArea p = parking.getValue();
				double lat = p.getLatitude();
				double lon = p.getLongitude();
				if(p.isVisible()){
					//Filter output to preferred areas and type of parking
					if ( residential ) {		// Only Residential
						// In residential mode, only residential areas are shown and the type, kind
						// and count preferences are ignored. An empty selection shows every
						// residential area. A code ending in "0" selects a whole group by first
						// character: area "B3" matches a selected "B0". An empty area string makes
						// charAt(0) throw, which ends the whole loop.
						if ( p.isResidential() && selectedResidentialCodes.size() == 0 ) {
							// GeoPoint takes microdegrees: latitude 59.33 becomes 59330000, and
							// the int cast truncates toward zero.
							cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
						} else if ( p.isResidential() && selectedResidentialCodes.contains( "" + ( p.getResidentialArea().charAt(0) ) + "0" ) ) {	// Filter by: Specified area
							cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
						} else if ( p.isResidential() && selectedResidentialCodes.contains( p.getResidentialArea() ) ) {						// Filter by: Specified residential areas
							cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
						}
					} else if( ( p.isBusParking() && bus ) || ( p.isMCParking() && mc ) ) {	// Bus or MC marker, always show
						// Bus and MC areas skip the street/garage/time and minimum-count checks
						// below.
						cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
					} else if ( ( p.isCarParking() && car ) || ( p.isBusParking() && bus ) || ( p.isMCParking() && mc ) || ( p.isHcpParking() && hcp ) ) {		// Regular parking..
						if ( ( p.isStreetArea() && street ) || ( p.isGarageArea() && garage ) || ( p.isTimeLimitedArea() && time ) ) {
							// A minimum of 1 or less turns the count check off. With a minimum of
							// 5, an area with 4 spaces is skipped.
							if ( minNoOfP > 1 ) {
								if ( p.getParkingSpaces() >= minNoOfP ) {
									cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
								}
							} else {
								cOverlay.addOverlay( new OverlayItem( new GeoPoint((int)(lat*1e6), (int)(lon*1e6)), p.getName(), p.getId() ));
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			// Any exception stops the loop, and the overlay is returned with only the items added
			// so far.
			e.printStackTrace();
		}
		return cOverlay;
	}
	
	
	/**
	 * params[0] is the file name. Passing no params throws ArrayIndexOutOfBoundsException, which
	 * is not caught. Before writing, every area with nonzero availability is changed in memory,
	 * not only in the saved copy. Returns the time in milliseconds after a successful write, or 0
	 * on IOException.
	 */
	public static long serializeHashToDisk( ConcurrentHashMap<String, ParkingArea> hash, String... params ) {
    	String fileName = params[0];
		
		long timestamp = 0;
		Log.d( TAG, "serializeHashToDisk, write " + fileName + "  Objects:" + hash.size() );
    	try{
			Iterator<ParkingArea> i = hash.values().iterator();
			while(i.hasNext()){
			    ParkingArea parea = i.next();
			    if (parea.getAvailability() != 0) {
			   	  parea.setAvailability(0);
			   	  parea.setParkingSpacesAvailable(-10); // Force unknown state!
			    }
			  }
			OutputStream file = new FileOutputStream( fileName );
			OutputStream buffer = new BufferedOutputStream( file );
			ObjectOutput output = new ObjectOutputStream( buffer );
			try{
			  output.writeObject( hash );
			}
			finally{
			  // Closing the ObjectOutputStream flushes the buffer and closes the file stream
			  // beneath it.
			  output.close();
			}
			// The timestamp is taken only after close, so it marks a fully flushed file.
			timestamp = System.currentTimeMillis();
	    }  
	    catch( IOException ex ){
	    	Log.d( TAG, "serializeHashToDisk Error saving", ex );
	    }
	    return timestamp;
    }
	
	
    @SuppressWarnings("unchecked")
	public static ConcurrentHashMap<String, ParkingArea> deserializeHashFromDisk( String... params) {
    	// Returns null if the file is missing or unreadable, or if a class cannot be found. A file
    	// holding some other type fails the unchecked cast with a ClassCastException, which is not
    	// caught.
    	String fileName = params[0];
		try {
			InputStream file = new FileInputStream( fileName );
			InputStream buffer = new BufferedInputStream( file );
			ObjectInput input;
			try {
				input = new ObjectInputStream ( buffer );
			} catch ( IOException ex ) {
				// If the stream header cannot be read, no ObjectInputStream exists yet to close,
				// so the file is closed directly before rethrowing.
				file.close();
				throw ex;
			}
			try{
			  return (ConcurrentHashMap<String, ParkingArea>) input.readObject();
			}
			finally{
			  input.close();
			}
		}  
		catch( ClassNotFoundException ex ) {
			Log.d( TAG, "deserializeHashFromDisk Cannot perform input. Class not found.", ex );
		}
		catch( IOException ex ){
			Log.d( TAG, "deserializeHashFromDisk Cannot perform input.", ex );
		}
		return null;
    }
	

	/**
	 * Keeps order, first array then second: {"a"} and {"b","c"} give {"a","b","c"}. A null array
	 * throws NullPointerException.
	 */
	public static String[] arrayConcat( String[] aFirst, String[] aSecond ) {
		List<String> both = new ArrayList<String>( aFirst.length + aSecond.length );
		Collections.addAll( both, aFirst );
		Collections.addAll( both, aSecond );
		return both.toArray( new String[both.size()] );
	}
	
	/**
	 * Reads an app-private file as UTF-8 and joins lines with no separator. On any error it
	 * returns whatever was read before the failure, so a missing file gives "".
	 */
	public static String getStringFromFile(String filePath, Context context) {
		StringBuilder returnString = new StringBuilder();
		try {
			BufferedReader fIn = new BufferedReader( new InputStreamReader(context.openFileInput(filePath),"UTF8"));
			String line = null;
			while ((line = fIn.readLine()) != null) {
				returnString.append(line);
			}
			fIn.close();
		} catch (UnsupportedEncodingException use)	{
			System.out.println( use.getMessage() );
		} catch (IOException e) {
			System.out.println( e.getMessage() );
		} catch (Exception e) {
			System.out.println( e.getMessage() );
		}

		return returnString.toString();
	}


	/**
	 * MODE_PRIVATE replaces any existing file. getBytes() uses the platform default charset,
	 * whereas getStringFromFile reads UTF-8. Null data throws NullPointerException, which is
	 * caught and logged.
	 */
	public static void saveStringToFile(String fileName, String data, Context context) {
		Log.d(TAG, "saveStringToFile " + fileName + " ->\n" + data);
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(TAG, "Null pointer (load from server error?)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a JSON array of objects with Name, Latitude and Longitude, and returns a map keyed
	 * by Name, where a later duplicate name replaces an earlier one. A malformed array, or an
	 * entry missing Name, throws JSONException out of the loop, so only the entries parsed before
	 * it are returned.
	 */
	public static ConcurrentHashMap<String, Location> getSublocalitiesPositionsFromJSON( String json ) {
		ConcurrentHashMap<String, Location> map = new ConcurrentHashMap<String, Location>();
		try {
			JSONArray arr = new JSONArray( json );
			for ( int i=0; i < arr.length(); i++ ) {
				JSONObject sub = arr.getJSONObject( i );
				String key = sub.getString( "Name" );
				Location location = new Location( "fromFile" );
				
				double lat,lng;
				try {		// Real double values expected here
					lat = sub.getDouble( "Latitude" );
					lng = sub.getDouble( "Longitude" );
				} catch ( JSONException e ) {
					Log.e( TAG, " Error parsing position for key:" + key + "  try to read as strings.." );
					// Fall back to parsing the values as strings
					String sLat = sub.getString( "Latitude" ).replace( ',', '.' ); // Swedish decimal could be ','
					String sLng = sub.getString( "Longitude" ).replace( ',', '.' );
					try {
						lat = Double.parseDouble( sLat );
						lng = Double.parseDouble( sLng );
					} catch ( NumberFormatException nfe ) {
						continue;	// No number: the entry has no position
					}
				}
				// A coordinate of exactly 0 on either axis is treated as no position, and the
				// entry is left out.
				if ( lat != 0 && lng != 0 ) {
					location.setLatitude( lat );
					location.setLongitude( lng );
					map.put( key, location );
				}
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return map;
	}
	


	
}
