// Stand-in for the metaio AR SDK (renderer and device): the device's sensor readings. The stand-in device has no attitude sensor.
package com.metaio.sdk.jni;

public class SensorValues {
	public boolean hasAttitude() {
		return false;
	}

	public Rotation getAttitude() {
		return new Rotation(0, 0, 0);
	}
}
