/*
 * Robolectric tests drive three features and check what each one leaves behind. The WeChat refresh
 * broadcast must reach exactly one AppRegister receiver and start nothing. A push-message
 * broadcast sent after start-up must show as a toast. On the customer-service screen, the map
 * button opens MainView2 and shows the place it returns, the payment popup opens the Alipay and
 * WeChat pay screens, and the map icon opens MainView. Launching, clicking and reading toasts go
 * through the AppTest helpers.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.ebook.simcpux.AppRegister;
import com.valnenix.tp.UILApplication;
import com.valnenix.wuliu.Customservice;
import com.valnenix.wuliu.MainView;
import com.valnenix.wuliu.MainView2;
import com.valnenix.wuliuvip.R;
import com.valnenix.wuliuvip.wxapi.WXPayActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat registration, push message receiver, customer-service screen. */
public class ServiceTest extends AppTest {

	@Test
	public void weChatRegistrationOnRefresh() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// These are the receivers that match the action in the manifest; exactly one is expected,
		// so a second registration would fail the size check.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(refresh);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof AppRegister);
		app.sendBroadcast(refresh);
		// The broadcast is queued on the main looper, so idling it runs onReceive before the null
		// checks; without this they would pass without the receiver ever running.
		shadowOf(Looper.getMainLooper()).idle();
		// WeChat is not installed here: registration answers false and nothing else happens
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushMessageShowsAsToast() throws Exception {
		// The app is started without credentials before the push is sent.
		startApp(null, null);
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(UILApplication.MESSAGE_RECEIVED_ACTION)
				.putExtra(UILApplication.KEY_MESSAGE, "订单已审核").putExtra(UILApplication.KEY_EXTRAS, "{\"orderId\":2}");
		app.sendBroadcast(push);
		// Traced from the two extras, the toast text is "message : " plus the message, a newline,
		// "extras : " plus the extras, and a final newline.
		assertEquals("message : 订单已审核\nextras : {\"orderId\":2}\n", toast());
	}

	@Test
	public void customService() throws Exception {
		Customservice service = (Customservice) launch(new Intent(RuntimeEnvironment.getApplication(), Customservice.class));
		ViewGroup content = (ViewGroup) service.findViewById(android.R.id.content);
		// The map button is found as the last child of the content frame, not by id.
		Button map = (Button) content.getChildAt(content.getChildCount() - 1);
		assertEquals("显示地图", map.getText().toString());
		click(map);
		Intent picker = shadowOf(service).getNextStartedActivity();
		assertEquals(MainView2.class.getName(), picker.getComponent().getClassName());
		// the place MainView2 returns for a tapped row
		Intent place = new Intent().putExtra("provience", "广东省").putExtra("city", "广州市")
				.putExtra("district", "天河区").putExtra("info", "天河路100号");
		// The place comes back with result code 2, and the button text is province, city, district
		// and info joined with no separator.
		shadowOf(service).receiveResult(picker, 2, place);
		assertEquals("广东省广州市天河区天河路100号", map.getText().toString());

		click(service.findViewById(R.id.pop_up));
		// Tapping pop_up shows a popup window whose content view holds the two payment choices.
		View ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(ways.findViewById(R.id.pay_pal));
		Intent alipay = shadowOf(service).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), alipay.getComponent().getClassName());
		// Launched on its own with no finished payment, each pay screen is expected to report
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launch(alipay)).getResultCode());
		click(ways.findViewById(R.id.pay_weixin));
		Intent wx = shadowOf(service).getNextStartedActivity();
		assertEquals(WXPayActivity.class.getName(), wx.getComponent().getClassName());
		// The default of 0 makes a missing PayPrice extra fail this check.
		assertEquals(20, wx.getIntExtra("PayPrice", 0));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launch(wx)).getResultCode());

		click(service.findViewById(R.id.map));
		Intent screen = shadowOf(service).getNextStartedActivity();
		assertEquals(MainView.class.getName(), screen.getComponent().getClassName());
		// The MainView content root's first child holds a TextView with the map title as its first
		// child.
		ViewGroup stand = (ViewGroup) ((ViewGroup) launch(screen).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("地图", ((TextView) stand.getChildAt(0)).getText().toString());
	}
}
