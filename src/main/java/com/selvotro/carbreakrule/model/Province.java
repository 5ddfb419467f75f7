/*
 * The city list starts empty, so parsers add to it directly.
 */
package com.selvotro.carbreakrule.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市
 */
public class Province {
	public String name;
	public List<City> list = new ArrayList<City>();
}
