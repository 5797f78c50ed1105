/*
 * Holds a district's place count and coordinates for one cluster marker. The name is fixed when
 * the object is built. The count and the position start at zero and are filled in later through
 * the setters.
 */
package se.obtelix.pbolaget.pandroid;

/**
 * A city district shown as one cluster marker, with its number of places and position.
 */
public class Sublocality {
	private String name;
	private int numOfPlaces;
	private double latitude;
	private double longitude;

	public Sublocality(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getNumOfPlaces() {
		return numOfPlaces;
	}

	public void setNumOfPlaces(int numOfPlaces) {
		this.numOfPlaces = numOfPlaces;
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
}
