/*
 * Shows a map of frequent parking-violation spots near the user's first location fix. That first
 * fix starts a background fetch of nearby entries and a reverse-geocode of the fix into an
 * address. When the fetch returns, each entry with usable coordinates becomes a marker, and a
 * sliding drawer lists every entry. Tapping a marker or a row shows a popup with that entry's
 * place and count. The address (mylocal) and the entry count (placecount) are filled in along the
 * way and feed the Weibo and WeChat share texts sent from a slide-up panel. gaofalist is written
 * by the background task and read by the adapter and row clicks, while markerlist maps each
 * marker's index back to its entry.
 */
package com.selvotro.carbreakrule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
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
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.selvotro.carbreakrule.model.Gaofa;
import com.selvotro.carbreakrule.tool.AccessTokenKeeper;
import com.selvotro.carbreakrule.tool.Constant;
import com.selvotro.carbreakrule.tool.Httptool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.ArrayList;
import java.util.List;

/**
 * Location updates are registered in onResume and removed in onPause, so the fetch waits for a fix
 * that can only arrive after onCreate has finished.
 */
public class FJTCGFDActivity extends MapActivity implements View.OnClickListener {
	/**
	 * Shown by initlayout and dismissed by onPostExecute in both its branches.
	 */
	ProgressDialog pd;
	MKSearch mSearch;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	MapView mMapView = null;
	View mPopView = null;
	OverItemT oitemt;
	SlidingDrawer drawer;
	ListView listview;
	TextView titlename;
	private IWXAPI wxapi;
	boolean isfirst = true;
	ImageButton back;
	RelativeLayout wbshare, wxshare;
	LinearLayout footparent;
	Button share, cancel;
	/** 新浪微博 */
	private Weibo mWeibo;
	/**
	 * Set to "已绑定" when a stored Weibo token exists or authorization succeeds.
	 */
	TextView wbbangding;
	// 发送者所在地址
	String mylocal = "";
	// 附近的停车高发地个数
	int placecount = 0;
	/**
	 * The background task writes this list and the UI thread reads it. onItemClick and the
	 * adapter index it by position.
	 */
	List<Gaofa> gaofalist;
	/** The entries that got a marker, in marker order, so onTap reads marker i's entry here. */
	List<Gaofa> markerlist = new ArrayList<Gaofa>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhanggfd);
		// The map manager lives in Myapp, so it is created and initialized only once per
		// application; each activity only starts it.
		Myapp app = (Myapp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new Myapp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// The manager is handed to the base class before the MapView is looked up and configured.
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.baidumap);
		mMapView.setBuiltInZoomControls(true);
		// GeoPoint takes microdegrees, latitude first: 39909230 is 39.909230° and 116397428 is
		// 116.397428°. This center holds until the first fix animates the map away.
		GeoPoint point = new GeoPoint(39909230, 116397428);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom(15);
		// The popup is inflated once, added to the map and hidden; OverItemT.onTap moves it to a
		// marker and shows it.
		mPopView = super.getLayoutInflater().inflate(R.layout.poo_gfd, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.LEFT | Gravity.TOP));
		place = (TextView) mPopView.findViewById(R.id.place);
		count = (TextView) mPopView.findViewById(R.id.count);
		mPopView.setVisibility(View.GONE);
		mSearch = new MKSearch();
		// Only the reverse-geocode callback does anything; the other search results are never
		// requested here.
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On any nonzero error mylocal stays "", so the share texts read "我在，…" with no
				// address.
				if (error == 0) {
					mylocal = res.strAddr;
				}

			}
		});
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		mLocationListener = new LocationListener() {
			// The same listener object is re-registered on every resume, so isOne stays false
			// after the first fix and later fixes never fetch again.
			boolean isOne = true;

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					if (isOne) {
						isOne = false;
						// Longitude goes first and latitude second; doInBackground passes
						// params[0] and params[1] to getTCGFD in that order.
						new GetGaoFaTask().execute(location.getLongitude() + "",
								location.getLatitude() + "");
						// Here latitude comes first, scaled to microdegrees: a latitude of 39.9
						// becomes 39900000.
						GeoPoint gp = new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6));
						mMapView.getController().animateTo(gp);
						mSearch.reverseGeocode(gp);

					}

				}
			}
		};
		// Runs before onResume, so the progress dialog is up before any location fix can start the
		// task.
		initlayout();

	}

	private void initlayout() {
		pd = new ProgressDialog(FJTCGFDActivity.this);
		pd.setTitle("提示");
		pd.setMessage("正在获取数据...");
		pd.show();
		drawer = (SlidingDrawer) findViewById(R.id.drawer);
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText("附近停车高发地");
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		listview = (ListView) findViewById(R.id.drawerlistview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row whose entry got no marker in onPostExecute is not in markerlist, and the
				// tap is ignored.
				int i = markerlist.indexOf(gaofalist.get(position));
				if (i >= 0) {
					// Calls the overlay's own marker-tap handler directly, so a row tap focuses,
					// centers and shows the popup exactly like tapping marker i.
					oitemt.onTap(i);
				}

			}
		});
		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		wbbangding = (TextView) findViewById(R.id.wbbangding);
		footparent = (LinearLayout) findViewById(R.id.foot);
		wbshare = (RelativeLayout) findViewById(R.id.wbshare);
		wbshare.setOnClickListener(this);
		wxshare = (RelativeLayout) findViewById(R.id.wxshare);
		wxshare.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.bushare);
		cancel.setOnClickListener(this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.carapp.example");
		// The token is kept in the shared Constant field; shareweibo checks it again, and
		// AuthDialogListener replaces it.
		Constant.accessToken = AccessTokenKeeper.readAccessToken(this);
		if (!TextUtils.isEmpty(Constant.accessToken.getToken())) {
			wbbangding.setText("已绑定");
		}
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		Myapp app = (Myapp) this.getApplication();
		// Reverses onResume: updates are removed, the location overlay is disabled and the manager
		// is stopped.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Myapp app = (Myapp) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mLocationOverlay.enableMyLocation();
		app.mBMapMan.start();
		super.onResume();
	}

	TextView place;

	TextView count;

	/**
	 * Fetches the entries off the UI thread, then builds markers and the drawer list on the UI
	 * thread.
	 */
	class GetGaoFaTask extends AsyncTask<String, Void, Void> {
		Geocoder gc = new Geocoder(FJTCGFDActivity.this);

		/**
		 * 编码表示的OverlayItem设置
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		/** Set when the fetch fails, so a failure is not told as nothing nearby. */
		boolean timeout = false;

		@Override
		protected Void doInBackground(String... params) {
			// On a failure gaofalist keeps its earlier value, null on the first run, and
			// onPostExecute then takes the empty branch and tells of the failure.
			try {
				// Runs on the background thread and assigns the activity field that the adapter
				// and click handlers later read.
				gaofalist = Httptool.getTCGFD(params[0], params[1]);
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// placecount counts every entry, including those that get no marker, so the share text
			// can name more spots than the map shows.
			if (gaofalist != null && gaofalist.size() > 0) {
				placecount = gaofalist.size();
				for (int i = 0; i < gaofalist.size(); i++) {
					// Entries are skipped when they are null or when lat is null, "null" or "0",
					// or lng is null or "null"; a lng of "0" still passes.
					if (gaofalist.get(i) != null
							&& gaofalist.get(i).lat != null
							&& !"null".equals(gaofalist.get(i).lat)
							&& !"0".equals(gaofalist.get(i).lat)
							&& gaofalist.get(i).lng != null
							&& !"null".equals(gaofalist.get(i).lng)) {

						// Both are scaled by 1e6, so "31.5" becomes 31500000.
						markerlist.add(gaofalist.get(i));
						mGeoList.add(new OverlayItem(new GeoPoint(
								(int) (Double.parseDouble(gaofalist.get(i).lat) * 1e6),
								(int) (Double.parseDouble(gaofalist.get(i).lng) * 1e6)),
								"", ""));
					}
				}

				Drawable marker = getResources().getDrawable(
						R.drawable.iconmarka);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				// Markers and markerlist are appended in the same loop step, so overlay index i
				// and markerlist index i name the same entry.
				oitemt = new OverItemT(marker, FJTCGFDActivity.this, mGeoList,
						"");
				// The adapter is only ever set here, after gaofalist is known to be non-empty, so
				// getCount never sees a null list.
				if (mMapView != null && mMapView.getOverlays() != null
						&& listview != null) {

					mMapView.getOverlays().add(oitemt);
					listview.setAdapter(new GaoFaAdapter());
				}

			} else {
				// timeout picks the network-timeout message; otherwise the list was empty or null
				// and "nothing nearby" is shown, and the drawer is hidden.
				Toast.makeText(FJTCGFDActivity.this, timeout ? "访问网络超时" : "您附近没有违章停车高发地",
						Toast.LENGTH_SHORT).show();

				drawer.setVisibility(View.GONE);
			}

			pd.dismiss();

		}

	}

	class GaoFaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gaofalist.size();
		}

		@Override
		public Object getItem(int position) {
			return gaofalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only the two text fields are rewritten for
			// each position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.drawer_item,
						null);
			}
			TextView adds = (TextView) convertView
					.findViewById(R.id.gfb_item_adds);
			TextView count = (TextView) convertView
					.findViewById(R.id.gfb_item_count);
			adds.setText(gaofalist.get(position).place);
			count.setText(gaofalist.get(position).placecount);
			return convertView;
		}

	}

	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		GeoPoint pt;

		public OverItemT(Drawable marker, Context context,
				List<OverlayItem> pt, String title) {
			// boundCenterBottom anchors each marker's bottom-center on its point, so the pin tip
			// marks the spot.
			super(ItemizedOverlay.boundCenterBottom(marker));
			mGeoList.addAll(pt);

			// populate is called after the list is filled, so the base class sees the full size
			// and builds every item through createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {// 覆盖函数，返回列表长度

			return mGeoList.size();
		}

		@Override
		public boolean onSnapToItem(int itemIndex, int otherIndex, Point point,
				MapView mapview) {

			// Returns false, so snapping is left to the base class's default behavior.
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");

			return false;
		}

		@Override
		protected boolean onTap(int i) {
			// i indexes both this overlay's list and markerlist; both are in the same order, so
			// the popup text matches the tapped marker.
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			// Bottom-center gravity at the marker's point places the popup directly above the
			// marker.
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			place.setText(markerlist.get(i).place);
			count.setText(markerlist.get(i).placecount);
			mMapView.getController().animateTo(pt);
			mPopView.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {

			// Every map tap hides the popup first; the base class then handles the tap, and a hit
			// on a marker goes through onTap(int), which shows it again there.
			mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// The footer toggles with a 200 ms slide: hiding moves it from 0 down by its height,
			// showing moves it from its height back up to 0.
			if (footparent.getVisibility() == View.VISIBLE) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						footparent.getHeight());
				animation.setDuration(200);
				footparent.startAnimation(animation);
				footparent.setVisibility(View.GONE);
			} else {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						footparent.getHeight(), 0);
				animation.setDuration(200);
				footparent.startAnimation(animation);
				footparent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wxshare:
			shareweixin();
			break;
		case R.id.wbshare:
			shareweibo();
			break;
		// Cancel always slides the footer down and hides it, even if it is already hidden.
		case R.id.bushare:
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					footparent.getHeight());
			animation.setDuration(200);
			footparent.startAnimation(animation);
			footparent.setVisibility(View.GONE);
			break;
		}
	}

	private void shareweibo() {
		// 未绑定时先授权
		if (TextUtils.isEmpty(Constant.accessToken.getToken())) {
			mWeibo.authorize(this, new AuthDialogListener());
		} else {
			Intent it = new Intent(FJTCGFDActivity.this,
					ShareContentActivity.class);
			// The token, its expiry and a text built from mylocal and placecount go to
			// ShareContentActivity; AuthDialogListener.onComplete builds the same extras.
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires", Constant.accessToken.getExpiresTime());
			it.putExtra(
					"jiacotent",
					"我在" + mylocal + "，@车友助手 查询到附近有" + placecount
							+ "个违章高发地，我发现了能避免违章的好方法http://www.carapp.example/index/download");
			startActivity(it);
		}
	}

	// 发送到微信
		private void shareweixin() {
			WXTextObject textObj = new WXTextObject();
			textObj.text = "我在" + mylocal + " ，查询到附近有" + placecount
					+ "个违章高发地，我发现了能避免违章的好方法http://www.carapp.example/index/breach";
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = "asdfasdf";
			msg.mediaObject = textObj;
			msg.description = "我在" + mylocal + "，查询到附近有" + placecount
					+ "个违章高发地，我发现了能避免违章的好方法http://www.carapp.example/index/breach";
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// WXSceneTimeline posts to the user's timeline rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// The current time in milliseconds gives each request its own transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 调用api接口发送数据到微信
			wxapi.sendReq(req);
		}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Builds the token from the strings the authorization dialog returned and stores it in
			// the shared field that shareweibo checks.
			Constant.accessToken = new Oauth2AccessToken(token, expires_in);
			if (Constant.accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				// The token is saved only when the session is valid, so readAccessToken in
				// initlayout finds it on a later start.
				AccessTokenKeeper.keepAccessToken(FJTCGFDActivity.this,
						Constant.accessToken);
				Toast.makeText(FJTCGFDActivity.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				wbbangding.setText("已绑定");
			}
			Intent it = new Intent(FJTCGFDActivity.this,
					ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires", Constant.accessToken.getExpiresTime());
			it.putExtra(
					"jiacotent",
					"我在" + mylocal + "，@车友助手 查询到附近有" + placecount
							+ "个违章高发地，我发现了能避免违章的好方法http://www.carapp.example/index/download");
			startActivity(it);

		}

		/**
		 * Errors, cancellation and exceptions are ignored: no share screen opens and the binding
		 * label stays unchanged.
		 */
		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

	}
}
