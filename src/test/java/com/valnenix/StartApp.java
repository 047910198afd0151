/*
 * Starts the app the way the launcher would: it resolves the MAIN/LAUNCHER activities in the app's
 * own package, launches the first one, then launches the activity that one starts. It then pumps
 * the main looper for about three seconds, prints which activity is on screen, and renders its
 * window to a 480×800 PNG. Native graphics mode makes draw produce real pixels.
 */
package com.valnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, against the back end already running where Define.BASEURL
 * points (see README): the manifest's launcher activity, then what it starts; prints the
 * activity on screen and saves its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only the first match is used; if the manifest declares no launcher, get(0) throws.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Activity activity = AppTest.launch(main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name));
		System.out.println("started: " + activity.getClass().getName());
		// The launcher activity is expected to start another activity at once, and that one is
		// taken as the screen.
		activity = AppTest.launch(AppTest.nextStarted(activity));
		long end = System.currentTimeMillis() + 3000;
		// Idling in a loop with short sleeps lets background work post its results to the main
		// thread over the three seconds.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("on screen: " + activity.getClass().getName());
		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed size, so the picture does not depend
		// on the emulated display.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: target/screen.png");
	}
}
