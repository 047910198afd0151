/*
 * Changes or resets the user's password in one of two modes chosen by the "type" intent extra.
 * With type 1 the first field holds the current password, which confirmEdit checks against the
 * cached Data password before editMiMa sends the new one for the logged-in user id. With type 2
 * both fields hold the new password and must match, and findMiMa sends it for the "phone" extra.
 * Both requests run on worker threads and report through mHandler.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户密码编辑模块
 * 
 */
public class MiMaEditor extends Activity {
	private Context context;
	private LinearLayout back;// 返回
	private EditText password;// 密码
	private EditText confirmpassword;// 确认密码
	private Handler mHandler = new Handler();
	/**
	 * 1 or 2 from the intent; the default 0 keeps the layout's hints and makes confirmEdit do
	 * nothing after the empty-field checks.
	 */
	private int type;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_mimaedit);
		context = this;
		back = (LinearLayout) findViewById(R.id.back);
		phone = getIntent().getStringExtra("phone");
		type = getIntent().getIntExtra("type", 0);
		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		password = (EditText) findViewById(R.id.password);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		if (type == 1) {// 验证原始密码
			password.setHint("请输入原密码");
			confirmpassword.setHint("请输入新密码");
		} else if (type == 2) {// 直接输入新密码
			password.setHint("请输入密码");
			confirmpassword.setHint("请再次输入密码");
		}
	}

	/**
	 * 确认修改密码
	 * 
	 * @param view
	 */
	public void confirmEdit(View view) {
		final String pwd = password.getText().toString();
		final String pwd2 = confirmpassword.getText().toString();
		if (pwd.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码！");
		} else if (pwd2.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码！");
		} else if (type == 2) {// 直接修改密码
			if (!pwd.equals(pwd2)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"两次密码输入不一致！");
			} else {
				findMiMa(phone, pwd2);
			}
		} else if (type == 1) {// 获取原始密码,重新重置密码
			// Data.getInstance().password holds the password from login or from the last
			// successful change here, so this check is local and no request is made when it fails.
			if (!pwd.equals(Data.getInstance().password)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"原密码错误,请重新输入！");
			} else {
				editMiMa(Data.getInstance().userid, pwd2);
			}
		}
	}

	/**
	 * 直接设置密码
	 * 
	 * @param phone
	 * @param pwd2
	 */
	public void findMiMa(final String phone, final String pwd2) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService
							.findPassWord(phone, pwd2);
					int code = jsonData.getInt("code");
					// On success the cached password is replaced, so a later type 1 check compares
					// against the new one.
					if (code == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"修改成功！");
						Data.getInstance().password = pwd2;
						finish();
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"手机号不存在！");
						// Every non-100 code finishes the activity; only the two exceptions keep
						// it open for a retry.
						finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
				}
			}
		}).start();
	}

	/**
	 * 修改密码
	 * 
	 * @param userId
	 * @param pwd2
	 */
	public void editMiMa(final String userId, final String pwd2) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService.resetPassWord(
							userId, pwd2);
					int code = jsonData.getInt("code");
					if (code == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"修改成功！");
						Data.getInstance().password = pwd2;
						// After a type 1 change the saved login name and password are overwritten
						// with empty strings, so the stored credentials no longer hold the old
						// password.
						SharedPreferencesUtils.put(context, "loginName", "");// 清空登录名
						SharedPreferencesUtils.put(context, "passWord", "");// 清空密码
						finish();
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"修改失败！");
						finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
				}
			}
		}).start();
	}
}
