/*
 * Hosts one Bill_PullList at a time in bill_container and swaps it when a tab is tapped or when an
 * opened screen returns a result. Each swap empties the container, recolours the tabs and builds a
 * new list whose third constructor argument is 1 for the unfinished list and 2 for the finished
 * one.
 */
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
 * Order list with two tabs, unfinished and finished. The selected tab is coloured #de4044 and the
 * other #101010.
 */
public class BillManage extends Activity{
	private Context context;
	private LinearLayout back,bill_container;
	private TextView unfinishedTab,finishedTab;
	/**
	 * Replaced on each switch; the previous list is dropped along with the container's views, not
	 * reused.
	 */
	private Bill_PullList view;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.billmanager);
		bill_container=(LinearLayout) findViewById(R.id.bill_container);
		// Starts on the unfinished list, the same list the unfinished tab builds.
		view=new Bill_PullList(context,0,1,1);
		bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		unfinishedTab=(TextView) findViewById(R.id.isfinish);
		unfinishedTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing first keeps exactly one list in the container.
				bill_container.removeAllViews();
				unfinishedTab.setTextColor(Color.parseColor("#de4044"));
				finishedTab.setTextColor(Color.parseColor("#101010"));
				view=new Bill_PullList(context,0,1,1);
				bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
		finishedTab=(TextView) findViewById(R.id.finish);
		finishedTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bill_container.removeAllViews();
				unfinishedTab.setTextColor(Color.parseColor("#101010"));
				finishedTab.setTextColor(Color.parseColor("#de4044"));
				// Third argument 2 selects the finished list, against 1 for unfinished; the other
				// arguments are the same for both tabs.
				view=new Bill_PullList(context,0,2,1);
				bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
	}
	
	/**
	 * Bill returns 3 after goodsArrive succeeds and 2 after goodsStart succeeds. 3 rebuilds the
	 * finished list and 2 the unfinished list, each marking its own tab as selected.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==3){
			bill_container.removeAllViews();
			unfinishedTab.setTextColor(Color.parseColor("#101010"));
			finishedTab.setTextColor(Color.parseColor("#de4044"));
			view=new Bill_PullList(context,0,2,1);
			bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if(resultCode==2){
			bill_container.removeAllViews();
			unfinishedTab.setTextColor(Color.parseColor("#de4044"));
			finishedTab.setTextColor(Color.parseColor("#101010"));
			view=new Bill_PullList(context,0,1,1);
			bill_container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	
	
}
