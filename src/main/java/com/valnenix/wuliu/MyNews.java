/*
 * Message list screen: a back button closes it, and the container holds one MyNews_PullList built
 * with 0. When a launched screen returns result code 555, the list is rebuilt from scratch rather
 * than updated in place.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.wuliuvip.R;

/**
 * 消息列表
 */
public class MyNews extends Activity {
	private LinearLayout back;
	private LinearLayout news_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynews);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		news_container = (LinearLayout) findViewById(R.id.news_container);
		showList();
	}

	private void showList() {
		// Removes the previous list first, so only one list stays in the container.
		news_container.removeAllViews();
		news_container.addView(new MyNews_PullList(this, 0), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 从消息详情返回（555）后重新读列表，已读状态随之更新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, whatever the request code, leave the list as it is.
		if (resultCode == 555) {
			showList();
		}
	}
}
