// Stand-in for the share/sign-in helper: sharing goes to the system share chooser; sign-in is not available here.
package com.example.umengdemo.utils;

import android.app.Activity;
import android.content.Intent;

public class UmengShareUtils {
	private final Activity activity;
	private final String text;

	public UmengShareUtils(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public void share() {
		String s = text;
		if (s == null || s.length() == 0) {
			s = "推荐使用" + activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, s);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	// the callback of a sign-in service, which this stand-in does not provide
	public void authSSO(int requestCode, int resultCode, Intent data) {
	}
}
