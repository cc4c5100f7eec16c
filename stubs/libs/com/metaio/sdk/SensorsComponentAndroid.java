// Stand-in for the metaio AR SDK (renderer and device): the device sensors. Its location is the device's last known location (0, 0 when there is none);
// it has no attitude sensor.
package com.metaio.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.SensorValues;

public class SensorsComponentAndroid {
	private final Context context;

	public SensorsComponentAndroid(Context context) {
		this.context = context;
	}

	public SensorValues getSensorValues() {
		// Always empty values; the SDK fills them from the device sensors.
		return new SensorValues();
	}

	public LLACoordinate getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null) {
				return new LLACoordinate(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy());
			}
		}
		return new LLACoordinate(0, 0, 0, 0);
	}
}
