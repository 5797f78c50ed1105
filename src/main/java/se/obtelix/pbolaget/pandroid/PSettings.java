/*
 * Takes a snapshot of the map filter preferences from SharedPreferences, read once in the
 * constructor into public fields. If no value is stored, car and garage parking are shown, every
 * other type is hidden, residentialCodes is empty and minNoOfP is 1. Later preference changes are
 * picked up only by creating a new instance.
 */
package se.obtelix.pbolaget.pandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PSettings {

	public boolean showCar;
	public boolean showBus;
	public boolean showMc;
	public boolean showHcp;
	public boolean showStreet;
	public boolean showGarage;
	public boolean showTimelimit;
	public boolean showResidential;
	public String  residentialCodes;
	public int minNoOfP;
	
	public PSettings(Context c) {
		// Reads from the context's default shared preferences file.
		this(PreferenceManager.getDefaultSharedPreferences(c));
	}
	
	/**
	 * Each key uses its own default, so a missing key never affects the other fields.
	 */
	public PSettings(SharedPreferences prefs) {
		// Initialize
		this.showResidential  = prefs.getBoolean("residential", false);
		this.residentialCodes = prefs.getString("selectedResidential", "");
		this.showCar 		  = prefs.getBoolean("showCarP", true);
		this.showBus 		  = prefs.getBoolean("showBusP", false);
		this.showMc 		  = prefs.getBoolean("showMcP", false);
		this.showHcp 		  = prefs.getBoolean("showHcpP", false);
		this.showStreet 	  = prefs.getBoolean("showStreetP", false);
		this.showGarage 	  = prefs.getBoolean("showGarageP", true);
		this.showTimelimit 	  = prefs.getBoolean("showTimeP", false);
		this.minNoOfP 		  = prefs.getInt("minNoOfP", 1);
	}
	
}
