package com.valnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.tp.Lanuch;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import logisticalmgr.LogisticalMgr;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: starts the stub back end where Define.BASEURL points, gives each
 * test fresh back-end state and a new process (an empty session, no push receiver), and drives
 * the app from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static LogisticalMgr backend;

	@Before
	public void freshState() throws Exception {
		if (backend == null) {
			online();
		}
		backend.reset();
		for (Field process : new Field[] { Data.class.getDeclaredField("data"), Lanuch.class.getDeclaredField("mMessageReceiver") }) {
			process.setAccessible(true);
			process.set(null, null);
		}
	}

	/** Stops the back end: the app's requests fail until online(). */
	public static void offline() {
		backend.stop();
		backend = null;
	}

	/** Starts the back end again, its state loaded afresh. */
	public static void online() throws Exception {
		backend = LogisticalMgr.start(URI.create(Define.BASEURL).getPort());
	}

	/** Idles the main looper until the condition holds (background threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The text of the last toast, once one shows. */
	public static String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app as Android does: Lanuch, with the given saved credentials, then the main frame. */
	public static MainFrameActivity startApp(String loginName, String passWord) throws Exception {
		if (loginName != null) {
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "loginName", loginName);
			SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "passWord", passWord);
		}
		Lanuch lanuch = Robolectric.buildActivity(Lanuch.class).setup().get();
		Intent next = nextStarted(lanuch);
		return (MainFrameActivity) launch(next);
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks the view and idles the main looper. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
