/*
 * Shows the violation records of the Car passed in the "car" extra, fetching them over the network
 * only when the car has no list yet. GetBreakRule and RefreshTask both call Httptool.getBreakrule
 * on a background thread and write the list and its count back into the same Car. Both tasks share
 * the pd progress dialog, which cannot be cancelled while shown. After a fetch the car is stored
 * through CarDao and kept in Myapp.carlist, matched by hphm. A null result, an empty list and a
 * non-empty list each select a different screen state, and tapping a row opens WZXQActivity with
 * that Breakrule.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Breakrule;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.tool.Httptool;

import java.util.List;

/**
 * 违章信息列表
 */
public class BreakRuleActivity extends Activity {

	/**
	 * Shared with both tasks, which fill its lists and count fields in place.
	 */
	Car car;
	TextView count, titlename ,breakrule_message;
	ImageButton back, refresh; // 返回、刷新
	ListView listview;
	/**
	 * Created by each task in onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breakrule);
		car = (Car) getIntent().getSerializableExtra("car");
		initlayout();
		
		// A null list means no fetch has completed for this car, while an empty list is a stored
		// result with no records. The first starts a network call and the second shows the
		// no-record message.
		if (car.lists == null) {  //判断违章信息是否已经初始化
			new GetBreakRule().execute();
		} else if (car.lists.size()>0) { //有信息
			breakrule_message.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(new BreakruleAdapter(car.lists));
			count.setText(car.lists.size() + "");
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Breakrule rule = car.lists.get(position);			
					Intent intent = new Intent(BreakRuleActivity.this,WZXQActivity.class);
					intent.putExtra("rule", rule);
					startActivity(intent);
				}
			});
		}else {  //无信息
			breakrule_message.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			count.setText("0");
			breakrule_message.setText("恭喜您!没有违章记录!");
		}
	}

	private void initlayout() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);
		count = (TextView) findViewById(R.id.count);
		titlename = (TextView) findViewById(R.id.titlename);
		// String concatenation turns a null hpsf or hphm into the text "null" in the title.
		titlename.setText(car.hpsf + car.hphm);
		breakrule_message = (TextView) findViewById(R.id.breakrule_message);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 返回按钮事件
			}
		});
		refresh = (ImageButton) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new RefreshTask().execute();
			}
		});
	}

	/**
	 * get the breakrule
	 * 
	 */
	class GetBreakRule extends AsyncTask<Void, Void, List<Breakrule>> {
		/**
		 * Set only when the request throws, which lets onPostExecute tell a failed call from a
		 * null answer.
		 */
		boolean timeout = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BreakRuleActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在获取数据...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected List<Breakrule> doInBackground(Void... params) {

			try {
				// If the call throws, car.lists is not reassigned, so the null it held on entry is
				// what gets returned.
				car.lists = Httptool.getBreakrule(car);
				if (car.lists != null) {
						car.count = car.lists.size()+"";
				}
			} catch (Exception e) {
				e.printStackTrace();
				timeout = true ;
			}
			return car.lists;
		}

