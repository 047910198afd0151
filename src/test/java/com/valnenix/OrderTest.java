/*
 * Walks a logged-in user from the home bill entry through BillManage to single orders and their
 * follow-on screens, against the per-test back end. The instance fields keep the one BillManage
 * and the intent of the last Bill it started. bill() therefore logs in once per test, later calls
 * reuse the same list, and a Bill's result can be handed back to that list. Each test finds a Bill
 * by order number via row(). It then checks one or more of: the status timeline and quotes, the
 * details view, the shipping steps, the contract form with insurance and payment, and the contract
 * detail with supplements. Each child's result is fed back by hand with receiveResult.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.wuliu.Bill;
import com.valnenix.wuliu.BillManage;
import com.valnenix.wuliu.ContractDetial;
import com.valnenix.wuliu.SponsorContract;
import com.valnenix.wuliu.Supplement;
import com.valnenix.wuliu.SupplementAgreement;
import com.valnenix.wuliuvip.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One order: timeline, quotes, details, shipping, contract and pay, contract detail and supplements. */
public class OrderTest extends AppTest {

	/**
	 * Set by the first bill() call in a test. JUnit builds a new instance for each test method, so
	 * this starts null in every test.
	 */
	private BillManage manage;
	/**
	 * Overwritten by every bill() call, so it names the Bill opened last; receiveResult on manage
	 * uses it.
	 */
	private Intent billIntent;

	/** Home 账单管理 -> BillManage (unfinished tab) -> the order's row -> Bill. */
	private Bill bill(String orderNum) throws Exception {
		// Login and the bill list are set up only on the first call; later calls open another
		// order from the same list.
		if (manage == null) {
			MainFrameActivity frame = startApp("13800000001", "123456");
			waitFor(() -> Data.getInstance().isLogin);
			click(frame.findViewById(R.id.img_billmanage));
			manage = (BillManage) launch(nextStarted(frame));
		}
		click(row(orderNum));
		// The start intent is kept in billIntent so that the Bill's result can be routed back to
		// manage.
		return (Bill) launch(billIntent = nextStarted(manage));
	}

