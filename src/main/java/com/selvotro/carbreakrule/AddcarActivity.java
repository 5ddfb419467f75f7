/*
 * Collects a car's city, plate and identification details, sends them as a Car extra to
 * BreakRuleActivity, and then finishes. Picking a city opens CityActivity for a result. The
 * returned City's type decides which of the engine-number and identification-code rows are visible
 * and what hints they show. On query, the same type decides how sbdm is built. The plate-prefix
 * picker returns a City whose hpsf replaces only the prefix text, and a query starts only after a
 * city has been chosen.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvotro.carbreakrule.model.Car;
import com.selvotro.carbreakrule.model.City;

/**
 * 添加车辆和查询违章记录
 */
public class AddcarActivity extends Activity implements View.OnClickListener {

	/**
	 * CITYNAME and CITYNAME_JX are request codes passed to startActivityForResult, while
	 * onActivityResult branches only on the SUCCESS and SUCCESS_JX result codes.
	 */
	public static final int CITYNAME = 100001; // 获得城市信息
	public static final int SUCCESS = 100002; // 查询成功
	public static final int CITYNAME_JX = 100003; //获得城市简称信息
	public static final int SUCCESS_JX = 100004; //城市简称信息查询成功
	RelativeLayout cityname_parent, chexing_parent ,chaxun;
	TextView cityname ,cityjianxie,chexing; // 城市
	EditText chepaihao ,shibiedaima,fadongjihao; // 车牌号,识别代码,发动机号后六位
	RelativeLayout fadongjihao_parent,shibiedaima_parent; // 发动机,识别代码布局
	ImageButton back; // 返回
	/**
	 * Null until a city result arrives; while it is null the query click does nothing and shows no
	 * message.
	 */
	City countcity; // 城市实体类
	/**
	 * A single Car is filled in place on each query and sent as the "car" extra.
	 */
	Car car = new Car(); // 车实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcar);

		initlayout();
	}

	private void initlayout() {

		cityname_parent = (RelativeLayout) findViewById(R.id.cityname_parent);
		cityname_parent.setOnClickListener(this);
		cityname = (TextView) findViewById(R.id.cityname);
		fadongjihao_parent = (RelativeLayout)findViewById(R.id.fadongjihao_parent);
		shibiedaima_parent = (RelativeLayout)findViewById(R.id.shibiedaima_parent);
		chexing_parent = (RelativeLayout)findViewById(R.id.chexing_parent);
		chexing_parent.setOnClickListener(this);
		chepaihao = (EditText) findViewById(R.id.chepaihao);
		shibiedaima = (EditText)findViewById(R.id.shibiedaima);
		fadongjihao = (EditText)findViewById(R.id.fadongjihao);
		cityjianxie = (TextView) findViewById(R.id.cityjianxie);
		chexing = (TextView) findViewById(R.id.chexing);
		cityjianxie.setOnClickListener(this);
		chaxun = (RelativeLayout)findViewById(R.id.chaxun);
		chaxun.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 返回按钮事件
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityname_parent: // 城市点击事件
			Intent city_intent = new Intent(AddcarActivity.this,CityActivity.class);
			startActivityForResult(city_intent, CITYNAME);
			break;
		case R.id.cityjianxie: // 车牌号简写点击事件
			Intent cityjx_intent = new Intent(AddcarActivity.this,CityjxActivity.class);
			startActivityForResult(cityjx_intent, CITYNAME_JX);
			break;
		case R.id.chexing_parent: // 车型点击事件
			// Index 1 preselects the second entry when the dialog opens; the chosen label goes
			// into chexing and later becomes car.hpzl.
			final String[] chexings = new String[] { "大型车", "小型车" };
			 new AlertDialog.Builder(this).setTitle("请选择车型")
			 .setSingleChoiceItems(chexings, 1, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int item) {
			 chexing.setText(chexings[item]);
			 dialog.cancel();
			 }
			 }).show();
			break;
		case R.id.chaxun:
			if (countcity != null) {
				Intent intent = new Intent(AddcarActivity.this, BreakRuleActivity.class);
				car.citytype = countcity.type;  // 城市查询类型
				car.city =  cityname.getText().toString(); // 城市名
				// When the plate field is empty, hpsf and hphm keep whatever values the Car
				// already holds.
				if (chepaihao.getText().length() != 0) { //车牌简写和车牌号
					car.hpsf = cityjianxie.getText().toString();
					car.hphm = chepaihao.getText().toString();
				}
				//车型
				car.hpzl = chexing.getText().toString(); 
				// sbdm  识别代码,1车辆发动机号（即车辆发动机号码后6位），2车辆识别代码,3车辆发动机号(后6位)|车辆识别代码， 4无
				if( "1".equals(countcity.type)  )   {
					// Type "1" sends only the engine-number text, and type "2" sends only the
					// identification text. Type "3" joins both with a bar, so "123456" and "ABC"
					// give "123456|ABC". Type "4" sends an empty string, and any other type leaves
					// sbdm unchanged.
					car.sbdm = fadongjihao.getText().toString();
				}else if ( "2".equals(countcity.type)){
					 car.sbdm = shibiedaima.getText().toString();
				}else if ( "3".equals(countcity.type)) {
					car.sbdm = fadongjihao.getText().toString()+"|"+shibiedaima.getText().toString();
				}else if ( "4".equals(countcity.type)) {
					car.sbdm = "";
				}
				
				intent.putExtra("car", car);
				startActivity(intent);
				finish();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not examined, so city or prefix handling is chosen only by the result
		// code the child activity set.
		if (resultCode == SUCCESS) {
			countcity = (City) data.getSerializableExtra("city"); // 获得城市实体类

			// type ： 查询条件
			// 1车辆发动机号（即车辆发动机号码后6位），2车辆识别代码,3车辆发动机号(后6位)|车辆识别代码， 4无
			if( "1".equals(countcity.type)  )   {
				fadongjihao_parent.setVisibility(View.VISIBLE);
				shibiedaima_parent.setVisibility(View.GONE);
				fadongjihao.setHint(countcity.desc);
			}else if ( "2".equals(countcity.type)){
				fadongjihao_parent.setVisibility(View.GONE);
				shibiedaima_parent.setVisibility(View.VISIBLE);
				shibiedaima.setHint(countcity.desc);
			}else if ( "3".equals(countcity.type)) {
				// For type "3", desc carries both hints separated by a bar: a desc of "A|B" gives
				// the engine hint "A" and the identification hint "B".
				String fdjhdes = countcity.desc.substring(0,countcity.desc.indexOf("|")) ;
				String sbdmdes = countcity.desc.substring(countcity.desc.indexOf("|")+1,countcity.desc.length()) ;
				fadongjihao_parent.setVisibility(View.VISIBLE);
				shibiedaima_parent.setVisibility(View.VISIBLE);
				shibiedaima.setHint(sbdmdes);
				fadongjihao.setHint(fdjhdes);
			}else if ( "4".equals(countcity.type)) {
				fadongjihao_parent.setVisibility(View.GONE);
				shibiedaima_parent.setVisibility(View.GONE);
			}
			
			// Choosing a city also overwrites any prefix picked earlier with that city's own hpsf.
			cityname.setText(countcity.name);
			cityjianxie.setText(countcity.hpsf);
		}
		if( resultCode == SUCCESS_JX ){
			City cityjx = (City) data.getSerializableExtra("city");
			cityjianxie.setText(cityjx.hpsf);
		}
	}
}
