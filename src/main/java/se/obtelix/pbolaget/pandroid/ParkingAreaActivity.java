/*
 * Shows the details of one parking area passed in the launching intent, then refreshes them from a
 * web service. onCreate reads the serialized ParkingArea, wires the route and locate-car buttons,
 * renders the intent's copy with updateParkingAreaGUI and starts a LoadParkingArea task that
 * fetches JSON by id. On success, onPostExecute renders the fresh object through the same method.
 * Each render also sets chargeCodeDefault and chargeCodeStr, which the pay icon's click handler
 * later reads to open a payment app or an info screen. The application object gets plus in
 * onCreate and minus in onDestroy.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.obtelix.pbolaget.pandroid.adapter.ImageArrayAdapter;
import se.obtelix.pbolaget.pandroid.view.ExpandableHeightGridView;

public class ParkingAreaActivity extends SherlockActivity {
	
	private static final boolean DEBUG=false;
	private static final String TAG="ParkingAreaActivity";
	/**
	 * The %s is filled with the pid field in doInBackground, and spaces are then replaced with
	 * %20.
	 */
	private static final String PURLONE = "http://service.example/P-Apprestservice/ServiceV5.svc/GetParkingAreaByID/%s";

	private PbolagetApplication app;

	private TextView textViewTotalP;
	private TextView textViewFreeP;
	private ImageView pImage;
	private ImageView directionsButton;
	private ImageView locateButton;
	/**
	 * Keeps the intent's object. The refreshed area from the loader is only passed as a parameter,
	 * so click handlers and the tracking events read this copy.
	 */
	private ParkingArea p;
	/**
	 * Code part of the chosen charge-code entry, used in the payment app deep link; stays null
	 * until a render finds charge codes longer than three characters.
	 */
	private String chargeCodeDefault;
	/**
	 * The chosen charge code plus its description in parentheses, if it has one; passed to
	 * TelepInfoActivity when the payment app is not usable.
	 */
	private String chargeCodeStr;
	private TextView textViewTest;
    /**
     * Set once in onCreate; the loader reads this field rather than its execute argument.
     */
    private String pid;
    private LoadParkingArea loader;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
		setContentView(R.layout.parkingarea);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);

		p=(ParkingArea) getIntent().getSerializableExtra("ParkingArea");
		app=(PbolagetApplication) getApplicationContext();
		// Paired with app.minus() in onDestroy.
		app.plus();
		PbolagetApplication.getInstance().trackEvent("Parking", "Android", "Plats: " + p.getName(), 1);
		textViewTotalP = (TextView) findViewById(R.id.PAtextViewTotalP);
		textViewFreeP = (TextView) findViewById(R.id.PAtextViewFreeP);
		textViewTest = (TextView) findViewById(R.id.PAtextViewTest);
		pImage = (ImageView)findViewById(R.id.PAimageViewP);
		directionsButton=(ImageView)findViewById(R.id.PAdirectionsButton);

		directionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PbolagetApplication.getInstance().trackEvent("Route", "Android", "Plats: " + p.getName(), 1);
				// For latitude 59.3, longitude 18.0 and name Torget, this gives daddr=59.3,18.0
				// (Torget); spaces are left for Uri.parse to handle.
				String rUrl="http://maps.google.com/maps?daddr="+String.valueOf(p.getLatitude()) +","+ String.valueOf(p.getLongitude())+" ("+p.getName()+")";
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rUrl));
				startActivity(intent);
			}
		});

		locateButton=(ImageView)findViewById(R.id.btn_locate_car);
		locateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveLocation();
				PbolagetApplication.getInstance().trackEvent("Parking", "Android", "Plats: " + p.getName(), 1);
			}
		});
		
		if(p!=null)
		{
			pid=p.getId();
			
			// Rendering the intent copy first fills the screen while the network request runs.
			updateParkingAreaGUI(p);
			load();
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Called while leaving, so this sets the closing animation, mirroring the opening one set
		// in onCreate.
		overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
		
	}
	@Override
	protected void onDestroy() {
		app.minus();
		super.onDestroy();
	}
	/**
	 * Any earlier task is cancelled before a new one starts. On the first call loader is still
	 * null, and the resulting exception is swallowed by the empty catch.
	 */
	private void load(){
	
		try{
			loader.cancel(true);
		}catch(Exception e){
			//ignore
		}
		loader=new LoadParkingArea();
		// The argument is passed but doInBackground formats the URL from the pid field.
		loader.execute(pid);
	}
	
		
	/**
	 * Builds the whole screen from one area and is called again by the loader, so every dynamic
	 * row is rebuilt from scratch each time.
	 */
	private void updateParkingAreaGUI(ParkingArea p)
	{
		
		
		
		try {
			// Availability 1, 2 and 3 pick green, yellow and red signs; any other value keeps
			// whatever image was shown before.
			switch(p.getAvailability()) {
				case 1:	pImage.setImageResource(R.drawable.greensign);
								break;
				case 2: pImage.setImageResource(R.drawable.yellowsign);
								break;
				case 3: pImage.setImageResource(R.drawable.redsign);
								break;
			}
			
		setTitle(p.getName());

			textViewTotalP.setText("");
			//Check if the number of parking spaces is known
			if (p.getParkingSpacesAvailable() >= 0) {
				// With 12 free and 40 total this shows " 12 " plus the free string, and the
				// totally string, " 40 " and the parking-places string.
				textViewFreeP.setText(String.format(" %d %s", p.getParkingSpacesAvailable(), getString(R.string.free)));
				textViewTotalP.setText(String.format(" %s %d %s", getString(R.string.totally), p.getParkingSpaces(), getString(R.string.parkingplaces)));
			} else {
				textViewFreeP.setText("");
	
				//Set total number if this is known. (For example: "5 Handicap places"
				if (p.getParkingSpaces() >= 0) {
					textViewFreeP.setText(String.format("%d", p.getParkingSpaces()));
					textViewTotalP.setText(getString(R.string.parkingplaces));
				} else if (p.isMCParking()) {
					RelativeLayout relLay = (RelativeLayout) findViewById(R.id.PA_Psign_view);
					relLay.setVisibility(View.GONE);
					pImage.setVisibility(View.GONE);
				} else if (p.isBusParking()) {
					RelativeLayout relLay = (RelativeLayout) findViewById(R.id.PA_Psign_view);
					relLay.setVisibility(View.GONE);
					pImage.setVisibility(View.GONE);
				} else {
					//Show "-" for number of parking places.
					textViewTotalP.setText(" - ");
				}
			}
	
			
			
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.PAcontentLayout) ;
			// Clearing first stops the second render (after loading) from appending duplicate
			// rows.
			ll.removeAllViews();
			// A value of "-" means no time limit, so the row is skipped.
			if(!p.getTimeLimitation().equals("-"))
			{
				ll.addView(createLine());
				TextView headline = createTextView(R.style.paRowHeadline);
				headline.setText("Max P-Tid");				
				ll.addView(headline);
				TextView text = createTextView(R.style.paRowText);
				text.setText(p.getTimeLimitation());
				ll.addView(text);
			}
			
			if(p.isCarParking())
			{
				ll.addView(createLine());
				
				TextView priceHeadline = createTextView(R.style.paRowHeadline);
				priceHeadline.setText("Pris");				
				ll.addView(priceHeadline);
	
				TextView priceText = createTextView(R.style.paRowText);
				priceText.setText(p.getChargeDescr());
				ll.addView(priceText);
				
				// Only strings longer than three characters get the phone-parking row and pay
				// icon.
				if(p.getChargeCodes().length()>3)
				{
					ll.addView(createLine());
					LinearLayout row = new LinearLayout(this);
					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					row.setOrientation(LinearLayout.HORIZONTAL);
					
					
					final LinearLayout codeColumn = new LinearLayout(this);
					codeColumn.setLayoutParams(new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							1));
					codeColumn.setOrientation(LinearLayout.VERTICAL);
					
					
					TextView codeHeadline = createTextView(R.style.paRowHeadline);
					codeHeadline.setText("Platskod för telefonparkering");
					codeColumn.addView(codeHeadline);
					
					String chargeCodes = p.getChargeCodes();
					// For "1234,Zon A;5678" the first entry has a description, so
					// chargeCodeDefault is "1234", chargeCodeStr is "1234 (Zon A)  " and the loop
					// stops. For "1234;5678" no entry has one, so both end as "5678".
					String[] codeItems = chargeCodes.split(";");
					chargeCodeStr = "";
					TextView codeText = createTextView(R.style.paRowText);
					for (int count = 0; count < codeItems.length; count++) { 
						String[] chargeItem = codeItems[count].split(",");
						// Use the first code that has a description, otherwise the last code.
						chargeCodeDefault = chargeItem[0];
						chargeCodeStr = chargeCodeDefault;
						if (chargeItem.length > 1) {
							if (chargeItem[1] != null && !chargeItem[1].equals("")) {
								chargeCodeStr += " (" + chargeItem[1] + ")  ";
								break;
							}
						}
						
					}
					codeText.setText(chargeCodeStr);
					codeColumn.addView(codeText);
					row.addView(codeColumn);
					
					final ImageView payIcon = new ImageView(this);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The top margin is in raw pixels, not dp.
					iconParams.topMargin = 15;
					payIcon.setLayoutParams(iconParams);
					payIcon.setImageResource(R.drawable.pil);
					payIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only a payment app whose versionCode is at least 160 is opened;
							// otherwise the info screen is shown.
							if(isAppInstalled(getString(R.string.package_name), 160))
							{
								Log.d(TAG, "Betala is installed") ;
								openParkinginterface(true);
							}
							else
							{
								Log.d(TAG, "Betala is NOT installed") ;
								openParkinginterface(false);
							}
							
						}
					});
					row.addView(payIcon);
					
					ll.addView(row);
	
				}
			}
			
			if(p.isResidential())
			{
				ll.addView(createLine());
				TextView residentialHeadline = createTextView(R.style.paRowHeadline);
				residentialHeadline.setText("Boendeområde");				
				ll.addView(residentialHeadline);
				TextView residentialText = createTextView(R.style.paRowText);
				residentialText.setText(p.getResidentialArea());
				ll.addView(residentialText);
	
			}
			
			if(p.isCarParking() && p.hasPaymentOptions())
			{
				ll.addView(createLine());
	
			}
			else
			{
				// The payment headline is hidden for non-car areas or those without payment
				// options; nothing here makes it visible again.
				TextView paymentHeadline = (TextView)findViewById(R.id.PAtextViewHeadBetalning);
				paymentHeadline.setVisibility(View.GONE);
				
			}
			
	
			// Icons are added in a fixed order (cash, fuel card, Visa, Mastercard, Amex, phone)
			// for each payment flag set.
			List<Integer> intList = new ArrayList<Integer>();
	
			if (p.isPaymentByCash()) {
				 intList.add(R.drawable._0004_cash);
			}
	
			if (p.isPaymentByGasCard()) {
				 intList.add(R.drawable._0003_petrol);
			}
			if (p.isPaymentByVisa()) {
				 intList.add(R.drawable._0002_visa);
			}
	
			if (p.isPaymentByMastercard()) {
				 intList.add(R.drawable._0001_mc);
			}
	
			if (p.isPaymentByAmex()) {
				 intList.add(R.drawable._0000_amex);
			}
	
			if (p.isPaymentByTeleP()) {
				 intList.add(R.drawable._0000_tfn);
			}
	
	
			 // Initialise view objects.
             ExpandableHeightGridView gv = (ExpandableHeightGridView) findViewById(R.id.gridViewBet);
             // Create the array adapter to bind the array to the GridView.
             ImageArrayAdapter adapter = new ImageArrayAdapter(this, R.layout.paymenticon_itemview, intList);
             // Bind the array adapter to the GridView.
             gv.setAdapter(adapter);
             gv.setExpanded(true);
             
        } catch (Exception e) {
            // Any exception, such as a null string from a getter, ends rendering at that point;
            // the rows already added stay.
            Log.e(TAG, " onCreate Error reading/setting serialized in obj");
            e.printStackTrace();
        }
		// Runs even if rendering failed, so the locate-car icon always reflects the saved
		// location.
		updateButtonImages(p.getId());
	}
	 /**
	  * Creates a wrap-content TextView for the content rows; a style of 0 leaves the default text
	  * appearance.
	  */
	 private TextView createTextView(int style) {
		 final TextView view = new TextView(this);
		 if(style!=0)
		 {
		
	        	view.setTextAppearance(this, style);
		 }
		     view.setLayoutParams(new LinearLayout.LayoutParams(
		    	 LinearLayout.LayoutParams.WRAP_CONTENT,
			     LinearLayout.LayoutParams.WRAP_CONTENT));

			    return view;
			
		}
	 private View createLine() {
		 final View line = new View(this);

		 // Converts 1 dp to pixels, e.g. 2 px on a screen of density 2.0, so the divider looks
		 // equally thin on any screen.
		 final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.MATCH_PARENT,
					    px);
		 
		 	// The vertical margins of 10 are raw pixels.
		 	layoutParams.setMargins(0, 10, 0, 10);
		 
		 
		    
		     
		     line.setLayoutParams(layoutParams);
		     line.setBackgroundColor(Color.parseColor("#FFCCCCCC"));

			    return line;
			
		}
	 
	 /**
	  * Orange means the saved car location is this area's id, gray means it is not. A tracking
	  * event is sent on every call, including each render, not just on clicks.
	  */
	 private void updateButtonImages(String pid) {
		 	if (app.getCarAtParkingspaceNo().equals(pid)) {
		 		locateButton.setImageResource(R.drawable.orange_car);
				PbolagetApplication.getInstance().trackEvent("Markera plats", "click", "Plats: " + p.getName(), 1);
		 	} else {
		 		locateButton.setImageResource(R.drawable.gray_car);
				PbolagetApplication.getInstance().trackEvent("Avmarkera plats", "click", "Plats: " + p.getName(), 1);
		 	}
		}
	 
	 /**
	  * Stores this area's id as the car location and then redraws the icon, so after a click it
	  * always turns orange.
	  */
	 private void saveLocation() {		
			Log.d(TAG, "Saving car location : ");
			app.setCarLocation(pid);		
			updateButtonImages(pid);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
	        // The action-bar up arrow simply closes this screen.
	        case android.R.id.home:
	            finish();
	            return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
	/**
	 * Returns true only when the package exists and its versionCode is at least minversion; a
	 * missing package gives NameNotFoundException and false.
	 */
	private boolean isAppInstalled(String uri,int minversion) // check version
	{
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			PackageInfo pi=pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
			Log.d(TAG, " isAppInstalled : "+uri+" ? _> "+pi.versionCode);
			if(pi.versionCode>=minversion)
			{
				installed=true;
				Log.d(TAG, "  and versioncode is ok");					
			}
			else
			{
				Log.d(TAG, "  version too old");
			}
			
			
			
		}
		catch (PackageManager.NameNotFoundException e) {
			installed=false;
		}
		return installed;
	}

	private void openParkinginterface(boolean useApp) {
		if(useApp) {
			// The payment app gets only the code part; the fallback screen gets the code with its
			// description plus the area name.
			Intent intentB = new Intent(Intent.ACTION_VIEW, Uri.parse("pbolaget://in?areaCode=" + chargeCodeDefault));
			startActivity(intentB);
		} else {
			
			Intent intentP = new Intent(this, TelepInfoActivity.class);
			intentP.putExtra("code", chargeCodeStr);
			intentP.putExtra("pname", p.getName());
			startActivity(intentP);
			
		}
		
	}
	/**
	 * Fetches the area by id off the UI thread. A null result means failure: the user has already
	 * seen a toast, and the current screen is left as it is.
	 */
	private class LoadParkingArea extends AsyncTask<String, String, ParkingArea> {

        @Override
        protected ParkingArea doInBackground(String... params) {
            ParkingArea ret;
            String pUrl=null;
            try {
                pUrl = String.format(PURLONE, pid);
                // Only spaces are escaped; other characters in the id stay as they are in the URL.
                pUrl = pUrl.replace(" ", "%20"); // fix spaces manually            
            } catch (Exception e) {
            	Log.e(TAG," LoadParkingArea doInBackground  error encoding  "+e.getMessage());
                // publishProgress reaches onProgressUpdate on the UI thread, which shows the
                // message as a long toast; each failure branch sends a different string resource.
                publishProgress(getString(R.string.msgLoadServerError));
                return null;
            }
            String data=null;
            try {
                data = Util.stringFromUrl(pUrl);
            } catch (Exception e) {
            	Log.e(TAG," LoadParkingArea doInBackground  error loading data from server");
	                publishProgress(getString(R.string.msgLoadServerNoRespons));
	                    return null;
	              
            }
            if (data == null) {
            	Log.e(TAG," LoadParkingArea doInBackground  error loaded data is null");
                publishProgress(getString(R.string.msgLoadServerNoData));
                    // Null data is reported but falls through to return null like the other
                    // failures.
                    ret = null;
            } else {
            	JSONObject pJSON;
            	try{
            		 pJSON= new JSONObject(data);
            	}catch (Exception e) {
                	Log.e(TAG," LoadParkingArea doInBackground  error parsing data to JSON");

	                publishProgress(getString(R.string.msgLoadServerErrorInData));
	                      return null;
            	}
                
	            try{
	                 // A JSON object that ParkingArea cannot build from gives its own message,
	                 // separate from a JSON parsing error.
	                 ret = new ParkingArea(pJSON);
	            }catch (Exception e) {
                	Log.e(TAG," LoadParkingArea doInBackground  error creating object");
		                publishProgress(getString(R.string.msgLoadServerErrorNoParkingData));
		            		ret = null;
            	}
            }
            return ret;
        }
        @Override
        protected void onProgressUpdate (String...msg)
        {
        	Toast.makeText(ParkingAreaActivity.this, msg[0], Toast.LENGTH_LONG).show();
        }
        
      
        @Override
        protected void onPostExecute(ParkingArea pa) {
        	// After a failure the intent's copy stays on screen unchanged.
        	if(pa==null)
        	{
        		return;
        	}
        	updateParkingAreaGUI(pa);
        }
    }
	
	
}
