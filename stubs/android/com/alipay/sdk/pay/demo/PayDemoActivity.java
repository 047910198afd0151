// Stand-in for the Alipay payment screen (billing): shows the amount asked for and answers unpaid.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayDemoActivity extends Activity {
	protected String service = "支付宝";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// a Double from SponsorContract, an Integer from Customservice
		@SuppressWarnings("deprecation")
		Object price = getIntent().getExtras() == null ? null : getIntent().getExtras().get("PayPrice");
		if (price instanceof Number) {
			TextView amount = new TextView(this);
			amount.setText(String.format("支付金额：%.2f元", ((Number) price).doubleValue()));
			layout.addView(amount);
		}
		TextView note = new TextView(this);
		note.setText(service + "支付在此不可用");
		layout.addView(note);
		setContentView(layout);
		setResult(RESULT_CANCELED);
	}
}
