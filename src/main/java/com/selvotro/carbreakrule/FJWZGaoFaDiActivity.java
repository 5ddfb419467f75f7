/*
 * Shows nearby traffic-violation hotspots on a map and shares a summary of them. After the first
 * location fix, the activity fetches hotspot entries for that longitude and latitude in the
 * background. Each entry with usable coordinates gets a marker, and every entry is listed in a
 * sliding drawer. Tapping a marker or a drawer row opens a popup with the place and count; any tap
 * on the map first hides it. Reverse geocoding of the same fix fills mylocal, which joins the
 * entry count in the text shared to Weibo or the WeChat timeline.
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

/**
 * Fields are shared with the nested classes: GetGaoFaTask writes gaofalist, markerlist, oitemt and
 * placecount, while GaoFaAdapter, the drawer click handler and OverItemT read them. mylocal is
 * written by the search listener.
 */
public class FJWZGaoFaDiActivity extends MapActivity implements View.OnClickListener {
	LocationListener mLocationListener = null;// onResume时注册此listener，onPause时需要Remove
	MyLocationOverlay mLocationOverlay = null;// 定位图层
	MapView mMapView = null; // 地图View
	OverItemT oitemt;
	boolean isfirst = true;
	MKSearch mSearch;
	TextView titlename;
	List<Gaofa> gaofalist;
	/** The entries that got a marker, in marker order, so onTap reads marker i's entry here. */
	List<Gaofa> markerlist = new ArrayList<Gaofa>();
	ProgressDialog pd;
	SlidingDrawer drawer;
	ListView listview;
	ImageButton back;
	/**
	 * Stays empty until a reverse-geocode result arrives with error 0; until then the share texts
	 * carry no place name.
	 */
	String mylocal = "";
	/**
	 * Count of all fetched entries, including those without a marker; stays 0 if the fetch
	 * returned nothing.
	 */
	int placecount = 0;
	Button share;
	LinearLayout footparent;
	RelativeLayout wbshare;
	RelativeLayout wxshare;
	Button cancel;
	TextView wbbangding;
	private IWXAPI wxapi;
	/**
	 * 点击高发地时弹出的信息view
	 */
	View mPopView = null;
	TextView place;
	TextView count;

