/*
 * SQLite store for saved cars in one table keyed by plate number. Each method opens the database,
 * runs one statement and closes it again, so no connection is held between calls. Only the seven
 * text columns are kept; lists, id and isdelete on Car are never stored.
 */
package com.selvotro.carbreakrule.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvotro.carbreakrule.model.Car;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆表，以车牌号 hphm 为主键，保存同一车牌时替换原有的行
 */
public class CarDao extends SQLiteOpenHelper {

	public CarDao(Context context) {
		// onCreate runs only when the database file does not exist yet.
		super(context, "car.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table car (hphm text primary key, hpsf text, hpzl text, sbdm text, city text, citytype text, count text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void save(Car car) {
		SQLiteDatabase db = getWritableDatabase();
		// replace deletes any row with the same hphm before inserting, so saving a car twice
		// leaves one row, but a car whose plate changed gets a second row unless the old one is
		// deleted.
		db.execSQL("replace into car (hphm, hpsf, hpzl, sbdm, city, citytype, count) values (?,?,?,?,?,?,?)",
				new Object[] { car.hphm, car.hpsf, car.hpzl, car.sbdm, car.city, car.citytype, car.count });
		db.close();
	}

	public void delete(Car car) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from car where hphm = ?", new Object[] { car.hphm });
		db.close();
	}

	public List<Car> findAll() {
		List<Car> cars = new ArrayList<Car>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select hphm, hpsf, hpzl, sbdm, city, citytype, count from car", null);
		// Columns are read by index in the order of the select, so reordering the select means
		// changing these indexes; an empty table gives an empty list.
		while (cursor.moveToNext()) {
			Car car = new Car();
			car.hphm = cursor.getString(0);
			car.hpsf = cursor.getString(1);
			car.hpzl = cursor.getString(2);
			car.sbdm = cursor.getString(3);
			car.city = cursor.getString(4);
			car.citytype = cursor.getString(5);
			car.count = cursor.getString(6);
			cars.add(car);
		}
		cursor.close();
		db.close();
		return cars;
	}
}
