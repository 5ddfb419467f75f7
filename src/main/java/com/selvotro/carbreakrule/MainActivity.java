/*
 * Shows a grid whose first two cells open the add-car and places screens and whose remaining cells
 * are saved cars with their violation counts. On creation a GetBreakRule task refreshes the cars
 * in Myapp.carlist through Httptool, saving those that got a result, then appends the cars to the
 * grid list. Later resumes rebuild that list from Myapp.carlist. The isfirst flag keeps the first
 * onResume from rebuilding before the task has run.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.tool.Httptool;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	ProgressDialog pd;
	/**
	 * Holds two placeholder entries at indexes 0 and 1 followed by the cars, so grid positions
	 * equal list indexes.
	 */
	List<Car> carlist = new ArrayList<Car>();
	CarDao cardao;
	boolean isfirst = true;
	GridView grid;
	GridAdapter gridadapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cardao = new CarDao(this);
		initlayout();
		new GetBreakRule().execute();
	}

	private void initlayout() {
		// 前两项是“添加车辆”和“高发地”入口，之后才是车辆
		carlist.add(new Car());
		carlist.add(new Car());
		grid = (GridView) findViewById(R.id.main_grid);
		gridadapter = new GridAdapter();
		grid.setAdapter(gridadapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// With 4 saved cars the add screen is not opened; 3 or fewer is allowed.
					if (Myapp.carlist.size() >= 4) {
						Toast.makeText(MainActivity.this, "最多存4辆车，请先删除", Toast.LENGTH_SHORT).show();
					} else {
						Intent addcar_intent = new Intent(MainActivity.this,
								AddcarActivity.class);
						startActivity(addcar_intent);
					}
					break;
				case 1:
					Intent gaofadi_intent = new Intent(MainActivity.this,
							WZGaoFaDiActivity.class);
					startActivity(gaofadi_intent);
					break;
				default:
					Intent intent = new Intent(MainActivity.this,
							BreakRuleActivity.class);
					// Positions from 2 up map to cars, since carlist keeps the two placeholders
					// first.
					intent.putExtra("car", carlist.get(position));
					startActivity(intent);
					break;
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped once right after onCreate, so the grid is not rebuilt before GetBreakRule
		// appends the cars.
		if (!isfirst) {
			carlist.clear();
			carlist.add(new Car());
			carlist.add(new Car());
			carlist.addAll(Myapp.carlist);
			gridadapter.notifyDataSetChanged();
		} else
			isfirst = false;

	}

	class GetBreakRule extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(MainActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在获取数据...");
			pd.setCancelable(false);
			pd.show();
			isfirst = true;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (int i = 0; i < Myapp.carlist.size(); i++) {
					Car c = Myapp.carlist.get(i);
					c.lists = Httptool.getBreakrule(c);
					// A car whose lookup returns null keeps its previous count and is not saved;
					// an exception ends the loop for the remaining cars.
					if (c.lists != null) {
						// count is the number of records as text, e.g. 3 records give "3".
						c.count = c.lists.size() + "";
						cardao.save(c);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
				// Appended after the two placeholders added in initlayout.
				carlist.addAll(Myapp.carlist);
				gridadapter.notifyDataSetChanged();
		}
	}

	public void onBackPressed() {
		getParent().onBackPressed();
	};

	class GridAdapter extends BaseAdapter {

		public int getCount() {
			return carlist.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Views are inflated fresh for each position, as the three cell kinds use different
			// layouts.
			if (position == 0) {
				v = getLayoutInflater().inflate(R.layout.mainadd_item, null);
			} else if (position == 1) {
				v = getLayoutInflater().inflate(R.layout.mainhigh_item, null);
			} else {
				v = getLayoutInflater().inflate(R.layout.maincar_item, null);
				Car c = carlist.get(position);
				TextView pai, num, count;
				RelativeLayout numparent;
				pai = (TextView) v.findViewById(R.id.caritem_pai);
				num = (TextView) v.findViewById(R.id.caritem_weizhangnum);
				numparent = (RelativeLayout) v
						.findViewById(R.id.caritem_countparent);
				count = (TextView) v.findViewById(R.id.caritem_count);
				pai.setText(c.hpsf + c.hphm);
				// A null count marks a car with no count set, shown as a failed query with the
				// badge hidden.
				if (c.count == null) {
					num.setText("查询失败");
					numparent.setVisibility(View.INVISIBLE);
				} else {
					num.setText("共有" + c.count + "条违章");
					numparent.setVisibility(View.VISIBLE);
				}
				count.setText(c.count);
			}
			return v;
		}
	}

}
