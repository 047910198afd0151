/*
 * Activity base that keeps named pages in insertion order and shows one at a time in container.
 * Subclasses must set container and fill frames before calling setDialog. The page on show gets
 * onResume and onActivityResult; onDestroy reaches every page and clears appMain only if it still
 * points here.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主框架：按名字切换显示的页面（WindowsBase），把生命周期转给页面
 */
public class Application extends Activity {

	public static Application appMain = null;

	protected Map<String, WindowsBase> frames = new LinkedHashMap<String, WindowsBase>();
	protected ViewGroup container;
	private WindowsBase current;

	/**
	 * 显示名为 name 的页面
	 */
	public void setDialog(String name) {
		WindowsBase frame = frames.get(name);
		// Unknown names and the page already on show are ignored, so repeated taps neither re-add
		// nor resume it.
		if (frame == null || frame == current) {
			return;
		}
		container.removeAllViews();
		container.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		current = frame;
		frame.onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (current != null) {
			current.onResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		for (WindowsBase frame : frames.values()) {
			frame.onDestroy();
		}
		if (appMain == this) {
			appMain = null;
		}
		super.onDestroy();
	}
}
