/*
 * Covers the personal side of the app: messages, the points shop and exchange form, the personal
 * tab with share and QR popup, the business contact, and real-name verification. Helpers read
 * views from either an Activity or a View and answer the latest AlertDialog. States are compared
 * by the resource an ImageView's drawable was created from. photo() simulates picking by answering
 * the source dialog, checking the gallery or camera intent, then returning a 250×250 crop through
 * receiveResult. For the camera path, MediaScanner is registered under the media authority to
 * supply a content uri. Uploads are checked by fetching the stored images from Define.BASEADDR and
 * comparing their bytes.
 */
package com.valnenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.wuliuvip.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal centre, points, messages and real-name verification. */
public class PersonalTest extends AppTest {

	/**
	 * The saved password makes Lanuch log in; the wait ensures Data reports the session before any
	 * screen is used.
	 */
	private static MainFrameActivity login(String phone) throws Exception {
		MainFrameActivity main = startApp(phone, "123456");
		waitFor(() -> Data.getInstance().isLogin);
		return main;
	}

	/** Clicks the entry on the personal tab and creates the screen it starts. */
	private static Activity personal(MainFrameActivity main, int entry) throws Exception {
		// The personal tab is shown first so that its entry is on screen.
		click(main.findViewById(R.id.btnpersonal));
		click(main.findViewById(entry));
		return launch(nextStarted(main));
	}