	// 新浪微博
	private Weibo mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhanggfd);
		// 使用地图sdk前需先初始化BMapManager.
		// BMapManager是全局的，可为多个MapView共用，它需要地图模块创建前创建，
		// 并在地图地图模块销毁后销毁，只要还有地图模块在使用，BMapManager就不应该销毁
		Myapp app = (Myapp) this.getApplication();
		// The manager is created and initialised only once per application and then reused, but
		// start() runs on every creation.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new Myapp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图sdk，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.baidumap);
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		// Initial center, shown until the first fix; GeoPoint takes latitude then longitude as
		// integer microdegrees.
		GeoPoint point = new GeoPoint(39909230, 116397428);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom(15);
		// 创建popview
		mPopView = super.getLayoutInflater().inflate(R.layout.poo_gfd, null);
		// 将popview 添加至MapView中
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		place = (TextView) mPopView.findViewById(R.id.place);
		count = (TextView) mPopView.findViewById(R.id.count);
		// 隐藏popview
		mPopView.setVisibility(View.GONE);
		mSearch = new MKSearch();
		// Only reverseGeocode is issued through this search object, so onGetAddrResult is the only
		// callback with a body.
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
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// 返回地址信息搜索结果
				if (error == 0) {
					mylocal = res.strAddr;
				}
			}
		});
		// 定位图层初始化
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		// 添加定位图层
		mMapView.getOverlays().add(mLocationOverlay);
		// 定位事件监听，只处理第一次定位结果
		mLocationListener = new LocationListener() {
			// Lives as long as the listener object, which onCreate builds once; re-registering in
			// onResume therefore never triggers a second fetch.
			boolean isOne = true;

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					if (isOne) {
						isOne = false;
						// Longitude goes first and latitude second, because doInBackground passes
						// params[0] and params[1] to Httptool.getWZGFD in that order.
						new GetGaoFaTask().execute(location.getLongitude()
								+ "", location.getLatitude() + "");
						// Degrees become integer microdegrees, e.g. latitude 39.9 becomes
						// 39900000; the cast truncates any fraction.
						GeoPoint gp = new GeoPoint(
								(int) (location.getLatitude() * 1e6),
								(int) (location.getLongitude() * 1e6));
						mMapView.getController().animateTo(gp);
						mSearch.reverseGeocode(gp);
					}
				}
			}
		};
		// Shows the progress dialog, which stays up until GetGaoFaTask.onPostExecute dismisses it,
		// i.e. until after the first fix and the fetch.
		initlayout();
	}

	private void initlayout() {
		pd = new ProgressDialog(this);
		pd.setTitle("提示");
		pd.setMessage("正在获取数据...");
		pd.show();
		drawer = (SlidingDrawer) findViewById(R.id.drawer);
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText("附近违章高发地");
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FJWZGaoFaDiActivity.this.finish();
			}
		});
		listview = (ListView) findViewById(R.id.drawerlistview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Entries that got no marker in onPostExecute are not in markerlist, so tapping
				// them does nothing.
				int i = markerlist.indexOf(gaofalist.get(position));
				if (i >= 0)
					oitemt.onTap(i);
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
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.drivehelper.example");

		// A non-empty stored token marks Weibo as bound; shareweibo checks the same static token
		// to decide whether to authorize first.
		Constant.accessToken = AccessTokenKeeper
				.readAccessToken(FJWZGaoFaDiActivity.this);
		if (!TextUtils.isEmpty(Constant.accessToken.getToken())) {
			wbbangding.setText("已绑定");
		}
		wxapi = WXAPIFactory
				.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxapi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Reverses onResume: location updates, the location overlay and the shared manager all stop
	 * while the activity is not in front.
	 */
	@Override
	protected void onPause() {
		Myapp app = (Myapp) this.getApplication();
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

	/**
	 * Reads gaofalist directly, so it lists every fetched entry, including ones with no marker. It
	 * is attached only after a non-empty fetch.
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

	/**
	 * Takes a copy of the marker list; populate() must run after mGeoList is filled, so the
	 * overlay builds its items through size() and createItem().
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		GeoPoint pt;

		public OverItemT(Drawable marker, Context context,
				List<OverlayItem> pt, String title) {
			// Anchors each marker's bottom-center on its point.
			super(ItemizedOverlay.boundCenterBottom(marker));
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

		@Override
		public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
			// Returning false means no tap snaps to a marker.
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			return false;
		}

		@Override
		protected boolean onTap(int i) {
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
			place.setText(markerlist.get(i).place);
			count.setText(markerlist.get(i).placecount);
			mMapView.getController().animateTo(pt);
			mPopView.setVisibility(View.VISIBLE);
			return true;
		}
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mMapView);
		}

	}

	/**
	 * Params are longitude and latitude strings; the network call runs off the UI thread, and all
	 * view changes happen in onPostExecute.
	 */
	class GetGaoFaTask extends AsyncTask<String, Void, Void> {
		Geocoder gc = new Geocoder(FJWZGaoFaDiActivity.this);
		/**
		 * Filled in onPostExecute in step with markerlist, then copied into the OverItemT built
		 * there.
		 */
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		/** Set when the fetch fails, so a failure is not told as nothing nearby. */
		boolean timeout = false;
		@Override
		protected Void doInBackground(String... params) {
			try {
				// On a failure gaofalist keeps its previous value. A null list leads to the
				// "no hotspots" branch, which then tells of the failure.
				gaofalist = Httptool.getWZGFD(params[0], params[1]);
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (gaofalist != null && gaofalist.size() > 0) {
				// Counts every entry, not only markers; e.g. 5 entries with 2 lacking coordinates
				// give placecount 5 and 3 markers.
				placecount = gaofalist.size();
				for (int i = 0; i < gaofalist.size(); i++) {
					// An entry gets a marker only if it is non-null, its lat is not null, "null"
					// or "0", and its lng is not null or "null".
					if (gaofalist.get(i) != null && gaofalist.get(i).lat != null && !"null".equals(gaofalist.get(i).lat) && !"0".equals(gaofalist.get(i).lat)
							&& gaofalist.get(i).lng != null && !"null".equals(gaofalist.get(i).lng)) {
						markerlist.add(gaofalist.get(i));
						// Stored coordinates are degree strings; they are parsed and scaled to
						// microdegrees the same way as the location fix.
						mGeoList.add(new OverlayItem(new GeoPoint(
								(int) (Double.parseDouble(gaofalist.get(i).lat) * 1e6),
								(int) (Double.parseDouble(gaofalist.get(i).lng) * 1e6)),
								"", ""));
					}
				}
				// Gives the drawable its intrinsic size before OverItemT anchors it with
				// boundCenterBottom.
				Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				oitemt = new OverItemT(marker, FJWZGaoFaDiActivity.this,
						mGeoList, "");
				// The overlay and the adapter are attached only when the map, its overlay list and
				// the list view exist.
				if(mMapView != null && mMapView.getOverlays() != null && listview != null){
					mMapView.getOverlays().add(oitemt);
					listview.setAdapter(new GaoFaAdapter());
				}
			} else {
				// A null list and an empty list both land here; timeout decides whether the toast
				// reports a network failure or no hotspots nearby.
				Toast.makeText(FJWZGaoFaDiActivity.this, timeout ? "访问网络超时" : "您附近没有违章高发地", Toast.LENGTH_SHORT)
						.show();
				drawer.setVisibility(View.GONE);
			}
			// Runs on both branches, so the dialog from initlayout closes once the fetch ends.
			pd.dismiss();
		}
	}

	// 分享微博和微信
	@Override
	public void onClick(View v) {
		// The share button toggles the footer with share targets; the cancel button only hides it.
		switch (v.getId()) {
		case R.id.share:
			if (footparent.getVisibility() == View.VISIBLE) {
				// Slides the footer down by its own height over 200 ms as it hides; the else
				// branch slides it up from that offset as it shows.
				TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0,
						footparent.getHeight());
				animation1.setDuration(200);
				footparent.startAnimation(animation1);
				footparent.setVisibility(View.GONE);
			} else {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						footparent.getHeight(), 0);
				animation.setDuration(200);
				footparent.startAnimation(animation);
				footparent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wbshare:
			shareweibo();
			break;
		case R.id.wxshare:
			shareweixin();
			break;
		case R.id.bushare:
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0,
					footparent.getHeight());
			animation1.setDuration(200);
			footparent.startAnimation(animation1);
			footparent.setVisibility(View.GONE);
			break;
		}
	}

	private void shareweibo() {
		// With no stored token, the authorize dialog runs first and AuthDialogListener opens the
		// share screen afterwards; otherwise the share screen opens at once.
		if (TextUtils.isEmpty(Constant.accessToken.getToken())) {
			mWeibo.authorize(FJWZGaoFaDiActivity.this, new AuthDialogListener());
		} else {
			Intent it = new Intent(FJWZGaoFaDiActivity.this,
					ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires", Constant.accessToken.getExpiresTime());
			// mylocal and placecount are read at click time, so sharing before the fetch or
			// geocode finishes sends an empty place or a count of 0.
			it.putExtra("jiacotent", "我在"+mylocal +"，@行车助手 查询到附近有"+placecount+"个违章高发地，我发现了能避免违章的好方法http://www.drivehelper.example/index/download");
			startActivity(it);
		}
	}

	private void shareweixin() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "我在"+mylocal +"，查询到附近有"+placecount+"个违章高发地，我发现了能避免违章的好方法http://www.drivehelper.example/index/breach";
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "asdfasdf";
		msg.mediaObject = textObj;
		msg.description = "我在"+mylocal +"，查询到附近有"+placecount+"个违章高发地，我发现了能避免违章的好方法http://www.drivehelper.example/index/breach";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Posts to the WeChat timeline; the current time in milliseconds serves as the transaction
		// id for this request.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		wxapi.sendReq(req);
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Token and expiry come from the authorization result bundle under these keys.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Constant.accessToken = new Oauth2AccessToken(token, expires_in);

			// The token is saved and the label changed to bound only when the session is valid;
			// the share screen below opens either way with the current token.
			if (Constant.accessToken.isSessionValid()) {
				try {
					// Loads the class by name, and a missing class is ignored.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				AccessTokenKeeper.keepAccessToken(
						FJWZGaoFaDiActivity.this, Constant.accessToken);
				Toast.makeText(FJWZGaoFaDiActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
				wbbangding.setText("已绑定");
			}
			Intent it = new Intent(FJWZGaoFaDiActivity.this,
					ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires", Constant.accessToken.getExpiresTime());
			it.putExtra("jiacotent", "我在"+mylocal +"，@行车助手 查询到附近有"+placecount+"个违章高发地，我发现了能避免违章的好方法http://www.drivehelper.example/index/download");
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
}
