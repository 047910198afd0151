/*
 * Activity that only sets the mainmap layout as its content and has no other behaviour.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.os.Bundle;

import com.valnenix.wuliuvip.R;

/**
 * 地图页。地图是渲染器，这里用一个普通视图代替地图（见 README）
 */
public class MainView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmap);
	}
}
