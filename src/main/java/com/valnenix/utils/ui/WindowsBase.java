/*
 * LinearLayout base for pages; its three hooks do nothing, so subclasses override only the ones
 * they need.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * 主框架里的一页；框架把 Activity 的 onResume、onActivityResult、onDestroy 转给它
 */
public class WindowsBase extends LinearLayout {

	public WindowsBase(Context context) {
		super(context);
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
	}
}