	/**
	 * Any argument that is not an Activity is cast to View, so other objects throw
	 * ClassCastException.
	 */
	private static View find(Object in, int id) {
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	/**
	 * Returns the drawable's resource id, which lets audit and read flags be compared by resource.
	 */
	private static int icon(Object in, int id) {
		return shadowOf(((ImageView) find(in, id)).getDrawable()).getCreatedFromResId();
	}

	private static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Waits for the matching toast. If it times out, the equality assertion reports the actual
	 * latest toast instead of a bare timeout.
	 */
	private static void shows(final String msg) throws Exception {
		try {
			waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Opens real-name verification from the personal tab and waits for the audit state to show. */
	private static Activity realName(MainFrameActivity main) throws Exception {
		// auditimg turns visible once the audit state has loaded, so every caller reads a settled
		// screen.
		final Activity screen = personal(main, R.id.realnameconfirm);
		waitFor(() -> screen.findViewById(R.id.auditimg).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	/** The device's media scanner, which gives the camera's output file a content uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(path.hashCode())));
			return out;
		}

		/**
		 * The other methods return no rows, no type and nothing inserted, deleted or updated.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks a photo for the slot from the gallery or the camera, then crops it. */
	private static void photo(Activity screen, int slot, boolean gallery) throws Exception {
		// Tapping a slot asks for the source: positive is the gallery and negative the camera.
		click(screen.findViewById(slot));
		answer(gallery ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		Intent source = nextStarted(screen);
		Uri picked;
		if (gallery) {
			assertEquals(Intent.ACTION_PICK, source.getAction());
			// The gallery returns a fixed media uri, which the crop intent must receive as its
			// data.
			picked = Uri.parse("content://media/external/images/media/7");
			shadowOf(screen).receiveResult(source, Activity.RESULT_OK, new Intent().setData(picked));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
			assertTrue(source.hasExtra(MediaStore.EXTRA_OUTPUT));
			// The camera writes to temp_photo.jpg through EXTRA_OUTPUT and returns no data, so the
			// crop is expected on that file's uri.
			picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
			shadowOf(screen).receiveResult(source, Activity.RESULT_OK, null);
		}
		Intent crop = nextStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop hands back its bitmap in the "data" extra.
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response body; try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void messagesShowReadStateAndDetailMarksRead() throws Exception {
		MainFrameActivity main = login("13800000001");
		click(main.findViewById(R.id.img_notification));
		Activity news = launch(nextStarted(main));
		final ListView list = (ListView) news.findViewById(R.id.xListView);
		// User 1 has three messages.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("订单审核通过", text(first, R.id.title));
		// img_shape2 marks the unread first message and img_shape the read third one.
		assertEquals(R.drawable.img_shape2, icon(first, R.id.flag_img));
		assertEquals(R.drawable.img_shape, icon(list.getAdapter().getView(2, null, list), R.id.flag_img));

		click(first);
		Intent open = nextStarted(news);
		final Activity info = launch(open);
		waitFor(() -> info.findViewById(R.id.newsinfo) != null);
		assertEquals("您的订单WL202405010002已审核通过，等待车主报价。", text(info, R.id.newsinfo));
		click(info.findViewById(R.id.back));
		// Back finishes the detail with 555. Handing 555 to the list makes it reload, and the
		// first message then shows as read.
		assertEquals(555, shadowOf(info).getResultCode());
		shadowOf(news).receiveResult(open, 555, null);
		final ListView reloaded = (ListView) news.findViewById(R.id.xListView);
		waitFor(() -> reloaded.getAdapter().getCount() == 3);
		assertEquals(R.drawable.img_shape, icon(reloaded.getAdapter().getView(0, null, reloaded), R.id.flag_img));
	}

	private static void pickAddress(Activity form) throws Exception {
		// The address entry opens the picker with mark 3. A result of 3 carrying an id and a
		// joined address fills integral_address.
		click(form.findViewById(R.id.integral_contactads));
		Intent pick = nextStarted(form);
		assertEquals(3, pick.getIntExtra("mark", 0));
		shadowOf(form).receiveResult(pick, 3, new Intent().putExtra("userAddressId", "1")
				.putExtra("loadAddress", "广东省广州市天河区天河路100号"));
		assertEquals("广东省广州市天河区天河路100号", text(form, R.id.integral_address));
	}

	@Test
	public void exchangeDeductsPointsAndShowsInRecord() throws Exception {
		MainFrameActivity main = login("13800000001");
		click(main.findViewById(R.id.img_integral));
		Activity shop = launch(nextStarted(main));
		final LinearLayout goods = (LinearLayout) shop.findViewById(R.id.integral_linear);
		// The shop shows three goods; the first costs 500 points and its picture loads later.
		waitFor(() -> goods.getChildCount() == 3);
		final View cup = goods.getChildAt(0);
		assertEquals("保温杯", text(cup, R.id.product_name));
		assertEquals("500积分", text(cup, R.id.integral_show));
		waitFor(() -> ((ImageView) cup.findViewById(R.id.product_picture)).getDrawable() != null);
		click(cup.findViewById(R.id.integral_exchange));
		// Confirming the dialog opens the exchange form for that good.
		answer(DialogInterface.BUTTON_POSITIVE);
		final Activity form = launch(nextStarted(shop));
		set(form, R.id.contact_name, "张三");
		set(form, R.id.contact_phone, "13800000001");
		pickAddress(form);
		click(form.findViewById(R.id.confirm_exchange));
		shows("兑换成功！");
		waitFor(() -> form.isFinishing());
		// 1200 points less the cup's 500 leaves 700 in Data.
		assertEquals("700", Data.getInstance().userintegral);

		click(shop.findViewById(R.id.bt_exchangerecord));
		Activity record = launch(nextStarted(shop));
		final LinearLayout rows = (LinearLayout) record.findViewById(R.id.integral_linear);
		// The record lists the new exchange first, not yet shipped, above an older shipped one.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("保温杯", text(rows.getChildAt(0), R.id.product_name));
		assertEquals("未发货", text(rows.getChildAt(0), R.id.integral_status));
		assertEquals("已发货", text(rows.getChildAt(1), R.id.integral_status));

		click(main.findViewById(R.id.btnpersonal));
		// Both the personal tab and a fresh back-end login show the 700 points.
		assertEquals("700", text(main, R.id.userintegral));
		assertEquals(700, BaseDataService.loginUser("13800000001", "123456", 1).getJSONObject("result").getInt("myIntegral"));
	}

	@Test
	public void exchangeFormChecksEachFieldAndTooFewPoints() throws Exception {
		MainFrameActivity main = login("13800000001");
		click(main.findViewById(R.id.img_integral));
		Activity shop = launch(nextStarted(main));
		final LinearLayout goods = (LinearLayout) shop.findViewById(R.id.integral_linear);
		waitFor(() -> goods.getChildCount() == 3);
		// The third good costs more than the user's 1200 points.
		click(goods.getChildAt(2).findViewById(R.id.integral_exchange));
		answer(DialogInterface.BUTTON_POSITIVE);
		final Activity form = launch(nextStarted(shop));
		click(form.findViewById(R.id.confirm_exchange));
		// The form checks fields in order: contact, phone, phone format, address; then the network
		// and finally the points.
		shows("请输入联系人！");
		set(form, R.id.contact_name, "张三");
		click(form.findViewById(R.id.confirm_exchange));
		shows("请输入联系人电话！");
		set(form, R.id.contact_phone, "1380000");
		click(form.findViewById(R.id.confirm_exchange));
		shows("手机号格式不正确！");
		set(form, R.id.contact_phone, "13800000001");
		click(form.findViewById(R.id.confirm_exchange));
		shows("请选择联系人地址！");
		pickAddress(form);
		offline();
		click(form.findViewById(R.id.confirm_exchange));
		shows("网络未连接");
		assertFalse(form.isFinishing());
		online();
		click(form.findViewById(R.id.confirm_exchange));
		// Too few points finishes the form and leaves the 1200 points unchanged.
		shows("积分不足！");
		waitFor(() -> form.isFinishing());
		assertEquals("1200", Data.getInstance().userintegral);
	}

	@Test
	public void personalCentreShowsUserSharesAndQrCode() throws Exception {
		MainFrameActivity main = login("13800000001");
		click(main.findViewById(R.id.btnpersonal));
		assertEquals("张三", text(main, R.id.username));
		assertEquals("1200", text(main, R.id.userintegral));
		final ImageView avatar = (ImageView) main.findViewById(R.id.userportrait);
		waitFor(() -> avatar.getDrawable() != null);

		// Share starts a chooser that wraps an ACTION_SEND with non-empty text.
		click(main.findViewById(R.id.share_linear));
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

		// The QR popup loads its image later; clicking the popup's content closes it.
		click(main.findViewById(R.id.qrcodescan));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		final ImageView qr = (ImageView) pop.getContentView().findViewById(R.id.qrcodeimg);
		waitFor(() -> qr.getDrawable() != null);
		click(pop.getContentView());
		assertFalse(pop.isShowing());
	}

	@Test
	public void personalCentreLoggedOutShowsNoUser() throws Exception {
		// With null credentials nothing is saved, so there is no login: the name is empty and the
		// points read 0.
		MainFrameActivity main = startApp(null, null);
		click(main.findViewById(R.id.btnpersonal));
		assertEquals("", text(main, R.id.username));
		assertEquals("0", text(main, R.id.userintegral));
	}

	@Test
	public void businessContactIsCheckedAndSaved() throws Exception {
		MainFrameActivity main = login("13800000001");
		final Activity screen = personal(main, R.id.businessperson);
		assertEquals("", text(screen, R.id.businessname));
		assertEquals("", text(screen, R.id.businesscontact));
		click(screen.findViewById(R.id.save));
		shows("请输入姓名！");
		set(screen, R.id.businessname, "王经理");
		set(screen, R.id.businesscontact, "12345");
		click(screen.findViewById(R.id.save));
		shows("请输入正确的电话号码！");
		set(screen, R.id.businesscontact, "13711112222");
		click(screen.findViewById(R.id.save));
		shows("添加成功!");
		waitFor(() -> screen.isFinishing());
		// The contact is kept in Data.buinessname and in the back end, read back through a fresh
		// loginUser call.
		assertEquals("王经理", Data.getInstance().buinessname);
		assertEquals("13711112222", BaseDataService.loginUser("13800000001", "123456", 1)
				.getJSONObject("result").getString("businessPhone"));
	}

	@Test
	public void realNameUploadsBothPhotosAndGoesUnderReview() throws Exception {
		// The camera path needs mounted storage and the media provider, both set up before the
		// screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// User 2 has no verification yet, so auditimg stays gone and realName() cannot be used to
		// wait.
		MainFrameActivity main = login("13800000002");
		final Activity screen = personal(main, R.id.realnameconfirm);
		// Waits until the latest dialog, the loading one, exists and has closed.
		waitFor(() -> {
			Dialog loading = ShadowDialog.getLatestDialog();
			return loading != null && !loading.isShowing();
		});
		assertEquals(View.GONE, screen.findViewById(R.id.auditimg).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.submit_edit).getVisibility());
		photo(screen, R.id.Newpost_img1, true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Newpost_delet1).getVisibility());
		photo(screen, R.id.Newpost_img2, false);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Newpost_delet2).getVisibility());
		set(screen, R.id.realname, "赵六");
		set(screen, R.id.idetify, "11010519491231002X");
		// Submitting finishes the screen and sets Data's audit state to 1 and the name.
		click(screen.findViewById(R.id.submit_verify));
		waitFor(() -> screen.isFinishing());
		assertEquals(1, Data.getInstance().auditState.intValue());
		assertEquals("赵六", Data.getInstance().username);
		assertTrue(main.findViewById(R.id.layoutHome_banner) != null);
		// The app wrote the crops to temp_touxiang1.jpg and temp_touxiang2.jpg; the files served
		// at BASEADDR plus the stored paths must match them byte for byte.
		String sd = Environment.getExternalStorageDirectory().getPath();
		assertArrayEquals(Files.readAllBytes(new File(sd + "/temp_touxiang1.jpg").toPath()),
				fetch(Define.BASEADDR + Data.getInstance().identifypositive));
		assertArrayEquals(Files.readAllBytes(new File(sd + "/temp_touxiang2.jpg").toPath()),
				fetch(Define.BASEADDR + Data.getInstance().identifynegative));

		// Reopened, the screen shows the auditing icon with submit disabled.
		Activity again = realName(main);
		assertEquals(R.drawable.auditing, icon(again, R.id.auditimg));
		assertEquals("赵六", text(again, R.id.realname));
		assertFalse(again.findViewById(R.id.submit_verify).isEnabled());
	}

	@Test
	public void realNameRefusedStartsOverAndChecksTheForm() throws Exception {
		// User 6 was refused: the form is locked with the old name, submit is hidden, and the
		// stored photos load later.
		MainFrameActivity main = login("13800000006");
		final Activity screen = realName(main);
		assertEquals(R.drawable.auditrefuse, icon(screen, R.id.auditimg));
		assertEquals("王五", text(screen, R.id.realname));
		assertFalse(screen.findViewById(R.id.realname).isFocusable());
		assertEquals(View.GONE, screen.findViewById(R.id.submit_verify).getVisibility());
		waitFor(() -> icon(screen, R.id.Newpost_img1) != R.drawable.addpic && icon(screen, R.id.Newpost_img2) != R.drawable.addpic);

		// submit_edit unlocks the form, clears the front photo and shows submit.
		click(screen.findViewById(R.id.submit_edit));
		assertTrue(screen.findViewById(R.id.realname).isFocusable());
		assertEquals(R.drawable.addpic, icon(screen, R.id.Newpost_img1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_verify).getVisibility());
		// Storage is not mounted in this test, so tapping a slot only toasts 没有内存卡！; it is mounted
		// right after.
		click(screen.findViewById(R.id.Newpost_img1));
		shows("没有内存卡！");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		set(screen, R.id.realname, "");
		click(screen.findViewById(R.id.submit_verify));
		shows("请输入真实姓名！");
		set(screen, R.id.realname, "王五");
		set(screen, R.id.idetify, "");
		click(screen.findViewById(R.id.submit_verify));
		shows("请输入身份证号！");
		set(screen, R.id.idetify, "110105198808081235");
		click(screen.findViewById(R.id.submit_verify));
		shows("身份证号格式不正确！");
		set(screen, R.id.idetify, "11010519491231002X");
		photo(screen, R.id.Newpost_img1, true);
		photo(screen, R.id.Newpost_img2, true);
		// Deleting the back photo restores the addpic placeholder, so submit asks for photos.
		click(screen.findViewById(R.id.Newpost_delet2));
		assertEquals(R.drawable.addpic, icon(screen, R.id.Newpost_img2));
		click(screen.findViewById(R.id.submit_verify));
		shows("请上上传 照片！");
		// a second front photo replaces the first: still no back photo
		photo(screen, R.id.Newpost_img1, true);
		// The same toast is expected again, so the reset keeps the earlier one from satisfying
		// shows().
		ShadowToast.reset();
		click(screen.findViewById(R.id.submit_verify));
		shows("请上上传 照片！");
	}

	@Test
	public void realNamePassedShowsPassAndLocksTheForm() throws Exception {
		// User 1 has passed: the pass icon shows, the stored ID number is filled in, photos are
		// disabled and submit_edit is offered.
		MainFrameActivity main = login("13800000001");
		Activity screen = realName(main);
		assertEquals(R.drawable.auditpass, icon(screen, R.id.auditimg));
		assertEquals("440106199001011234", text(screen, R.id.idetify));
		assertFalse(screen.findViewById(R.id.Newpost_img1).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_edit).getVisibility());
	}
}
