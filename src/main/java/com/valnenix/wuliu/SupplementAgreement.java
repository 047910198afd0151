/*
 * Lets the user enter a final transport price and a remark of up to 200 characters and submit them
 * for the record named by the intent's safeId. A TextWatcher keeps a count of remaining characters
 * beside the remark and trims input past the limit. The submit handler hides the keyboard and
 * passes the trimmed price and the untrimmed remark to updateContract. updateContract calls
 * BaseDataService.updateSafeDetail on a worker thread and finishes with result 2 on code 100.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充协议界面
 */
public class SupplementAgreement extends Activity {

	private LinearLayout back;
	private TextView submit;
	private Context context;
	private Handler mHandler = new Handler();
	private EditText sup_fnl_transportfee;
	private EditText sup_content;
	/**
	 * Maximum remark length, used by both the counter and the trimming in afterTextChanged.
	 */
	private int num = 200;

	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;
	private TextView residue_char;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.contract_supplement);
		back = (LinearLayout) findViewById(R.id.back);
		sup_fnl_transportfee = (EditText) findViewById(R.id.sup_fnl_transportfee);
		sup_content = (EditText) findViewById(R.id.sup_content);
		residue_char = (TextView) findViewById(R.id.residue_char);
		submit = (TextView) findViewById(R.id.submit);

		sup_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, 150 characters typed gives "剩余50个字符".
				int number = num - s.length();
				residue_char.setText("剩余" + number + "个字符");

				selectionStart = sup_content.getSelectionStart();
				selectionEnd = sup_content.getSelectionEnd();
				// Over the limit, the text runs from one before the cursor start to the cursor end
				// is deleted, and the cursor is clamped to the new length. For example, 201
				// characters with the cursor at 201 deletes range 200 to 201, leaving 200
				// characters, and the cursor goes to min(201, 200) = 200.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = Math.min(selectionEnd, s.length());
					sup_content.setText(s);
					sup_content.setSelection(tempSelection);// 恢复光标位置
				}

			}
		});

		back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SupplementAgreement.this.finish();
			}

		});

		// 提交时收起键盘
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before submitting. The null check covers
				// getSystemService returning no manager.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}

				// safeId is read from the intent when submit is tapped. Both fields are sent as
				// entered, including when they are empty.
				String safeId = getIntent().getStringExtra("safeId");

				String finalPrice = sup_fnl_transportfee.getText().toString()
						.trim();
				String remark = sup_content.getText().toString();
				updateContract(safeId, finalPrice, remark);
			}

		});
	}

	/**
	 * 补充协议-提交
	 */
	public void updateContract(final String safeId, final String finalPrice,
			final String remark) {
		// Runs the request off the main thread and routes messages through mHandler. No progress
		// dialog is shown while it waits.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject updateSafeDetail = BaseDataService
							.updateSafeDetail(safeId, finalPrice, remark);
					// Code 100 returns result 2. Any other code shows a failure and closes without
					// setting a result. Network or JSON errors show a message and leave the screen
					// open.
					if (updateSafeDetail.getInt("code") == 100) {

						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"提交成功！");
						// The result is set before finish so the caller receives 2 as the result
						// code.
						setResult(2);
						SupplementAgreement.this.finish();
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"提交失败！");
						SupplementAgreement.this.finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败！");
				}
			}
		}).start();
	}
}