		@Override
		protected void onPostExecute(final List<Breakrule> result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			// The car is saved and listed even when the fetch failed or returned nothing, so it is
			// kept in Myapp.carlist after any first query.
			CarDao cardao = new CarDao(BreakRuleActivity.this);
			cardao.save(car);
			boolean isIn = false ;
			// The loop only checks for an existing entry with the same hphm; if one exists, that
			// stored object is left as it is rather than replaced.
			for (Car c:Myapp.carlist) {
				if (c.hphm.equals(car.hphm)) {
					isIn = true;
				}
			}
			if (!isIn) {
				Myapp.carlist.add(car);
			}
			
			// Null covers both a thrown request (timeout true) and a null return from Httptool,
			// and the message wording tells the two apart.
			if (result == null ) {  //无信息或发生异常
				if (timeout) {
					breakrule_message.setText("访问网络超时，请刷新");
				}else {
					breakrule_message.setText("您输入的车辆信息不符合当前交管局查询要求，可能是车牌号/发动机号/车架号输入错误或不完整，请重新输入！");
				}
				breakrule_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				count.setText("0");
			} else if (result.size()>0) { //有信息
				breakrule_message.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(new BreakruleAdapter(result));
				count.setText(result.size() + "");
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The listener captures result, the list just fetched, so click positions
						// match the adapter built from that same list.
						Breakrule rule = result.get(position);					
						Intent intent = new Intent(BreakRuleActivity.this,WZXQActivity.class);
						intent.putExtra("rule", rule);
						startActivity(intent);
					}
				});
			}else {  //无信息
				breakrule_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				count.setText("0");
				breakrule_message.setText("恭喜您!没有违章记录!");
			}
		}
	}
	
	
	/**
	 * refresh the breakrule
	 * 
	 */
	class RefreshTask extends AsyncTask<Void, Void, List<Breakrule>> {
		/** Set only when the request throws, as in GetBreakRule. */
		boolean timeout = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BreakRuleActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在获取数据...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected List<Breakrule> doInBackground(Void... params) {
			try {
				// On failure car.lists keeps its earlier value, but null is returned so that the
				// timeout message is shown rather than the old records.
				car.lists = Httptool.getBreakrule(car);
				if (car.lists != null) {
					car.count = car.lists.size() + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				timeout = true;
			}
			return timeout ? null : car.lists;
		}

		@Override
		protected void onPostExecute(final List<Breakrule> result) {
			super.onPostExecute(result);
			pd.dismiss();
			// New records replace the stored car, in the database and in Myapp.carlist.
			if (result != null) {
				new CarDao(BreakRuleActivity.this).save(car);
				// Only an entry already present is replaced; a car absent from Myapp.carlist is
				// not added here, unlike in GetBreakRule.
				for (int i = 0; i < Myapp.carlist.size(); i++) {
					if (Myapp.carlist.get(i).hphm.equals(car.hphm)) {
						Myapp.carlist.set(i, car);
					}
				}
			}
			if (result == null) {
				breakrule_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				count.setText("0");				
				breakrule_message.setText(timeout ? "访问网络超时，请刷新" : "您输入的车辆信息不符合当前交管局查询要求，可能是车牌号/发动机号/车架号输入错误或不完整，请重新输入！");
			} else if (result.size()>0) {
				breakrule_message.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(new BreakruleAdapter(result));
				count.setText(result.size() + "");
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Breakrule rule = result.get(position);					
						Intent intent = new Intent(BreakRuleActivity.this,WZXQActivity.class);
						intent.putExtra("rule", rule);
						startActivity(intent);
					}
				});
			}else {
				breakrule_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				count.setText("0");
				breakrule_message.setText("恭喜您!没有违章记录!");				
			}
			
		}
	}

	/**
	 * BreakruleAdapter 违章信息的适配器
	 * 
	 */
	class BreakruleAdapter extends BaseAdapter {

		/**
		 * Held by reference, so the adapter reads the same list object the task stored in
		 * car.lists.
		 */
		List<Breakrule> list;
		public BreakruleAdapter(List<Breakrule> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as its id; no field of Breakrule is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no view is offered for reuse; otherwise the recycled
				// row is rebound below.
				convertView = getLayoutInflater().inflate(R.layout.breakrule_item, null);
			}
			LinearLayout fenparent = (LinearLayout) convertView.findViewById(R.id.breakrule_item_fenparent);
			LinearLayout moneyparent = (LinearLayout) convertView.findViewById(R.id.breakrule_item_moneyparent);
			TextView date = (TextView) convertView.findViewById(R.id.breakrule_item_date);
			TextView area = (TextView) convertView.findViewById(R.id.breakrule_item_area);
			TextView act = (TextView) convertView.findViewById(R.id.breakrule_item_act);
			TextView fen = (TextView) convertView.findViewById(R.id.breakrule_item_fen);
			TextView money = (TextView) convertView.findViewById(R.id.breakrule_item_money);
			Breakrule br = list.get(position);
			// 复用的视图需重新显示
			if (br.fen == null || "".equals(br.fen)) {
				fenparent.setVisibility(View.GONE);
			} else {
				fenparent.setVisibility(View.VISIBLE);
			}
			if (br.money == null || "".equals(br.money)) {
				moneyparent.setVisibility(View.GONE);
			} else {
				moneyparent.setVisibility(View.VISIBLE);
			}
			date.setText(br.date);
			area.setText(br.area);
			act.setText(br.act);

			fen.setText(br.fen);
			money.setText(br.money);
			return convertView;
		}
	}
}
