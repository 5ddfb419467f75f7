/*
 * Lists the cars in Myapp.carlist inside a MainGroup parent and lets the user switch a push
 * setting for each car, edit a car, or delete it. The parent's main_you label is rewired on every
 * resume. With cars, it toggles isEdit, which picks the row layouts ManageAdapter draws; with
 * none, it opens AddcarActivity. Each resume also runs SelectpushTask, which asks Httptool for the
 * cars that have push set and copies their ids into the matching local cars; a non-empty car.id
 * turns a row's switch on. Switch changes call Httptool through AddpushTask or DelpushTask, and a
 * row tap opens CareditActivity.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvotro.carbreakrule.dao.CarDao;
import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.tool.Httptool;
import com.selvotro.carbreakrule.view.SwitchButton;

import java.util.List;

public class CarmanageActivity extends Activity {
	ListView listview;
	TextView tishi;
	ManageAdapter adapter;
	CarDao dao;
	/**
	 * ManageAdapter reads isEdit for every row, so each toggle is followed by
	 * notifyDataSetChanged.
	 */
	boolean isEdit = false;
	ProgressDialog pd;
	TextView you;
	public static final int SUCCESS = 100002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carmanage);
		dao = new CarDao(this);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ManageAdapter();
		// The cast requires this activity to run inside a MainGroup; main_you belongs to the
		// parent's layout, not to carmanage.
		MainGroup parentactivity = (MainGroup) getParent();
		tishi = (TextView) findViewById(R.id.tishi);
		you = (TextView) parentactivity.findViewById(R.id.main_you);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label and its listener are chosen from the list size at each resume, so returning
		// from AddcarActivity with a first car switches the button from adding to editing.
		if (Myapp.carlist.size() > 0) {
			you.setText("编辑");
			you.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("编辑".equals(you.getText().toString())) {
						you.setText("完成");
						isEdit = true;
					} else {
						you.setText("编辑");
						isEdit = false;
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			you.setText("添加");
			you.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CarmanageActivity.this,
							AddcarActivity.class);
					startActivity(intent);
				}
			});
		}
		new SelectpushTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CareditActivity has already replaced the car in Myapp.carlist before returning SUCCESS,
		// so a redraw is all that is needed.
		if (resultCode == SUCCESS) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the hosting parent activity.
		getParent().onBackPressed();
	}

	class SelectpushTask extends AsyncTask<Void, Void, Void> {
		/** Set when the fetch fails; the switches then keep the state of the last fetch. */
		boolean timeout = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CarmanageActivity.this);
			pd.setTitle("提示");
			pd.setMessage("正在获取数据...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<Car> pushcarlist = Httptool.selectpush();
				// With an empty server list, the inner loop below never runs and ids would keep
				// values from an earlier fetch; clearing them here turns every switch off.
				if (pushcarlist.size() == 0) {
					for (Car temp : Myapp.carlist) {
						temp.id = null;
					}
				}
				for (int i = 0; i < Myapp.carlist.size(); i++) {
					Car xiaocar = Myapp.carlist.get(i);
					for (Car c : pushcarlist) {
						// Plates match when hpsf is equal and the local hphm, upper-cased, equals
						// the server's hphm as sent: "ab123" matches a server "AB123", but a
						// server "ab123" never matches. A mismatch clears id, and a match sets it
						// and stops the loop, so a car keeps an id only if some server entry
						// matches it.
						if (xiaocar.hpsf.equals(c.hpsf)
								&& xiaocar.hphm.toUpperCase().equals(c.hphm)) {
							xiaocar.id = c.id;
							break;
						} else {
							xiaocar.id = null;
						}
					}
				}
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (timeout) {
				Toast.makeText(CarmanageActivity.this, "访问网络超时", Toast.LENGTH_SHORT).show();
			}
			// The adapter and tap handler are attached only after the fetch, so rows first appear
			// with their switches already set from car.id.
			if (Myapp.carlist.size() > 0) {
				tishi.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A car marked isdelete in edit mode is not opened. position is passed so
						// that CareditActivity can replace the car at the same index.
						if (!Myapp.carlist.get(position).isdelete) {
							Intent intent = new Intent(CarmanageActivity.this,
									CareditActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("car", Myapp.carlist.get(position));
							startActivityForResult(intent, SUCCESS);
						}
					}
				});

			} else {
				tishi.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}

	}

	class DelpushTask extends AsyncTask<Car, Void, Void> {
		/** Set when the server call fails; the switch is then drawn again as car.id has it. */
		boolean timeout = false;

		@Override
		protected Void doInBackground(Car... params) {
			try {
				Httptool.deletepush(params[0]);
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (timeout) {
				Toast.makeText(CarmanageActivity.this, "访问网络超时", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
			}
		}

	}

	class AddpushTask extends AsyncTask<Car, Void, Void> {
		/** Set when the server call fails; the switch is then drawn again as car.id has it. */
		boolean timeout = false;

		@Override
		protected Void doInBackground(Car... params) {
			try {
				Httptool.addpush(params[0]);
			} catch (Exception e) {
				timeout = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (timeout) {
				Toast.makeText(CarmanageActivity.this, "访问网络超时", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
			}
		}

	}

	class ManageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Myapp.carlist.size();
		}

		@Override
		public Object getItem(int position) {
			return Myapp.carlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			final Car car = Myapp.carlist.get(position);
			// Rows are inflated fresh on every call and convertView is ignored, so no listener
			// from an earlier row survives on a reused view.
			if (isEdit) {
				// In edit mode, isdelete picks between the row with a delete action and the row
				// with only a toggle; each toggle flips isdelete and redraws the list to swap
				// layouts.
				if (car.isdelete) {
					view = getLayoutInflater().inflate(
							R.layout.carmanage_itemedit, null);
					TextView pai = (TextView) view
							.findViewById(R.id.carmanage_item_pai);
					pai.setText(car.hpsf + car.hphm);
					RelativeLayout delete = (RelativeLayout) view
							.findViewById(R.id.item_delete);
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// position is the index this row was drawn for; the redraw right after
							// rebuilds every row with current indexes.
							Myapp.carlist.remove(position);
							dao.delete(car);
							adapter.notifyDataSetChanged();
						}
					});
					final ImageButton bianji = (ImageButton) view
							.findViewById(R.id.eidt_shu);
					bianji.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							car.isdelete = false;
							bianji.setBackgroundResource(R.drawable.set_ico7);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					view = getLayoutInflater().inflate(
							R.layout.carmanage_itemedit2, null);
					TextView pai = (TextView) view
							.findViewById(R.id.carmanage_item_pai);
					pai.setText(car.hpsf + car.hphm);
					final ImageButton bianji = (ImageButton) view
							.findViewById(R.id.eidt_heng);
					bianji.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							car.isdelete = true;
							bianji.setBackgroundResource(R.drawable.set_ico6);
							adapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				view = getLayoutInflater().inflate(R.layout.carmanage_item,
						null);
				TextView pai = (TextView) view
						.findViewById(R.id.carmanage_item_pai);
				SwitchButton tuisong = (SwitchButton) view
						.findViewById(R.id.kaiguan);
				pai.setText(car.hpsf + car.hphm);
				// setChecked runs before the listener is set, so drawing a row does not start a
				// push task; a null or empty id means push is off.
				if (car.id == null || "".equals(car.id)) {
					tuisong.setChecked(false);
				} else {
					tuisong.setChecked(true);
				}
				tuisong
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									// car.id is not updated until the next resume fetch. A failed
									// call is told, and the switch drawn again as car.id has it.
									new AddpushTask().execute(car);
								} else {
									new DelpushTask().execute(car);
								}
							}

						});

			}
			return view;
		}

	}
}