	/** The row of the order in BillManage's list, once the list has loaded. */
	private View row(String orderNum) throws Exception {
		ListView list = (ListView) manage.findViewById(R.id.xListView);
		// Waits for the first load only. A list that never fills fails with waitFor's timeout.
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter one by one and matched on their billNo text, so the
			// result is a fresh view and not one on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (orderNum.equals(text(row, R.id.billNo))) {
				return row;
			}
		}
		// No row carries the order number, so the test fails naming it.
		throw new AssertionError("no row " + orderNum);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Clicks the view and returns the toast it shows. */
	private static String msg(View view) throws Exception {
		// The reset makes toast() wait for the toast this click raises rather than an older one.
		ShadowToast.reset();
		click(view);
		return toast();
	}

	/**
	 * Clicking the field opens a list dialog, and clickOnItem chooses an entry by index. For
	 * example, index 1 on insurance_linear gives amount 50000 with premium 30.
	 */
	private static void pick(View list, int which) {
		click(list);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static void finished(Activity activity) throws Exception {
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void timelineQuotesAndDetails() throws Exception {
		// Order WL202405010002 shows two timeline rows; the submission step comes first.
		Bill bill = bill("WL202405010002");
		ViewGroup rows = (ViewGroup) bill.findViewById(R.id.billlist_container);
		assertEquals(2, rows.getChildCount());
		assertEquals("订单提交", text(rows.getChildAt(0), R.id.billstate_hint));
		assertEquals("2024-05-01 11:00:00", text(rows.getChildAt(1), R.id.billstate_time));
		ViewGroup quotes = (ViewGroup) bill.findViewById(R.id.billstate_carinfo_container);
		// Quotes fill separately from the timeline, hence the wait for both quote rows.
		waitFor(() -> quotes.getChildCount() == 2);
		assertEquals(View.VISIBLE, bill.findViewById(R.id.billstatecar_linear).getVisibility());
		assertEquals("李师傅", text(quotes.getChildAt(1), R.id.carhost));
		// The second quote is 李师傅's at 1700, shown with a currency sign.
		assertEquals("￥1700", text(quotes.getChildAt(1), R.id.billstate_transportfee));
		// starLeve 5 and 4: the fifth icon is filled for the first, empty for the second
		for (int i = 0; i < 2; i++) {
			ViewGroup stars = (ViewGroup) quotes.getChildAt(i).findViewById(R.id.billstate_commentgrade);
			assertEquals(5, stars.getChildCount());
			assertEquals(i == 1 ? R.drawable.star : R.drawable.star2,
					shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
		}

		// The details tab reuses the timeline container, so the test waits for the detail view's
		// billNo to appear in it.
		click(bill.findViewById(R.id.billinfo));
		waitFor(() -> rows.findViewById(R.id.billNo) != null);
		assertEquals("WL202405010002", text(rows, R.id.billNo));
		assertEquals("20件", text(rows, R.id.goodsWeight));
		assertEquals("2024-05-04", text(rows, R.id.loadGoodsTime));
		// The transport fee is blank for an order that is still collecting quotes, and the quote
		// panel is hidden in details.
		assertEquals("", text(rows, R.id.bill_transportfee));
		assertEquals(View.GONE, bill.findViewById(R.id.billstatecar_linear).getVisibility());
		// Switching back to the timeline restores its two rows.
		click(bill.findViewById(R.id.billstate));
		assertEquals(2, rows.getChildCount());

		// state 3 has no shipping step: the button does nothing
		bill = bill("WL202404280003");
		click(bill.findViewById(R.id.goodsarrive));
		// Still three timeline rows and the Bill stays open, so the click changed nothing.
		assertEquals(3, ((ViewGroup) bill.findViewById(R.id.billlist_container)).getChildCount());
		assertFalse(bill.isFinishing());
	}

	@Test
	public void startShippingThenArrived() throws Exception {
		// Order WL202404250004 carries a fixed fee and an insured amount, shown as doubles.
		Bill bill = bill("WL202404250004");
		click(bill.findViewById(R.id.billinfo));
		ViewGroup rows = (ViewGroup) bill.findViewById(R.id.billlist_container);
		waitFor(() -> rows.findViewById(R.id.bill_transportfee) != null);
		assertEquals("3900.0", text(rows, R.id.bill_transportfee));
		assertEquals("100000.0", text(rows, R.id.bill_insurancefee));
		// The first press starts shipping and finishes the Bill with code 2.
		assertEquals("开始发货！", msg(bill.findViewById(R.id.goodsarrive)));
		finished(bill);
		assertEquals(2, shadowOf(bill).getResultCode());
		// Code 2 moves BillManage to its isfinish tab, drawn in #de4044, where the order reads
		// 已完成.
		shadowOf(manage).receiveResult(billIntent, 2, null);
		assertEquals(Color.parseColor("#de4044"), ((TextView) manage.findViewById(R.id.isfinish)).getCurrentTextColor());
		assertEquals("已完成", text(row("WL202404250004"), R.id.billstate));

		// Reopened, the same button reports arrival and returns 3, which moves BillManage to the
		// finish tab with the order 未评价.
		bill = bill("WL202404250004");
		assertEquals(View.VISIBLE, bill.findViewById(R.id.goodsarrive).getVisibility());
		assertEquals("货物已送达！", msg(bill.findViewById(R.id.goodsarrive)));
		finished(bill);
		assertEquals(3, shadowOf(bill).getResultCode());
		shadowOf(manage).receiveResult(billIntent, 3, null);
		assertEquals(Color.parseColor("#de4044"), ((TextView) manage.findViewById(R.id.finish)).getCurrentTextColor());
		assertEquals("未评价", text(row("WL202404250004"), R.id.billstate));
	}

	@Test
	public void sponsorContract() throws Exception {
		Bill bill = bill("WL202405010002");
		ViewGroup quotes = (ViewGroup) bill.findViewById(R.id.billstate_carinfo_container);
		waitFor(() -> quotes.getChildCount() == 2);
		// The first quote's contract button opens SponsorContract with both parties and the quoted
		// fee 1800 filled in.
		click(quotes.getChildAt(0).findViewById(R.id.sponor_contract));
		Intent started = nextStarted(bill);
		SponsorContract contract = (SponsorContract) launch(started);
		assertEquals("张三", text(contract, R.id.party_a));
		assertEquals("王师傅", text(contract, R.id.party_b));
		TextView fee = (TextView) contract.findViewById(R.id.transport_fee);
		assertEquals("1800", fee.getText().toString());
		View submit = contract.findViewById(R.id.submit);
		// Submit checks the fee first, then the insured amount, then the sharing way, then the
		// phone.
		fee.setText("");
		assertEquals("请输入运输费用", msg(submit));
		fee.setText("1800");
		assertEquals("请选择投保费用", msg(submit));
		ShadowToast.reset();
		// Choosing a sharing way before an amount only raises a toast; the reset above lets
		// toast() catch it.
		pick(contract.findViewById(R.id.undertake_linear), 0);
		assertEquals("请先选择投保金额", toast());
		// Insurance options arrive in the background into Data.insurance, and the amount dialog
		// needs them.
		waitFor(() -> Data.getInstance().insurance != null);
		pick(contract.findViewById(R.id.insurance_linear), 1);
		assertEquals("50000", text(contract, R.id.insurance_fee));
		assertEquals("30", text(contract, R.id.premium));
		assertEquals("请选择分担方式", msg(submit));
		// 车主承担 (type 1): the shipper pays nothing, whichever dialog comes last
		pick(contract.findViewById(R.id.insurance_linear), 1);
		assertEquals("0.0", text(contract, R.id.afford_fee));
		// Shipper's share of the 30 premium by sharing index: 0 gives 0.0, 1 gives 30.0, and 2
		// gives 30 × 50% = 15.0. Re-picking the amount keeps whichever way was chosen.
		pick(contract.findViewById(R.id.undertake_linear), 2);
		assertEquals("货主50%，车主50%", text(contract, R.id.undertake_way));
		assertEquals("15.0", text(contract, R.id.afford_fee));
		pick(contract.findViewById(R.id.undertake_linear), 0);
		assertEquals("0.0", text(contract, R.id.afford_fee));
		pick(contract.findViewById(R.id.undertake_linear), 1);
		assertEquals("30.0", text(contract, R.id.afford_fee));
		assertEquals("请输入手机号!", msg(submit));
		TextView phone = (TextView) contract.findViewById(R.id.receivegoodsphone);
		phone.setText("1370000");
		// A seven-digit phone fails the format check.
		assertEquals("手机号格式不正确,请重新输入！", msg(submit));
		phone.setText("13700000002");
		assertEquals("提交成功!", msg(submit));
		finished(contract);
		assertEquals(2, shadowOf(contract).getResultCode());
		// The new contract is safe 2 in the back end. The last sharing pick, index 1, is stored as
		// policy_holderType 2, together with the 50000 amount.
		JSONObject safe = BaseDataService.getSafeDetail("2").getJSONObject("result");
		assertEquals(2, safe.getInt("policy_holderType"));
		assertEquals(50000, safe.getInt("safeAmount"));

		// The returned intent adds a third timeline row waiting for 王师傅, and the row is still
		// there after re-selecting the timeline tab.
		shadowOf(bill).receiveResult(started, 2, shadowOf(contract).getResultIntent());
		ViewGroup rows = (ViewGroup) bill.findViewById(R.id.billlist_container);
		assertEquals(3, rows.getChildCount());
		assertEquals("等待王师傅签订合同", text(rows.getChildAt(2), R.id.billstate_hintinfo));
		click(bill.findViewById(R.id.billstate));
		assertEquals(3, rows.getChildCount());
	}

	@Test
	public void payPopupAndDriverTaken() throws Exception {
		Bill bill = bill("WL202405010002");
		ViewGroup quotes = (ViewGroup) bill.findViewById(R.id.billstate_carinfo_container);
		waitFor(() -> quotes.getChildCount() == 2);
		// This time the contract is for the second quote, 李师傅.
		click(quotes.getChildAt(1).findViewById(R.id.sponor_contract));
		Intent started = nextStarted(bill);
		SponsorContract contract = (SponsorContract) launch(started);
		View pay = contract.findViewById(R.id.pay);
		// Pay runs the same insurance and sharing checks as submit before showing its popup of
		// payment ways.
		assertEquals("请选择投保费用", msg(pay));
		waitFor(() -> Data.getInstance().insurance != null);
		pick(contract.findViewById(R.id.insurance_linear), 0);
		assertEquals("请选择分担方式", msg(pay));
		pick(contract.findViewById(R.id.undertake_linear), 2);
		click(pay);
		View ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(ways.findViewById(R.id.pay_pal));
		Intent alipay = nextStarted(contract);
		// PayPrice 5.0 is the shipper's 50% share of the premium for amount index 0, so that
		// premium is 10.
		assertEquals(5.0, alipay.getDoubleExtra("PayPrice", 0), 0);
		assertEquals("PAY202405010002", alipay.getStringExtra("orderNum"));
		// Only the started payment screen's result code is checked. The popup stays open, so its
		// content is reused for the weixin way.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launch(alipay)).getResultCode());
		click(ways.findViewById(R.id.pay_weixin));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launch(nextStarted(contract))).getResultCode());

		// 李师傅 is under contract on another order: confirming resets this one
		((TextView) contract.findViewById(R.id.receivegoodsphone)).setText("13700000002");
		click(contract.findViewById(R.id.submit));
		// The driver check runs in the background, so the test waits for a dialog that has a
		// message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
		AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该司机已与其他货主签订合同，是否请求重新派单！", shadowOf(taken).getMessage().toString());
		// Confirming finishes the contract with 888, and handing 888 back makes the Bill finish
		// too.
		click(taken.getButton(AlertDialog.BUTTON_POSITIVE));
		finished(contract);
		assertEquals(888, shadowOf(contract).getResultCode());
		shadowOf(bill).receiveResult(started, 888, null);
		assertTrue(bill.isFinishing());
	}

	@Test
	public void contractAndSupplement() throws Exception {
		// contract waiting for the driver: modify opens SupplementAgreement with the contract's safeId
		backend.row("orders", "orderNum", "WL202404280003").put("endDateTime", "2024-5-9");
		// The end date was changed in the back end before opening, so the contract detail and the
		// bill details both show it.
		Bill bill = bill("WL202404280003");
		// The third timeline row carries the check_contract button.
		click(((ViewGroup) bill.findViewById(R.id.billlist_container)).getChildAt(2).findViewById(R.id.check_contract));
		ContractDetial detail = (ContractDetial) launch(nextStarted(bill));
		// The contract state text fills after loading; empty means not yet loaded.
		waitFor(() -> text(detail, R.id.contract_state).length() > 0);
		assertEquals("2024-5-9", text(detail, R.id.uploadtime));
		ViewGroup rows = (ViewGroup) bill.findViewById(R.id.billlist_container);
		click(bill.findViewById(R.id.billinfo));
		waitFor(() -> rows.findViewById(R.id.upLoadGoodsTime) != null);
		assertEquals("2024-5-9", text(rows, R.id.upLoadGoodsTime));
		assertEquals("等待车主方签署", text(detail, R.id.contract_state));
		assertEquals("货主承担", text(detail, R.id.ins_pay_party));
		click(detail.findViewById(R.id.contract_modify));
		SupplementAgreement agreement = (SupplementAgreement) launch(nextStarted(detail));
		// An empty supplement submit fails yet still finishes the screen, so a second
		// SupplementAgreement is opened for the real edit.
		assertEquals("提交失败！", msg(agreement.findViewById(R.id.submit)));
		finished(agreement);
		click(detail.findViewById(R.id.contract_modify));
		Intent modify = nextStarted(detail);
		SupplementAgreement agreed = (SupplementAgreement) launch(modify);
		((TextView) agreed.findViewById(R.id.sup_fnl_transportfee)).setText("3850");
		((TextView) agreed.findViewById(R.id.sup_content)).setText("卸货延误一天");
		// 卸货延误一天 is 6 characters, so 200 − 6 = 194 remain.
		assertEquals("剩余194个字符", text(agreed, R.id.residue_char));
		assertEquals("提交成功！", msg(agreed.findViewById(R.id.submit)));
		finished(agreed);
		assertEquals(2, shadowOf(agreed).getResultCode());
		// Code 2 back to ContractDetial turns its supplement button into 查看补充协议.
		shadowOf(detail).receiveResult(modify, 2, null);
		waitFor(() -> "查看补充协议".equals(text(detail, R.id.supplementagree)));
		// The agreement is stored on safe 1, with the new fee in YFCost and the text in SJWeight.
		assertEquals("3850", backend.row("safes", "safeId", "1").getString("YFCost"));
		assertEquals("卸货延误一天", backend.row("safes", "safeId", "1").getString("SJWeight"));

		// signed contract: supplement with paid fee and pieces, then read back
		bill = bill("WL202404250004");
		// The signed order's contract hides the modify button and shows the 50/50 sharing and the
		// fee.
		click(((ViewGroup) bill.findViewById(R.id.billlist_container)).getChildAt(2).findViewById(R.id.check_contract));
		ContractDetial signed = (ContractDetial) launch(nextStarted(bill));
		waitFor(() -> text(signed, R.id.contract_state).length() > 0);
		assertEquals("签署完成", text(signed, R.id.contract_state));
		assertEquals("货主50%，车主50%", text(signed, R.id.ins_pay_party));
		assertEquals("￥3900.0", text(signed, R.id.fee_transportfee));
		assertEquals(View.GONE, signed.findViewById(R.id.contract_modify).getVisibility());
		// For a signed contract the supplement button opens Supplement, which needs the paid fee
		// and then the piece count.
		click(signed.findViewById(R.id.supplementagree));
		Intent started = nextStarted(signed);
		Supplement supplement = (Supplement) launch(started);
		assertEquals("张三", text(supplement, R.id.party_a_goodshost));
		assertEquals("12吨", text(supplement, R.id.goodsweight));
		View submit = supplement.findViewById(R.id.submit);
		assertEquals("请输入已付费用", msg(submit));
		((TextView) supplement.findViewById(R.id.paytransportfee)).setText("3800");
		// Choosing the piece radio makes the form ask for a piece count.
		click(supplement.findViewById(R.id.piece));
		assertEquals("请输入货物实际件数", msg(submit));
		((TextView) supplement.findViewById(R.id.goodsrealweight)).setText("20");
		// With the back end stopped, submit toasts 网络未连接 and stays open. online() reloads the
		// back-end state, after which the same form succeeds.
		offline();
		assertEquals("网络未连接", msg(submit));
		assertFalse(supplement.isFinishing());
		online();
		assertEquals("补充协议添加成功！", msg(submit));
		finished(supplement);
		// Passes on whatever result code the Supplement set.
		shadowOf(signed).receiveResult(started, shadowOf(supplement).getResultCode(), null);
		waitFor(() -> "查看补充协议".equals(text(signed, R.id.supplementagree)));
		click(signed.findViewById(R.id.supplementagree));
		// Reopened, Supplement shows the stored fee and count with piece checked, and hides
		// submit.
		supplement = (Supplement) launch(nextStarted(signed));
		assertEquals("3800", text(supplement, R.id.paytransportfee));
		assertEquals("20", text(supplement, R.id.goodsrealweight));
		assertTrue(((RadioButton) supplement.findViewById(R.id.piece)).isChecked());
		assertEquals(View.GONE, supplement.findViewById(R.id.submit).getVisibility());
	}
}
