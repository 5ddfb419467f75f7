/*
 * Shows one traffic violation passed in the launching Intent: its place and count fill the page, a
 * popup with its reason and penalty sits over the map, and the place text is geocoded so the map
 * can move there. onCreate reads the record first, because initlayout and the popup both use it,
 * then starts the map manager held by the application before any map or search call. When the
 * address result arrives, OverItemT drops a marker and moves the popup onto it. A sliding footer
 * offers sharing to Weibo, which first authorizes if no token is stored, or to the WeChat
 * timeline.
 */
package com.selvotro.carbreakrule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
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
import com.baidu.mapapi.OverlayItem;
import com.selvotro.carbreakrule.model.Breakrule;
import com.selvotro.carbreakrule.tool.AccessTokenKeeper;
import com.selvotro.carbreakrule.tool.Constant;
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
 * Handles clicks for the share button, both share rows and the cancel button; the back button has
 * its own listener.
 */
public class WZXQActivity extends MapActivity implements View.OnClickListener {

	/**
	 * Bound to the map manager in onCreate; the address geocode is its only callback that does
	 * anything.
	 */
	MKSearch mSearch = null;

	/**
	 * Popup over the map, hidden until a geocode result places it on the found point.
	 */
	View mPopView = null;
	MapView mMapView = null;
	TextView yuanyin;
	TextView chufa;
	TextView weizhangdidian;
	TextView weizhangcishu;
	TextView wbbangding;
	Button share;
	ImageButton back;
	/**
	 * Every text on the page and in both share messages comes from this record's fields.
	 */
	Breakrule rule;
	/**
	 * Footer holding the share options, shown and hidden with a vertical slide.
	 */
	LinearLayout footparent;
	private Weibo mWeibo;
	private IWXAPI wxapi;
	RelativeLayout wbshare;
	RelativeLayout wxshare;
	Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhangxiangqing);
		// The launching Intent must carry the record under "rule", since initlayout just below
		// reads its fields.
		rule = (Breakrule) getIntent().getSerializableExtra("rule");
		initlayout();

		Myapp app = (Myapp) this.getApplication();
		// 如果BMapManager没有初始化则初始化BMapManager
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new Myapp.MyGeneralListener());
		}
		// Started on every create, also when the manager already existed, as onPause stops it.
		app.mBMapMan.start();
		// 如果使用地图SDK,请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.baidumap);
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		// For example 39909230 is 39.909230 degrees latitude and 116397428 is 116.397428 degrees
		// longitude; this center holds only until a geocode result moves the map.
		GeoPoint point = new GeoPoint(39909230, 116397428);// 用给定的经纬度构造一个GeoPoint，单位是微度
											// (度 * 1E6)
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapView.getController().setCenter(point);// 设置地图中心点
		mMapView.getController().setZoom(15);

		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// Added at the top left with no geo point so the popup is already a child of the map;
		// OverItemT later lays it out again at the found point.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		yuanyin = (TextView) mPopView.findViewById(R.id.yuanyin);
		yuanyin.setText(rule.act);
		chufa = (TextView) mPopView.findViewById(R.id.chufa);
		// With fen 3 and money 200 this reads "扣3分/200元".
		chufa.setText("扣" + rule.fen + "分/" + rule.money + "元");
		// Kept hidden so it does not show in the corner before a location is known.
		mPopView.setVisibility(View.GONE);
		mSearch = new MKSearch();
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
				// A nonzero error means the place was not found; the map stays on the default
				// center and the popup stays hidden.
				if (error != 0) {
					Toast.makeText(WZXQActivity.this, "没有找到违章地点", Toast.LENGTH_SHORT)
							.show();
				} else {
					mMapView.getController().animateTo(res.geoPt);
					Drawable marker = getResources().getDrawable(
							R.drawable.iconmarka); // 得到需要标在地图上的资源
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight()); // 为maker定义位置和边界
					// Clearing first leaves a single marker if a result arrives more than once.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(
							new OverItemT(marker, WZXQActivity.this, res.geoPt,
									"dfhdfghdfgh"));
				}

			}
		});

		// Starts the asynchronous lookup of the violation place; the answer comes back through
		// onGetAddrResult above.
		mSearch.geocode(rule.area, "");
	}

	/**
	 * Binds the page and footer views and sets up both sharing clients; it reads rule, so it must
	 * run after the extra is loaded.
	 */
	private void initlayout() {
		weizhangdidian = (TextView) findViewById(R.id.weizhangdidian);
		weizhangcishu = (TextView) findViewById(R.id.weizhangcishu);
		wbbangding = (TextView)findViewById(R.id.wbbangding);
		weizhangdidian.setText(rule.area);
		weizhangcishu.setText(rule.placecount);
		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(this);
		footparent = (LinearLayout) findViewById(R.id.foot);
		wbshare = (RelativeLayout) findViewById(R.id.wbshare);
		wbshare.setOnClickListener(this);
		wxshare = (RelativeLayout) findViewById(R.id.wxshare);
		wxshare.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.bushare);
		cancel.setOnClickListener(this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.carapp.example");
		
		// Loads the saved token into the shared Constant field, which shareweibo later checks to
		// choose between authorizing and sharing.
		Constant.accessToken = AccessTokenKeeper.readAccessToken(this);
		// A non-empty stored token marks the account as bound.
		if(!TextUtils.isEmpty(Constant.accessToken.getToken())){
			wbbangding.setText("已绑定");
		}
		
		// The app id is registered here so that shareweixin can send its request later.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WZXQActivity.this.finish();
			}
		});
	}

	/**
	 * Overlay holding one marker at the geocoded point; building it also moves the popup onto that
	 * point and shows it.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		GeoPoint pt;

		public OverItemT(Drawable marker, Context context, GeoPoint pt,
				String title) {
			// boundCenterBottom sets the marker's anchor at its bottom center, so the pin tip
			// lands on the point.
			super(boundCenterBottom(marker));
			mGeoList.add(new OverlayItem(pt, title, "ssssss"));
			// populate must follow the add, as it reads size and createItem to build the items;
			// setFocus needs them built.
			populate();
			setFocus(mGeoList.get(0));
			
			GeoPoint point = mGeoList.get(0).getPoint();
			// BOTTOM_CENTER puts the popup's bottom middle on the point, so it appears above the
			// marker.
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					point, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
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
		 * Only logs the call and returns false, reporting that no item was snapped to.
		 */
		@Override
		public boolean onSnapToItem(int x, int y, Point point,
				MapView mapView) {
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			return false;
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		// Stops the shared manager while the screen is hidden; onResume starts it again.
		Myapp app = (Myapp) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Myapp app = (Myapp) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// Hiding slides the footer down by its own height, showing slides it back from that
			// offset to 0; for a 120 px footer the hide animates y from 0 to 120 over 200 ms.
			if (footparent.getVisibility() == View.VISIBLE) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
						footparent.getHeight());
				anim.setDuration(200);
				footparent.startAnimation(anim);
				footparent.setVisibility(View.GONE);
			} else {
				TranslateAnimation anim = new TranslateAnimation(0, 0,
						footparent.getHeight(), 0);
				anim.setDuration(200);
				footparent.startAnimation(anim);
				footparent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wxshare:
			shareweixin();
			break;
		case R.id.wbshare:
			shareweibo();
			break;
		case R.id.bushare:
			// Cancel always hides, using the same slide as the hiding branch above.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					footparent.getHeight());
			anim.setDuration(200);
			footparent.startAnimation(anim);
			footparent.setVisibility(View.GONE);
			break;
		}
	}

	private void shareweibo() {
		// Without a stored token the user authorizes first, and AuthDialogListener then opens the
		// share screen itself.
		if(TextUtils.isEmpty(Constant.accessToken.getToken())){
			mWeibo.authorize(this, new AuthDialogListener());
		}else {
			Intent it = new Intent(WZXQActivity.this,ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",Constant.accessToken.getExpiresTime());
			// ShareContentActivity gets the message text under "jiacotent" along with the token
			// and its expiry.
			it.putExtra("jiacotent", "倒了个霉的，我在"+rule.area+"，因为"+rule.act+"驶折了，@违章助手 在此路段共查询到违章"+rule.placecount+"次，查违章猛戳http://www.carapp.example/index/download");
			startActivity(it);
		}
	}

	private void shareweixin() {
		WXTextObject textObj = new WXTextObject();
		// The text embeds the record's area, act and placecount, the same facts as the Weibo
		// message.
		textObj.text = "倒了个霉的，我在"+rule.area+"，因为"+rule.act+"驶折了，在此路段共查询到违章"+rule.placecount+"次，查违章猛戳http://www.carapp.example/index/breach";

		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "asdfasdf";
		msg.mediaObject = textObj;
		msg.description = "倒了个霉的，我在"+rule.area+"，因为"+rule.act+"驶折了，在此路段共查询到违章"+rule.placecount+"次，查违章猛戳http://www.carapp.example/index/breach";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Posts to the timeline rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// Current time in milliseconds serves as the request id, so sends in different
		// milliseconds get different ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		wxapi.sendReq(req);
	}

	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Builds a token from the access_token and expires_in values the authorization
			// returns.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Constant.accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session is saved and marks the account bound; the share screen opens
			// after this check whatever its result.
			if (Constant.accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					// "该类没有装载!"
				}

				AccessTokenKeeper.keepAccessToken(WZXQActivity.this,
						Constant.accessToken);
				Toast.makeText(WZXQActivity.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				wbbangding.setText("已绑定");
			}
			Intent it = new Intent(WZXQActivity.this,ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken", Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",Constant.accessToken.getExpiresTime());
			it.putExtra("jiacotent", "倒了个霉的，我在"+rule.area+"，因为"+rule.act+"驶折了，@违章助手 在此路段共查询到违章"+rule.placecount+"次，查违章猛戳http://www.carapp.example/index/download");
			startActivity(it);
		}

		/**
		 * Errors, cancel and exceptions are ignored, so nothing is saved and no share screen
		 * opens.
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
