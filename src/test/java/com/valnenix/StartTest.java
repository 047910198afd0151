/*
 * Robolectric tests drive the app from start through the main frame and the home tab, checking the
 * shared Data singleton, the views and the intents the app starts after each action. Each test
 * begins with startApp, given either a phone and password or nulls, and uses waitFor for results
 * that arrive asynchronously, such as login and banner loading. Later tests set Data fields such
 * as isLogin and auditState directly to reach the home screen's gated branches without logging in.
 * The last test reads and changes the backend's stored user row to check location upload and
 * audit-state polling.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.HomeFrame;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.tp.PersonalFrame;
import com.valnenix.tp.UILApplication;
import com.valnenix.utils.ui.Application;
import com.valnenix.wuliu.BillManage;
import com.valnenix.wuliu.Login;
import com.valnenix.wuliu.MySendGoods;
import com.valnenix.wuliu.RealNameConfirm;
import com.valnenix.wuliuvip.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** App start, main frame, home. */
public class StartTest extends AppTest {

	/**
	 * The shown tab is the first child of layout_frame, so tests compare its class to tell which
	 * frame is active.
	 */
	private static View frame(MainFrameActivity main) {
		return ((ViewGroup) main.findViewById(R.id.layout_frame)).getChildAt(0);
	}

	@Test
	public void startLogsInWithSavedCredentialsAndLoadsBanners() throws Exception {
		MainFrameActivity main = startApp("13800000001", "123456");
		// Login finishes asynchronously, so Data is read only after isLogin turns true.
		waitFor(() -> Data.getInstance().isLogin);
		assertEquals("张三", Data.getInstance().username);
		assertEquals("1200", Data.getInstance().userintegral);
		// Audit state 2 is the value that lets the send-goods entry open MySendGoods in the home
		// test below.
		assertEquals(2, (int) Data.getInstance().auditState);
		assertEquals(3, Data.getInstance().listBanner.size());
		assertTrue(frame(main) instanceof HomeFrame);
	}

