/*
 * Main screen with two tabs. It registers a home page and a personal page by name in the inherited
 * page map, wires each tab label to show its page, and opens on home. The setDialog override
 * recolours both labels after the base class swaps pages.
 */
package com.valnenix.tp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.utils.ui.Application;
import com.valnenix.wuliuvip.R;

/**
 * 主框架：首页和个人中心两个标签
 */
public class MainFrameActivity extends Application {

	private TextView btnHome, btnpersonal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainframe);
		appMain = this;
		container = (ViewGroup) findViewById(R.id.layout_frame);
		frames.put("HomeFrame", new HomeFrame(this));
		frames.put("PersonalFrame", new PersonalFrame(this));

		btnHome = (TextView) findViewById(R.id.btnHome);
		btnpersonal = (TextView) findViewById(R.id.btnpersonal);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("HomeFrame");
			}
		});
		btnpersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialog("PersonalFrame");
			}
		});
		// This call must follow the findViewById calls, because the override recolours both
		// labels.
		setDialog("HomeFrame");
	}

	@Override
	public void setDialog(String name) {
		super.setDialog(name);
		// An unknown name leaves the page unchanged but still turns both labels dark.
		btnHome.setTextColor(Color.parseColor(name.equals("HomeFrame") ? "#de4044" : "#101010"));
		btnpersonal.setTextColor(Color.parseColor(name.equals("PersonalFrame") ? "#de4044" : "#101010"));
	}
}
