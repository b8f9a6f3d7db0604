/*
 * One place to put on the map, with a name, an address, distance text and coordinates.
 * BusinessDetailActivity fills one in, sets type 2 and passes it to MapActivity as JSON.
 */
package cn.lannelix.app.entity;

import com.sw.core.entity.base.BaseEntity;

/**
 * 地图上的位置点
 */
public class MapLocation extends BaseEntity {

	/**名称*/
	private String title;
	/**地址*/
	private String address;
	/**距离*/
	private String distance;
	/**经度*/
	private double longitude;
	/**纬度*/
	private double latitude;
	/**类型: 0加油站 1停车场 2单个地点*/
	private Integer type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * The coordinate is a primitive, so an unset value reads as 0.0.
	 */
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Write-only here, but type still travels in the JSON form of the object.
	 */
	public void setType(Integer type) {
		this.type = type;
	}
}
