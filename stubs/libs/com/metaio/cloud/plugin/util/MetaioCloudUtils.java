// Stand-in for the metaio AR SDK (renderer and device): its geo helper: the great-circle (haversine) distance between two coordinates, in metres.
package com.metaio.cloud.plugin.util;

import com.metaio.sdk.jni.LLACoordinate;

public class MetaioCloudUtils {
	public static double getDistanceBetweenTwoCoordinates(LLACoordinate a, LLACoordinate b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
