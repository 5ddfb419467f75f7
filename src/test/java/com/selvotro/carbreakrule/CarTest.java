/*
 * Walks the car screens end to end: adding through the pickers, the four-car limit, which identity
 * fields each city type asks for, and the three query outcomes. It also covers refreshing a saved
 * list, the management list with its push switch and delete mode, editing, and the DAO's replace
 * rule. Queries run inline against the stub backend, so results are on screen right after each
 * click.
 */
package com.selvotro.carbreakrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.model.City;
import com.selvotro.carbreakrule.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTest {

	static City city(String name, String type, String hpsf, String desc) {
		City city = new City(name, type, hpsf);
		city.desc = desc;
		return city;
	}

	/**
	 * Skips the picker activity: clicks the field, then hands the started intent back as a SUCCESS
	 * result carrying the city, so the form reacts as if the user chose it.
	 */
	static void pick(AddcarActivity addcar, City city) {
		addcar.findViewById(R.id.cityname_parent).performClick();
		shadowOf(addcar).receiveResult(next(), AddcarActivity.SUCCESS, new Intent().putExtra("city", city));
	}

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the car the form put into the intent it started, which shows what it built from the
	 * fields.
	 */
	static Car query(AddcarActivity addcar) {
		addcar.findViewById(R.id.chaxun).performClick();
		return (Car) next().getSerializableExtra("car");
	}

	static BreakRuleActivity breakrule(Car car) {
		return start(BreakRuleActivity.class, new Intent(app(), BreakRuleActivity.class).putExtra("car", car));
	}

	@Test
	public void addedCarIsQueriedSavedAndOnTheHomeGridNextStart() {
		AddcarActivity addcar = start(AddcarActivity.class, null);
		addcar.findViewById(R.id.cityname_parent).performClick();
		Intent pick = next();
		CityActivity picker = start(CityActivity.class, pick);
		((ExpandableListView) picker.findViewById(R.id.citylist)).expandGroup(0);
		((ExpandableListView) picker.findViewById(R.id.citylist)).performItemClick(null, 1, 0);
		// After group 0 was expanded, flat position 0 was its header and 1 its first child, so the
		// first city of the first province was picked; its result is relayed to the form by hand.
		shadowOf(addcar).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		addcar.findViewById(R.id.cityjianxie).performClick();
		pick = next();
		CityjxActivity prefix = start(CityjxActivity.class, pick);
		((GridView) prefix.findViewById(R.id.citygrid)).performItemClick(null, 0, 0);
		shadowOf(addcar).receiveResult(pick, shadowOf(prefix).getResultCode(), shadowOf(prefix).getResultIntent());
		assertEquals("京", text(addcar, R.id.cityjianxie));
		// For the picked city only the engine number is asked, so the identity code row is gone.
		assertEquals(View.GONE, addcar.findViewById(R.id.shibiedaima_parent).getVisibility());
		type(addcar, R.id.chepaihao, "A12345");
		type(addcar, R.id.fadongjihao, "234567");

		BreakRuleActivity list = breakrule(query(addcar));
		// Querying hands the car to the result screen and closes the form.
		assertTrue(addcar.isFinishing());
		assertEquals("京A12345", text(list, R.id.titlename));
		assertEquals("5", text(list, R.id.count));
		assertEquals(5, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(1, Myapp.carlist.size());

		// Recreating the app reloads from the database, which proves the count from the query was
		// saved and not just shown.
		app().onCreate();
		assertEquals("A12345", Myapp.carlist.get(0).hphm);
		assertEquals("5", Myapp.carlist.get(0).count);
	}

	@Test
	public void homeRefusesAFifthCar() {
		saved(car("京", "A1", "北京", "1", ""), car("京", "A2", "北京", "1", ""), car("京", "A3", "北京", "1", ""),
				car("京", "A4", "北京", "1", ""));
		GridView grid = (GridView) home().getLocalActivityManager().getActivity("shouye").findViewById(R.id.main_grid);
		// Cell 0 is the add-car cell, so this is the attempt to add a fifth car; nothing may
		// start.
		grid.performItemClick(null, 0, 0);
		assertEquals("最多存4辆车，请先删除", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void identityCodeFollowsTheCityType() {
		AddcarActivity addcar = start(AddcarActivity.class, null);
		// Type 3 asks for both codes: the hints come from desc split at the bar, and sbdm joins
		// both fields with a bar.
		pick(addcar, city("广州", "3", "粤", "发动机号后6位|完整车架号"));
		assertEquals("发动机号后6位", ((EditText) addcar.findViewById(R.id.fadongjihao)).getHint().toString());
		assertEquals("完整车架号", ((EditText) addcar.findViewById(R.id.shibiedaima)).getHint().toString());
		type(addcar, R.id.chepaihao, "D13579");
		type(addcar, R.id.fadongjihao, "112233");
		type(addcar, R.id.shibiedaima, "LGBF5AE05HR135790");
		assertEquals("112233|LGBF5AE05HR135790", query(addcar).sbdm);

		addcar = start(AddcarActivity.class, null);
		// Type 2 asks only for the frame number, so sbdm holds that alone.
		pick(addcar, city("上海", "2", "沪", "完整车架号"));
		assertEquals(View.GONE, addcar.findViewById(R.id.fadongjihao_parent).getVisibility());
		type(addcar, R.id.shibiedaima, "LSVNV2182F2024680");
		assertEquals("LSVNV2182F2024680", query(addcar).sbdm);

		addcar = start(AddcarActivity.class, null);
		// Type 4 asks for neither, so sbdm is empty rather than null.
		pick(addcar, city("深圳", "4", "粤", ""));
		assertEquals(View.GONE, addcar.findViewById(R.id.shibiedaima_parent).getVisibility());
		assertEquals("", query(addcar).sbdm);
	}

	@Test
	public void queryTellsRejectionNoViolationsAndNoNetworkApart() throws Exception {
		// The stub rejects this identity code, so a message replaces the list.
		BreakRuleActivity list = breakrule(car("京", "A12345", "北京", "1", "000000"));
		assertTrue(text(list, R.id.breakrule_message).startsWith("您输入的车辆信息不符合"));
		list = breakrule(car("京", "B67890", "北京", "1", "998877"));
		assertEquals("恭喜您!没有违章记录!", text(list, R.id.breakrule_message));
		// Index 1 shows the rejected car was also added to the list; the clean car is stored with
		// count 0.
		assertEquals("0", Myapp.carlist.get(1).count);
		// With the backend stopped the query fails on the network; finally restarts it so later
		// tests are unaffected even if this start throws.
		backend.StubBackend.stop();
		try {
			list = breakrule(car("沪", "C24680", "上海", "2", "LSVNV2182F2024680"));
		} finally {
			backend.StubBackend.start();
		}
		assertEquals("访问网络超时，请刷新", text(list, R.id.breakrule_message));
		// All three cars reached the database, whatever their query outcome.
		assertEquals(3, new CarDao(app()).findAll().size());
	}

	@Test
	public void savedCarShowsItsListAndRefreshQueriesAgain() {
		Car car = car("京", "A12345", "北京", "1", "234567");
		// A non-null empty list counts as already queried with no violations, so opening shows the
		// message without asking the backend.
		car.lists = new ArrayList<>();
		BreakRuleActivity list = breakrule(car);
		assertEquals("恭喜您!没有违章记录!", text(list, R.id.breakrule_message));
		// Refresh queries again and replaces the empty list with the backend's five records.
		list.findViewById(R.id.refresh).performClick();
		idle();
		assertEquals("5", text(list, R.id.count));
		ListView listview = (ListView) list.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, listview.getVisibility());
		listview.performItemClick(null, 0, 0);
		assertEquals("东长安街天安门段", ((com.selvotro.carbreakrule.model.Breakrule) next().getSerializableExtra("rule")).area);
	}

	@Test
	public void carManagementSwitchesPushMarksDeletesAndOpensTheEditor() {
		saved(car("京", "a12345", "北京", "1", "234567"));
		MainGroup group = home();
		group.findViewById(R.id.to_carguanli).performClick();
		idle();
		ListView listview = (ListView) group.getLocalActivityManager().getActivity("manage").findViewById(R.id.listview);
		// Row views are built fresh from the adapter each time, so each check sees the state the
		// adapter holds now.
		SwitchButton push = (SwitchButton) listview.getAdapter().getView(0, null, listview).findViewById(R.id.kaiguan);
		assertFalse(push.isChecked());
		// Switching on sends the car to the stub, which stores the plate in upper case.
		push.performClick();
		assertEquals("A12345", backend.StubBackend.pushes.get(GexinSdkMsgReceiver.cid).get(0).optString("hphm"));
		// Leaving and reopening the manage tab must show the switch on, read back from the push
		// list.
		group.findViewById(R.id.to_shouye).performClick();
		group.findViewById(R.id.to_carguanli).performClick();
		idle();
		listview = (ListView) group.getLocalActivityManager().getActivity("manage").findViewById(R.id.listview);
		push = (SwitchButton) listview.getAdapter().getView(0, null, listview).findViewById(R.id.kaiguan);
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(backend.StubBackend.pushes.get(GexinSdkMsgReceiver.cid).isEmpty());

		// A tap outside delete mode opens the editor with the same car.
		listview.performItemClick(null, 0, 0);
		Intent edit = next();
		assertEquals(CareditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("a12345", ((Car) edit.getSerializableExtra("car")).hphm);

		// The right title button toggles delete mode and is relabelled while it is active.
		group.findViewById(R.id.main_you).performClick();
		assertEquals("完成", text(group, R.id.main_you));
		// eidt_heng marks the row for deletion; while it is marked a tap opens nothing, and
		// eidt_shu clears the mark.
		listview.getAdapter().getView(0, null, listview).findViewById(R.id.eidt_heng).performClick();
		assertTrue(Myapp.carlist.get(0).isdelete);
		listview.performItemClick(null, 0, 0);
		assertNull(next());
		listview.getAdapter().getView(0, null, listview).findViewById(R.id.eidt_shu).performClick();
		assertFalse(Myapp.carlist.get(0).isdelete);
		listview.getAdapter().getView(0, null, listview).findViewById(R.id.eidt_heng).performClick();
		// item_delete removes the car from both the shared list and the database.
		listview.getAdapter().getView(0, null, listview).findViewById(R.id.item_delete).performClick();
		assertTrue(Myapp.carlist.isEmpty());
		assertTrue(new CarDao(app()).findAll().isEmpty());
	}

	@Test
	public void editingACarReplacesItInTheListAndTheDatabase() {
		saved(car("京", "A12345", "北京", "1", "234567"), car("粤", "D13579", "广州", "3", "112233|LGBF5AE05HR135790"));
		CareditActivity edit = start(CareditActivity.class, new Intent(app(), CareditActivity.class)
				.putExtra("position", 1).putExtra("car", Myapp.carlist.get(1)));
		assertEquals("D13579", text(edit, R.id.chepaihao));
		// The stored sbdm is split at the bar into the two fields.
		assertEquals("112233", text(edit, R.id.fadongjihao));
		assertEquals("LGBF5AE05HR135790", text(edit, R.id.shibiedaima));
		type(edit, R.id.chepaihao, "D24680");
		type(edit, R.id.fadongjihao, "445566");
		edit.findViewById(R.id.wancheng).performClick();
		assertEquals(CareditActivity.SUCCESS, shadowOf(edit).getResultCode());
		assertEquals("D24680", Myapp.carlist.get(1).hphm);
		// Only the engine part of sbdm changes; the frame number is kept.
		assertEquals("445566|LGBF5AE05HR135790", Myapp.carlist.get(1).sbdm);
		List<Car> stored = new CarDao(app()).findAll();
		assertEquals(2, stored.size());
		// Two rows, not three, so the row under the old plate is gone; row order is unspecified,
		// so either row may hold the new plate.
		assertTrue(stored.get(0).hphm.equals("D24680") || stored.get(1).hphm.equals("D24680"));
	}

	@Test
	public void carDaoReplacesTheRowOfTheSamePlate() {
		CarDao dao = new CarDao(app());
		Car car = car("京", "A12345", "北京", "1", "234567");
		dao.save(car);
		car.count = "5";
		// The second save replaces the first row instead of adding one.
		dao.save(car);
		assertEquals(1, dao.findAll().size());
		assertEquals("5", dao.findAll().get(0).count);
		dao.delete(car);
		assertTrue(dao.findAll().isEmpty());
	}
}
