/*
 * Serializable so a car, violation list included, can be passed whole in intent extras; hpsf and
 * hphm start as empty strings, so joining them for a title never shows null.
 */
package com.selvotro.carbreakrule.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆. hpsf 车牌简称, hphm 车牌号, hpzl 车型, sbdm 识别代码, citytype 城市查询类型(1..4),
 * count 违章条数(null 为查询失败), lists 违章记录(null 为尚未查询), id 推送服务器上的编号.
 */
public class Car implements Serializable {
	public String id;
	public String hpsf = "";
	public String hphm = "";
	public String hpzl;
	public String sbdm;
	public String city;
	public String citytype;
	public String count;
	public List<Breakrule> lists;
	public boolean isdelete = false;
}
