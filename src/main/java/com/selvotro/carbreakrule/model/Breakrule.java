/*
 * Serializable so records can travel in intent extras; every field holds the backend's string
 * unparsed.
 */
package com.selvotro.carbreakrule.model;

import java.io.Serializable;

/**
 * 违章记录. fen 扣分, money 罚款, placecount 该地点的违章次数.
 */
public class Breakrule implements Serializable {
	public String date;
	public String area;
	public String act;
	public String fen;
	public String money;
	public String placecount;
}
