/*
 * Posts a short toast to the given handler, so the toast is built and shown only when that
 * handler's thread runs the task.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 提示框
 */
public class DialogUtils {

	/**
	 * 在 handler 的线程里弹出提示，可从任何线程调用
	 */
	public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
