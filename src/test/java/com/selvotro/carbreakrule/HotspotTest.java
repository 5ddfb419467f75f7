/*
 * Drives the hotspot screens end to end under Robolectric: the violation detail map and its
 * sharing, the high-incidence menu, the three nearby screens, and the ranking with its search. The
 * static helpers hold the checks the nearby screens share, so each nearby test runs the same three
 * steps on one activity type: nearby, then unplaced, then noneNearby. Starting screens, reading
 * intents and text, and feeding fixes and geocoder answers all go through helpers from AppTest.
 * Share wording is read back from the send intent that the wxshare button produces.
 */
package com.selvotro.carbreakrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.selvotro.carbreakrule.model.Breakrule;
import com.selvotro.carbreakrule.model.Gaofa;
import com.selvotro.carbreakrule.tool.AccessTokenKeeper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HotspotTest extends AppTest {

	/**
	 * The fields fen and placecount are both "3". So a 3 shown on screen (the weizhangcishu count,
	 * "扣3分", "违章3次") does not by itself show which field fed it. The 200 in "扣3分/200元" can only
	 * come from money.
	 */
	static Breakrule rule() {
		Breakrule rule = new Breakrule();
		rule.area = "东长安街天安门段";
		rule.act = "违反禁令标志指示";
		rule.fen = "3";
		rule.money = "200";
		rule.placecount = "3";
		return rule;
	}

	/**
	 * Taps wxshare and requires the next intent to be ACTION_SEND. It returns that intent's
	 * EXTRA_TEXT so callers can check how the share is worded.
	 */
	static String shared(Activity screen) {
		screen.findViewById(R.id.wxshare).performClick();
		Intent send = next();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Opens a nearby-hotspot screen, gives it a fix, taps the first row; returns the drawer's list. */
	static ListView nearby(Class<? extends Activity> type, String title, int places, String first) {
		Activity screen = start(type, null);
		assertEquals(title, text(screen, R.id.titlename));
		geocoder("北京市", 39.91, 116.41);
		fix(39.91, 116.41);
		ListView list = (ListView) screen.findViewById(R.id.drawerlistview);
		assertEquals(places, list.getAdapter().getCount());
		// Two overlays are expected once the fix arrives; unplaced later taps the one at index 1.
		assertEquals(2, ((MapView) screen.findViewById(R.id.baidumap)).getOverlays().size());
		list.performItemClick(null, 0, 0);
		View pop = screen.findViewById(R.id.place);
		assertEquals(first, text(pop));
		assertTrue(pop.isShown());
		// The same prefix is required for all three screens, whatever place row 0 holds (东长安街天安门段,
		// 王府井大街, 朝阳门). So this text does not start from the tapped place.
		assertTrue(shared(screen).startsWith("我在北京市东长安街"));
		return list;
	}

	/**
	 * Lat and lng stay strings, as Gaofa holds them. unplaced passes the literal text "null" for a
	 * coordinate the place lacks.
	 */
	static Gaofa gaofa(String place, String lat, String lng) {
		Gaofa gaofa = new Gaofa();
		gaofa.place = place;
		gaofa.lat = lat;
		gaofa.lng = lng;
		return gaofa;
	}

	/** A nearby screen given places, the first with no latitude and the second with no longitude:
	 * they get no marker, and a later row or marker still opens its own place. */
	static void unplaced(Class<? extends Activity> type) throws Exception {
		Activity screen = start(type, null);
		// gaofalist and the nested GetGaoFaTask are reached by name through reflection. Renaming
		// either breaks this helper when it runs, not when it compiles.
		ReflectionHelpers.setField(screen, "gaofalist", Arrays.asList(gaofa("灯市口", "null", "null"),
				gaofa("东四", "39.924", "null"), gaofa("王府井大街", "39.914", "116.4107"),
				gaofa("西单北大街", "39.913", "116.3745")));
		// The constructor is looked up with the screen type as its only parameter, as an inner
		// class's constructor takes its outer instance.
		Constructor<?> task = Class.forName(type.getName() + "$GetGaoFaTask").getDeclaredConstructor(type);
		// Asking for a Void parameter finds the onPostExecute the task declares. The list step is
		// then called directly, with no background step before it.
		Method done = task.getDeclaringClass().getDeclaredMethod("onPostExecute", Void.class);
		task.setAccessible(true);
		done.setAccessible(true);
		// The (Object) cast passes one null argument. A bare null would be taken as the whole
		// varargs array, and the one-parameter call would fail.
		done.invoke(task.newInstance(screen), (Object) null);
		((ListView) screen.findViewById(R.id.drawerlistview)).performItemClick(null, 3, 0);
		// Row 3 is 西单北大街, the fourth given place. Rows keep the list's positions even though the
		// first two places got no marker.
		assertEquals("西单北大街", text(screen, R.id.place));
		MapView map = (MapView) screen.findViewById(R.id.baidumap);
		((ItemizedOverlay<?>) map.getOverlays().get(1)).onTap(new GeoPoint(39914000, 116410700), map);
		// The tap point is 王府井大街's 39.914, 116.4107 in microdegrees (39914000, 116410700). That
		// place is the first placed marker but the third list entry, and the popup must still show
		// that entry's place.
		assertEquals("王府井大街", text(screen, R.id.place));
	}

	static void noneNearby(Class<? extends Activity> type, String toast) {
		Activity screen = start(type, null);
		// A fix at 30.0, 100.0 lies far from the Beijing point the other helpers use. The screen
		// must then show the toast and keep the drawer hidden.
		fix(30.0, 100.0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.drawer).getVisibility());
	}

	@Test
	public void violationDetailPutsThePlaceOnTheMapWithItsPopup() {
		geocoder("北京市", 39.9087, 116.3975);
		WZXQActivity detail = start(WZXQActivity.class, new Intent(app(), WZXQActivity.class).putExtra("rule", rule()));
		assertEquals("3", text(detail, R.id.weizhangcishu));
		assertEquals(1, detail.mMapView.getOverlays().size());
		assertEquals(View.VISIBLE, detail.mPopView.getVisibility());
		assertEquals("扣3分/200元", text(detail.mPopView.findViewById(R.id.chufa)));

		// A second detail opened before the first one's place is found leaves each on its own map.
		WZXQActivity first = Robolectric.buildActivity(WZXQActivity.class,
				new Intent(app(), WZXQActivity.class).putExtra("rule", rule())).create().get();
		// The first detail has only run onCreate when the second one starts. Its own map must
		// still hold exactly one overlay afterwards.
		start(WZXQActivity.class, new Intent(app(), WZXQActivity.class).putExtra("rule", rule()));
		assertEquals(1, ((MapView) first.findViewById(R.id.baidumap)).getOverlays().size());

		geocoder(null, 0, 0);
		detail = start(WZXQActivity.class, new Intent(app(), WZXQActivity.class).putExtra("rule", rule()));
		// This start is expected to fail its place lookup: a toast, and the popup kept hidden.
		assertEquals("没有找到违章地点", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.mPopView.getVisibility());
	}

	@Test
	public void sharingGoesToWeChatAndToWeiboAfterSigningIn() {
		WZXQActivity detail = start(WZXQActivity.class, new Intent(app(), WZXQActivity.class).putExtra("rule", rule()));
		// Tapping share must show the foot view, and bushare at the end must hide it again.
		detail.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.foot).getVisibility());
		assertTrue(shared(detail).contains("我在东长安街天安门段，因为违反禁令标志指示"));

		// The wbshare click must do two things: sign in (wbbangding reads 已绑定 and a valid token
		// can be read back) and start the next intent, whose jiacotent extra carries the count
		// wording.
		detail.findViewById(R.id.wbshare).performClick();
		assertEquals("已绑定", text(detail, R.id.wbbangding));
		assertTrue(AccessTokenKeeper.readAccessToken(app()).isSessionValid());
		Intent share = next();
		assertTrue(share.getStringExtra("jiacotent").contains("共查询到违章3次"));
		// ShareContentActivity is started with that same intent, so it receives jiacotent.
		// Appending to the text first checks that an edited message still sends.
		ShareContentActivity weibo = start(ShareContentActivity.class, share);
		((EditText) weibo.findViewById(R.id.weibosdk_etEdit)).append("!");
		weibo.findViewById(R.id.weibosdk_btnSend).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// After a successful send the share screen must close itself.
		assertTrue(weibo.isFinishing());

		detail.findViewById(R.id.bushare).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.foot).getVisibility());
	}

	@Test
	public void highIncidenceMenuShowsTheCityAndOpensItsFourScreens() {
		// Locality is a static field, set before the menu starts, and the menu must show it.
		MainGroup.Locality = "上海市";
		WZGaoFaDiActivity menu = start(WZGaoFaDiActivity.class, null);
		assertEquals("上海市", text(menu, R.id.Locality));
		int[] rows = { R.id.wzgf, R.id.tcgf, R.id.xxgf, R.id.gfb };
		Class<?>[] screens = { FJWZGaoFaDiActivity.class, FJTCGFDActivity.class, FJXXGFDActivity.class,
				GaoFaBangActivity.class };
		// rows and screens are paired by index. Each tap must start the paired activity, compared
		// by class name.
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void nearbyViolationHotspots() throws Exception {
		// Each nearby test runs the three shared helpers on one screen type. Only the title, row
		// count, first place and empty-result toast differ between them.
		nearby(FJWZGaoFaDiActivity.class, "附近违章高发地", 2, "东长安街天安门段");
		unplaced(FJWZGaoFaDiActivity.class);
		noneNearby(FJWZGaoFaDiActivity.class, "您附近没有违章高发地");
	}

	@Test
	public void nearbyParkingHotspots() throws Exception {
		nearby(FJTCGFDActivity.class, "附近停车高发地", 2, "王府井大街");
		unplaced(FJTCGFDActivity.class);
		noneNearby(FJTCGFDActivity.class, "您附近没有违章停车高发地");
	}

	@Test
	public void nearbyRestrictionHotspots() throws Exception {
		nearby(FJXXGFDActivity.class, "附近限行高发地", 1, "朝阳门");
		unplaced(FJXXGFDActivity.class);
		noneNearby(FJXXGFDActivity.class, "您附近没有违章限行高发地");
	}

	@Test
	public void rankingOfTheCurrentCitySearchesAnotherAndOpensAPlaceOnTheMap() throws Exception {
		GaoFaBangActivity ranking = start(GaoFaBangActivity.class, null);
		ListView list = (ListView) ranking.findViewById(R.id.listview);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("东长安街天安门段", ((Gaofa) list.getAdapter().getItem(0)).place);
		list.performItemClick(null, 0, 0);
		WZGFBXQActivity place = start(WZGFBXQActivity.class, next());
		((ListView) place.findViewById(R.id.drawerlistview)).performItemClick(null, 1, 1);
		// Drawer row 1 of the place screen must match ranking row 1: its share text starts with
		// that place followed by "，".
		assertTrue(shared(place).startsWith(((Gaofa) list.getAdapter().getItem(1)).place + "，"));

		ranking.findViewById(R.id.fangdajing).performClick();
		// The dialog is read after tapping fangdajing. The empty search that follows must open no
		// new dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		ranking.findViewById(R.id.search).performClick();
		assertSame(progress, ShadowDialog.getLatestDialog());
		((EditText) ranking.findViewById(R.id.searchtext)).setText("成都");
		idle();
		ranking.findViewById(R.id.search).performClick();
		idle();
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.tishi).getVisibility());
		((EditText) ranking.findViewById(R.id.searchtext)).setText("上海");
		ranking.findViewById(R.id.search).performClick();
		idle();
		// After searching 上海, the same list view must hold one row, which opens 南京东路.
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		place = start(WZGFBXQActivity.class, next());
		assertEquals("南京东路", text(place.mPopView.findViewById(R.id.place)));
		assertEquals(View.VISIBLE, place.mPopView.getVisibility());
		assertEquals(1, place.mMapView.getOverlays().size());
		assertEquals(1, ((ListView) place.findViewById(R.id.drawerlistview)).getAdapter().getCount());
		// The share text joins the place and its count. 南京东路 with one recorded violation gives
		// "南京东路，此地段共查询到违章1次".
		assertTrue(shared(place).startsWith("南京东路，此地段共查询到违章1次"));

		// Stopping the backend forces the network-failure path. start() in finally brings the
		// backend back even if the click throws, so later tests still have it.
		backend.StubBackend.stop();
		try {
			ranking.findViewById(R.id.search).performClick();
		} finally {
			backend.StubBackend.start();
		}
		idle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("访问网络超时", text(ranking, R.id.tishi));
	}
}
