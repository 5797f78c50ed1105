// Starts the app as a user would, with Robolectric as its host and the parking-service stand-in as its server.
package se.obtelix.pbolaget.pandroid.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import parkingservice.ParkingService;

/**
 * NATIVE graphics mode makes View.draw paint real pixels, so the saved PNG shows the rendered
 * screen and not a blank bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The service runs for the whole launch and is stopped in finally, even when the splash
		// screen never hands over or drawing fails.
		ParkingService service = ParkingService.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			// The launcher activity as the manifest names it.
			Activity splash = launch(pm.getLaunchIntentForPackage(app.getPackageName()), pm);
			Intent next = null;
			// Polls up to 600 times at 50 ms each, about 30 seconds of real time. Each round runs
			// the main-looper tasks that are due, then checks whether the splash activity has
			// started another activity.
			for (int i = 0; i < 600 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(splash).getNextStartedActivity();
			}
			// Fails loudly here, so a stuck splash screen is not mistaken for an empty main
			// screen.
			if (next == null) throw new IllegalStateException("the splash screen handed over to nothing");
			Activity main = launch(next, pm);
			// Twenty rounds each sleep 50 ms of real time and advance the looper clock by 700 ms.
			// That gives background tasks and delayed posts time to land before the screenshot.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			}
			View root = main.getWindow().getDecorView();
			// The decor view must already be laid out; a zero width or height would make
			// createBitmap throw.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			// The path is resolved against the working directory, and its target folder must exist
			// or FileOutputStream throws.
			File file = new File("target/main-screen.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot of " + main.getClass().getSimpleName() + ": " + file);
			// The printed tree starts at the decor view, with no indent.
			describe(root, "");
		} finally {
			service.stop();
		}
	}

	/** Starts the activity that the manifest resolves the intent to. */
	private static Activity launch(Intent intent, PackageManager pm) throws ClassNotFoundException {
		// resolveActivity returns null when nothing matches the intent, so an unresolvable intent
		// fails here with a NullPointerException.
		String name = pm.resolveActivity(intent, 0).activityInfo.name;
		System.out.println("Starting " + name + " for " + intent);
		// setup drives the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Prints the shown texts and described images of the visible views. */
	private static void describe(View view, String indent) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// A text view with text prints that text. Any other view, or an empty text view, falls
		// back to its content description if it has one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of nesting adds one space of indent.
				describe(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
