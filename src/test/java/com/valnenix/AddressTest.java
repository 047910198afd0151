/*
 * Drives the address screens through Robolectric against the back end that AppTest resets before
 * each test. open() logs in through startApp and reaches AddressManage from the home or the
 * personal tab, and it waits until the list shows the three seeded rows. The tests then do four
 * things: delete rows and pick one as a result for each mark; fill a new address through the
 * region wheel popup; edit a prefilled address; and take the place from a location fix. Back-end
 * rows are changed through backend.row to force the failure toasts. Each activity is built on its
 * own, so results are handed back by hand with receiveResult.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.wuliu.AddressManage;
import com.valnenix.wuliu.EditorAddress;
import com.valnenix.wuliu.MainView2;
import com.valnenix.wuliuvip.R;
import com.wheel.whidget.WheelView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses: list, delete, pick, add and edit with the region wheels, place from the location. */
public class AddressTest extends AppTest {

	/** Logged in, from the home's or the personal tab's entry to the address list with its 3 seeded rows. */
	private static AddressManage open(boolean personal) throws Exception {
		// Saved credentials make Lanuch log in. The wait needs both the login flag and a non-empty
		// p_list before any entry is clicked.
		MainFrameActivity main = startApp("13800000001", "123456");
		waitFor(() -> Data.getInstance().isLogin && !Data.getInstance().p_list.isEmpty());
		// The personal tab must be shown first so that its ads_linear entry is on screen; the home
		// entry img_adsmanage needs no tab switch.
		if (personal) {
			click(main.findViewById(R.id.btnpersonal));
		}
		click(main.findViewById(personal ? R.id.ads_linear : R.id.img_adsmanage));
		// The click only records the start intent; launch builds AddressManage from it. The list
		// is filled later on the main looper, hence the wait for three children.
		AddressManage m = (AddressManage) launch(nextStarted(main));
		waitFor(() -> rows(m).getChildCount() == 3);
		return m;
	}

