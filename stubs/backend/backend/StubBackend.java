/*
 * Stand-in for the app's backend hosts client.weizhang.example and client.update-host.example,
 * which can't be had: stubs/hosts points both names at 127.0.0.1, where this small server listens
 * for HTTP on port 80 and for HTTPS on port 443 (its certificate, for both names, is in
 * stubs/backend/backend.p12, which the tests' JVM also trusts). The update check is answered over
 * HTTPS only. It answers every request from stubs/backend/data.json (read from the working
 * directory, the project's root) and keeps the push lists in memory per device token.
 * Tests call StubBackend.start(); `java backend.StubBackend` runs it on its own.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubBackend {
	static JSONObject data;
	static HttpServer server;
	static HttpsServer secure;
	static int nextId = 1;
	/** The push list of each device token, entries {"id", "hpsf", "hphm"}. */
	public static final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubBackend::handle);
		server.start();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/backend/backend.p12"), "stubpass".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", StubBackend::handle);
		secure.start();
	}

	/** Takes the backend away, as when the network is down. */
	public static synchronized void stop() {
		server.stop(0);
		secure.stop(0);
		server = null;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	static void handle(HttpExchange exchange) throws java.io.IOException {
		int code = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			answer = path.startsWith("/update/") && !(exchange instanceof HttpsExchange) ? null
					: answer(path, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (answer == null) {
				code = 404;
				answer = "{}";
			}
		} catch (Exception e) {
			code = 500;
			answer = "{}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static Map<String, String> form(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	static String answer(String path, Map<String, String> form) throws Exception {
		String token = form.get("token");
		switch (path) {
		case "/update/current_version/type/2/app/app_weizhang":
			return data.getJSONObject("version").toString();
		case "/user/token_no_name":
			pushes.putIfAbsent(token, new ArrayList<JSONObject>());
			return "{\"status\":1}";
		case "/user/wz_push_clear":
			pushes.put(token, new ArrayList<JSONObject>());
			return "{\"status\":1}";
		case "/user/wz_push_select":
			return new JSONArray(pushes.getOrDefault(token, new ArrayList<JSONObject>())).toString();
		case "/user/wz_push_add":
			removePush(token, form);
			pushes.computeIfAbsent(token, k -> new ArrayList<JSONObject>()).add(new JSONObject()
					.put("id", String.valueOf(nextId++)).put("hpsf", form.get("hpsf"))
					.put("hphm", form.get("hphm").toUpperCase()));
			return "{\"status\":1}";
		case "/user/wz_push_delete":
			removePush(token, form);
			return "{\"status\":1}";
		case "/wz/city":
			return data.getJSONArray("provinces").toString();
		case "/wz/query":
			return query(form.get("hpsf") + form.get("hphm"), form.get("sbdm")).toString();
		case "/wz/gfb":
		case "/wz/nearby":
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray places = data.getJSONArray("places");
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = places.getJSONObject(i);
				JSONObject gaofa = new JSONObject().put("place", p.getString("place"))
						.put("placecount", String.valueOf(count(p.getString("place"))))
						.put("lat", p.getString("lat")).put("lng", p.getString("lng"));
				if (path.equals("/wz/gfb") ? p.getString("city").equals(form.get("city"))
						&& !"0".equals(gaofa.getString("placecount"))
						: p.getString("kind").equals(form.get("kind")) && km(p, form) < 5) {
					list.add(gaofa);
				}
			}
			list.sort((a, b) -> Integer.parseInt(b.optString("placecount"))
					- Integer.parseInt(a.optString("placecount")));
			return new JSONArray(list).toString();
		default:
			return null;
		}
	}

	static void removePush(String token, Map<String, String> form) {
		String plate = form.get("hpsf") + form.get("hphm").toUpperCase();
		if (pushes.containsKey(token)) {
			pushes.get(token).removeIf(o -> plate.equals(o.optString("hpsf") + o.optString("hphm")));
		}
	}

	/** The car's violations, each with the count recorded at its place, or an error. */
	static JSONObject query(String plate, String sbdm) throws Exception {
		JSONArray cars = data.getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++) {
			JSONObject car = cars.getJSONObject(i);
			if (plate.equalsIgnoreCase(car.getString("hpsf") + car.getString("hphm"))) {
				String engine = car.getString("engine");
				String six = engine.substring(engine.length() - 6);
				String type = cityType(car.getString("city"));
				String code = "1".equals(type) ? six : "2".equals(type) ? car.getString("vin")
						: "3".equals(type) ? six + "|" + car.getString("vin") : null;
				if (code != null && !code.equalsIgnoreCase(sbdm)) {
					break;
				}
				JSONArray violations = car.getJSONArray("violations");
				for (int j = 0; j < violations.length(); j++) {
					JSONObject v = violations.getJSONObject(j);
					v.put("placecount", String.valueOf(count(v.getString("area"))));
				}
				return new JSONObject().put("list", violations);
			}
		}
		return new JSONObject().put("error", "车辆信息不符");
	}

	static String cityType(String name) throws Exception {
		JSONArray provinces = data.getJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("name").equals(name)) {
					return cities.getJSONObject(j).getString("type");
				}
			}
		}
		return null;
	}

	/** The number of violations in the data recorded at the place. */
	static int count(String place) throws Exception {
		int n = 0;
		JSONArray cars = data.getJSONArray("cars");
		for (int i = 0; i < cars.length(); i++) {
			JSONArray violations = cars.getJSONObject(i).getJSONArray("violations");
			for (int j = 0; j < violations.length(); j++) {
				if (place.equals(violations.getJSONObject(j).getString("area"))) {
					n++;
				}
			}
		}
		return n;
	}

	/** Kilometres from the asked point (form lng, lat) to the place, flat-earth near the point. */
	static double km(JSONObject place, Map<String, String> form) throws Exception {
		double lat = Double.parseDouble(form.get("lat"));
		double dy = (place.getDouble("lat") - lat) * 111.2;
		double dx = (place.getDouble("lng") - Double.parseDouble(form.get("lng"))) * 111.2
				* Math.cos(Math.toRadians(lat));
		return Math.hypot(dx, dy);
	}
}
