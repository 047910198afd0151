/*
 * Wraps one ProgressDialog, built lazily on the first show with a fixed message, made
 * non-cancelable and reused afterwards. Both calls post to the handler, so they run in the order
 * they were made. Closing does nothing if the dialog was never built or is already hidden.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 加载中的进度框，显示和关闭都交给 handler 的线程，可从后台线程调用
 */
public class ProgressDialogEx {

	private Context context;
	private Handler handler;
	private ProgressDialog dialog;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("请稍候...");
					dialog.setCancelable(false);
				}
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
