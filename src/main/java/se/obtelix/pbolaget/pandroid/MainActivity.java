/*
 * Shows parking areas on a Google map. Below zoom 13.5 it shows one cluster marker per
 * sublocality, and at 13.5 or above it shows a marker for each area. onCreate wires the views,
 * restores settings from shared preferences and moves the camera. Every camera change is debounced
 * by 600 ms before getData runs. getData either draws clusters directly or starts a LoadDataASync
 * task, which reads areas from the local database for the current settings and the visible GeoBox.
 * When forced, or when the last refresh is older than five minutes, that task also asks the server
 * for changes, then redraws the markers through progress updates on the UI thread. Area marker
 * snippets hold '::'-separated fields, and the area id is the third field when one is present; the
 * tap, info window and redraw handlers all rely on it.
 */
package se.obtelix.pbolaget.pandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements OnCheckedChangeListener itself, so all eight drawer toggles share the single handler
 * onCheckedChanged.
 */
public class MainActivity 	extends SherlockFragmentActivity
							implements CompoundButton.OnCheckedChangeListener {
	private final static String TAG = "(*) MainActivity (PB)";
	private final static boolean TEST = false;
	private final static boolean DEBUG = false;
	/**
	 * LoadDataASync builds its request as BASE_URL + SERVICE_ALL + refreshedTS. On a first run
	 * with the default timestamp the URL therefore ends in GetParkingAreaList/1341403000.
	 */
	public static final String BASE_URL = "http://service.parking.example/ParkingServiceV5.svc/";
	public static final String SERVICE_ALL = "GetParkingAreaList/";
	public static final String SERVICE_SUB = "GetSublocalityList";
	private static final int LED_NOTIF = 3434;
	
	private static final int STORED_JSON = R.raw.allpbolaget5;

	private static final boolean USE_BOUNDING_BOX = true;

	/**
	 * Compared in seconds: 60*5 = 300. A load that isn't forced only contacts the server when more
	 * than 300 seconds have passed since refreshedTS.
	 */
	private static int LIVE_LOAD_CHECK_INTERVAL = 60*5; // in sec 5 min

	/**
	 * Records what the map currently shows, so getData can skip redrawing clusters that are
	 * already there. addClustersToMap and addMarkersToMap set it.
	 */
	private static final int MAP_CONTENT_NULL   = 0;    
	private static final int MAP_CONTENT_CLUSTERS   = 1;	
	private static final int MAP_CONTENT_AREAS   = 2;	
	
	private PbolagetApplication app;
	
    private int versionCode;
    private String versionName;
    private Menu mainMenu;
	private ProgressBar titleProgress;
	private TextView statusTextView;

	private GoogleMap mapView;
    private ParkeringInfoWinAdapter parkBallonAdapter; 
	/**
	 * Markers currently on the map. The list is cleared together with mapView.clear(), so
	 * showInfoWindow only searches live markers.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Area id taken from the third snippet field of the last tapped marker. A plain map tap sets
	 * it to empty, and after each load it is used to reopen that info window.
	 */
	private String currentShownMarkerId;
	/**
	 * Created on the UI thread and used to debounce camera changes: each change removes the
	 * pending mapRunnable and posts it again.
	 */
	private Handler handler = new Handler(); // for runnable
	private Runnable mapRunnable;

	private SlidingDrawer drawer;
	private LinearLayout dLayoutStd;
	private LinearLayout dLayoutRes;
	private Button drawerCloseButton;
	private Button drawerResButton;

	private NotificationManager notificationManager;

	/**
	 * Both values are in seconds, not milliseconds. refreshedTS is restored from preferences in
	 * onCreate and compared with System.currentTimeMillis()/1000 in LoadDataASync.
	 */
	private long baseRefreshedTS = 1341403000; // default unix timestamp in seconds
	private long refreshedTS = baseRefreshedTS;
    private ParkingAreaDbHelper dbh;
	private boolean initLoadDone = false;
	private boolean loadedResidentialCodes = false;

	/**
	 * Cluster data keyed by sublocality name. loadSublocalities builds it from subs.json positions
	 * and the per-key place counts held in the database.
	 */
	private ConcurrentHashMap<String,Sublocality> sublocalities;

	private ImageButton posButton;
	private ImageButton infoButton;
	private ImageButton setButton;

	/**
	 * true shows the visit-parking drawer section and false shows the residential one.
	 * saveSettings stores it as 'visit' and stores its inverse as 'residential'.
	 */
	private boolean visitParkingMode = true;

	private TextView drawerSelResText;
	/**
	 * Kept sorted, so toString() without its brackets gives a stable comma-separated list to store
	 * in preferences.
	 */
	private SortedSet<String> selectedResidentialCodes;
	/**
	 * Filled by buildResCodeDialog so the dialog's click callback can map an item index back to
	 * its code.
	 */
	private String [] residentialStrings;
	private ToggleButton toggleCar;
	private ToggleButton toggleBus;
	private ToggleButton toggleMc;
	private ToggleButton toggleHcp;
	private ToggleButton toggleStreet;
	private ToggleButton toggleGarage;
	private ToggleButton toggleTimeLimit;
	private ToggleButton toggleSat;
	private SeekBar minPSeekBar;
	private TextView minPSeekBarText;
	/**
	 * LoadDataASync replaces this whole map from its background thread. The UI thread reads it
	 * when drawing markers and when resolving an info window click.
	 */
	private ConcurrentHashMap<String, ParkingArea> allParkingAreas;
	private int mapContent = MAP_CONTENT_NULL;

	/**
	 * getData resets this to null on every call and only sets it when zoomed in with a bounding
	 * box requested. In every other case the database query receives null.
	 */
	private GeoBox box;
	private LoadDataASync dataLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The helper must exist before loadSublocalities runs on the next line, because that
		// method reads place counts from it.
		dbh = new ParkingAreaDbHelper(this);
		
		sublocalities = loadSublocalities();

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		app = (PbolagetApplication) getApplicationContext();
		// app.plus() is paired with app.minus() in onDestroy.
		app.plus();
		
		PbolagetApplication.getInstance().trackEvent("Start application", "start", "start application", 1);	

		// The drawer layout is added on top of the main content. Its views are reached both
		// through inflatedDrawerLayout and through the activity's findViewById.
		View inflatedDrawerLayout = getLayoutInflater().inflate(R.layout.drawer, null);
		int width = getWindow().getAttributes().width;
		int height = getWindow().getAttributes().height;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height);
		getWindow().addContentView(inflatedDrawerLayout, params);

		View view = getLayoutInflater().inflate(R.layout.balloon_view, null);
		parkBallonAdapter = new ParkeringInfoWinAdapter(view);

			// The getMap() result is used throughout with no null check, so the map fragment must
			// already be ready here.
			mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		
			drawer = (SlidingDrawer) findViewById(R.id.slide); 
			drawerCloseButton = (Button) inflatedDrawerLayout.findViewById(R.id.drawerCloseButton);
			drawerCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawer.animateClose();
				}
			});

			// Closing the drawer is where drawer settings take effect: they are saved, then a
			// forced server load starts.
			drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					((ImageView) findViewById(R.id.handle)).setImageResource(R.drawable.ic_settings);
					setButton.setVisibility(View.INVISIBLE);
					saveSettings();
					getData(true,true);
				}
			});
			drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					setButton.setVisibility(View.VISIBLE);
					PbolagetApplication.getInstance().trackEvent("Settings", "click", "settings", 1);
					PbolagetApplication.getInstance().trackView("/PBolagetSettingsDrawer");
				}
			});
			
		allParkingAreas = new ConcurrentHashMap<String, ParkingArea>();
			
		// setButton is assigned after the drawer listeners are registered. Those listeners only
		// run once the drawer moves, and by then the field is set.
		setButton = (ImageButton) findViewById(R.id.psettingsButton);
		setButton.setVisibility(View.INVISIBLE);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isOpened()) {
					drawer.animateClose();
				} else {
					drawer.animateOpen();
				}
			}
		});
			
		posButton = (ImageButton) findViewById(R.id.posButton);
		posButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG," €€€€€€€ "+posButton.getWidth()+" x "+posButton.getHeight());
					// The fix is read fresh from the map's own location layer. With no fix nothing
					// happens, and zoom 0 tells moveMapTo to keep the current zoom.
					app.setMyLocation(mapView.getMyLocation());
					if (app.getMyLocation()!=null) {
						try {
							moveMapTo(app.getMyLocation(), 0);
						} catch(Exception e) {
							Log.e(TAG," error moving map to user");
						}
					}
				}
		});

		infoButton = (ImageButton) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PbolagetApplication.getInstance().trackEvent("Information", "click", "info", 1);
				Intent intent = new Intent(MainActivity.this, InfoActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		drawerResButton = (Button) findViewById(R.id.dChooseResButton);
		drawerResButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildResCodeDialog();
			}
		});


		statusTextView = (TextView) findViewById(R.id.statusTextView );

		titleProgress = (ProgressBar) findViewById(R.id.titleProgress);

		toggleCar		= (ToggleButton) findViewById(R.id.dtoggleButtonCar);
		toggleBus		= (ToggleButton) findViewById(R.id.dtoggleButtonBus);
		toggleMc		= (ToggleButton) findViewById(R.id.dtoggleButtonMc);
		toggleHcp		= (ToggleButton) findViewById(R.id.dtoggleButtonHcp);
		toggleStreet	= (ToggleButton) findViewById(R.id.dtoggleButtonStreetP);
		toggleGarage	= (ToggleButton) findViewById(R.id.dtoggleButtonGarageP);
		toggleTimeLimit	= (ToggleButton) findViewById(R.id.dtoggleButtonTimeP);
		toggleSat		= (ToggleButton) findViewById(R.id.dtoggleButtonSat);
		dLayoutStd		= (LinearLayout) findViewById(R.id.drawerStdSettings);
		dLayoutRes		= (LinearLayout) findViewById(R.id.drawerResidentialSettings);
		
		drawerSelResText	= (TextView) findViewById(R.id.dChooseResText);
		
		minPSeekBarText	= (TextView) findViewById(R.id.drawerPSliderText);
		minPSeekBar		= (SeekBar) findViewById(R.id.drawerPSlider);
		// Progress runs from 0 to 50. For example, 0 or 1 gives '1 plats', 20 gives '20 platser'
		// and 50 gives 'mer än 50 platser'.
		minPSeekBar.setMax(50);
		minPSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress>49) {
					minPSeekBarText.setText("mer än 50 platser");
				} else if (progress<2) {
					minPSeekBarText.setText("1 plats");
				} else {
					minPSeekBarText.setText(progress + " platser");
				}
				if (fromUser) {
					PbolagetApplication.getInstance().trackEvent("Settings", "amount", String.valueOf(progress), 1);
				}
			}
		});

		// Version info is only written to preferences by saveSettings. If the lookup fails,
		// versionCode stays 0.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName,0);
			versionCode = pkgInfo.versionCode;
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Error getting packet manager");
		} catch (Exception e) {
			Log.e(TAG,"Error getting packet manager **");
		}
		selectedResidentialCodes = new TreeSet<String>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Positions are stored in micro degrees, so the defaults become 57700000 / 1E6 = 57.7 and
		// 11980000 / 1E6 = 11.98.
		int zoom = prefs.getInt("lastZoom", 15); // default is 15
		int lastLat = prefs.getInt("lastLat", 57700000); 
		int lastLong = prefs.getInt("lastLong", 11980000); 
		refreshedTS = prefs.getLong("lastRefreshed", refreshedTS);
		boolean showTraffic = prefs.getBoolean("showtraffic", true); 


		toggleCar.setChecked(prefs.getBoolean("showCarP", true));
		toggleBus.setChecked(prefs.getBoolean("showBusP", false));
		toggleMc.setChecked(prefs.getBoolean("showMcP", false));
		toggleHcp.setChecked(prefs.getBoolean("showHcpP", false));
		toggleStreet.setChecked(prefs.getBoolean("showStreetP", false));
		toggleGarage.setChecked(prefs.getBoolean("showGarageP", true));
		toggleTimeLimit.setChecked(prefs.getBoolean("showTimeP", false));
		toggleSat.setChecked(prefs.getBoolean("showSat", false));
		// The map type follows the saved satellite toggle before its listener is attached, so
		// restoring the toggles sends no tracking events.
		mapView.setMapType(toggleSat.isChecked() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

		visitParkingMode	= prefs.getBoolean("visit", true);
		minPSeekBar.setProgress(prefs.getInt("minNoOfP", 1));

		// as last thing set the onChecked Listener
		toggleCar.setOnCheckedChangeListener(this);
		toggleBus.setOnCheckedChangeListener(this);
		toggleMc.setOnCheckedChangeListener(this);
		toggleHcp.setOnCheckedChangeListener(this);
		toggleStreet.setOnCheckedChangeListener(this);
		toggleGarage.setOnCheckedChangeListener(this);
		toggleTimeLimit.setOnCheckedChangeListener(this);
		toggleSat.setOnCheckedChangeListener(this);
		
		// The stored value uses the 'a, b, c' form written by the residential dialog's Save
		// button. An empty value means no filter and shows 'Alla'; empty pieces are skipped when
		// splitting.
		String rawSelected = prefs.getString("selectedResidential", "");
		if (rawSelected.length()<1) {
			drawerSelResText.setText("Alla");
		} else {
			drawerSelResText.setText(rawSelected);
			String [] savedSelected = rawSelected.split(", ");
			for(int k=0;k<savedSelected.length;k++) {
				if (savedSelected[k].length()>0)
					selectedResidentialCodes.add(savedSelected[k]);
			}
		}
		
		
		// Returning true replaces the map's default marker handling, so the info window is shown
		// here instead. The id is only remembered for snippets with exactly three parts, so
		// cluster markers leave it unchanged.
		mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
					marker.showInfoWindow();
					Log.d(TAG," draw marker. "+marker.getTitle()+" POS= "+marker.getPosition().latitude+","+marker.getPosition().longitude);
					String [] info = marker.getSnippet().split("::");
					if (info.length == 3) {
						currentShownMarkerId = info[2];
					}
					return true;
			}
		});
		
		mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			public void onMapClick (LatLng position) {
				currentShownMarkerId = "";
			}
		});

		mapView.setInfoWindowAdapter(parkBallonAdapter);

		// Only snippets with three parts carry an id. The id looks up the ParkingArea in
		// allParkingAreas, which is passed to the detail activity as the 'ParkingArea' extra.
		mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				String [] info = marker.getSnippet().split("::");
				if (info.length == 3) {
					String id = info[2];
					ParkingArea p = allParkingAreas.get(id);
					Intent intent = new Intent(MainActivity.this, ParkingAreaActivity.class);
					intent.putExtra("ParkingArea", p);
					MainActivity.this.startActivity(intent);
				}
			}
		});
				
		// Rapid camera moves keep pushing the pending load back, so getData runs once, 600 ms
		// after the last change.
		mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener () {
			@Override
			public void onCameraChange (CameraPosition pos) {
				handler.removeCallbacks(mapRunnable);
				handler.postDelayed(mapRunnable, 600);
			}
		});
		// Assigned after the listener is registered; the listener only reads it when the camera
		// actually changes.
		mapRunnable = new Runnable() {
			public void run () {
				Log.d(TAG, " getData (bg runnable)");
				getData(false,true);
			}
		};

		mapView.setTrafficEnabled(showTraffic); // default show traffic info
		// stored positions are in micro degrees
		mapView.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lastLat / 1E6, lastLong / 1E6)));
		mapView.setMyLocationEnabled(true);
		
		// The camera callback in moveMapTo starts the first data load once the camera reaches the
		// saved position and zoom.
		Location savedLoc = new Location("fromUserPrefs");
		savedLoc.setLatitude(lastLat / 1E6);
		savedLoc.setLongitude(lastLong / 1E6);
		moveMapTo(savedLoc,zoom);
	}

	
	
	@Override
	protected void onPause() {
		try {
			// If cancel reports failure, the task's keepRunning flag is cleared directly instead.
			// Any exception, such as dataLoader still being null because no load has started, is
			// swallowed so settings are still saved.
			boolean cancelled = dataLoader.cancel(true);
			Log.d(TAG,"Cancelation of  load "+cancelled);
			if (!cancelled) {
				dataLoader.stop();
			}
		} catch(Exception e) { 
			
		}
		saveSettings();
		super.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		// The screen size is measured here because getData converts the bottom-right screen corner
		// into a map position for the bounding box.
		app.setMyLocation(mapView.getMyLocation());
		
		Point size = new Point();
		WindowManager w = getWindowManager();

		// Display.getSize needs API 11; older devices fall back to the Display width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 11)
		{
		    w.getDefaultDisplay().getSize(size);
		    measuredwidth = size.x;
		    measuredheight = size.y;
		}
		else
		{
		    Display d = w.getDefaultDisplay();
		    measuredwidth = d.getWidth();
		    measuredheight = d.getHeight();
		}		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the counter taken in onCreate and closes the local database that the loaders
		// read from.
		app.minus();		
		dbh.closeLocalDatabase();
		super.onDestroy();
	}
	

	@Override
	public void onLowMemory() {
		Log.d(TAG," ### Low Mem ");
		super.onLowMemory();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open settings drawer. That also triggers the close listener, which
		// saves settings and reloads.
		if (drawer.isOpened()) {
			drawer.animateClose();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept for switchSettings, which retitles the visit and residential items and
		// marks the active mode with an arrow.
		mainMenu = menu;
		getSupportMenuInflater().inflate(R.menu.general_menu, menu);
		final MenuItem sItem = menu.findItem(R.id.menu_search);
		visitParkingMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("visit", true);
		switchSettings(visitParkingMode);
		
		 SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		 searchView.setQueryHint("Sök");
		 // Submitting geocodes the query in the background and collapses the search view.
		 // Returning false leaves the default handling in place.
		 searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.d(TAG," Search sub "+query);
				new GeoSearch().execute(query);
				sItem.collapseActionView();
				switchSettings(visitParkingMode);
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				switchSettings(visitParkingMode);
				return false;
			}
		 });
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both mode items store the new mode before starting a load that isn't forced, so the
		// saved preferences already match the new mode.
		case R.id.menu_visit:
		{
			Log.d(TAG," visit pressed");
			visitParkingMode = true;
			saveSettings();
			getData(false,true);	
			switchSettings(visitParkingMode);
			break;
		}
		case R.id.menu_residential:
		{
			Log.d(TAG," res pressed");
			visitParkingMode = false;
			saveSettings();
			getData(false,true);	
			switchSettings(visitParkingMode);
			break;
		}
		case R.id.menu_search:
		{
			Log.d(TAG," search pressed");
			break;
		}
		case R.id.menu_list:
		{
			// The list screen needs a position. It is refreshed from the map's location layer, and
			// a toast tells the user when none is known.
			app.setMyLocation(mapView.getMyLocation());
			if (app.getMyLocation() != null) {
				Intent intent = new Intent(MainActivity.this, ListParkingAreas.class);
				startActivity(intent);
			} else {
				Toast.makeText(MainActivity.this, "Kan inte bestämma din position. Säkerställ att du har GPS-täckning och försök igen.",Toast.LENGTH_LONG).show();
			}
			break;			
		}
		case R.id.menu_refresh:
		{
			// Rereads the mode from preferences and forces a server request, whatever the
			// five-minute interval says.
			PbolagetApplication.getInstance().trackEvent("Refresh", "click", "refresh", 1);
			visitParkingMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("visit", true);
			switchSettings(visitParkingMode);
			getData(true,true);
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Below zoom 13.5 it draws sublocality clusters synchronously, skipping the redraw if clusters
	 * are already shown. At 13.5 or above it cancels the previous loader and starts a new
	 * LoadDataASync. forceLiveLoad is passed through to request server data, and useBoundingBox
	 * decides whether box is computed from the screen corners.
	 */
	protected void getData(boolean forceLiveLoad,boolean useBoundingBox) {
		titleProgress.setVisibility(View.VISIBLE);
		// A cancelled AsyncTask no longer publishes progress, so an older load stops redrawing the
		// map. The catch covers the first call, when dataLoader is still null.
		try { boolean cancelled = dataLoader.cancel(true); Log.d(TAG,"Cancelation of local load "+cancelled); } catch(Exception e) { Log.d(TAG,"Cancelation of local load failed"); }
		box = null;
		if (mapView.getCameraPosition().zoom < 13.5) {
			if (mapContent != MAP_CONTENT_CLUSTERS) {
				addClustersToMap();
			} else {
				Log.d(TAG," Clusters allready on map, return");
				titleProgress.setVisibility(View.INVISIBLE);
			}
		} else {			
			if (useBoundingBox) {
				// get bounding box
				LatLng topLeft = mapView.getProjection().fromScreenLocation(new Point(0,0));
				LatLng bottomRight = mapView.getProjection().fromScreenLocation(new Point(measuredwidth,measuredheight));
				box = new GeoBox(topLeft.latitude,bottomRight.latitude,bottomRight.longitude,topLeft.longitude);
			}
			dataLoader = new LoadDataASync();
			dataLoader.execute(forceLiveLoad,useBoundingBox);
		}
	}
	
    /**
     * Stores the camera position, the toggles, the mode and the minimum place count; a seek bar at
     * 0 is saved as 1. It finishes by updating the drawer section and menu titles for the current
     * mode.
     */
    public void saveSettings() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// The cast truncates the zoom, so 15.7 is stored as 15.
    	int zoomLvl = (int) mapView.getCameraPosition().zoom;
    	// Multiplying by 1E6 and casting to int gives micro degrees, for example 57.7 becomes
    	// 57700000, which onCreate divides back by 1E6.
    	int lat = (int) (mapView.getCameraPosition().target.latitude * 1E6);
    	int lon = (int) (mapView.getCameraPosition().target.longitude * 1E6);
 	   	SharedPreferences.Editor prefsPutter = prefs.edit();
 	   	prefsPutter.putInt("lastLat", lat);
 	   	prefsPutter.putInt("lastLong", lon);
 	   	prefsPutter.putInt("lastZoom", zoomLvl);
	    
   	   	prefsPutter.putBoolean("showCarP", toggleCar.isChecked());
   	   	prefsPutter.putBoolean("showBusP", toggleBus.isChecked());
   	   	prefsPutter.putBoolean("showMcP", toggleMc.isChecked());
   	   	prefsPutter.putBoolean("showHcpP", toggleHcp.isChecked());
	   	prefsPutter.putBoolean("showStreetP", toggleStreet.isChecked());
		prefsPutter.putBoolean("showGarageP", toggleGarage.isChecked());
		prefsPutter.putBoolean("showTimeP", toggleTimeLimit.isChecked());
		prefsPutter.putBoolean("showSat", toggleSat.isChecked());
		
		prefsPutter.putBoolean("visit", visitParkingMode);
		prefsPutter.putBoolean("residential", !visitParkingMode);
		prefsPutter.putInt("minNoOfP", minPSeekBar.getProgress()>0?minPSeekBar.getProgress():1);
		prefsPutter.putInt("versionCode", versionCode);

		// commit() writes synchronously, so the values are stored before the callers continue, for
		// example before getData runs after the drawer closes.
		prefsPutter.commit();
		switchSettings(visitParkingMode);
    }
    
   /**
    * true shows the visit-parking drawer section and puts the arrow on the visit menu title; false
    * does the same for residential.
    */
   private void switchSettings(boolean stdSettings) {
	   if (mainMenu == null) Log.d(TAG, " switchSettings, mainMenu == null");
	   if (stdSettings) {
		   dLayoutStd.setVisibility(View.VISIBLE);
		   dLayoutRes.setVisibility(View.GONE);
		   mainMenu.findItem(R.id.menu_visit).setTitle("➲ Besöks-P ");
		   mainMenu.findItem(R.id.menu_residential).setTitle("Boende-P ");
	   } else {
		   dLayoutStd.setVisibility(View.GONE);
		   dLayoutRes.setVisibility(View.VISIBLE);
		   mainMenu.findItem(R.id.menu_visit).setTitle("Besöks-P ");
		   mainMenu.findItem(R.id.menu_residential).setTitle("➲ Boende-P ");
	   }

   }
	/**
	 * Builds a multi-choice list from the application's residential codes and pre-checks the ones
	 * already selected. Each check or uncheck changes selectedResidentialCodes at once, and Save
	 * writes the joined list to preferences and to the drawer label.
	 */
	private void buildResCodeDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.promptChooseResidentialAreas));

		SortedSet<String> codes = app.getResidentialCodes();
		residentialStrings = new String[codes.size()];
		// toArray on a SortedSet keeps ascending order, so dialog index j matches
		// residentialStrings[j].
		Object[] codeArray = codes.toArray();
		boolean [] status = new boolean [codes.size()]; // selection status for each item, false = unselected
		for(int j = 0; j < codes.size(); j++) {
			residentialStrings[j] = (String) codeArray[j]; 
			if (selectedResidentialCodes.contains(residentialStrings[j])){
				status[j] = true;
			} else {
				status[j] = false;
			}
	    }

		builder.setMultiChoiceItems(residentialStrings, status, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				Log.d(TAG,"    no "+which+ " isChecked="+isChecked);
				if (isChecked) {
					selectedResidentialCodes.add(residentialStrings[which]);
				} else {
					selectedResidentialCodes.remove(residentialStrings[which]);
				}
		   	}
		});
		
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The set's toString gives, for example, '[A1, B2]'. Stripping the brackets leaves
				// 'A1, B2', which uses the same ', ' separator that onCreate splits on. An empty
				// set gives '[]', which becomes an empty string and shows as 'Alla'.
				String r = selectedResidentialCodes.toString();
				r = r.substring(1, r.length()-1);  // strip [ and ] in toString()
				if (r.length()>=1 && r != null) {
					drawerSelResText.setText(r);
				} else {
					drawerSelResText.setText("Alla");
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			   	SharedPreferences.Editor prefsPutter = prefs.edit();
			   	prefsPutter.putString("selectedResidential", r);
			   	prefsPutter.commit();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Welcome dialog, with a low-memory note added on such devices. It is shown from
	 * LoadDataASync.onProgressUpdate when the progress code is 1.
	 */
	private void buildInitDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.welcome));

		String msg = getString(R.string.msgInitLoadInfo); 
		if (app.isLowMemDevice()) {
			msg += "\n"+ getString(R.string.msgInitLoadLowMemInfo);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Geocodes a search string off the UI thread. The first match is published as progress, so the
	 * map moves on the UI thread. The return value decides the toast: 1 means found, 0 means
	 * nothing matched and -1 means an I/O error.
	 */
	private class GeoSearch extends AsyncTask<String, Location, Integer> {
		protected Integer doInBackground(String... params) {
			try {
				Geocoder geoCoder = new Geocoder(MainActivity.this);
				// The city name is appended first to favour local matches. If that finds nothing,
				// or finds a single result whose first two address lines are only the city and
				// country, the bare query is tried instead.
				List<Address> addresses = geoCoder.getFromLocationName(params[0]+", Göteborg", 5);

				if (addresses == null ||
						addresses.size() == 0 ||
						addresses.size() == 1 && "Göteborg".equals(addresses.get(0).getAddressLine(0)) && "Sverige".equals(addresses.get(0).getAddressLine(1))) {
					addresses = geoCoder.getFromLocationName(params[0], 5);
				}

			    if (addresses != null && addresses.size() > 0) {
			    	Address adress = addresses.get(0);
				    Location aLoc = new Location("search");
				    aLoc.setLatitude(adress.getLatitude());
				    aLoc.setLongitude(adress.getLongitude());
					publishProgress(aLoc);		
				} else {
				    return 0;
				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		}

		protected void onProgressUpdate(Location... locations) {
			// Zoom 15 moves and zooms in one step, and the camera callback in moveMapTo then loads
			// data for the new spot.
			moveMapTo(locations[0],15);
		}

		protected void onPostExecute(Integer result) {
			// result 1 means a location was found and the map is already moved
			if (result == 0) {
				Toast.makeText(MainActivity.this, getString(R.string.msgSearchNotFound),Toast.LENGTH_LONG).show();
			} else if (result == -1) {
				Toast.makeText(MainActivity.this, getString(R.string.msgSearchError),Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onNewIntent( Intent newIntent ) {
		// setIntent makes getIntent return this new intent. Only ACTION_SEARCH intents start a
		// geocode.
		setIntent( newIntent ); // so the activity's intent will be the right one
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			PbolagetApplication.getInstance().trackEvent("Search", "type", query, 1);
			new GeoSearch().execute(query);
		}
		super.onNewIntent(newIntent);
	}


	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if(button.equals(toggleCar)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "car", 1);
		} else if(button.equals(toggleBus)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "bus", 1);
		} else if(button.equals(toggleMc)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "motorbike", 1);
		} else if(button.equals(toggleHcp)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "handicap", 1);
		} else if(button.equals(toggleStreet)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "streetparking", 1);
		} else if(button.equals(toggleGarage)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "areaparking", 1);
		} else if(button.equals(toggleTimeLimit)) {
			PbolagetApplication.getInstance().trackEvent("Settings", isChecked?"on":"off", "timelimit-parking", 1);
		} else if(button.equals(toggleSat)) {
			PbolagetApplication.getInstance().trackEvent("Mapview", "Android", isChecked?"Satellite":"Map", 1);
			
			try { mapView.setMapType(isChecked ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL); } catch(Exception e) {};
		}
	}

	/**
	 * Clears the map and draws one circular marker per sublocality, with its place count as text.
	 * The icon side is the count divided by ten, clamped to 100 to 300 pixels: 450 places gives
	 * 45, raised to 100; 2000 gives 200; 5000 gives 500, capped at 300.
	 */
	private void addClustersToMap() {
			mapView.clear();
			markers.clear();

	    	int cnt = 0;
			int pl;
			Log.d(TAG, "addClustersToMap  sublocs="+(sublocalities==null?"NULL":sublocalities.size()));
			
			// The sublocalities are loaded again when the map is null or empty.
			if (sublocalities == null) {
				sublocalities = loadSublocalities();
			} else if (sublocalities.size() == 0) {
				sublocalities = loadSublocalities();
			}

			for (Sublocality sub: sublocalities.values()) {
				LatLng tempPos = new LatLng(sub.getLatitude(), sub.getLongitude());
				String snippet = "ca "+sub.getNumOfPlaces()+" platser";
				pl = sub.getNumOfPlaces()/10;
				if (pl > 300) pl = 300;
				if (pl < 100) pl = 100;
		        Paint fillPaint = new Paint();
		        Paint linePaint = new Paint();

				Bitmap bgImg = Bitmap.createBitmap(pl,pl, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bgImg);
				// 0x00ffffff has zero alpha, so the bitmap stays transparent outside the circle.
				canvas.drawColor(0x00ffffff);
				 
		        fillPaint.setAntiAlias(true);
		        fillPaint.setStyle(Paint.Style.FILL);
		        fillPaint.setColor(0x88005eb8);
		        fillPaint.setStrokeWidth(0);
				 
		        linePaint.setAntiAlias(true);
		        linePaint.setColor(0xcceeeeee);
		        linePaint.setStrokeWidth(2);
		        linePaint.setStyle(Paint.Style.FILL);
		        linePaint.setTextAlign(Paint.Align.CENTER);
		        linePaint.setTextSize(48);
		        
		        canvas.drawCircle(pl/2, pl/2, pl/2, fillPaint);

		        int xPos = (canvas.getWidth() / 2); 
		        // Ascent is negative, so subtracting half of descent plus ascent lowers the
		        // baseline until the text is vertically centred in the circle.
		        int yPos = (int) ((canvas.getHeight() / 2) - ((linePaint.descent() + linePaint.ascent()) / 2)) ; 
		         
		        canvas.drawText(""+sub.getNumOfPlaces(), xPos, yPos, linePaint);

				// Cluster snippets contain no '::' fields, so tapping a cluster never sets
				// currentShownMarkerId.
				Marker tempMark = mapView.addMarker(new MarkerOptions().position(tempPos).title(sub.getName()).snippet(snippet).icon(BitmapDescriptorFactory.fromBitmap(bgImg)));
				markers.add(tempMark);
 			    cnt++;
			}
		    // mapContent only becomes CLUSTERS when at least one cluster was drawn, so with none
		    // the next getData tries again.
		    if (cnt>0) mapContent = MAP_CONTENT_CLUSTERS;
			titleProgress.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Draws only visible areas and picks the icon by availability: 1 green, 2 yellow, 3 red, any
	 * other value blue. The snippet starts with 'N platser' and adds ', M lediga ' when
	 * availability is above 0. It then gets a '::type' suffix for the first matching kind in the
	 * order car, hcp, mc, bus, and finally '::' plus the id. For example, a car area with 40
	 * spaces and 12 free gives '40 platser, 12 lediga ::car::' followed by the id. The id is the
	 * third part only when a type suffix was added.
	 */
	private void addMarkersToMap (ConcurrentHashMap<String, ParkingArea> pMap) {
			mapView.clear();
			markers.clear();
			
			int cnt = 0;
			for(ParkingArea parea : pMap.values()) {
				if (parea.isVisible()) {
					LatLng tempPos = new LatLng(parea.getLatitude(), parea.getLongitude());
					int psign = R.drawable.pblue;
					switch(parea.getAvailability()) {
						case 1: psign = R.drawable.pgreen; break;
						case 2: psign = R.drawable.pyellow;break;
						case 3: psign = R.drawable.pred;break;
					}
					String snippet = parea.getParkingSpaces()+" platser";
	
					if (parea.getAvailability() > 0) {
						snippet = snippet + ", "+parea.getParkingSpacesAvailable()+" lediga ";
					}
					if (parea.isCarParking()) {
						snippet = snippet+"::car";
					} else if (parea.isHcpParking()) {
						snippet = snippet+"::hcp";
					} else if (parea.isMCParking()) {
						snippet = snippet+"::mc";
					} else if (parea.isBusParking()) {
						snippet = snippet+"::bus";
					}
					
					snippet = snippet +"::"+parea.getId();
					
					Marker tempMark = mapView.addMarker(new MarkerOptions().position(tempPos).title(parea.getName()).snippet(snippet).icon(BitmapDescriptorFactory.fromResource(psign)));
					markers.add(tempMark);
					cnt++;
				}
			}
			// Set even when no area was visible, so a later zoom-out always redraws the clusters.
			mapContent = MAP_CONTENT_AREAS;
	}


	/**
	 * Reopens the info window of the last tapped area after the markers are rebuilt. It compares
	 * the remembered id with each marker's third snippet part, and the first match wins.
	 */
	public void showInfoWindow() {
		for (Marker mark: markers) {
			String [] info = mark.getSnippet().split("::");
			if (info.length == 3 && info[2].equals(currentShownMarkerId)) {
				Log.d(TAG," redraw marker. "+mark.getTitle()+" POS= "+mark.getPosition().latitude+","+mark.getPosition().longitude);
				mark.showInfoWindow();
				break;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, for example when returning from another activity, the
		// visible data is reloaded without forcing the server.
		if (hasFocus) {
			getData(false,true);
		}
	}

	/**
	 * Screen size in pixels, set in onResume. getData uses it as the bottom-right corner of the
	 * bounding box.
	 */
	int measuredwidth =0;
	int measuredheight =0; 

	/**
	 * A z of 0 or less keeps the current zoom, while a positive z also zooms. When the animation
	 * finishes, a load that isn't forced runs; a cancelled animation starts no load from here.
	 */
	private void moveMapTo(Location loc, float z) {
		CameraUpdate update;
		if (z>0) {
			update = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), z);
		} else {
			update = CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
		}
		mapView.animateCamera(update, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				getData(false,true);
			}
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * args[0] forces a server request and args[1] restricts the query to box; a missing or null
	 * argument counts as false. The result is 1 after server data, 2 after a local load only and -1
	 * when the server gave nothing. keepRunning is cleared by cancel() or stop(), and the result is
	 * then -2.
	 */
	private class LoadDataASync extends AsyncTask<Boolean, Integer, Integer> {
		/**
		 * Checked only once, after all loading, so clearing it does not interrupt the database or
		 * network work already under way.
		 */
		private boolean keepRunning = true;
		@Override
		protected void onCancelled() {
			keepRunning = false;
			super.onCancelled();
		}
		
		protected void stop() {
			keepRunning = false;			
		}
		
		@Override
		protected Integer doInBackground(Boolean... args) {
			boolean forceLiveLoad = false;
			boolean restrictToBB = false;

			if (args.length > 0) {
				forceLiveLoad = (args[0] == null)? false: args[0];
			}
			if (args.length > 1) {
				restrictToBB = (args[1] == null)? false: args[1];
			}
			// Seconds, to match refreshedTS.
			long loadstartTS = System.currentTimeMillis()/1000;
			int result = 2;

			PSettings settings = new PSettings(MainActivity.this);
			// Local data is shown first, so the map fills before any network request is made.
			allParkingAreas = dbh.getParkingAreas(settings,box);

			if (allParkingAreas.size() > 0) {
				// THIS WILL CALL onProgressUpdate(Integer... code)
				publishProgress(0);
			} else {
				// With nothing stored locally, refreshedTS becomes 0. The age check then passes,
				// and the server is asked for every change since timestamp 0.
				refreshedTS = 0;
			}
			// For example, with refreshedTS 1000 and loadstartTS 1301, 301 > 300 and the server is
			// queried. At 1300 it is not queried unless the load is forced.
			if (forceLiveLoad || loadstartTS - refreshedTS > LIVE_LOAD_CHECK_INTERVAL) {
				String data = Util.stringFromUrl(BASE_URL+SERVICE_ALL+refreshedTS);

				// Server data is merged into the database and then read back, so the map shows the
				// same filtered view as the local load. Progress is published even when the server
				// gave nothing.
				if (data!=null) {
					dbh.insertOrUpdateAreasFromJSON(data);
					result = 1;
				} else {
					result = -1;
				}
				// reload the in memory map from the database
				allParkingAreas = dbh.getParkingAreas(settings,box);
				publishProgress(0);
			}
			
			// in case not done, load residential codes for included residential parking areas
			// do this after all data is loaded for display
			if (!loadedResidentialCodes) {
				dbh.retrieveResidentialCodes();
				loadedResidentialCodes = true;
			}

			if (keepRunning) {
				Log.d(TAG,"LoadDataASync doInBackground - done, ret "+result+" "+this.hashCode()+" isCanceled?="+isCancelled());
				return result;
			} else {
				return -2; //canceled
			}
		}

		@Override
		protected void onProgressUpdate(Integer... code) {
			addMarkersToMap(allParkingAreas);
			if (code[0]==1) {
				buildInitDialog();
			}
		}
		
		// result is what is returned from doInBackground
		@Override
		protected void onPostExecute(Integer result) {
			// After the final redraw, the remembered info window is shown again.
			showInfoWindow();
			if (result == 1) {
				// The refresh time is stored only after server data arrived, so the next check still
				// asks for every change since then.
				refreshedTS = System.currentTimeMillis() /1000;
		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		 	   	SharedPreferences.Editor prefsPutter = prefs.edit();
		 	   	prefsPutter.putLong("lastRefreshed", refreshedTS);
		 	   	prefsPutter.commit();
			}
			titleProgress.setVisibility(View.INVISIBLE);
			// Results 2 and 3 mark the initial load as done. -1 shows a server error toast, and -2
			// only logs. Result 1 was already handled above by storing the timestamp.
			switch(result) {
				case  3:
					initLoadDone = true;
					break;
				case -1: 
					Log.d(TAG,"LoadDataASync  onPostExecute, no data");
					Toast.makeText(MainActivity.this, getString(R.string.msgLoadServerError),Toast.LENGTH_SHORT).show();
					break;
				case -2: 
					Log.d(TAG,"LoadDataASync  onPostExecute, canceled");
					break;
				case  2:
					initLoadDone = true;
					break;
			}
		}
	}

	/**
	 * Joins subs.json positions with database place counts by key, and keys without a count are
	 * dropped. Entries are keyed by sublocality name. If two keys give the same name, their counts
	 * are added to the first entry, so 120 and 80 become 200.
	 */
	private ConcurrentHashMap<String, Sublocality> loadSublocalities () {
		ConcurrentHashMap<String, Sublocality> subs = new ConcurrentHashMap<String, Sublocality>();
		
		String fromDisk = Util.getStringFromFile("subs.json",this);

		Log.d(TAG, fromDisk);
		ConcurrentHashMap<String, Integer> accPlaces = dbh.getSublocalities();
		ConcurrentHashMap<String, Location> locs = Util.getSublocalitiesPositionsFromJSON(fromDisk);
		
		Set<String> keys = locs.keySet ();
		for(String key: keys) {
			Location loc = locs.get(key);
			if (accPlaces.get(key)!=null) {
				Sublocality sub = new Sublocality(key);
				sub.setNumOfPlaces(accPlaces.get(key));
				sub.setLatitude(loc.getLatitude());
				sub.setLongitude(loc.getLongitude());
				if (subs.containsKey(sub.getName())) {
					Sublocality tmpS = subs.get(sub.getName());
					tmpS.setNumOfPlaces(tmpS.getNumOfPlaces()+sub.getNumOfPlaces());
				} else {
					subs.put(sub.getName(), sub);
				}
			}
		}
		Log.d(TAG,"load(ed)Sublocalities, return size="+subs.size()+" DB size="+accPlaces.size() +"  From NET (locs) size="+locs.size());
		return subs;
	}
}
