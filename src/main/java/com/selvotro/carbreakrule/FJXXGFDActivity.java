/*
 * Shows a map, and on the first location fix fetches nearby hotspot entries (Gaofa) for that
 * longitude and latitude, then draws a marker for each entry with usable coordinates and lists all
 * entries in a sliding drawer. The background task fills the shared fields gaofalist, markerlist,
 * placecount and oitemt on the UI thread, and a reverse-geocode callback fills mylocal; the share
 * texts read placecount and mylocal. markerlist and the overlay's item list are built together in
 * the same loop, so one index selects the same entry in both, and a tap on a marker or a list row
 * shows that entry in a popup view over the map. A footer panel slides in and out to offer sharing
 * to Weibo, after OAuth if no token is stored, or to the WeChat timeline.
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

public class FJXXGFDActivity extends MapActivity implements View.OnClickListener {
	/**
	 * Registered with the map location manager in onResume and removed in onPause.
	 */
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	MapView mMapView = null;
	boolean isfirst = true;
	ImageButton back;
	TextView titlename;
	SlidingDrawer drawer;
	ListView listview;
	List<Gaofa> gaofalist;
	/** The entries that got a marker, in marker order, so onTap reads marker i's entry here. */
	List<Gaofa> markerlist = new ArrayList<Gaofa>();
	private Weibo mWeibo;
	TextView wbbangding;
	LinearLayout footparent;
	RelativeLayout wbshare;
	RelativeLayout wxshare;
	Button cancel;
	View mPopView = null;
	TextView place;
	TextView count;
	OverItemT oitemt;
	MKSearch mSearch;
	/**
	 * Filled only by a successful reverse geocode; until then the share texts have nothing where
	 * the address goes.
	 */
	String mylocal = "";
	ProgressDialog pd;
	/**
	 * Counts every fetched entry, including those that got no marker, and stays 0 if the fetch
	 * returned nothing.
	 */
	int placecount = 0;
	private IWXAPI wxapi;
	Button share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhanggfd);

		// The BMapManager lives on the application object; it is created and initialised only when
		// still null, but started on every onCreate.
		Myapp app = (Myapp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan
					.init(app.mStrKey, new Myapp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.baidumap);
		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		GeoPoint point = new GeoPoint(39909230, 116397428);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom(15);
		// The popup is inflated once and attached with no point, then kept hidden; onTap moves it
		// onto a marker with updateViewLayout rather than adding a new view.
		mPopView = super.getLayoutInflater().inflate(R.layout.poo_gfd,
				null);
		// 下面为打开地图指定的位置的menu标注图位置
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		place = (TextView) mPopView.findViewById(R.id.place);
		count = (TextView) mPopView.findViewById(R.id.count);
		mPopView.setVisibility(View.GONE);
		mSearch = new MKSearch();
		// Only the address callback acts; iError 0 is taken as success, and any other result
		// leaves mylocal unchanged.
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				if (iError == 0) {
					mylocal = result.strAddr;
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String url, int iError) {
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
		});
		mLocationListener = new LocationListener() {
			// The same listener object is re-registered on every onResume, so this flag keeps the
			// fetch and reverse geocode to the first non-null fix of the activity's life.
			boolean isOne = true;

			@Override
			public void onLocationChanged(Location location) {
				if (location != null && isOne) {
					isOne = false;
					// 当前只做一次获取
					new GetGaoFaTask().execute(location.getLongitude() + "",
							location.getLatitude() + "");
					// Degrees are scaled and truncated to int, e.g. 30.1234567 gives 30123456; the
					// task above gets longitude first and latitude second, the order getXXGFD
					// receives them in.
					GeoPoint gp = new GeoPoint(
							(int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					mMapView.getController().animateTo(gp);
					// The address arrives later through onGetAddrResult, independent of when the
					// hotspot task finishes.
					mSearch.reverseGeocode(gp);
				}
			}
		};
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		initlayout();
	}

	private void initlayout() {
		// Shown before any location is known and dismissed only in onPostExecute, so it stays up
		// through both the first fix and the fetch.
		pd = new ProgressDialog(this);
		pd.setTitle("提示");
		pd.setMessage("正在获取数据...");
		pd.show();
		drawer = (SlidingDrawer) findViewById(R.id.drawer);
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText("附近限行高发地");
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.drawerlistview);
		// The adapter is set only in onPostExecute after oitemt is built, so by the time rows can
		// be clicked, gaofalist and oitemt are non-null; position indexes gaofalist, and indexOf
		// maps it to the marker index.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries that were given a marker in onPostExecute are in markerlist and
				// passed on, by their marker index, to the overlay tap.
				int i = markerlist.indexOf(gaofalist.get(position));
				if (i >= 0) {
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
		// Used only to start authorization when no Weibo token is stored.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app.example");
		// The stored token goes into the shared Constant.accessToken, which shareweibo checks
		// again to choose between authorizing and sharing.
		Constant.accessToken = AccessTokenKeeper.readAccessToken(this);
		if (!TextUtils.isEmpty(Constant.accessToken.getToken())) {
			wbbangding.setText("已绑定");
		}
		// The app is registered with the same id before wxapi.sendReq is used in shareweixin.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				true);
		wxapi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: location updates, the location overlay and the map manager are stopped
		// here and started there, relying on onCreate having made app.mBMapMan.
		Myapp app = (Myapp) this.getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		// 关闭定位图层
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

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The share button toggles the footer: a translation from 0 to its height slides it down out
	 * of view, from its height to 0 slides it back up, each over 200 ms, with visibility switched
	 * right after the animation starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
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
		// The cancel button always runs the slide-out, the same as share does while the footer is
		// visible.
		case R.id.bushare:
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					footparent.getHeight());
			animation.setDuration(200);
			footparent.startAnimation(animation);
			footparent.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * With no stored token, authorization runs first and AuthDialogListener opens the share
	 * screen; otherwise the share screen opens at once with the token, its expiry and a text built
	 * from mylocal and placecount.
	 */
	private void shareweibo() {
		if (TextUtils.isEmpty(Constant.accessToken.getToken())) {
			mWeibo.authorize(this, new AuthDialogListener());
		} else {
			Intent it = new Intent(this, ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken",
					Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",
					Constant.accessToken.getExpiresTime());
			it.putExtra("jiacotent", "我在" + mylocal + "，@示例助手"
					+ " 查询到附近有" + placecount + "个违章高发地，我发现了能避免违章的好方法"
					+ "http://www.app.example/index/download");
			startActivity(it);
		}
	}

	/**
	 * Posts to the WeChat timeline scene; the transaction is the current time in milliseconds, so
	 * each request gets its own id, and the text and description carry the same sentence.
	 */
	private void shareweixin() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "我在" + mylocal + "，查询到附近有" + placecount
				+ "个违章高发地，我发现了能避免违章的好方法" + "http://www.app.example/index/breach";
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "asdfasdf";
		msg.mediaObject = textObj;
		msg.description = "我在" + mylocal + "，查询到附近有" + placecount
				+ "个违章高发地，我发现了能避免违章的好方法" + "http://www.app.example/index/breach";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		wxapi.sendReq(req);
	}

	/**
	 * onComplete builds a token from the returned bundle and, if its session is valid, stores it
	 * and marks Weibo as bound; the share screen is opened in either case, with the same extras as
	 * shareweibo.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Constant.accessToken = new Oauth2AccessToken(token, expires_in);
			if (Constant.accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				AccessTokenKeeper.keepAccessToken(FJXXGFDActivity.this,
						Constant.accessToken);
				Toast.makeText(FJXXGFDActivity.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				wbbangding.setText("已绑定");
			}
			Intent it = new Intent(FJXXGFDActivity.this,
					ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken",
					Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",
					Constant.accessToken.getExpiresTime());
			it.putExtra("jiacotent", "我在" + mylocal + "，@示例助手"
					+ " 查询到附近有" + placecount + "个违章高发地，我发现了能避免违章的好方法"
					+ "http://www.app.example/index/download");
			startActivity(it);
		}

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

	/** 获取限行高发地 */
	class GetGaoFaTask extends AsyncTask<String, Void, Void> {
		Geocoder gc = new Geocoder(FJXXGFDActivity.this);
		/**
		 * Filled in the same loop and order as markerlist, so item i here and markerlist entry i
		 * are the same hotspot; OverItemT copies this list.
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		/** Set when the fetch fails, so a failure is not told as nothing nearby. */
		boolean timeout = false;

		/**
		 * Runs off the UI thread and writes the activity's gaofalist field, which onPostExecute
		 * then reads on the UI thread.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Any exception leaves gaofalist as it was, which is null on the first run.
			// onPostExecute then takes the "nothing nearby" branch and tells of the failure.
			try {
				gaofalist = Httptool.getXXGFD(params[0], params[1]);
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (gaofalist != null && gaofalist.size() > 0) {
				placecount = gaofalist.size();
				for (int i = 0; i < gaofalist.size(); i++) {
					// Entries whose lat is null, the text "null" or "0", or whose lng is null or
					// "null", get no marker, so mGeoList can be shorter than gaofalist.
					if (gaofalist.get(i) != null
							&& gaofalist.get(i).lat != null
							&& !"null".equals(gaofalist.get(i).lat)
							&& !"0".equals(gaofalist.get(i).lat)
							&& gaofalist.get(i).lng != null
							&& !"null".equals(gaofalist.get(i).lng)) {
						markerlist.add(gaofalist.get(i));
						// Latitude and longitude texts are parsed and scaled by 1e6, e.g. "30.5"
						// becomes 30500000; parseDouble throws on text that is not a number.
						mGeoList.add(new OverlayItem(new GeoPoint(
								(int) (Double.parseDouble(gaofalist.get(i).lat) * 1e6),
								(int) (Double.parseDouble(gaofalist.get(i).lng) * 1e6)),
								"", ""));
					}
				}
				// Bounds must be set before boundCenterBottom in OverItemT, which anchors the
				// marker's bottom centre on its point.
				Drawable marker = FJXXGFDActivity.this.getResources()
						.getDrawable(R.drawable.iconmarka);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				oitemt = new OverItemT(marker, FJXXGFDActivity.this, mGeoList,
						"");
				// The adapter covers the whole gaofalist, so rows without a marker still appear in
				// the list.
				if (mMapView != null && mMapView.getOverlays() != null
						&& listview != null) {
					mMapView.getOverlays().add(oitemt);
					listview.setAdapter(new GaoFaAdapter());
				}
			} else {
				// timeout picks between the network-failure and the nothing-nearby message, and
				// the empty drawer is hidden in both cases.
				Toast.makeText(FJXXGFDActivity.this, timeout ? "访问网络超时" : "您附近没有违章限行高发地",
						Toast.LENGTH_LONG).show();
				drawer.setVisibility(View.GONE);
			}
			// Dismissed on both branches, so the dialog ends whether the fetch succeeded, failed
			// or was empty.
			pd.dismiss();
		}
	}

	/** 自定义覆盖物 ，点击时显示地点和个数 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * A private copy of the items; populate must run after it is filled, since populate reads
		 * size and createItem.
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		GeoPoint pt;

		public OverItemT(Drawable marker, Context context,
				List<OverlayItem> pt, String title) {
			super(boundCenterBottom(marker));
			mGeoList.addAll(pt);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		/**
		 * Returning false means no snapping to an item.
		 */
		@Override
		public boolean onSnapToItem(int x, int y, Point snapPoint,
				MapView mapView) {
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			return false;
		}

		/**
		 * Called for marker taps and from the list row click; the popup is pinned by its bottom
		 * centre to the marker point before it is made visible.
		 */
		@Override
		protected boolean onTap(final int i) {
			// The index i selects both the overlay item and the markerlist entry whose text is
			// shown.
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
			place.setText(markerlist.get(i).place);
			count.setText(markerlist.get(i).placecount);
			mMapView.getController().animateTo(pt);
			mPopView.setVisibility(View.VISIBLE);
			return true;
		}

		/**
		 * A tap anywhere first hides the popup; when the tap hits a marker, super passes it on to
		 * onTap(int), which shows the popup again for that marker.
		 */
		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			mPopView.setVisibility(View.GONE);
			return super.onTap(geoPoint, mapView);
		}
	};

	/**
	 * Reads gaofalist directly and is attached only when it holds at least one entry, so getCount
	 * is never read while it is null; a row's position is also its id.
	 */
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
			// Rows are reused when the list passes one back; new rows are inflated without a
			// parent.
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
}
