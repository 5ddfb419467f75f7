/*
 * Shows one high-incidence violation place from a list passed in by the caller on a map, with a
 * side list for switching places and a slide-up footer for sharing the current place to Weibo or
 * WeChat. onCreate reads the serialized list and the start index, starts the map manager kept on
 * the application object, and places the bubble view and marker. initlayout then wires the list,
 * the buttons and both share SDKs. The position field is the state they share: it starts from the
 * intent, changes only when a list row with usable coordinates is clicked, and both share paths
 * read the entry at that index. Creating an OverItemT moves the bubble onto the marker and shows
 * it, so the bubble text is set before each one is built.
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
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.selvotro.carbreakrule.model.Gaofa;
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

//高发榜详情页面
public class WZGFBXQActivity extends MapActivity implements View.OnClickListener {
	/**
	 * Returning false tells the map framework that this screen shows no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	MKSearch mSearch;
	// 地图
	MapView mMapView = null;
	/**
	 * This starts hidden and is shown only when an OverItemT is built, which anchors it above the
	 * marker point.
	 */
	View mPopView = null; // 点击mapview时弹出的泡泡view
	TextView place;
	TextView count;
	ImageButton back;
	Button share;
	TextView wbbangding;
	List<Gaofa> gaofalist;
	/**
	 * This is an index into gaofalist for the place now shown on the map. It defaults to 0 when
	 * the intent has no "position" extra.
	 */
	int position;
	boolean isfirst=true;
	//布局文件
	RelativeLayout wbshare,wxshare;
	/**
	 * This footer holds the two share rows and the cancel button. The share button toggles it in
	 * onClick.
	 */
	LinearLayout footparent;
	Button cancel;
	//微信
	private IWXAPI wxapi;
	//微博
	private Weibo mWeibo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhanggfbmap);
		// 获取传递过来的高发信息
		Intent intent = this.getIntent();
		// This is an unchecked cast, so the caller must put a Serializable List of Gaofa under
		// "list". The position must be in range for every get call below.
		gaofalist = (List<Gaofa>) intent.getSerializableExtra("list");
		position=intent.getIntExtra("position", 0);
		// 创建mapview
		Myapp app = (Myapp) this.getApplication();
		// The manager lives on the application object so other map screens can share it. It is
		// created and initialised only when absent, but it is started on every onCreate.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new Myapp.MyGeneralListener());
		}
		app.mBMapMan.start();
		// This binds the activity to the started manager before the MapView is looked up and used.
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.baidumap);
		mMapView.setBuiltInZoomControls(true); // 放大缩小
		// 加载弹出的泡泡view
		mPopView = super.getLayoutInflater().inflate(R.layout.poo_gfd, null);
		// The bubble is added with no point at the top-left corner. OverItemT later re-lays it at
		// the marker with BOTTOM_CENTER alignment.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));

		// 获取泡泡里的text
		place = (TextView) mPopView.findViewById(R.id.place);
		count = (TextView) mPopView.findViewById(R.id.count);
		place.setText(gaofalist.get(position).place);
		count.setText(gaofalist.get(position).placecount);
		//默认是不显示泡泡的
		mPopView.setVisibility(View.GONE);
		// This rejects a missing lat, the literal text "null" and "0", and a missing or "null"
		// lng.
		if (gaofalist.get(position)!=null&& gaofalist.get(position).lat != null
				&& !"null".equals(gaofalist.get(position).lat)
				&& !"0".equals(gaofalist.get(position).lat)
				&& gaofalist.get(position).lng != null
				&& !"null".equals(gaofalist.get(position).lng)) {
			// Degrees are scaled to integer micro-degrees, and the cast truncates. For example,
			// lat "39.9" becomes 39900000.
			GeoPoint location = new GeoPoint(
					(int) (Double.parseDouble(gaofalist.get(position).lat) * 1E6),
					(int) (Double.parseDouble(gaofalist.get(position).lng) * 1E6));
			mMapView.getController().animateTo(location);
			Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
			// Giving the marker its own intrinsic size as bounds lets boundCenterBottom in
			// OverItemT shift it so that its bottom centre sits on the point.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight()); // 为maker定义位置和边界
			// Clearing first keeps a single marker overlay on the map.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(new OverItemT(marker, this, location,"dfhdfghdfgh"));
			//设置地图的中心点
			mMapView.getController().setCenter(location);
		} else {
			Toast.makeText(this, "没有找到此地", Toast.LENGTH_LONG).show();
		}
		//设置缩放级别
		mMapView.getController().setZoom(15);
		// 初始化界面
		initlayout();

	}

	/**
	 * 设置侧面栏
	 */
	private void initlayout() {
		// 侧面栏
		ListView listview = (ListView) this
				.findViewById(R.id.drawerlistview);
		// The click's position parameter shadows the field. The field, which both share paths
		// read, takes the place now shown on the map.
		listview.setAdapter(new GaoFaAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				//设置点击选择的定位地点
				if (gaofalist.get(position)!=null
						&& gaofalist.get(position).lat != null
						&& !"null".equals(gaofalist.get(position).lat)
						&& !"0".equals(gaofalist.get(position).lat)
						&& gaofalist.get(position).lng != null
						&& !"null".equals(gaofalist.get(position).lng)) {
					// The field is assigned only in the valid branch. A row that fails the check
					// leaves sharing on the place shown before.
					WZGFBXQActivity.this.position = position;
					// 获取定位地点
					GeoPoint location = new GeoPoint(
							(int) (Double.parseDouble(gaofalist.get(position).lat) * 1E6),
							(int) (Double.parseDouble(gaofalist.get(position).lng) * 1E6));
					//设置泡泡的文字和消息
					place.setText(gaofalist.get(position).place);
					count.setText(gaofalist.get(position).placecount);
					//移动到指定的经纬度
					mMapView.getController().animateTo(location);
					//设置指定的覆盖物和大小
					Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight()); // 为maker定义位置和边界
					//清除之前的覆盖物，添加当前的覆盖物
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(
							new OverItemT(marker,WZGFBXQActivity.this, location,"dfhdfghdfgh"));
				} else {
					Toast.makeText(WZGFBXQActivity.this, "没有找到此地", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 返回键
		back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WZGFBXQActivity.this.finish();
			}
		});
		// 分享
		share = (Button) this.findViewById(R.id.share);
		share.setOnClickListener(this);
		wbbangding=(TextView)this.findViewById(R.id.wbbangding);
		footparent=(LinearLayout)this.findViewById(R.id.foot);
		wbshare=(RelativeLayout)this.findViewById(R.id.wbshare);
		wbshare.setOnClickListener(this);
		wxshare=(RelativeLayout)this.findViewById(R.id.wxshare);
		wxshare.setOnClickListener(this);
		cancel=(Button)this.findViewById(R.id.bushare);
		cancel.setOnClickListener(this);
		// 初始化微博
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.carapp.example");
		// The stored token is loaded into the static Constant.accessToken, which shareweibo checks
		// later. getToken is called on the result directly, so readAccessToken has to return an
		// object.
		Constant.accessToken = AccessTokenKeeper.readAccessToken(this);
		// 已有微博授权则显示已绑定
		if (!TextUtils.isEmpty(Constant.accessToken.getToken())) {
			wbbangding.setText("已绑定");
		}
		// 初始化微信
		wxapi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// 注册微信id
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
	//自定义覆盖物，显示选中地点并更新泡泡
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		//覆盖物集合
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		GeoPoint pt;
		/**
		 * This builds a one-item overlay. The item is added before populate so that size and
		 * createItem see it, and populate runs before setFocus on that item.
		 */
		public OverItemT(Drawable marker, Context context,GeoPoint pt,String title) {
            //将marker对象传入ItemizedOverlay的构造函数中
			super(boundCenterBottom(marker));
			//传入GeoPoint对象生成OverlayItem
			mGeoList.add(new OverlayItem(pt,title,"ssssss"));
			//生成覆盖物
			populate();
			//设置默认选中的Item，并将对应的信息显示
			setFocus(mGeoList.get(0));
			//获取选中位置的坐标
			GeoPoint p = mGeoList.get(0).getPoint();
			//更新泡泡
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, p,
					MapView.LayoutParams.BOTTOM_CENTER));
			//让泡泡显示出来
			mPopView.setVisibility(View.VISIBLE);
		}
		@Override
		protected OverlayItem createItem(int i) {
			// The overlay holds only the item added in the constructor, so i is always 0 here.
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		public boolean onSnapToItem(int i, int j, Point point, MapView mapview) {
			// This only logs and returns false, reporting that no snap to an item was handled.
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			return false;
		}
	}

	/**
	 * 侧面栏的数据加载
	 * 
	 */
	class GaoFaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rows mirror gaofalist in order, so a clicked row's position indexes the same entry
			// that the click listener checks.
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
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			// Both text fields are then overwritten for the current entry.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.drawer_item,
						null);
			}
			TextView adds = (TextView) convertView.findViewById(R.id.gfb_item_adds);
			TextView count = (TextView) convertView
					.findViewById(R.id.gfb_item_count);
			adds.setText(gaofalist.get(position).place);
			count.setText(gaofalist.get(position).placecount);
			return convertView;
		}
	}

	@Override
	protected void onPause() {
		Myapp app = (Myapp) this.getApplication();
		// Stopping here and starting in onResume pairs the map manager's running state with this
		// screen's foreground time.
		app.mBMapMan.stop();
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
			// The footer slides down by its own height to hide and up from that height to show,
			// over 200 ms each. Visibility is set right after the animation starts.
			if(footparent.getVisibility()==View.VISIBLE){
				//隐藏
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, footparent.getHeight());
				animation.setDuration(200);
				footparent.startAnimation(animation);
				footparent.setVisibility(View.GONE);
			}else{
				//显示
				TranslateAnimation animation = new TranslateAnimation(0, 0, footparent.getHeight(),0);
				animation.setDuration(200);
				footparent.startAnimation(animation);
				footparent.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.wxshare:
			shareweixin();
			break;
		case R.id.wbshare:
			//微博分享
			shareweibo();
			break;
		case R.id.bushare:
			// Cancel always runs the hide slide, even if the footer is already gone.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, footparent.getHeight());
			animation.setDuration(200);
			footparent.startAnimation(animation);
			footparent.setVisibility(View.GONE);
			break;
		}
		
	}
	/**
	 * 新浪微博分享
	 */
	private void shareweibo() {
		//获取定位
		Gaofa gaofa=gaofalist.get(position);
		//未绑定微博，跳转到微博登录页面
		if (TextUtils.isEmpty(Constant.accessToken.getToken())) {
			// With no stored token, authorize opens the login dialog, and
			// AuthDialogListener.onComplete then starts the same share.
			mWeibo.authorize(this, new AuthDialogListener());
		} else {
			Intent it = new Intent(this, ShareContentActivity.class);
			// The share activity receives the token, its expiry and the text. For example, place
			// "A路" with count "12" gives "A路，此地段共查询到违章12次，…" followed by the link.
			it.putExtra("com.weibo.android.accesstoken",
					Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",
					Constant.accessToken.getExpiresTime());
			//定位和次数
			it.putExtra(
					"jiacotent",
					gaofa.place
							+ "，此地段共查询到违章" + gaofa.placecount + "次，已在@车友会 违章高发榜上挂名，查看违章高发榜猛戳"+"http://www.carapp.example/index/download");
			startActivity(it);
		}
	}
	/**
	 * 微信分享
	 */
	private void shareweixin() {
		//获取定位
		Gaofa gaofa=gaofalist.get(position);
		WXTextObject textObj = new WXTextObject();
		textObj
		.text = gaofa.place+ "，此地段共查询到违章" + gaofa.placecount + "次，已在车友会 违章高发榜上挂名，查看违章高发榜猛戳"+"http://www.carapp.example/index/breach";
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "asdfasdf";
		msg.mediaObject = textObj;
		msg.description = gaofa.place+ "，此地段共查询到违章" + gaofa.placecount + "次，已在车友会 违章高发榜上挂名，查看违章高发榜猛戳"+"http://www.carapp.example/index/breach";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The post goes to the WeChat timeline scene. The current time in milliseconds is used as
		// the transaction id to tell requests apart.
		req.scene =  SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		wxapi.sendReq(req);
	}
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The entry is read when login completes, so it reflects whatever place is selected at
			// that moment.
			Gaofa gaofa=gaofalist.get(position);
			// 获取到Token以及有效时长,获取到为token
			String token = values.getString("access_token");
			// 获取到有效时长
			String expires_in = values.getString("expires_in");
			// 获取到token
			Constant.accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session is saved and shown as bound. The share activity below is
			// started in both cases.
			if (Constant.accessToken.isSessionValid()) {
				try {
					// The lookup's result does not change the flow, because a
					// ClassNotFoundException is caught and ignored.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI"); // 检查是否包含weibo sdk
				} catch (ClassNotFoundException e) {
				}
				AccessTokenKeeper.keepAccessToken(WZGFBXQActivity.this, Constant.accessToken);
				Toast.makeText(WZGFBXQActivity.this, "认证成功",
						Toast.LENGTH_SHORT).show();
				wbbangding.setText("已绑定");
			}
			//进行分享
			Intent it = new Intent(WZGFBXQActivity.this, ShareContentActivity.class);
			it.putExtra("com.weibo.android.accesstoken",
					Constant.accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",
					Constant.accessToken.getExpiresTime());
			//定位和次数
			it.putExtra(
					"jiacotent",
					gaofa.place
							+ "，此地段共查询到违章" + gaofa.placecount + "次，已在@车友会 违章高发榜上挂名，查看违章高发榜猛戳"+"http://www.carapp.example/index/download");
			startActivity(it);
		}

		/**
		 * Errors, cancel and exceptions all leave the token and the label unchanged, and no share
		 * activity is started.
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
