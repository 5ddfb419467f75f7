/*
 * Shows a grid of 31 City entries built in code and hands the tapped one back to the activity that
 * started this one. onCreate fills citylist before wiring the views, so the adapter and the click
 * handler both index the same list by grid position. Tapping an entry ends the activity with that
 * City as the "city" extra, while the back button ends it without setting any result.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvotro.carbreakrule.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityjxActivity extends Activity {
	/**
	 * Filled once in onCreate and never changed afterwards, so each grid position maps directly to
	 * the same list index.
	 */
	List<City> citylist = new ArrayList<City>();
	GridView grid;
	ImageButton back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_jx);
		// The list must be filled before initlayout attaches the adapter, whose getCount reads its
		// size when the grid lays out.
		initadata();
		initlayout();
	}

	private void initadata() {
		citylist.add(new City("北京", "京"));
		citylist.add(new City("天津", "津"));
		citylist.add(new City("河北", "冀"));
		citylist.add(new City("山西", "晋"));
		citylist.add(new City("内蒙古", "蒙"));
		citylist.add(new City("辽宁", "辽"));
		citylist.add(new City("吉林", "吉"));
		citylist.add(new City("黑龙江", "黑"));
		citylist.add(new City("上海", "沪"));
		citylist.add(new City("江苏", "苏"));
		citylist.add(new City("浙江", "浙"));
		citylist.add(new City("安徽", "皖"));
		citylist.add(new City("福建", "闽"));
		citylist.add(new City("江西", "赣"));
		citylist.add(new City("山东", "鲁"));
		citylist.add(new City("河南", "豫"));
		citylist.add(new City("湖北", "鄂"));
		citylist.add(new City("湖南", "湘"));
		citylist.add(new City("广东", "粤"));
		citylist.add(new City("广西", "桂"));
		citylist.add(new City("海南", "琼"));
		citylist.add(new City("重庆", "渝"));
		citylist.add(new City("青海", "青"));
		citylist.add(new City("宁夏", "宁"));
		citylist.add(new City("新疆", "新"));
		citylist.add(new City("西藏", "藏"));
		citylist.add(new City("四川", "川"));
		citylist.add(new City("贵州", "贵"));
		citylist.add(new City("云南", "云"));
		citylist.add(new City("陕西", "陕"));
		citylist.add(new City("甘肃", "甘"));
	}

	private void initlayout() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult is called here, so the caller gets Android's default
				// RESULT_CANCELED and no "city" extra.
				finish();
			}
		});
		grid = (GridView) findViewById(R.id.citygrid);
		grid.setAdapter(new Gridadapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter serves citylist in order, so position is the list index; for
				// example, position 0 yields the 北京 entry.
				City city = citylist.get(position);
				Intent intent=new Intent();
				intent.putExtra("city", city);
				// The caller must test for result code SUCCESS_JX, not RESULT_OK, to read the "city"
				// extra.
				setResult(CareditActivity.SUCCESS_JX,intent);
				finish();
			}
		});
	}

	class Gridadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return citylist.size();
		}

		@Override
		public Object getItem(int position) {
			return citylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which holds because the list is never reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with a null parent drops the root layout params of the item layout.
				convertView = getLayoutInflater().inflate(R.layout.cityjx_item, null);
			}
			// Views are looked up on every call, and both texts are always reset, so a recycled
			// view never shows the previous city.
			TextView cityjx_jx = (TextView) convertView.findViewById(R.id.cityjx_jx);
			TextView cityjx_name = (TextView) convertView.findViewById(R.id.cityjx_name);
			City city = citylist.get(position);
			cityjx_jx.setText(city.hpsf);
			cityjx_name.setText(city.name);
			return convertView;
		}
	}
}
