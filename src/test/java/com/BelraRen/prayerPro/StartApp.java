/*
 * Starts the web-service stub process, then brings Main through setup to a focused window and
 * confirms the first-run popup if one is up. It then pumps the main looper so that the timer's
 * posts run, renders the decor view into a PNG and walks the view tree to print the visible texts.
 * The stub process is stopped in finally, so a failure during drawing does not leave it holding
 * ports 80 and 443.
 */
package com.BelraRen.prayerPro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the web-service replacements, then Main as Android does,
 * writes a picture of its first screen to target/main-screen.png and prints the texts it shows.
 * Left out of the test run; run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServiceStubs.start();
		try {
			TestEnv.network(RuntimeEnvironment.getApplication(), true);
			// Main goes through create, start, resume and visible, and is then given window focus,
			// the full sequence a window gets when it is first shown.
			Main main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
			// First open: the language popup is up; the user keeps the offered language.
			PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
			// With no popup, or one already dismissed, there is nothing to confirm, so the click
			// is skipped.
			if (popup != null && popup.isShowing()) {
				popup.getContentView().findViewById(R.id.btnOK).performClick();
			}
			// The clock's timer thread posts its first tick; let it arrive and be handled.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			}
			View root = main.getWindow().getDecorView();
			// The size comes from the layout done during setup; createBitmap throws if the width
			// or height is zero.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, which is the project root under
			// Maven; the target folder must already exist, or the stream cannot be opened.
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				// PNG is lossless, so the quality value of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Main shows (picture in target/main-screen.png):");
			printTexts(root);
		} finally {
			WebServiceStubs.stop();
		}
	}

	/**
	 * Walks the tree depth-first in child order; a view that is not shown is skipped together with
	 * all its children, and empty texts are left out.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
