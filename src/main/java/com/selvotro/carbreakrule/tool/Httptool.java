/*
 * Blocking client for the backend. Each public method builds a form POST through post(), then
 * parses the JSON reply into model objects. Push calls identify the device by the id held in
 * GexinSdkMsgReceiver.cid, so that id must be set before they run. Any network error, non-200
 * status or missing JSON key reaches the caller as an exception.
 */
package com.selvotro.carbreakrule.tool;

import com.selvotro.carbreakrule.GexinSdkMsgReceiver;
import com.selvotro.carbreakrule.model.Breakrule;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.model.City;
import com.selvotro.carbreakrule.model.Gaofa;
import com.selvotro.carbreakrule.model.Province;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台接口: 城市列表, 违章查询, 推送车辆, 违章高发地. 连不上后台时抛出异常.
 */
public class Httptool {

	public static List<Province> getCity() throws Exception {
		// Expects an array of provinces, each with a name and a list of cities carrying name,
		// type, hpsf and desc; getString throws on any missing key, which fails the whole call.
		JSONArray array = new JSONArray(post("/wz/city"));
		List<Province> provincelist = new ArrayList<Province>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Province province = new Province();
			province.name = object.getString("name");
			JSONArray citys = object.getJSONArray("list");
			for (int j = 0; j < citys.length(); j++) {
				JSONObject c = citys.getJSONObject(j);
				City city = new City(c.getString("name"), c.getString("type"), c.getString("hpsf"));
				city.desc = c.getString("desc");
				province.list.add(city);
			}
			provincelist.add(province);
		}
		return provincelist;
	}

	/** 违章记录, 没有违章时为空表, 车辆信息不符时为 null */
	public static List<Breakrule> getBreakrule(Car car) throws Exception {
		JSONObject object = new JSONObject(post("/wz/query", "hpsf", car.hpsf, "hphm", car.hphm,
				"hpzl", car.hpzl, "sbdm", car.sbdm, "city", car.city));
		// An error key means the car details were rejected, which callers must tell apart from an
		// empty list meaning no violations.
		if (object.has("error")) {
			return null;
		}
		JSONArray array = object.getJSONArray("list");
		List<Breakrule> list = new ArrayList<Breakrule>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Breakrule rule = new Breakrule();
			rule.date = o.getString("date");
			rule.area = o.getString("area");
			rule.act = o.getString("act");
			rule.fen = o.getString("fen");
			rule.money = o.getString("money");
			rule.placecount = o.getString("placecount");
			list.add(rule);
		}
		return list;
	}

	/** 本机(推送 token)开启推送的车辆 */
	public static List<Car> selectpush() throws Exception {
		// Only id, hpsf and hphm are read back; the other Car fields stay null or at their
		// defaults.
		JSONArray array = new JSONArray(post("/user/wz_push_select", "token", GexinSdkMsgReceiver.cid));
		List<Car> list = new ArrayList<Car>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Car car = new Car();
			car.id = o.getString("id");
			car.hpsf = o.getString("hpsf");
			car.hphm = o.getString("hphm");
			list.add(car);
		}
		return list;
	}

	public static void addpush(Car car) throws Exception {
		post("/user/wz_push_add", "token", GexinSdkMsgReceiver.cid, "hpsf", car.hpsf, "hphm", car.hphm,
				"hpzl", car.hpzl, "sbdm", car.sbdm, "city", car.city);
	}

	public static void deletepush(Car car) throws Exception {
		// Identifies the car by hpsf and hphm alone, without hpzl, sbdm or city.
		post("/user/wz_push_delete", "token", GexinSdkMsgReceiver.cid, "hpsf", car.hpsf, "hphm", car.hphm);
	}

	/** 城市违章高发地排行, 没有时为 null */
	public static ArrayList<Gaofa> getGFB(String city) throws Exception {
		ArrayList<Gaofa> list = getGaofa("/wz/gfb", "city", city);
		// An empty ranking becomes null, so callers must test for null rather than isEmpty.
		return list.size() == 0 ? null : list;
	}

	public static List<Gaofa> getWZGFD(String lng, String lat) throws Exception {
		// The three nearby queries share one path and differ only in the kind value.
		return getGaofa("/wz/nearby", "kind", "wz", "lng", lng, "lat", lat);
	}

	public static List<Gaofa> getTCGFD(String lng, String lat) throws Exception {
		return getGaofa("/wz/nearby", "kind", "tc", "lng", lng, "lat", lat);
	}

	public static List<Gaofa> getXXGFD(String lng, String lat) throws Exception {
		return getGaofa("/wz/nearby", "kind", "xx", "lng", lng, "lat", lat);
	}

	/**
	 * Returns ArrayList rather than List, so getGFB can hand it back unchanged.
	 */
	private static ArrayList<Gaofa> getGaofa(String path, String... params) throws Exception {
		JSONArray array = new JSONArray(post(path, params));
		ArrayList<Gaofa> list = new ArrayList<Gaofa>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Gaofa gaofa = new Gaofa();
			gaofa.place = o.getString("place");
			gaofa.placecount = o.getString("placecount");
			gaofa.lat = o.getString("lat");
			gaofa.lng = o.getString("lng");
			list.add(gaofa);
		}
		return list;
	}

	/** POST 表单(名, 值, 名, 值...)到后台, 返回应答正文 */
	private static String post(String path, String... params) throws Exception {
		// A fresh client per call, shut down in the finally block, so no connection is kept
		// between requests.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://client.weizhang.example" + path);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Params are read as name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException; for example, ("city", "北京") becomes the one field city.
		for (int i = 0; i < params.length; i += 2) {
			list.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
		try {
			HttpResponse response = client.execute(post);
			// Any status other than 200 is thrown as an exception naming the code, for example
			// "HTTP 500".
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			// The whole body is read into memory and decoded as UTF-8 before any JSON parsing.
			return new String(StreamTool.getStreamBytes(response.getEntity().getContent()), "utf-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
