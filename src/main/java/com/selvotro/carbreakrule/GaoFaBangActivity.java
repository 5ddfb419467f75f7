/*
 * Shows a list of places for a city, fetched in the background. On start it queries with the
 * current locality minus its last character. A search bar, toggled by the magnifier button, runs
 * the same query with typed text. Each query runs a GaoFaDiTask, which fills the shared list field
 * off the UI thread. Back on the UI thread it either binds a GaoFaAdapter over that list and makes
 * rows open WZGFBXQActivity, or shows a message in tishi in place of the list.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvotro.carbreakrule.model.Gaofa;
import com.selvotro.carbreakrule.tool.Httptool;

import java.io.Serializable;
import java.util.List;

public class GaoFaBangActivity extends Activity implements View.OnClickListener {

	ImageButton back;
	TextView tishi;
	Button search, fangdajing;
	EditText searchtext;
	ListView listview;
	ProgressDialog pd;
	/**
	 * Written by each GaoFaDiTask and read by GaoFaAdapter and the row click handler; null when
	 * the last query threw or getGFB returned null.
	 */
	List<Gaofa> list;
	RelativeLayout searchparent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gfb);
		initlayout();
	};

	/**
	 * Binds views and listeners, then starts the first query. Locality must be non-empty: for a
	 * locality of length n it keeps the first n-1 characters, e.g. 3 of 4.
	 */
	private void initlayout() {
		tishi = (TextView) findViewById(R.id.tishi);
		searchtext = (EditText) findViewById(R.id.searchtext);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		listview = (ListView) findViewById(R.id.listview);
		searchparent = (RelativeLayout) findViewById(R.id.searchparent);
		fangdajing = (Button) findViewById(R.id.fangdajing);
		fangdajing.setOnClickListener(this);
		// 按当前所在地查询，去掉地名的最后一个字
		new GaoFaDiTask()
				.execute(MainGroup.Locality.substring(0,
						MainGroup.Locality.length() - 1));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fangdajing:
			// Only a GONE bar is shown; a VISIBLE or INVISIBLE bar is hidden.
			if (View.GONE == searchparent.getVisibility()) {
				searchparent.setVisibility(View.VISIBLE);
			} else {
				searchparent.setVisibility(View.GONE);
			}
			break;
		case R.id.search:
			// Only an exactly empty field is skipped; text made of spaces still starts a query.
			if (!searchtext.getText().toString().equals(""))
				new GaoFaDiTask()
						.execute(searchtext.getText().toString());
			break;
		}

	}

	/**
	 * A new task is made per query, so timeout starts false each time; pd is replaced in
	 * onPreExecute and dismissed after either branch of onPostExecute.
	 */
	class GaoFaDiTask extends AsyncTask<String, Void, Void> {
		/** Set when the request fails, so the failure is told instead of an earlier result. */
		boolean timeout = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GaoFaBangActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在获取数据...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// If getGFB throws, list is cleared, so no earlier result is shown for this query.
				list = Httptool.getGFB(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list != null) {
				tishi.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// A fresh adapter is set on each success, so the list view reads the newly
				// assigned list.
				listview.setAdapter(new GaoFaAdapter());
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(GaoFaBangActivity.this,
								WZGFBXQActivity.class);
						intent.putExtra("position", position);
						// The whole list and the tapped index go to the detail screen, which
						// requires the list to be Serializable.
						intent.putExtra("list", (Serializable) list);
						startActivity(intent);
					}
				});
			} else {
				// list is null without timeout only when getGFB returned null, which is shown as
				// the city having no places.
				tishi.setText(timeout ? "访问网络超时" : "该城市没有高发地");
				tishi.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}

			pd.dismiss();
		}
	}

	class GaoFaAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the two text fields are rewritten for the position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gfb_item,
						null);
			}
			TextView adds, count;
			adds = (TextView) convertView.findViewById(R.id.gfb_item_adds);
			count = (TextView) convertView.findViewById(R.id.gfb_item_count);
			adds.setText(list.get(position).place);
			count.setText(list.get(position).placecount);
			return convertView;
		}

	}
}
