// Stand-in for the Baidu navigation SDK's BNaviPoint: a named start or end point of a route.
package com.baidu.navisdk;

public class BNaviPoint {
	public enum CoordinateType {
		BD09LL
	}

	final double longitude;
	final double latitude;
	final String name;
	final CoordinateType coordinateType;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.coordinateType = coordinateType;
	}
}
