/*
 * Robolectric tests cover publishing a shipment on MySendGoods, the order lists on BillManage and
 * rating an order on ServiceComment. Private helpers drive the UI: they log in the seeded user and
 * wait for the type lists, answer the AddressManage request, drive the calendar dialog, and tap
 * submit to return the toast it shows. Each test checks both the screen and the row the back end
 * stores. The seeded orders run 1 to 7, so every publish is read back as order "8". The validation
 * test depends on the fixed order in which submit reports empty fields.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dsw.datepicker.MonthDateView;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.wuliu.AddressManage;
import com.valnenix.wuliu.Bill;
import com.valnenix.wuliu.BillManage;
import com.valnenix.wuliu.MySendGoods;
import com.valnenix.wuliu.ServiceComment;
import com.valnenix.wuliuvip.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a shipment, the order lists, rating the service. */
public class ShipmentTest extends AppTest {

	/** Home 寄送物品 with the verified seeded user, once the goods and car types have loaded. */
	private MySendGoods openSendGoods() throws Exception {
		MainFrameActivity main = startApp("13800000001", "123456");
		// Login completes after startApp returns, so the shared Data flag is polled before the
		// home tile is tapped.
		waitFor(() -> Data.getInstance().isLogin);
		click(main.findViewById(R.id.img_sendgoods));
		MySendGoods send = (MySendGoods) launch(nextStarted(main));
		// The goods and car type dialogs used by pickItem need both lists in Data, so the helper
		// waits until neither is null.
		waitFor(() -> Data.getInstance().goodsType != null && Data.getInstance().carType != null);
		return send;
	}

	/** Taps the address row and answers as AddressManage does for that mark. */
	private void pickAddress(Activity send, int row, int mark, String id, String text) throws Exception {
		click(send.findViewById(row));
		Intent asked = nextStarted(send);
		assertEquals(AddressManage.class.getName(), asked.getComponent().getClassName());
		// mark tells the loading row (1) from the unloading row (2), and the reply uses the same
		// number as its result code.
		assertEquals(mark, asked.getIntExtra("mark", 0));
		shadowOf(send).receiveResult(asked, mark, new Intent().putExtra("userAddressId", id).putExtra("loadAddress", text));
	}

