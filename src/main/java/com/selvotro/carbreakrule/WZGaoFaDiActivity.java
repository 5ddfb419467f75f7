/*
 * A menu screen that shows the current locality and opens one of four violation-hotspot screens:
 * violations, parking, traffic restriction and the ranking list. initlayout binds the views after
 * setContentView. Each row click starts its target activity with no extras, and this screen stays
 * on the back stack.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

//违章地点布局
public class WZGaoFaDiActivity extends Activity implements View.OnClickListener{
	//返回键
	ImageButton back;
	RelativeLayout wzgf;
	RelativeLayout tcgf;
	RelativeLayout xxgf;
	RelativeLayout gfb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhanghigh);
		initlayout();
	}
	private void initlayout() {
		back=(ImageButton)this.findViewById(R.id.back);
		// The back button has its own listener, which finishes this screen and returns to the
		// previous one.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WZGaoFaDiActivity.this.finish();
			}
		});
		//违章高发地
		wzgf=(RelativeLayout)this.findViewById(R.id.wzgf);
		wzgf.setOnClickListener(this);
		//停车高发地
		tcgf=(RelativeLayout)this.findViewById(R.id.tcgf);
		tcgf.setOnClickListener(this);
		//限行高发地
		xxgf=(RelativeLayout)this.findViewById(R.id.xxgf);
		xxgf.setOnClickListener(this);
		//高发榜
		gfb=(RelativeLayout)this.findViewById(R.id.gfb);
		gfb.setOnClickListener(this);
		//设置位置
		TextView locality=(TextView)this.findViewById(R.id.Locality);
		// The locality is read from the static MainGroup.Locality once, at creation. It is not
		// refreshed when the screen resumes.
		locality.setText(MainGroup.Locality);
	}
	@Override
	public void onClick(View v) {
		// Each case starts a new activity without finishing this one, so pressing back there
		// returns here.
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		case R.id.wzgf://违章高发地
			Intent intent_FJWZGFD = new Intent(this, FJWZGaoFaDiActivity.class);
			startActivity(intent_FJWZGFD);
			break;
		case R.id.tcgf://停车高发地
			Intent intent_FJTCGFD = new Intent(this, FJTCGFDActivity.class);
			startActivity(intent_FJTCGFD);
			break;
		case R.id.xxgf://限行高发地
			Intent intent_FJXXGFD = new Intent(this, FJXXGFDActivity.class);
			startActivity(intent_FJXXGFD);
			break;
		case R.id.gfb://高发榜
			Intent intent_GFB = new Intent(this, GaoFaBangActivity.class);
			startActivity(intent_GFB);
			break;

		}
	}
}
