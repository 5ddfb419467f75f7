/*
 * Covers the home screen hosted in MainGroup: the grid built from saved cars, and the city in the
 * title with how the first location fix and the picker change it. It also covers the side menu's
 * about page and update check, and the exit prompt on Back.
 */
package com.selvotro.carbreakrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.selvotro.carbreakrule.view.AnimationLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	GridView grid(MainGroup group) {
		// The home grid lives in the child activity registered as shouye.
		return (GridView) group.getLocalActivityManager().getActivity("shouye").findViewById(R.id.main_grid);
	}

	String cell(GridView grid, int position) {
		return StartExample.texts(grid.getAdapter().getView(position, null, grid));
	}

	@Test
	public void startShowsEachSavedCarWithTheCountItsQueryGives() {
		saved(car("京", "A12345", "北京", "1", "234567"), car("京", "Z00000", "北京", "1", "000000"));
		GridView grid = grid(home());
		// Two fixed cells plus one per saved car.
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(cell(grid, 0).contains("添加车辆"));
		assertTrue(cell(grid, 1).contains("违章高发地"));
		assertEquals("京A12345 共有5条违章 5 ", cell(grid, 2));
		// The car whose query the stub rejects shows a failed query instead of a count.
		assertTrue(cell(grid, 3).contains("查询失败"));
	}

	@Test
	public void currentCityComesFromTheFirstFixAndFromThePicker() {
		MainGroup group = home();
		// The title drops the trailing 市 that Locality holds.
		assertEquals("北京", text(group, R.id.main_you));
		geocoder("上海市", 31.23, 121.47);
		// The first fix, geocoded to 上海市, replaces the city.
		fix(31.23, 121.47);
		assertEquals("上海", text(group, R.id.main_you));

		group.findViewById(R.id.main_you).performClick();
		Intent pick = next();
		CityActivity city = start(CityActivity.class, pick);
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.citylist);
		list.expandGroup(2);
		// Flat positions 0 to 2 are the three group headers, so with only group 2 expanded, 3 is
		// its first child.
		list.performItemClick(null, 3, 0);
		shadowOf(group).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("广州", text(group, R.id.main_you));
		// Picking stores the full name with 市 in Locality, while the title shows the short one.
		assertEquals("广州市", MainGroup.Locality);
	}

	@Test
	public void sideMenuOpensAboutAndChecksForUpdates() throws Exception {
		MainGroup group = home();
		AnimationLayout layout = (AnimationLayout) group.findViewById(R.id.animation_layout);
		group.findViewById(R.id.to_menu).performClick();
		assertTrue(layout.isOpening());
		group.findViewById(R.id.to_about).performClick();
		// Choosing a menu entry closes the sidebar.
		assertFalse(layout.isOpening());
		assertEquals("关 于", text(group, R.id.main_titlename));
		assertEquals("版本号：1.0", text(group.getLocalActivityManager().getActivity("about"), R.id.banbenhao));

		group.findViewById(R.id.to_updata).performClick();
		idle();
		// With the installed version unchanged, the check finds nothing newer and only shows a
		// toast.
		assertEquals("恭喜您，已是最新版", ShadowToast.getTextOfLatestToast());
		// Raising the installed versionCode to 2 makes the check offer a download, and accepting
		// starts an intent for the download address.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		group.findViewById(R.id.to_updata).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本是否下载?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://client.update-host.example/download/app_weizhang.apk", next().getDataString());

		// Returning to the home tab puts the city back on the right title button.
		group.findViewById(R.id.to_shouye).performClick();
		assertEquals("北京", text(group, R.id.main_you));
	}

	@Test
	public void backOnTheHomeScreenAsksBeforeLeaving() {
		// Back on the home child must prompt instead of leaving at once.
		home().getLocalActivityManager().getActivity("shouye").onBackPressed();
		assertEquals("是否要退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
