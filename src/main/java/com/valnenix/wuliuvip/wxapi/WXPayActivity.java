// Stand-in for the WeChat pay screen (billing): shows the amount asked for and answers unpaid, as the Alipay stand-in does.
package com.valnenix.wuliuvip.wxapi;

import com.alipay.sdk.pay.demo.PayDemoActivity;

public class WXPayActivity extends PayDemoActivity {
	public WXPayActivity() {
		service = "微信";
	}
}
