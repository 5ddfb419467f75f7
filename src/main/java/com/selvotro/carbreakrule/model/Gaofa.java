/*
 * Serializable ranking or nearby entry whose count and coordinates stay strings as parsed.
 */
package com.selvotro.carbreakrule.model;

import java.io.Serializable;

/**
 * 高发地. placecount 违章次数, lat 纬度, lng 经度.
 */
public class Gaofa implements Serializable {
	public String place;
	public String placecount;
	public String lat;
	public String lng;
}
