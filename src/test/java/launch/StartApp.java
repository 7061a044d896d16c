/*
 * Starts the local EventsServer from the stubs/server data and points AppConfig.baseurl at it
 * before any activity exists, so calls made while the first screen is set up go to that server.
 * The launcher activity is found through the package manager, loaded by name, and brought up by
 * Robolectric's setup. After that, a depth-first walk of its view tree prints every visible
 * TextView.
 */
package launch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constants.AppConfig;
import eventsapi.EventsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on this machine: the stand-in API on 127.0.0.1, AppConfig.baseurl pointed at
 * it, and the manifest's launcher activity under Robolectric, whose screen it prints. Kept out of
 * the test run; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take any free port, and baseUrl reports the one it got.
		EventsServer server = EventsServer.start(0, new File("stubs/server"));
		// This must come before buildActivity, or the screen's first requests would use the old
		// base URL.
		AppConfig.baseurl = server.baseUrl();
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded and
		// checked to be an Activity.
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(first, launch).setup().get();
		System.out.println("API stand-in at " + AppConfig.baseurl);
		System.out.println("Screen " + first.getName() + " shows:");
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// An invisible view stops the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text prints the hint in brackets, and a missing hint prints as "[null]".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