	private static ViewGroup rows(Activity m) {
		return (ViewGroup) m.findViewById(R.id.ads_list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Resetting first makes toast() wait for the toast this click raises rather than return one
	 * left from an earlier step.
	 */
	private static String says(View view) throws Exception {
		ShadowToast.reset();
		click(view);
		return toast();
	}

	/** Taps the row's delete and confirms; returns the question asked. */
	private static String delete(View row) {
		click(row.findViewById(R.id.delete));
		// Reads the confirmation's message, then confirms with the positive button. The outcome of
		// the delete shows as a toast that the caller checks.
		String asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return asked;
	}

	/**
	 * Finds views by their shown text, which is how the popup's 确定 and 取消 buttons are reached. It
	 * takes the first match and throws IndexOutOfBoundsException when nothing shows the label.
	 */
	private static View button(View parent, String label) {
		ArrayList<View> out = new ArrayList<View>();
		parent.findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}


	/**
	 * Save must toast msg and finish the editor with result code 2. That is the code later handed
	 * to AddressManage through receiveResult so that it reloads.
	 */
	private static void saved(EditorAddress e, String msg) throws Exception {
		assertEquals(msg, says(e.findViewById(R.id.save)));
		waitFor(e::isFinishing);
		assertEquals(2, shadowOf(e).getResultCode());
	}

	@Test
	public void listDeleteAndPick() throws Exception {
		AddressManage m = open(false);
		View row = rows(m).getChildAt(0);
		assertEquals("张三", text(row, R.id.adsname));
		assertEquals("13800000001", text(row, R.id.adsphone));
		assertEquals("广东省广州市天河区天河路100号", text(row, R.id.adsinfo));
		// Opened without a mark, tapping a row leaves the list open, unlike the marked pickers
		// further down.
		click(row);
		assertFalse(m.isFinishing());

		ShadowToast.reset();
		assertEquals("确认删除吗？", delete(row));
		assertEquals("删除成功", toast());
		waitFor(() -> rows(m).getChildCount() == 2);
		// The first seeded row is address 1, and after the confirmed delete the back end no longer
		// holds it.
		assertNull(backend.row("addresses", "userAddressId", "1"));
		// deleted elsewhere meanwhile
		backend.row("addresses", "userAddressId", "2").put("userAddressId", 9);
		ShadowToast.reset();
		// Row 0 is now address 2, whose id was changed to 9 behind the app, so deleting it is
		// expected to toast the failure.
		delete(rows(m).getChildAt(0));
		assertEquals("删除失败！", toast());

		// Each mark from 1 to 3 opens a fresh picker. Tapping the second remaining row (address 3)
		// finishes the picker with the mark as its result code and with the row's id and joined
		// address as extras. For example, mark 2 gives result code 2 and userAddressId "3".
		for (int mark = 1; mark <= 3; mark++) {
			AddressManage p = (AddressManage) launch(new Intent(m, AddressManage.class).putExtra("mark", mark));
			// Two rows, since address 1 was deleted earlier in this test.
			waitFor(() -> rows(p).getChildCount() == 2);
			click(rows(p).getChildAt(1));
			assertTrue(p.isFinishing());
			assertEquals(mark, shadowOf(p).getResultCode());
			assertEquals("3", shadowOf(p).getResultIntent().getStringExtra("userAddressId"));
			assertEquals("浙江省杭州市西湖区文三路50号", shadowOf(p).getResultIntent().getStringExtra("loadAddress"));
		}
	}

	@Test
	public void addWithRegionWheels() throws Exception {
		AddressManage m = open(true);
		click(m.findViewById(R.id.btn_adsadd));
		Intent started = nextStarted(m);
		EditorAddress e = (EditorAddress) launch(started);
		// With no region chosen, save stops at the region check.
		assertEquals("请输入所属区域", says(e.findViewById(R.id.save)));

		click(e.findViewById(R.id.ads_location));
		// The region picker is a PopupWindow whose content holds three WheelViews: province, city
		// and area.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = pw.getContentView();
		WheelView province = pop.findViewById(R.id.id_province), city = pop.findViewById(R.id.id_city);
		province.setCurrentItem(3); // 香港特别行政区: no cities
		// An empty city wheel gives the city prompt on confirm, and an empty area wheel under a
		// city gives the area prompt.
		assertEquals("请选择市", says(button(pop, "确定")));
		province.setCurrentItem(1);
		city.setCurrentItem(2); // 东莞市: no areas
		assertEquals("请选择区", says(button(pop, "确定")));
		// Province 1, city 0 and area 1 give the region text checked below, and a valid confirm
		// closes the popup.
		city.setCurrentItem(0);
		((WheelView) pop.findViewById(R.id.id_area)).setCurrentItem(1);
		click(button(pop, "确定"));
		assertFalse(pw.isShowing());
		assertEquals("广东省广州市越秀区", text(e.getWindow().getDecorView(), R.id.ads_location));
		// Reopening and cancelling closes the popup and keeps the chosen region; save then gets
		// past the region check to the detail prompt.
		click(e.findViewById(R.id.ads_location));
		click(button(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消"));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		assertEquals("请输入详细地址", says(e.findViewById(R.id.save)));
		((EditText) e.findViewById(R.id.contact_name)).setText("王五");
		((EditText) e.findViewById(R.id.contact_phone)).setText("13700000009");
		((EditText) e.findViewById(R.id.ads_info)).setText("解放路1号");
		// Marking user 1 deleted makes the add fail even though the form is valid. The JSONObject
		// is kept so the status can be restored.
		JSONObject user = backend.row("users", "userId", "1").put("status", "deleted");
		assertEquals("添加失败！", says(e.findViewById(R.id.save)));
		user.put("status", "enabled");
		saved(e, "添加成功");

		// Returning code 2 makes AddressManage reload, and the new address appears as the fourth
		// row, after the three seeded ones.
		shadowOf(m).receiveResult(started, 2, null);
		waitFor(() -> rows(m).getChildCount() == 4);
		View row = rows(m).getChildAt(3);
		assertEquals("王五", text(row, R.id.adsname));
		assertEquals("13700000009", text(row, R.id.adsphone));
		assertEquals("广东省广州市越秀区解放路1号", text(row, R.id.adsinfo));
	}

	@Test
	public void editPrefilled() throws Exception {
		AddressManage m = open(false);
		// The editor button on the third row opens address 3. The form splits the region and the
		// detail into two fields, while the list shows them joined.
		click(rows(m).getChildAt(2).findViewById(R.id.editor));
		Intent edit = nextStarted(m);
		EditorAddress e = (EditorAddress) launch(edit);
		View form = e.getWindow().getDecorView();
		assertEquals("刘六", text(form, R.id.contact_name));
		assertEquals("13700000002", text(form, R.id.contact_phone));
		assertEquals("浙江省杭州市西湖区", text(form, R.id.ads_location));
		assertEquals("文三路50号", text(form, R.id.ads_info));
		((EditText) e.findViewById(R.id.contact_phone)).setText("13700000003");
		((EditText) e.findViewById(R.id.ads_info)).setText("文三路52号");
		// deleted elsewhere meanwhile
		JSONObject a = backend.row("addresses", "userAddressId", "3").put("userAddressId", 9);
		// With the row's id moved to 9 the update fails; restoring id 3 lets the same form save.
		assertEquals("修改失败！", says(e.findViewById(R.id.save)));
		a.put("userAddressId", 3);
		saved(e, "修改成功");

		shadowOf(m).receiveResult(edit, 2, null);
		// After the reload the row keeps its position, so the test waits until its joined address
		// shows the new detail.
		waitFor(() -> text(rows(m).getChildAt(2), R.id.adsinfo).equals("浙江省杭州市西湖区文三路52号"));
		assertEquals("13700000003", text(rows(m).getChildAt(2), R.id.adsphone));
	}

	@Test
	public void placeFromLocation() throws Exception {
		AddressManage m = open(false);
		click(m.findViewById(R.id.btn_adsadd));
		EditorAddress e = (EditorAddress) launch(nextStarted(m));
		// The location button starts MainView2, the place picker.
		click(e.findViewById(R.id.location_img));
		Intent pick = nextStarted(e);
		MainView2 v = (MainView2) launch(pick);
		ListView lv = v.findViewById(R.id.lv_place);
		AMapLocation loc = new AMapLocation("gps");
		loc.setErrorCode(12); // no fix: nothing listed
		// onLocationChanged is called directly with a built fix. A nonzero error code leaves the
		// place list empty.
		v.onLocationChanged(loc);
		assertEquals(0, lv.getCount());
		loc = new AMapLocation("gps");
		loc.setErrorCode(0);
		loc.setLatitude(23.13);
		loc.setLongitude(113.32);
		loc.setProvince("广东省");
		loc.setCity("广州市");
		loc.setDistrict("天河区");
		loc.setPoiName("天河城");
		loc.setAddress("天河路208号");
		// With error code 0, the fix's POI name and address become the first place row.
		v.onLocationChanged(loc);
		// Row 0 is built from the adapter so its texts can be read.
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("天河城", text(first, R.id.placename));
		assertEquals("天河路208号", text(first, R.id.roadname));
		// Picking the place finishes MainView2 with code 2.
		lv.performItemClick(first, 0, 0);
		assertTrue(v.isFinishing());
		assertEquals(2, shadowOf(v).getResultCode());

		// Handing MainView2's result to the editor fills the region from the fix and uses the POI
		// name, not the road address, as the detail.
		shadowOf(e).receiveResult(pick, 2, shadowOf(v).getResultIntent());
		assertEquals("广东省广州市天河区", text(e.getWindow().getDecorView(), R.id.ads_location));
		assertEquals("天河城", text(e.getWindow().getDecorView(), R.id.ads_info));
		saved(e, "添加成功");
		// The saved address is id 4, after the three seeded ones. addressInfo holds the region,
		// detailsAddress holds the POI, and lat and lng carry the fix's coordinates within 1e-9.
		JSONObject a = backend.row("addresses", "userAddressId", "4");
		assertEquals("广东省广州市天河区天河城", a.getString("addressInfo") + a.getString("detailsAddress"));
		assertEquals(23.13, a.getDouble("lat"), 1e-9);
		assertEquals(113.32, a.getDouble("lng"), 1e-9);
	}
}
