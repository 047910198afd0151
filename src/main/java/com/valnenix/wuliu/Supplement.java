/*
 * Shows a contract's supplementary agreement and, unless it is opened read-only, lets the user
 * enter the paid fee and the actual weight in tons or count in pieces, then submit them. onCreate
 * finds the views, makes tons the default unit and wires the handlers, then showInfo fills the
 * screen from the launching intent. When the intent's BCSign is 1, the stored values are shown
 * locked and the submit button is hidden. Submitting checks both fields, adds the unit to the
 * quantity and sends it through BaseDataService on a worker thread. On code 100 the screen
 * finishes with result 2000.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同补充协议：填写已付费用及货物实际重量或件数
 */
public class Supplement extends Activity {

	private Context context;
	/**
	 * Lets the worker thread in supplementAgree post dialogs and progress updates back to the main
	 * thread, where this activity was created.
	 */
	private Handler mHandler = new Handler();
	private TextView party_a_goodshost, party_a_signdate, party_b_carhost,
			party_b_signdate, goodstype, goodsweight, goods_weight,
			totaltransport, insurancefee;
	/**
	 * Filled from the intent by showInfo at the end of onCreate, so it is set before submit can be
	 * tapped. It is passed as the first argument to updateSafeDetail.
	 */
	private String safeId;
	private EditText paytransportfee;
	private EditText goodsrealweight;
	private ProgressDialogEx mProgressDialogEx;
	private Button submit; // 提交补充协议
	private RadioGroup radiogroup;
	private RadioButton ton, piece;
	private int mark = 0; // 计量方式：1 为按吨，2 为按件
	private LinearLayout back;
	private int type = 0;// 传入的计量方式：1 为吨，2 为件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplement);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		initView();
		TextEl.setNumPoint(paytransportfee);
		// The default unit is checked before the listener is attached, so this call does not clear
		// the quantity field, and mark is set by hand to match.
		radiogroup.check(R.id.ton);
		radiogroup.setOnCheckedChangeListener(myListener);
		mark = 1;
		TextEl.setNumPoint(goodsrealweight);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Supplement.this.finish();
			}
		});
		// Builds the quantity string from the chosen unit. For example, input 12.5 with tons
		// selected gives "12.5吨", and input 12 with pieces gives "12件".
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String SJWeight = null;
				if (mark == 1) {
					SJWeight = goodsrealweight.getText().toString() + "吨";
				}
				if (mark == 2) {
					SJWeight = goodsrealweight.getText().toString() + "件";
				}
				String YFCost = paytransportfee.getText().toString();
				// The paid fee and the weight or count must both be filled in.
				if (TextUtils.isEmpty(YFCost)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler,
							"请输入已付费用");
				} else if (TextUtils.isEmpty(goodsrealweight.getText())) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler,
							"请输入" + goods_weight.getText());
				} else {
					supplementAgree(safeId, YFCost, SJWeight);
				}

			}

		});

		showInfo();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		party_a_goodshost = (TextView) findViewById(R.id.party_a_goodshost);// 货物托运商
		party_a_signdate = (TextView) findViewById(R.id.party_a_signdate);// 托运商的协议签订日期
		party_b_carhost = (TextView) findViewById(R.id.party_b_carhost);// 车辆挂靠单位
		party_b_signdate = (TextView) findViewById(R.id.party_b_signdate);// 车辆挂靠单位的协议签订日期
		goodstype = (TextView) findViewById(R.id.goodstype);// 货物名称
		goodsweight = (TextView) findViewById(R.id.goodsweight);// 货物重量
		goods_weight = (TextView) findViewById(R.id.goods_weight);// 货物实际重量
		goodsrealweight = (EditText) findViewById(R.id.goodsrealweight);

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		ton = (RadioButton) findViewById(R.id.ton);
		piece = (RadioButton) findViewById(R.id.piece);
		totaltransport = (TextView) findViewById(R.id.totaltransport);// 总费用
		paytransportfee = (EditText) findViewById(R.id.paytransportfee);// 已付费用
		insurancefee = (TextView) findViewById(R.id.insurancefee);// 保险费用
		submit = (Button) findViewById(R.id.submit);
	}

	/**
	 * Switching units changes the label and the keyboard type and clears the quantity, so a value
	 * typed for one unit is not carried over to the other. Only tons accept a decimal point.
	 */
	private RadioGroup.OnCheckedChangeListener myListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.ton:
				mark = 1;
				goods_weight.setText("货物实际重量");
				goodsrealweight.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				goodsrealweight.setText("");
				// TextEl.setNumPoint is applied again only on the ton branch, after the input type
				// has been reset.
				TextEl.setNumPoint(goodsrealweight);
				break;
			case R.id.piece:
				mark = 2;
				goods_weight.setText("货物实际件数");
				goodsrealweight.setInputType(InputType.TYPE_CLASS_NUMBER);
				goodsrealweight.setText("");
				break;
			default:
				break;
			}
		}
	};

	// 显示传入的订单信息
	private void showInfo() {
		safeId = getIntent().getStringExtra("safeId");
		String goodshost = getIntent().getStringExtra("goodshost");
		String carhost = getIntent().getStringExtra("carhost");
		String goodsSignDate = getIntent().getStringExtra("goodsSignDate");
		String carSignDate = getIntent().getStringExtra("carSignDate");
		String goods_type = getIntent().getStringExtra("goods_type");
		String weight = getIntent().getStringExtra("goods_weight");
		String totalfee = getIntent().getStringExtra("totalfee");
		String insfee = getIntent().getStringExtra("insurancefee");
		// BCSign 1 makes the screen show stored values read-only and hides submit. Any other
		// value, including a missing extra, leaves the form editable with tons selected.
		int BCSign = getIntent().getIntExtra("BCSign", 0);
		if (BCSign == 1) {
			type = getIntent().getIntExtra("type", 0);
			// A type other than 1 or 2 keeps the ton default set in onCreate.
			if (type == 1) {
				radiogroup.check(R.id.ton);
				mark = 1;

			}else if(type == 2){
				radiogroup.check(R.id.piece);
				mark = 2;
				
			}
			// These values are set after the radio check because the listener clears the quantity
			// field when the selection changes. If the order were reversed, a stored piece count
			// would be erased.
			String YFCost = getIntent().getStringExtra("YFCost");
			String SJWeight = getIntent().getStringExtra("SJWeight");

			paytransportfee.setText(YFCost);
			// Both fields are made unfocusable and both radio buttons are disabled, so the stored
			// values cannot be edited.
			paytransportfee.setFocusable(false);
			goodsrealweight.setText(SJWeight);
			goodsrealweight.setFocusable(false);
			ton.setFocusable(false);
			ton.setEnabled(false);
			piece.setFocusable(false);
			piece.setEnabled(false);
			submit.setVisibility(View.GONE);
		}
		party_a_goodshost.setText(goodshost);
		party_a_signdate.setText(goodsSignDate);
		party_b_carhost.setText(carhost);
		party_b_signdate.setText(carSignDate);
		goodstype.setText(goods_type);
		goodsweight.setText(weight);
		totaltransport.setText(totalfee);
		insurancefee.setText(insfee);
	}

	/**
	 * 补充协议-提交接口
	 */
	private void supplementAgree(final String safeId, final String YFCost,
			final String SJWeight) {
		// The network call runs off the main thread and dialogs go through mHandler. The finally
		// block closes the progress dialog whatever the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject supplementsAgree = BaseDataService
							.updateSafeDetail(safeId, YFCost, SJWeight);
					// Only code 100 counts as success, and the caller gets result 2000. Other
					// codes and the caught exceptions show a failure and leave the screen open.
					if (supplementsAgree.getInt("code") == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"补充协议添加成功！");
						 // The result is set before finish so the caller receives 2000 as the
						 // result code.
						 setResult(2000);
						Supplement.this.finish();
						

					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"补充协议添加失败！");
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "补充协议添加失败！");
				} finally {
					mProgressDialogEx.closeHandleThread();
				}

			}
		}).start();
	}
}