	/** Opens the calendar from the date row, taps the day (0 = today) months ahead, confirms. */
	private void pickDate(Activity send, int row, int months, int day) throws Exception {
		click(send.findViewById(row));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Stepping left and then to today brings the calendar back to the current month, so months
		// always counts from today, even if an earlier pick left the dialog on another month.
		click(dialog.findViewById(R.id.iv_left));
		click(dialog.findViewById(R.id.tv_today));
		for (int i = 0; i < months; i++) {
			click(dialog.findViewById(R.id.iv_right));
		}
		if (day > 0) {
			MonthDateView grid = (MonthDateView) dialog.findViewById(R.id.monthDateView);
			Calendar first = Calendar.getInstance();
			first.clear();
			first.set(grid.getmSelYear(), grid.getmSelMonth(), 1);
			// pos is the zero-based cell of the day, with Sunday as column 0. For example, a month
			// whose 1st is a Wednesday (DAY_OF_WEEK 4) and day 15 give 3 + 14 = 17, which is
			// column 3, row 2.
			int pos = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
			// x is the centre of the column. Height is cut into seven bands and day row k is hit
			// at the middle of band k+1, which leaves the top band above the day rows; for row 2,
			// y = 3.5/7 of the height.
			float x = (pos % 7 + 0.5f) * grid.getWidth() / 7, y = (pos / 7 + 1.5f) * grid.getHeight() / 7;
			long t = SystemClock.uptimeMillis();
			// A down and an up at the same time and point make a tap on that cell.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
		click(dialog.findViewById(R.id.bt_time_confirm));
		// Confirming must close the dialog; if it stays open, the date was not accepted.
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Builds the text the date row should show: today moved on by months, with the day of the
	 * month set only when day is positive. Calendar.add clamps a day past the end of the target
	 * month to that month's last day.
	 */
	private static String date(int months, int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		if (day > 0) {
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static void pickItem(Activity send, int row, int item) {
		click(send.findViewById(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String submit(Activity send) throws Exception {
		// Resetting first means a toast left over from an earlier step is never taken as this
		// submit's answer.
		ShadowToast.reset();
		click(send.findViewById(R.id.submit));
		return toast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An order as the back end holds it (the seeded ones are 1 to 7, so the next is 8). */
	private static JSONObject order(String orderId) throws Exception {
		return backend.row("orders", "orderId", orderId);
	}

	@Test
	public void publishesAShipment() throws Exception {
		MySendGoods send = openSendGoods();
		pickAddress(send, R.id.load_ads_linear, 1, "1", "广东省广州市天河区天河路100号");
		pickAddress(send, R.id.upload_ads_linear, 2, "2", "北京市北京市朝阳区建国路88号");
		assertEquals("广东省广州市天河区天河路100号", text(send, R.id.load_ads));
		// With no months and no tap, the confirmed date is today.
		pickDate(send, R.id.load_date_linear, 0, 0);
		pickDate(send, R.id.upload_date_liner, 1, 15);
		assertEquals(date(0, 0), text(send, R.id.load_date));
		assertEquals(date(1, 15), text(send, R.id.upload_date));
		EditText weight = (EditText) send.findViewById(R.id.goods_weight);
		weight.setText("3.5");
		// Switching the unit to pieces retitles the field and clears the weight already typed, so
		// 12 is entered again and stored as "12件".
		click(send.findViewById(R.id.piece));
		assertEquals("货物件数", text(send, R.id.goodsweight_title));
		assertEquals("", weight.getText().toString());
		weight.setText("12");
		// The goods item at index 2 is stored as category "3" and the car item at index 1 as type
		// "2"; each stored id is the index plus one.
		pickItem(send, R.id.goods_type_linear, 2);
		pickItem(send, R.id.car_type_linear, 1);
		assertEquals("食品", text(send, R.id.goods_type));
		assertEquals("厢式车", text(send, R.id.car_type));
		((EditText) send.findViewById(R.id.intention_price)).setText("800");
		assertEquals("发布成功", submit(send));
		waitFor(() -> send.isFinishing());
		JSONObject o = order("8");
		// A newly published order is stored with state 1.
		assertEquals(1, o.getInt("state"));
		assertEquals("12件", o.getString("goodsWeight"));
		assertEquals("3", o.getString("goodsCategoryId"));
		assertEquals("2", o.getString("carTypeId"));
		assertEquals("800", o.getString("quotation"));
		assertEquals("广东省广州市天河区天河路100号", o.getString("startAddress"));
		assertEquals(date(0, 0), o.getString("startDateTime"));
		assertEquals(date(1, 15), o.getString("endDateTime"));
	}

	@Test
	public void eachMissingFieldAndABadDateStopTheSubmit() throws Exception {
		MySendGoods send = openSendGoods();
		// Each submit reports only the first empty field, in this order: load address, unload
		// address, load date, unload date, goods type, car type.
		assertEquals("装货地址不能为空！", submit(send));
		pickAddress(send, R.id.load_ads_linear, 1, "3", "浙江省杭州市西湖区文三路50号");
		assertEquals("卸货地址不能为空！", submit(send));
		// an address deleted meanwhile: the back end refuses the order
		pickAddress(send, R.id.upload_ads_linear, 2, "99", "已删除的地址");
		assertEquals("装货日期不能为空！", submit(send));
		// The load date is today, tapped explicitly, so the unload date below (also today) equals
		// it and is refused, because loading must come strictly earlier.
		pickDate(send, R.id.load_date_linear, 0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertEquals("卸货日期不能为空！", submit(send));
		pickDate(send, R.id.upload_date_liner, 0, 0);
		assertEquals("装车日期不能大于等于卸车日期！", submit(send));
		// browsing a month on without a tap: the day shown, not the load date tapped before
		pickDate(send, R.id.upload_date_liner, 1, 0);
		assertEquals(date(1, 0), text(send, R.id.upload_date));
		assertEquals("货物类型不能为空！", submit(send));
		pickItem(send, R.id.goods_type_linear, 0);
		assertEquals("车辆类型不能为空！", submit(send));
		pickItem(send, R.id.car_type_linear, 0);
		((EditText) send.findViewById(R.id.goods_weight)).setText("3.5");
		// Every field is filled, but unload address "99" is refused by the back end, and the
		// screen stays open.
		assertEquals("提交失败！", submit(send));
		assertTrue(!send.isFinishing());
		// Replacing the unload address with id "1" lets the same form pass, and the weight is kept
		// in tonnes as "3.5吨".
		pickAddress(send, R.id.upload_ads_linear, 2, "1", "广东省广州市天河区天河路100号");
		assertEquals("发布成功", submit(send));
		assertEquals("3.5吨", order("8").getString("goodsWeight"));
	}

	/** Home 账单管理 -> BillManage, once its first page shows the rows. */
	private BillManage openBills(int rows) throws Exception {
		MainFrameActivity main = startApp("13800000001", "123456");
		waitFor(() -> Data.getInstance().isLogin);
		click(main.findViewById(R.id.img_billmanage));
		BillManage bills = (BillManage) launch(nextStarted(main));
		// The list fills after a back-end call, so the helper polls the row count before
		// returning.
		waitFor(() -> list(bills).getCount() == rows);
		return bills;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.xListView);
	}

	private static View row(Activity a, int i) {
		// Each row view is built fresh from the adapter, so rows that are off screen can be read
		// too.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** The row's state text, its colour and whether the comment button shows. */
	private static String state(Activity a, int i) {
		View row = row(a, i);
		TextView state = (TextView) row.findViewById(R.id.billstate);
		// The text, the colour as six hex digits with alpha masked off, and the comment button's
		// visibility are joined. For example, 0xff8bc34a & 0xffffff prints as "8bc34a".
		return state.getText() + String.format(" #%06x ", state.getCurrentTextColor() & 0xffffff)
				+ (row.findViewById(R.id.comment).getVisibility() == View.VISIBLE);
	}

	@Test
	public void listsUnfinishedAndFinishedOrders() throws Exception {
		BillManage bills = openBills(5);
		// In the unfinished tab the unrated row's state text has one more trailing space than the
		// same state in the finished tab.
		String[] unfinished = { "等待匹配车主 #bfbabf false", "等待平台审核 #bfbabf false", "等待司机签订合同 #8bc34a false",
				"未评价  #8bc34a true", "已完成 #8bc34a false" };
		for (int i = 0; i < 5; i++) {
			assertEquals(unfinished[i], state(bills, i));
		}
		View row = row(bills, 3);
		assertEquals("广东省广州市天河区天河路100号", ((TextView) row.findViewById(R.id.billdestination)).getText().toString());
		// Tapping the row opens Bill for order "4" with type 4, mark 1 and a non-empty driver
		// phone.
		click(row);
		Intent bill = nextStarted(bills);
		assertEquals(Bill.class.getName(), bill.getComponent().getClassName());
		assertEquals("4", bill.getStringExtra("orderId"));
		assertEquals(4, bill.getIntExtra("type", 0));
		assertEquals(1, bill.getIntExtra("mark", 0));
		assertTrue(bill.getStringExtra("driverPhone").length() > 0);
		click(bills.findViewById(R.id.finish));
		// Choosing the finished tab turns its label to the highlight colour before the list
		// reloads to two rows.
		assertEquals(Color.parseColor("#de4044"), ((TextView) bills.findViewById(R.id.finish)).getCurrentTextColor());
		waitFor(() -> list(bills).getCount() == 2);
		assertEquals("未评价 #8bc34a true", state(bills, 0));
		assertEquals("已评价 #8bc34a false", state(bills, 1));
	}

	@Test
	public void loadsTheNextPageAtTheListsEnd() throws Exception {
		// Ten more orders on top of the seeded ones bring the first page to a full ten rows, with
		// more left to load.
		for (int i = 0; i < 10; i++) {
			BaseDataService.createOrder("1", "1", "2", "2030-01-01", "", "", "2030-01-02", "", "", "1吨", "1", "1", "", "100");
		}
		BillManage bills = openBills(10);
		int last = list(bills).getLastVisiblePosition();
		// Only part of the page fits on screen, so row 9 is reached only by scrolling.
		assertTrue(last > 0 && last < 9);
		list(bills).setSelection(9);
		// Scrolling to the last row loads the next page, which brings the count from 10 to 15.
		waitFor(() -> list(bills).getCount() == 15);
		assertEquals("已完成 #8bc34a false", state(bills, 14));
	}

	@Test
	public void ratesTheServiceOnce() throws Exception {
		BillManage bills = openBills(5);
		click(row(bills, 3).findViewById(R.id.comment));
		Intent asked = nextStarted(bills);
		assertEquals("4", asked.getStringExtra("orderId"));
		ServiceComment comment = (ServiceComment) launch(asked);
		((RatingBar) comment.findViewById(R.id.rating_sendgoods)).setRating(4);
		((RatingBar) comment.findViewById(R.id.rating_service)).setRating(5);
		EditText remark = (EditText) comment.findViewById(R.id.sup_content);
		// new char[200] holds 200 NUL chars, and replacing them gives 200 copies of one character,
		// which leaves 0 to spare.
		remark.setText(new String(new char[200]).replace('\0', '好'));
		assertEquals("剩余0个字符", text(comment, R.id.residue_char));
		remark.setSelection(200);
		// The field is capped at 200 chars, so inserting a 201st leaves the length at 200.
		remark.getText().insert(200, "多");
		assertEquals(200, remark.getText().length());
		remark.setText("准时送达");
		// The counter shows 200 minus the text length: 200 − 4 = 196.
		assertEquals("剩余196个字符", text(comment, R.id.residue_char));
		ShadowToast.reset();
		click(comment.findViewById(R.id.submit));
		assertEquals("评价成功！", toast());
		waitFor(() -> comment.isFinishing());
		// A successful rating finishes with result code 3.
		assertEquals(3, shadowOf(comment).getResultCode());
		JSONObject o = order("4");
		// The service bar's 5 is stored as attitude and the goods bar's 4 as speed.
		assertEquals(5, o.getInt("attitudeStarLeve"));
		assertEquals(4, o.getInt("speedStarLeve"));
		assertEquals("准时送达", o.getString("remark"));
		// Handing result 3 back to BillManage switches it to the finished tab and reloads it, now
		// with three rows and order 4 rated.
		shadowOf(bills).receiveResult(asked, 3, null);
		assertEquals(Color.parseColor("#de4044"), ((TextView) bills.findViewById(R.id.finish)).getCurrentTextColor());
		waitFor(() -> list(bills).getCount() == 3);
		assertEquals("已评价 #8bc34a false", state(bills, 0));
		// the same order rated again from a stale list: the back end refuses
		ShadowToast.reset();
		ServiceComment again = (ServiceComment) launch(asked);
		click(again.findViewById(R.id.submit));
		assertEquals("评价失败！", toast());
		waitFor(() -> again.isFinishing());
		// When the back end refuses, the screen still finishes, but with RESULT_CANCELED instead
		// of 3.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
