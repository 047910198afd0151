package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wuliuvip.R;

/**
 * Order list with two tabs, isfinish and finish. The selected tab is coloured #de4044 and the
 * other #101010.
 */
public class BillManage extends Activity{
	private Context context;
	private LinearLayout back,bill_container;
	private TextView isfinish,finish;
	private Bill_PullList view;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.billmanager);
		bill_container=(LinearLayout) findViewById(R.id.bill_container);
		view=new Bill_PullList(context,0,1,1);
		bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		isfinish=(TextView) findViewById(R.id.isfinish);
		isfinish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The old list is removed before a new one is added, so only one list is ever
				// shown.
				bill_container.removeAllViews();
				isfinish.setTextColor(Color.parseColor("#de4044"));
				finish.setTextColor(Color.parseColor("#101010"));
				view=new Bill_PullList(context,0,1,1);
				bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
		finish=(TextView) findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bill_container.removeAllViews();
				isfinish.setTextColor(Color.parseColor("#101010"));
				finish.setTextColor(Color.parseColor("#de4044"));
				view=new Bill_PullList(context,0,2,1);
				bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
	}
	
	/**
	 * Bill returns 3 after goodsArrive succeeds and 2 after goodsStart succeeds. 3 rebuilds the
	 * finish list and 2 the isfinish list, each marking its own tab as selected.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==3){
			bill_container.removeAllViews();
			isfinish.setTextColor(Color.parseColor("#101010"));
			finish.setTextColor(Color.parseColor("#de4044"));
			view=new Bill_PullList(context,0,2,1);
			bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if(resultCode==2){
			bill_container.removeAllViews();
			isfinish.setTextColor(Color.parseColor("#de4044"));
			finish.setTextColor(Color.parseColor("#101010"));
			view=new Bill_PullList(context,0,1,1);
			bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	
	
}
