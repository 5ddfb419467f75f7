/*
 * Checks the push receiver and the Httptool calls against the stub backend. It covers how the
 * receiver stores the client id and clears the old push list, that push lists stay separate per
 * device id, and the order and filtering of hotspot answers.
 */
package com.selvotro.carbreakrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.model.Gaofa;
import com.selvotro.carbreakrule.tool.Httptool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BackendTest extends AppTest {

	static void receive(Intent extras) {
		// Setting the receiver's action lets the broadcast reach it; idle runs the receiver before
		// the caller asserts.
		app().sendBroadcast(extras.setAction("com.igexin.sdk.action.YOUR_GEXIN_APP_ID"));
		idle();
	}

	@Test
	public void receiverUploadsTheClientIdAsTokenClearsItsPushListOnceAndLogsPayloads() throws Exception {
		List<JSONObject> old = new ArrayList<JSONObject>();
		old.add(new JSONObject().put("id", "9").put("hpsf", "京").put("hphm", "A12345"));
		// Seeds a push left over under cid-1, so the test can see the receiver clear it.
		backend.StubBackend.pushes.put("cid-1", old);
		receive(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		assertEquals("cid-1", GexinSdkMsgReceiver.cid);
		assertTrue(backend.StubBackend.pushes.get("cid-1").isEmpty());
		assertFalse(app().getSharedPreferences("config", 0).getBoolean("isfirst", true));
		// A second id gets a push list of its own on the backend.
		receive(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-2"));
		assertTrue(backend.StubBackend.pushes.containsKey("cid-2"));

		// A payload broadcast is only logged, with its bytes read as text.
		receive(new Intent().putExtra("action", 10001).putExtra("payload", "hello".getBytes()));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GexinSdkDemo");
		assertEquals("Got Payload:hello", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void pushListsAreKeptPerDeviceToken() throws Exception {
		Car car = car("京", "a12345", "北京", "1", "234567");
		String mine = GexinSdkMsgReceiver.cid;
		Httptool.addpush(car);
		GexinSdkMsgReceiver.cid = "another-device";
		assertTrue(Httptool.selectpush().isEmpty());
		GexinSdkMsgReceiver.cid = mine;
		List<Car> pushed = Httptool.selectpush();
		assertEquals("A12345", pushed.get(0).hphm);
		assertFalse(pushed.get(0).id.isEmpty());
		Httptool.deletepush(car);
		assertTrue(Httptool.selectpush().isEmpty());
	}

	@Test
	public void rankingIsOrderedAndEachViolationCarriesItsPlaceCount() throws Exception {
		List<Gaofa> ranking = Httptool.getGFB("北京");
		for (int i = 1; i < ranking.size(); i++) {
			// Each count must be at least the next one, so the ranking never rises.
			assertTrue(Integer.parseInt(ranking.get(i - 1).placecount) >= Integer.parseInt(ranking.get(i).placecount));
		}
		assertEquals("3", Httptool.getBreakrule(car("京", "A12345", "北京", "1", "234567")).get(0).placecount);
		for (Gaofa near : Httptool.getWZGFD("116.41", "39.91")) {
			// The nearby answer for these coordinates must leave out this place.
			assertFalse(near.place.equals("八达岭高速延庆段"));
		}
	}
}
