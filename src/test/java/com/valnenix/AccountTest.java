/*
 * Robolectric tests that drive the account screens through real clicks, using helpers and the
 * backend fixture from AppTest. Local helpers type text, click and read the toast or alert that
 * follows, and read saved preferences. Each test starts the app logged out or with saved
 * credentials and follows one flow from the home screen: log in, refusals, registration, password
 * recovery, and settings with logout. The last test checks the TextEl rules directly.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.wuliu.Login;
import com.valnenix.wuliu.MiMaEditor;
import com.valnenix.wuliu.Register;
import com.valnenix.wuliuvip.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account: log in, register, forgotten password, settings, and the input rules they rest on. */
public class AccountTest extends AppTest {

	/** Clicks the view and returns the toast it leads to. */
	private static String says(View view) throws Exception {
		// Resets first, so the toast read afterwards is the one this click caused, not one left
		// from an earlier step.
		ShadowToast.reset();
		click(view);
		return toast();
	}

	/** Clicks the view and returns the message of the dialog it opens. */
	private static String dialog(View view) {
		// Same for alert dialogs; if the click opens none, reading the message fails the test.
		ShadowAlertDialog.reset();
		click(view);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String saved(String key) {
		// Reads the same private preferences file the app writes; null means the key was never
		// stored.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	/** From the home's login button to the Login screen. */
	private static Login openLogin(MainFrameActivity main) throws Exception {
		click(main.findViewById(R.id.bt_login));
		// Robolectric only records the intent that a click starts; launch turns it into the
		// running screen.
		return (Login) launch(nextStarted(main));
	}

	private static void logIn(Login login, String phone, String pwd) throws Exception {
		type(login, R.id.phone, phone);
		type(login, R.id.password, pwd);
		click(login.findViewById(R.id.bt_login));
		waitFor(login::isFinishing);
		// Success shows as the screen finishing with RESULT_OK; waitFor covers the gap before the
		// screen closes.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void logInFromHome() throws Exception {
		// The alias is a static field reset here by reflection, so the final check proves this
		// login set it to the user id.
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		alias.set(null, null);
		MainFrameActivity main = startApp(null, null);
		logIn(openLogin(main), "13800000005", "123456");
		assertTrue(Data.getInstance().isLogin);
		assertEquals("5", Data.getInstance().userid);
		assertEquals("李四", Data.getInstance().username);
		assertEquals(1, (int) Data.getInstance().auditState);
		assertEquals("13800000005", saved("loginName"));
		assertEquals("123456", saved("passWord"));
		assertEquals("5", alias.get(null));
		// Waited for rather than asserted, because the home login button hides only some time
		// after the login completes.
		waitFor(() -> main.findViewById(R.id.bt_login).getVisibility() == View.GONE);
	}

	@Test
	public void logInRefusals() throws Exception {
		MainFrameActivity main = startApp(null, null);
		// While logged out, bill management leads to Login, a second route into the same screen.
		click(main.findViewById(R.id.img_billmanage));
		Login login = (Login) launch(nextStarted(main));
		View button = login.findViewById(R.id.bt_login);
		// Ten digits break the mobile rule, which is reported in a dialog; the later refusals come
		// as toasts.
		type(login, R.id.phone, "1380000000");
		assertEquals("请输入手机号", dialog(button));
		type(login, R.id.phone, "13800000001");
		assertEquals("请输入密码！", says(button));
		type(login, R.id.password, "654321");
		assertEquals("用户名密码错误！", says(button));
		type(login, R.id.password, "123456");
		// In the backend fixture the accounts ending in 3 and 4 are disabled and deleted. Each
		// refusal keeps the screen open and the user logged out.
		type(login, R.id.phone, "13800000003");
		assertEquals("账号被禁用", says(button));
		type(login, R.id.phone, "13800000004");
		assertEquals("账号被删除", says(button));
		assertFalse(login.isFinishing());
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		Login login = openLogin(startApp(null, null));
		click(login.findViewById(R.id.bt_register));
		Register register = (Register) launch(nextStarted(login));
		type(register, R.id.userphone, "13912345678");
		View timeButton = register.findViewById(R.id.timeButton);
		assertEquals("验证码发送成功！", says(timeButton));
		// Sending disables the button; forgottenPassword shows it enabled again after 60 s of
		// looper time.
		assertFalse(timeButton.isEnabled());
		// The code is read back from the backend, so the test does not depend on which code was
		// generated.
		type(register, R.id.valcode, backend.lastCode("13912345678"));
		type(register, R.id.password, "abc123");
		type(register, R.id.confirmpassword, "abc123");
		assertEquals("注册成功", says(register.findViewById(R.id.bt_register)));
		waitFor(register::isFinishing);
		// Register closes with result code 1, not RESULT_OK, and the Login screen still open
		// underneath then signs in.
		assertEquals(1, shadowOf(register).getResultCode());
		logIn(login, "13912345678", "abc123");
		assertEquals("13912345678", Data.getInstance().username);
	}

	@Test
	public void registerRefusals() throws Exception {
		Login login = openLogin(startApp(null, null));
		click(login.findViewById(R.id.bt_register));
		Register register = (Register) launch(nextStarted(login));
		View timeButton = register.findViewById(R.id.timeButton);
		View button = register.findViewById(R.id.bt_register);
		// Unticking the ischeck box disables registering and swaps the button background; ticking
		// it again restores both.
		click(register.findViewById(R.id.ischeck));
		assertFalse(button.isEnabled());
		assertEquals(R.drawable.button_shape8, shadowOf(button.getBackground()).getCreatedFromResId());
		click(register.findViewById(R.id.ischeck));
		assertTrue(button.isEnabled());
		assertEquals(R.drawable.button_shape, shadowOf(button.getBackground()).getCreatedFromResId());

		// The send button reports a missing phone by toast but an invalid one by dialog, while the
		// register button reports an invalid phone by toast.
		assertEquals("请输入手机号", says(timeButton));
		type(register, R.id.userphone, "23800000001");
		assertEquals("请输入正确的手机号", dialog(timeButton));
		assertEquals("请输入正确的手机号", says(button));
		type(register, R.id.userphone, "13800000001");
		assertEquals("验证码发送成功！", says(timeButton));
		assertEquals("请输入验证码", says(button));
		String code = backend.lastCode("13800000001");
		// Picks a wrong code that surely differs from the real one.
		type(register, R.id.valcode, code.equals("1111") ? "2222" : "1111");
		assertEquals("验证码不正确", says(button));
		type(register, R.id.valcode, code);
		assertEquals("请输入密码！", says(button));
		type(register, R.id.password, "abc123");
		// A password without its confirmation still counts as missing.
		assertEquals("请输入密码！", says(button));
		type(register, R.id.confirmpassword, "abc124");
		assertEquals("两次密码不一致,请重新输入密码!", dialog(button));
		type(register, R.id.password, "abc123");
		type(register, R.id.confirmpassword, "abc123");
		// The code was sent to 13800000001, so a different phone at submit is refused.
		type(register, R.id.userphone, "13800000009");
		assertEquals("电话号码与获取验证码的号码不一致！", says(button));
		type(register, R.id.userphone, "13800000001");
		// With every field valid, the last check left is for the already registered number.
		assertEquals("该手机号已注册", says(button));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPassword() throws Exception {
		Login login = openLogin(startApp(null, null));
		click(login.findViewById(R.id.findmima));
		Activity manage = launch(nextStarted(login));
		View timeButton = manage.findViewById(R.id.timeButton);
		type(manage, R.id.userphone, "13999999999");
		// An unknown number gets no code stored, and after 60 s of main-looper time the button is
		// enabled.
		assertEquals("手机号码不存在！", says(timeButton));
		assertNull(backend.lastCode("13999999999"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(timeButton.isEnabled());

		type(manage, R.id.userphone, "13800000002");
		assertEquals("验证码发送成功！", says(timeButton));
		String code = backend.lastCode("13800000002");
		type(manage, R.id.valcode, "1111");
		assertEquals("验证码错误", says(manage.findViewById(R.id.bt_next)));
		type(manage, R.id.valcode, code);
		click(manage.findViewById(R.id.bt_next));
		Intent edit = nextStarted(manage);
		// Type 2 is the reset mode: both fields take the new password, whereas type 1 in settings
		// asks for the old one first.
		assertEquals(2, edit.getIntExtra("type", 0));
		MiMaEditor editor = (MiMaEditor) launch(edit);
		type(editor, R.id.password, "654321");
		type(editor, R.id.confirmpassword, "654322");
		View confirm = editor.findViewById(R.id.submit_edit);
		assertEquals("两次密码输入不一致！", says(confirm));
		type(editor, R.id.confirmpassword, "654321");
		assertEquals("修改成功！", says(confirm));
		waitFor(editor::isFinishing);
		// the new password travels in the request body, not in a logged URL
		assertFalse(backend.requests().toString().contains("654321"));
		logIn(login, "13800000002", "654321");
	}

	@Test
	public void settings() throws Exception {
		// With saved credentials the app signs in by itself, so the test waits for that before
		// opening settings.
		MainFrameActivity main = startApp("13800000001", "123456");
		waitFor(() -> Data.getInstance().isLogin);
		click(main.findViewById(R.id.btnpersonal));
		click(main.findViewById(R.id.set_linear));
		Activity setting = launch(nextStarted(main));

		click(setting.findViewById(R.id.mimamanage));
		Intent edit = nextStarted(setting);
		assertEquals(1, edit.getIntExtra("type", 0));
		MiMaEditor editor = (MiMaEditor) launch(edit);
		// In type 1 the first field is the old password and the second is the new one.
		type(editor, R.id.password, "000000");
		type(editor, R.id.confirmpassword, "abcdef");
		View confirm = editor.findViewById(R.id.submit_edit);
		assertEquals("原密码错误,请重新输入！", says(confirm));
		type(editor, R.id.password, "123456");
		assertEquals("修改成功！", says(confirm));
		waitFor(editor::isFinishing);
		// A password change clears the saved credentials to empty strings rather than removing
		// them.
		assertEquals("", saved("loginName"));
		assertEquals("", saved("passWord"));
		// Signs in through the data service directly to prove the backend now holds the new
		// password.
		assertEquals(100, BaseDataService.loginUser("13800000001", "abcdef", 1).getInt("code"));
		assertFalse(backend.requests().toString().contains("abcdef"));

		click(setting.findViewById(R.id.advicefadeback));
		Activity advice = launch(nextStarted(setting));
		View submit = advice.findViewById(R.id.submit);
		assertEquals("请填写反馈意见！", says(submit));
		type(advice, R.id.content, "司机很准时");
		// Five characters typed leave 195, consistent with a 200-character limit.
		assertEquals("剩余195个字符", ((TextView) advice.findViewById(R.id.residue_char)).getText().toString());
		assertEquals("提交成功！", says(submit));
		waitFor(advice::isFinishing);
		// The row is stored under user 1, the account signed in at the start.
		assertEquals("司机很准时", backend.row("feedbacks", "userId", "1").getString("content"));

		click(setting.findViewById(R.id.aboutUs));
		Activity about = launch(nextStarted(setting));
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
		click(about.findViewById(R.id.back));
		assertTrue(about.isFinishing());

		// Logout closes settings, empties the user id and makes the home login button visible
		// again.
		click(setting.findViewById(R.id.loginout));
		assertTrue(setting.isFinishing());
		assertFalse(Data.getInstance().isLogin);
		assertEquals("", Data.getInstance().userid);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_login).getVisibility());
	}

	@Test
	public void textRules() {
		// Mobile rule: a 1, then 3 to 9, then nine more digits; a 2 in second place, 10 or 12
		// digits, a letter, or null fail.
		assertTrue(TextEl.isMobileNO("13800000001"));
		assertTrue(TextEl.isMobileNO("19912345678"));
		assertFalse(TextEl.isMobileNO("12800000001"));
		assertFalse(TextEl.isMobileNO("1380000000"));
		assertFalse(TextEl.isMobileNO("138000000012"));
		assertFalse(TextEl.isMobileNO("1380000000a"));
		assertFalse(TextEl.isMobileNO(null));

		// Each setText fires the watcher: a third decimal is cut, while fewer decimals or none are
		// kept.
		EditText money = new EditText(RuntimeEnvironment.getApplication());
		TextEl.setNumPoint(money);
		money.setText("12.345");
		assertEquals("12.34", money.getText().toString());
		money.setText("0.5");
		assertEquals("0.5", money.getText().toString());
		money.setText("1200");
		assertEquals("1200", money.getText().toString());

		// A 15-digit number passes on length alone. An 18-character number passes only with the
		// matching check character, with x accepted in either case. A changed last digit, 16
		// digits, or a 15-character string ending in X fail.
		assertTrue(TextEl.personIdValidation("110105491231002"));
		assertTrue(TextEl.personIdValidation("440106199001011235"));
		assertTrue(TextEl.personIdValidation("11010519491231002X"));
		assertTrue(TextEl.personIdValidation("11010519491231002x"));
		assertFalse(TextEl.personIdValidation("440106199001011234"));
		assertFalse(TextEl.personIdValidation("4401061990010112"));
		assertFalse(TextEl.personIdValidation("44010619900101123X"));
		assertFalse(TextEl.personIdValidation("11010549123100X"));
		assertFalse(TextEl.personIdValidation(null));
	}
}