	@Test
	public void startWithoutCredentialsStaysLoggedOut() throws Exception {
		startApp(null, null);
		// A logged-out start still loads the three banners, so the test waits on the list size
		// instead of on login.
		waitFor(() -> Data.getInstance().listBanner.size() == 3);
		assertFalse(Data.getInstance().isLogin);
		assertEquals("", Data.getInstance().userid);
		// Android keeps the process: a second start replaces the banners instead of adding to them
		Object first = Data.getInstance().listBanner.get(0);
		startApp(null, null);
		// The size is already 3 from the first start, so the identity check on the first element
		// is what shows the list was replaced.
		waitFor(() -> Data.getInstance().listBanner.size() == 3 && Data.getInstance().listBanner.get(0) != first);
		// and keeps one push receiver: a message shows once
		ShadowToast.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UILApplication.MESSAGE_RECEIVED_ACTION).putExtra(UILApplication.KEY_MESSAGE, "订单已审核"));
		assertEquals("message : 订单已审核\n", toast());
		// The text check alone would also pass if a second receiver showed the same toast, so the
		// count is needed.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void mainFrameSwitchesTabsAndHandsLoginResultToTheFrame() throws Exception {
		MainFrameActivity main = startApp(null, null);
		click(main.findViewById(R.id.btnpersonal));
		assertTrue(frame(main) instanceof PersonalFrame);
		// setDialog switches frames by name, and the check shows it reaches the same HomeFrame
		// that a tab click does.
		Application.appMain.setDialog("HomeFrame");
		assertTrue(frame(main) instanceof HomeFrame);
		// This returns to the personal tab so that ads_linear, the entry that leads to Login, is
		// on screen.
		click(main.findViewById(R.id.btnpersonal));

		click(main.findViewById(R.id.ads_linear));
		Intent toLogin = nextStarted(main);
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		Activity login = launch(toLogin);
		((EditText) login.findViewById(R.id.phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login.findViewById(R.id.bt_login));
		waitFor(login::isFinishing);
		// Robolectric does not pass results between activities on its own, so the login's result
		// code is handed to main. The personal frame then fills in the name and points.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("张三", ((TextView) main.findViewById(R.id.username)).getText().toString());
		assertEquals("1200", ((TextView) main.findViewById(R.id.userintegral)).getText().toString());

		click(main.findViewById(R.id.btnHome));
		// Once logged in, home hides its login button, which is still visible in the logged-out
		// home test.
		assertEquals(View.GONE, main.findViewById(R.id.bt_login).getVisibility());
	}

	@Test
	public void homeShowsBannersAndGatesEntriesByLoginAndAudit() throws Exception {
		MainFrameActivity main = startApp(null, null);
		ViewFlipper banner = (ViewFlipper) ((ViewGroup) main.findViewById(R.id.layoutHome_banner)).getChildAt(0);
		assertEquals(3, banner.getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_login).getVisibility());
		click(main.findViewById(R.id.img_billmanage));
		// While logged out, the bill-management entry leads to Login.
		assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());

		// The flag is set directly so each audit branch can be reached without a server login.
		Data.getInstance().isLogin = true;
		// States pair with the expected screen by index: 0 and 3 open RealNameConfirm, and 2 opens
		// MySendGoods.
		int[] states = { 0, 3, 2 };
		String[] opens = { RealNameConfirm.class.getName(), RealNameConfirm.class.getName(), MySendGoods.class.getName() };
		for (int i = 0; i < states.length; i++) {
			Data.getInstance().auditState = states[i];
			click(main.findViewById(R.id.img_sendgoods));
			assertEquals(opens[i], nextStarted(main).getComponent().getClassName());
		}
		Data.getInstance().auditState = 1;
		click(main.findViewById(R.id.img_sendgoods));
		assertEquals("实名认证审核中，请等待...", toast());
		// State 1 only shows the waiting toast and starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		click(main.findViewById(R.id.img_billmanage));
		// Bill management needs only the login flag: it opens even while auditState is 1.
		assertEquals(BillManage.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void homeStoresLocationUploadsItAndChecksAuditState() throws Exception {
		MainFrameActivity main = startApp("13800000002", "123456");
		waitFor(() -> Data.getInstance().isLogin);
		// The location is built by hand and passed straight to onLocationChanged, so no location
		// service is involved. Error code 0 is AMap's success code.
		AMapLocation location = new AMapLocation("gps");
		location.setErrorCode(0);
		location.setLatitude(30.25);
		location.setLongitude(120.16);
		location.setProvince("浙江省");
		location.setCity("杭州市");
		location.setDistrict("西湖区");
		HomeFrame.getHomeFrame().onLocationChanged(location);
		assertEquals("浙江省杭州市西湖区", Data.getInstance().address);
		assertEquals(30.25, Data.getInstance().latitude, 0);

		HomeFrame.getHomeFrame().updateLocation(Data.getInstance().userid, 30.25, 120.16, Data.getInstance().address);
		// The upload is an HTTP call, so the test polls the backend's stored row until its address
		// matches.
		waitFor(() -> "浙江省杭州市西湖区".equals(backend.row("users", "loginName", "13800000002").optString("address")));

		// The stored row is changed first, so the poll below can only pass if getAuditState copies
		// the server's value into Data.
		backend.row("users", "loginName", "13800000002").put("auditState", 2);
		HomeFrame.getHomeFrame().getAuditState(Data.getInstance().userid);
		waitFor(() -> Data.getInstance().auditState == 2);

		// the main frame's end stops the five-minute upload
		Field timer = HomeFrame.class.getDeclaredField("locationTimer");
		// locationTimer is private, so reflection is the only way to reach it.
		timer.setAccessible(true);
		Timer upload = (Timer) timer.get(HomeFrame.getHomeFrame());
		// onDestroy is looked up on Application, where it is declared, and then invoked on the
		// main activity.
		Method destroy = Application.class.getDeclaredMethod("onDestroy");
		destroy.setAccessible(true);
		destroy.invoke(main);
		// Timer.schedule throws IllegalStateException only once the timer has been cancelled, so
		// this proves cancellation rather than just an idle timer.
		assertThrows(IllegalStateException.class, () -> upload.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
	}
}
