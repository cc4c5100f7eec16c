// Stand-in for the metaio AR SDK (renderer and device): a latitude/longitude/altitude position with its accuracy.
package com.metaio.sdk.jni;

public class LLACoordinate {
	private final double latitude, longitude, altitude, accuracy;

	public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
