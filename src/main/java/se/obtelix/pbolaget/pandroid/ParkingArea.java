/*
 * A value object for one parking area, filled either through setters or from a JSON object. Each
 * JSON key is parsed in its own try block with its own fallback, so a missing key never stops the
 * rest. Numeric codes in the type and payment arrays are turned into boolean flags. The distance
 * is filled in later by callers, for example in meters by ListParkingAreas. The class is
 * Serializable so it can be passed as an Intent extra.
 */
package se.obtelix.pbolaget.pandroid;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingArea implements Serializable {
	/**
	 * Every field is a primitive or a String, so default Java serialization covers the whole
	 * object.
	 */
	private static final long serialVersionUID = 1L;
	private static final boolean DEBUG = false;
	private static final String TAG = "ParkingArea";
	/**
	 * These flags start false and are set true only by the matching codes in the JSON arrays or by
	 * setters.
	 */
	private boolean isCarParking = false;
	private boolean isBusParking = false;
	private boolean isMCParking = false;
	private boolean isHcpParking = false;
	private boolean isStreetArea = false;
	private boolean isGarageArea = false;
	private boolean isTimeLimitedArea = false;
	private boolean isPaymentByGasCard = false;
	private boolean isPaymentByVisa = false;
	private boolean isPaymentByMastercard = false;
	private boolean isPaymentByCash = false;
	private boolean isPaymentByAmex = false;
	private boolean isPaymentByTeleP = false;
	private boolean isResidential = false;
	private boolean isVisible = false;
	/**
	 * Stays -1 until a caller stores a distance.
	 */
	private float dist = -1;
	/**
	 * Stays -1 when "ParkingOwnerId" is missing from the JSON.
	 */
	private int ownerId = -1;
	
	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private int parkingSpaces;
	/**
	 * A value of 0 means there is no live occupancy data. It also decides how
	 * parkingSpacesAvailable is read.
	 */
	private int availability; 
	/**
	 * -1 means no live data (availability is 0). -10 means availability was nonzero but the count
	 * was missing.
	 */
	private int parkingSpacesAvailable;
	private int ticketMachines;
	private String chargeDescr;
	private String residentialArea;
	private String timeLimitation;
	/**
	 * Stays null unless the JSON has a "ChargeCodes" array. The format is described in the
	 * constructor.
	 */
	private String chargeCodes;
	/**
	 * Read from "SublocalityName" and stays null when that key is absent.
	 */
	private String sublocalityKey;
	
	/**
	 * Leaves the strings null and the numbers 0, except dist and ownerId, which stay -1.
	 */
	public ParkingArea(){
	}

	/**
	 * Fallbacks on missing keys: id "unknown", name "P " plus the id, availability 0, coordinates
	 * 0.0, counts -1, and descriptive strings "-".
	 */
	public ParkingArea(JSONObject jObj) {
		try {
			// The id is parsed first because the name fallback and every later log message use it.
			this.id = jObj.getString("Id");
		} catch (JSONException e) {
			id = "unknown";
			Log.e(TAG, "Error setting id from JSON " + this.id);
		}
		try {
			this.name = jObj.getString("Name");
		} catch (JSONException e) {
			// If both keys are missing, the name becomes "P unknown".
			this.name = "P " + this.id;
			Log.e(TAG, "Error setting Name from JSON " + this.id);
		}
		try {
			this.availability = jObj.getInt("Availability");
		} catch (JSONException e) {
			this.availability = 0;
		}
		try {
			// On failure the coordinate keeps its default of 0.0; the error is only logged.
			this.latitude = jObj.getDouble("Latitude");
		} catch (JSONException e) {
			Log.e("ParkingArea", "Error setting Latitude from JSON "
					+ this.id);
		}
		try {
			this.longitude = jObj.getDouble("Longitude");
		} catch (JSONException e) {
			Log.e("ParkingArea", "Error setting Longitude from JSON "
					+ this.id);
		}
		// Other fields not always present
		try {
			this.parkingSpaces = jObj.getInt("ParkingSpaces");
		} catch (JSONException e) {
			this.parkingSpaces = -1;
		}
		try {
			this.ticketMachines = jObj.getInt("TicketMachines");
		} catch (JSONException e) {
			this.ticketMachines = -1;
		}
		try {
			this.chargeDescr = jObj.getString("ChargeDescription");
		} catch (JSONException e) {
			this.chargeDescr = "-";
		}
		try {
			this.residentialArea = jObj.getString("ResidentialArea");
			// Only a non-empty string marks the area residential. An absent key gives "-" with the
			// flag left false.
			if (this.residentialArea.length() > 0) {
				this.isResidential = true;
			}
		} catch (JSONException e) {
			this.residentialArea = "-";
		}
		try {
			this.timeLimitation = jObj.getString("TimeLimitation");
		} catch (JSONException e) {
			this.timeLimitation = "-";
		}
		// Depends on availability having been parsed above.
		if (this.availability != 0) {
			try {
				this.parkingSpacesAvailable = jObj
						.getInt("ParkingSpacesAvailable");
			} catch (JSONException e) {
				this.parkingSpacesAvailable = -10;
				Log.e(TAG, "Error setting ParkingSpacesAvailable from JSON "
						+ this.id + " (should be live data)");
			}
		} else {
			this.parkingSpacesAvailable = -1; // no information
		}
		//set booleans
		try {
			// Codes 0 to 3 set the matching type flags, and any other code is ignored. A
			// non-integer element throws, which ends the loop, but flags already set remain.
			if (jObj.has("ParkingTypes")) {
				JSONArray jParkTypes = jObj.getJSONArray("ParkingTypes");
				for (int j = 0; j < jParkTypes.length(); j++) {
					int pCode = jParkTypes.getInt(j);
					switch (pCode) {
					case 0:
						this.isCarParking = true;
						break;
					case 1:
						this.isBusParking = true;
						break;
					case 2:
						this.isMCParking = true;
						break;
					case 3:
						this.isHcpParking = true;
						break;
					}
				}
			} else {
				Log.e(TAG, "No ParkingTypes from JSON " + this.id + " ");				
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error setting ParkingTypes from JSON " + this.id);
		}
		try {
			if(jObj.has("ChargeCodes")){
				// Each code is followed by "," and each non-empty description by ";". For example,
				// [{code:"A",description:"x"},{code:"B"}] gives "A,x;B,". An entry without a
				// description is closed by ";" when another follows, so [{code:"A"},{code:"B"}]
				// gives "A,;B,". The field stays null when the key is absent.
				this.chargeCodes = "";
				JSONArray jChargeCodes = jObj.getJSONArray("ChargeCodes");
				for (int j = 0; j < jChargeCodes.length(); j++){
					JSONObject cCode = jChargeCodes.getJSONObject(j);
					if (this.chargeCodes.length() > 0 && !this.chargeCodes.endsWith(";")) this.chargeCodes += ";";
					try {
						String code = cCode.getString("code");
						this.chargeCodes += code + ",";
					} catch (Exception e) {}
					try {
						String descr = cCode.getString("description");
						if (descr != null && !descr.equals("")){
							this.chargeCodes += descr + ";";	
						}					
					} catch (Exception e) {}					
				}
			} else{
				Log.e(TAG, "No ParkingTypes from JSON " + this.id + " ");
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error setting ParkingTypes from JSON " + this.id);
		}
		try {
			// The log check reads the bus, MC and residential values set above, so this block must
			// come after them.
			if (jObj.has("ParkingAreaTypes")) {
				JSONArray jParkAreaTypes = jObj
						.getJSONArray("ParkingAreaTypes");
				for (int j = 0; j < jParkAreaTypes.length(); j++) {
					int pCode = jParkAreaTypes.getInt(j);
					switch (pCode) {
					case 0:
						this.isStreetArea = true;
						break;
					case 1:
						this.isGarageArea = true;
						break;
					case 2:
						this.isTimeLimitedArea = true;
						break;
					}
				}
			} else if (!this.isBusParking && !this.isResidential
					&& !this.isMCParking) {
				Log.e(TAG, "No ParkingAreaTypes from JSON " + this.id
						+ " (and is not Bus, MC or Residential)");
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error setting ParkingAreaTypes from JSON " + this.id);
		}
		try {
			// Codes 1 to 5 and 100 set payment flags, and other codes are ignored. If the key is
			// absent, nothing is logged and every payment flag stays false.
			if (jObj.has("PaymentTypes")) {
				JSONArray jPayTypes = jObj.getJSONArray("PaymentTypes");
				for (int j = 0; j < jPayTypes.length(); j++) {
					int pCode = jPayTypes.getInt(j);
					switch (pCode) {
					case 1:
						this.isPaymentByGasCard = true;
						break;
					case 2:
						this.isPaymentByVisa = true;
						break;
					case 3:
						this.isPaymentByMastercard = true;
						break;
					case 4:
						this.isPaymentByCash = true;
						break;
					case 5:
						this.isPaymentByAmex = true;
						break;
					case 100:
						this.isPaymentByTeleP = true;
						break;
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error setting PaymentTypes from JSON " + this.id);
		}
		try {
			// A missing or non-boolean "Visible" leaves the area hidden.
			this.isVisible = jObj.getBoolean("Visible");
		} catch (JSONException e) {
			this.isVisible = false;
		}
		try {
			this.ownerId = jObj.getInt("ParkingOwnerId");
		} catch (JSONException e) {
		}
		try {
			this.sublocalityKey = jObj.getString("SublocalityName");
		} catch (JSONException e) {
		}
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public int getParkingSpaces() {
		return parkingSpaces;
	}

	public void setParkingSpaces(int parkingSpaces) {
		this.parkingSpaces = parkingSpaces;
	}

	public int getParkingSpacesAvailable() {
		return parkingSpacesAvailable;
	}

	public void setParkingSpacesAvailable(int parkingSpacesAvailable) {
		this.parkingSpacesAvailable = parkingSpacesAvailable;
	}

	public int getTicketMachines() {
		return ticketMachines;
	}

	public void setTicketMachines(int ticketMachines) {
		this.ticketMachines = ticketMachines;
	}

	public String getChargeDescr() {
		return chargeDescr;
	}

	public void setChargeDescr(String chargeDescr) {
		this.chargeDescr = chargeDescr;
	}

	public String getChargeCodes() {
		return chargeCodes;
	}

	public void setChargeCodes(String chargeCodes) {
		this.chargeCodes = chargeCodes;
	}

	public String getResidentialArea() {
		return residentialArea;
	}

	public void setResidentialArea(String residentialArea) {
		this.residentialArea = residentialArea;
	}

	public String getTimeLimitation() {
		return timeLimitation;
	}

	public void setTimeLimitation(String timeLimitation) {
		this.timeLimitation = timeLimitation;
	}

	public boolean isCarParking() {
		return isCarParking;
	}

	public void setCarParking(boolean isCarParking) {
		this.isCarParking = isCarParking;
	}

	public boolean isBusParking() {
		return isBusParking;
	}

	public void setBusParking(boolean isBusParking) {
		this.isBusParking = isBusParking;
	}

	public boolean isMCParking() {
		return isMCParking;
	}

	public void setMCParking(boolean isMCParking) {
		this.isMCParking = isMCParking;
	}

	public boolean isHcpParking() {
		return isHcpParking;
	}

	public void setHcpParking(boolean isHcpParking) {
		this.isHcpParking = isHcpParking;
	}

	public boolean isStreetArea() {
		return isStreetArea;
	}

	public void setStreetArea(boolean isStreetArea) {
		this.isStreetArea = isStreetArea;
	}

	public boolean isGarageArea() {
		return isGarageArea;
	}

	public void setGarageArea(boolean isGarageArea) {
		this.isGarageArea = isGarageArea;
	}

	public boolean isTimeLimitedArea() {
		return isTimeLimitedArea;
	}

	public void setTimeLimitedArea(boolean isTimeLimitedArea) {
		this.isTimeLimitedArea = isTimeLimitedArea;
	}
	
	public boolean isPaymentByGasCard() {
		return isPaymentByGasCard;
	}

	public void setPaymentByGasCard(boolean paymentByGasCard) {
		this.isPaymentByGasCard = paymentByGasCard;
	}

	public boolean isPaymentByVisa() {
		return isPaymentByVisa;
	}

	public void setPaymentByVisa(boolean paymentByVisa) {
		this.isPaymentByVisa = paymentByVisa;
	}

	public boolean isPaymentByMastercard() {
		return isPaymentByMastercard;
	}

	public void setPaymentByMastercard(boolean paymentByMastercard) {
		this.isPaymentByMastercard = paymentByMastercard;
	}

	public boolean isPaymentByCash() {
		return isPaymentByCash;
	}

	public void setPaymentByCash(boolean paymentByCash) {
		this.isPaymentByCash = paymentByCash;
	}

	public boolean isPaymentByAmex() {
		return isPaymentByAmex;
	}

	public void setPaymentByAmex(boolean paymentByAmex) {
		this.isPaymentByAmex = paymentByAmex;
	}

	public boolean isPaymentByTeleP() {
		return isPaymentByTeleP;
	}

	public void setPaymentByTeleP(boolean paymentByPhone) {
		this.isPaymentByTeleP = paymentByPhone;
	}

	public boolean isResidential() {
		return isResidential;
	}

	public void setResidential(boolean isResidential) {
		this.isResidential = isResidential;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public float getDist() {
		return dist;
	}

	public void setDist(float dist) {
		this.dist = dist;
	}
	
	/**
	 * An area built with the no-argument constructor returns false until a payment setter is
	 * called.
	 */
	public boolean hasPaymentOptions() {
		return (this.isPaymentByAmex || this.isPaymentByCash
				|| this.isPaymentByGasCard || this.isPaymentByMastercard
				|| this.isPaymentByVisa);
		// don't count Telephone payment here..
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getSublocalityKey() {
		return sublocalityKey;
	}

	public void setSublocalityKey(String sublocalityKey) {
		this.sublocalityKey = sublocalityKey;
	}

	@Override
	public String toString() {
		return "id=" + id + ", name=" + name + ", latitude=" + latitude + ", longitude="
				+ longitude + ", availability=" + availability + ", parkingSpaces="
				+ parkingSpaces + ", parkingSpacesAvailable=" + parkingSpacesAvailable
				+ ", ticketMachines=" + ticketMachines + ", chargeDescr=" + chargeDescr + ", residentialArea="
				+ residentialArea + ", timeLimitation=" + timeLimitation + ", isCarParking="
				+ isCarParking + ", isBusParking=" + isBusParking + ", isMCParking="
				+ isMCParking + ", isHcpParking=" + isHcpParking + ", isStreetArea="
				+ isStreetArea + ", isGarageArea=" + isGarageArea + ", isTimeLimitedArea=" + isTimeLimitedArea
				+ ", paymentByGasCard=" + isPaymentByGasCard + ", paymentByVisa=" + isPaymentByVisa 
				+ ", paymentByMastercard=" + isPaymentByMastercard
				+ ", paymentByCash=" + isPaymentByCash + ", paymentByAmex=" + isPaymentByAmex
				+ ", isResidential=" + isResidential;

	}
	
	
}
