/*
 * Boots the launcher WjiovDihuk under Robolectric, then builds each activity it starts, one after
 * another, until none is waiting to start. The last activity built is drawn at 480 by 800 pixels
 * into a bitmap, which is saved as a PNG, and its class name and title are printed. The main
 * looper is advanced by hand here, so a start that depends on main-looper tasks only moves on
 * while these loops idle it.
 */
package jalrevio.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import jalrevio.offline.dinammelem.WjiovDihuk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: boots the launcher under Robolectric with the real application,
 * manifest, resources and assets, follows the started activities to the first screen that waits
 * for the user, prints its title and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(WjiovDihuk.class).setup().get();
		Intent next;
		// The launcher gets up to 30 seconds of wall-clock time to start its first activity. Each
		// pass sleeps 50 ms so background threads can work, then moves the main looper's clock
		// ahead 100 ms so queued and delayed tasks run.
		long deadline = System.currentTimeMillis() + 30000;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		// If the deadline passed with nothing started, next is still null, this loop is skipped
		// and the launcher itself is drawn.
		while (next != null) {
			// The component's class name is loaded by reflection; asSubclass throws
			// ClassCastException if the class is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			// Idling lets the new activity post the start of a following screen before the next
			// check for one.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		// Measure and layout are run by hand with EXACTLY specs, so the drawn image has a fixed
		// 480 by 800 size whatever display Robolectric emulates.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
