package jp.symelix.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.DeviceContacts;
import stubs.OutsideServers;

/**
 * The app's start here. Android hosts this app; here its host is Robolectric. This runs the
 * manifest's launcher activity, lets its own 2 s timer open the next screen, waits for the first
 * timeline load, then prints what that screen shows and saves a picture of it
 * (target/main-screen.png). It plays the host's part only: the phone's contacts (empty) and, through
 * the outside-servers stand-in, the network, answered from the folder named by -Dserve (none: nothing
 * is found, as with no network).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		DeviceContacts.install();
		String serve = System.getProperty("serve");
		// An unset or empty serve property leaves the root null, so every outside request gets
		// 404.
		OutsideServers.start().serve(serve == null || serve.isEmpty() ? null : new File(serve));

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());

		Intent next = null;
		// Polls every 100 ms for up to 10 s of wall-clock time; a null after that ends the run
		// with the error below.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash screen opened nothing");
		}
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// The wait ends only once lastLoadTime is at or after this moment; the default of 0 is
		// always earlier.
		long started = System.currentTimeMillis();
		// The first load runs on the app's own timer thread; its result is posted to the main looper.
		while (main.getSharedPreferences("main", Context.MODE_PRIVATE).getLong("lastLoadTime", 0) < started
				&& System.currentTimeMillis() < started + 60000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// After the 60 s limit the screen is printed anyway; this last idle runs whatever was
		// posted just before the loop ended.
		shadowOf(Looper.getMainLooper()).idle();

		View root = main.getWindow().getDecorView();
		// No real window shows the view, so the decor view is measured and laid out at a fixed
		// 480×800 before it is printed or drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen " + main.getClass().getSimpleName() + ":");
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** Prints each shown text, button and list row, indented by depth. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "list, " + list.getCount() + " rows:");
			for (int i = 0; i < list.getCount(); i++) {
				// Rows are built from the adapter with no recycled view, so every row prints, even
				// those that would be off screen.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(indent + "  row " + i + ":");
				print(row, indent + "    ");
			}
			// Returning here stops the rows the list already holds as children from printing a
			// second time.
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
