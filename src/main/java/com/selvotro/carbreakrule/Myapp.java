/*
 * Application object that reloads the saved cars into the static carlist and creates and
 * initialises one map manager for the map screens on every onCreate.
 */
package com.selvotro.carbreakrule;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;

import java.util.List;

public class Myapp extends Application {
	/** 已保存的车辆，启动时从数据库读出 */
	public static List<Car> carlist;
	/** 全局的地图管理器，各地图页面共用 */
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the whole list, so calling onCreate again drops changes made only in memory and
		// reflects just the database.
		carlist = new CarDao(this).findAll();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	static class MyGeneralListener implements MKGeneralListener {
	}
}
