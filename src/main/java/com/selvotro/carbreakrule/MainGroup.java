/*
 * Hosts the app's main screen: a title bar with a tappable city label, a sidebar that swaps an
 * embedded child activity into the content area, and an update check. On creation it embeds the
 * home page, then asks the map manager for a location, reverse-geocodes the first fix into a city
 * name stored in the static Locality, and stops locating once the address reply arrives, whether
 * or not it succeeded. The city label can also be changed by picking a city in CityActivity, whose
 * result passes through onActivityResult. Sidebar buttons route through onClick, which uses the
 * child activity id to avoid reloading the page already shown.
 */
package com.selvotro.carbreakrule;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.selvotro.carbreakrule.tool.StreamTool;
import com.selvotro.carbreakrule.view.AnimationLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class MainGroup extends ActivityGroup implements View.OnClickListener {
	private AnimationLayout mLayout;
	ImageButton toabout;
	ImageButton to_shouye;
	Button to_shareguanli;
	ImageButton to_carguanli;
	ImageButton to_updata;
	TextView titlename;
	TextView you;
	ImageButton tomenu;
	LinearLayout menu;
	RelativeLayout content;

	/**
	 * Used both as the request code for CityActivity and as the result code onActivityResult
	 * accepts, so that activity must finish with this same value.
	 */
	public static final int SUCCESS = 100002;
	/**
	 * Shared city name, always kept with a one-character suffix that the label strips. It must
	 * stay non-empty, or the substring calls get an end index of -1 and throw.
	 */
	public static String Locality="北京市";
	RelativeLayout head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingroup);
		head = (RelativeLayout) findViewById(R.id.head);
		titlename = (TextView) findViewById(R.id.main_titlename);

		you = (TextView) findViewById(R.id.main_you);
		// the city name is shown without its trailing suffix character
		you.setText(Locality.substring(0, Locality.length()-1));
		you.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent city_intent = new Intent(MainGroup.this,
						CityActivity.class);
				startActivityForResult(city_intent, SUCCESS);
			}
		});
		initlayout();
		mLocationListener = new LocationListener() {

		
			// Only the first non-null fix is geocoded; later fixes are ignored until the address
			// reply turns updates off.
			boolean isOne = true;
			@Override
			public void onLocationChanged(Location location) {
				if (location != null && isOne) {
				
					isOne = false;
					 // The search API takes integer microdegrees, so a latitude of 39.9 becomes
					 // 39900000, with the cast dropping any fraction past six decimals.
					 GeoPoint gp = new
					 GeoPoint((int)(location.getLatitude()*1e6),
					 (int)(location.getLongitude()*1e6));
					// mSearch is read when the fix arrives, not when this listener is built, so it
					// refers to the instance set up further down.
					mSearch.reverseGeocode(gp);
				}
			}
		};

		final Myapp app = (Myapp) getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);

		app.mBMapMan.start();

		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result,
					int iError) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int iError) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int iError) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// On a failed lookup the previous Locality, either the default or a picked city,
				// stays on the label.
				if (iError == 0) {
					Locality= result.addressComponents.city;
					you.setText(Locality.substring(0, Locality.length()-1));
				}
				// Locating is torn down after the first reply of any kind, so the city is resolved
				// at most once per creation.
				app.mBMapMan.getLocationManager().removeUpdates(
						mLocationListener);
				app.mBMapMan.stop();
			}
		});
	}

	private void initlayout() {
		mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
		tomenu = (ImageButton) findViewById(R.id.to_menu);
		tomenu.setOnClickListener(this);
		menu = (LinearLayout) findViewById(R.id.menu);
		content = (RelativeLayout) findViewById(R.id.content);
		// The child activity's decor view becomes the only view in the content area, and its id
		// "shouye" is what the home button later compares against.
		content.removeAllViews();
		content.addView(getLocalActivityManager()
								.startActivity(
										"shouye",
										new Intent(this,MainActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());
		toabout = (ImageButton) findViewById(R.id.to_about);
		toabout.setOnClickListener(this);
		to_shouye = (ImageButton) findViewById(R.id.to_shouye);
		to_shouye.setOnClickListener(this);
		to_carguanli = (ImageButton) findViewById(R.id.to_carguanli);
		to_carguanli.setOnClickListener(this);
		to_updata = (ImageButton) findViewById(R.id.to_updata);
		to_updata.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.to_shouye:
			// The about page clears the label's listener and hides it, so returning home
			// reinstalls the picker listener and shows the label again.
			if (!"shouye".equals(getLocalActivityManager().getCurrentId())) {
				head.setBackgroundResource(R.drawable.title_bg);
				you.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent city_intent = new Intent(MainGroup.this,
								CityActivity.class);
						startActivityForResult(city_intent, SUCCESS);
					}
				});
				you.setText(Locality.substring(0, Locality.length()-1));
				you.setVisibility(View.VISIBLE);
				titlename.setText("最准违章查询");
				content.removeAllViews();
				content.addView(getLocalActivityManager()
						.startActivity(
								"shouye",
								new Intent(this,MainActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				mLayout.closeSidebar();
			}
			break;

		case R.id.to_carguanli:
			// The label's listener is left as it was, so after visiting the about page the city
			// label shows here but does nothing when tapped.
			if (!"manage".equals(getLocalActivityManager().getCurrentId())) {
				head.setBackgroundResource(R.drawable.title_bg);
				you.setVisibility(View.VISIBLE);
				titlename.setText("车辆管理");
				content.removeAllViews();
				content.addView(getLocalActivityManager()
						.startActivity(
								"manage",
								new Intent(this,CarmanageActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				mLayout.closeSidebar();
			}
			break;

		case R.id.to_updata:
			// A new task is needed per tap, since an AsyncTask instance can run only once, and the
			// sidebar is left open.
			new Updatatask().execute();

			break;
		case R.id.to_about:
			if (!"about".equals(getLocalActivityManager().getCurrentId())) {
				head.setBackgroundResource(R.drawable.title_bg5);
				you.setOnClickListener(null);
				you.setVisibility(View.GONE);
				titlename.setText("关 于");
				content.removeAllViews();
				content.addView(getLocalActivityManager()
						.startActivity("about",
								new Intent(this,AboutActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				mLayout.closeSidebar();
			}
			break;

		case R.id.to_menu:
			if (mLayout.isOpening()) {
				mLayout.closeSidebar();

			} else {
				mLayout.openSidebar();
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Runs the version check off the UI thread; the fields written in doInBackground are read in
	 * onPostExecute, which runs on the UI thread after it.
	 */
	class Updatatask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays false when anything throws, so a failed check never offers a download.
		 */
		boolean isupdata = false;
		/** Set when the check fails, so a failure is not told as being up to date. */
		boolean timeout = false;
		/**
		 * Filled from the reply before the version comparison and opened by the dialog's positive
		 * button.
		 */
		String downloadurl = "";

		@Override
		protected Void doInBackground(Void... params) {

			try {
				URL url = new URL(
						"https://client.update-host.example/update/current_version/type/2/app/app_weizhang");
				URLConnection conn = url.openConnection();
				InputStream is = conn.getInputStream();
				byte[] data = StreamTool.getStreamBytes(is);
				String jsonstr = new String(data);
				JSONObject jsonobject = new JSONObject(jsonstr);
				String ver = jsonobject.getString("ver");
				downloadurl = jsonobject.getString("url");
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				// any version code other than the server's means an update is available
				String code = String.valueOf(packageInfo.versionCode);
				// The comparison is on text, so a versionCode of 7 matches "7", but a server value
				// such as "07" or "6" both count as an update.
				if (code.equals(ver)) {
					isupdata = false;
				} else {
					isupdata = true;
				}

			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The update offer takes priority; otherwise a failure shows the timeout toast, and
			// only a completed check with matching versions reports being current.
			if (isupdata) {
				new AlertDialog.Builder(MainGroup.this).setTitle("提示")
						.setCancelable(false).setMessage("发现新版本是否下载?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								Uri uri = Uri.parse(downloadurl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);

							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						}).show();

			} else if (timeout) {
				Toast.makeText(MainGroup.this, "访问网络超时", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainGroup.this, "恭喜您，已是最新版", Toast.LENGTH_SHORT)
						.show();

			}
		}

	}

	/**
	 * Replaces the default back behaviour with a confirmation, so back never simply finishes the
	 * group.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(MainGroup.this).setTitle("提示")
				.setCancelable(false).setMessage("是否要退出?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						// Confirming ends the whole process at once instead of finishing
						// activities.
						android.os.Process.killProcess(android.os.Process
								.myPid());

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				}).show();
	}

	/**
	 * Created in onCreate after location updates are requested and used by the location listener
	 * to start the reverse geocode.
	 */
	MKSearch mSearch;

	/**
	 * Kept as a field so onGetAddrResult can pass the same listener instance to removeUpdates.
	 */
	LocationListener mLocationListener = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == SUCCESS) {
			// The suffix is appended so Locality keeps the same shape as a geocoded city, and the
			// next line strips it again, so the label shows the picked name exactly as it was
			// returned.
			Locality = data.getSerializableExtra("city") + "市";
			you.setText(Locality.substring(0, Locality.length()-1));
		}
	}
}
