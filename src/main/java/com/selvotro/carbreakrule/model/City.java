/*
 * Serializable so a picked city can be returned in an intent; toString gives the name, so list
 * adapters show it as the label.
 */
package com.selvotro.carbreakrule.model;

import java.io.Serializable;

/**
 * 城市. type 查询条件(1..4), hpsf 车牌简称, desc 输入提示(type 3 为 "发动机号提示|车架号提示").
 */
public class City implements Serializable {
	public String name;
	public String type;
	public String hpsf;
	public String desc;

	public City(String name, String hpsf) {
		this.name = name;
		this.hpsf = hpsf;
	}

	public City(String name, String type, String hpsf) {
		this(name, hpsf);
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}
}
