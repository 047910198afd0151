/*
 * Application subclass whose onCreate calls super and then blocks the starting thread for one
 * second before returning. It also exposes public string constants for a broadcast action and two
 * keys.
 */
package com.valnenix.tp;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import com.example.jpushdemo.MainActivity;

import java.util.Map;

public class UILApplication extends Application {

	private static final boolean DEVELOPER_MODE = false;
	public static Map<String, Long> map;
	private MainActivity.MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private Handler mHandler = new Handler();

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
	public void onCreate() {
		super.onCreate();

		try {
			// If interrupted, the pause ends early, the exception is printed and startup
			// continues.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
}
