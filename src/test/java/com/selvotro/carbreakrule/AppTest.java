/*
 * Helpers here start activities and settle the main looper, read texts, build and save cars, and
 * feed location fixes and geocoder answers, so each test reads as a user's steps.
 */
package com.selvotro.carbreakrule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the stub backend up, AsyncTasks run in place, the app's static state fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void up() throws Exception {
		backend.StubBackend.start();
		// With AsyncTask work run on the calling thread, a click that starts a query has finished
		// its network call by the time idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainGroup.Locality = "北京市";
		// A time-based id gives each test its own push list on the stub backend, so pushes left by
		// one test never show up in another.
		GexinSdkMsgReceiver.cid = "device-" + System.nanoTime();
	}

	static Myapp app() {
		return (Myapp) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling the main looper lets work posted during setup, such as result handling, finish
		// before the test checks views.
		idle();
		return activity;
	}

	static MainGroup home() {
		return start(MainGroup.class, null);
	}

	static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static Car car(String hpsf, String hphm, String city, String citytype, String sbdm) {
		Car car = new Car();
		car.hpsf = hpsf;
		car.hphm = hphm;
		car.city = city;
		car.citytype = citytype;
		car.sbdm = sbdm;
		car.hpzl = "小型车";
		return car;
	}

	/** Saves the cars, then creates the app again, as on the next start. */
	static void saved(Car... cars) {
		for (Car car : cars) {
			new CarDao(app()).save(car);
		}
		// Calling onCreate again reloads Myapp.carlist from the database and creates a new map
		// manager.
		app().onCreate();
	}

	static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// idle lets whatever the simulated fix posted to the main looper run before the caller
		// asserts.
		idle();
	}

	/** What the platform's geocoder answers next: a place in the city, or nothing for null. */
	static void geocoder(String city, double lat, double lng) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, city + "东长安街");
		address.setLatitude(lat);
		address.setLongitude(lng);
		// Reaches the Geocoder held in the map manager's geocoder field by reflection.
		Geocoder geocoder = ReflectionHelpers.getField(app().mBMapMan, "geocoder");
		// An empty list stands for a null city, so the next lookup finds no address.
		shadowOf(geocoder).setFromLocation(city == null ? Arrays.<Address>asList() : Arrays.asList(address));
	}
}
