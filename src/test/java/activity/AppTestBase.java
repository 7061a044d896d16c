package activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import constants.AppConfig;
import constants.ConstantMethods;
import eventsapi.EventsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in API once on a free port, points AppConfig.baseurl at it, and runs the
 * screens' AsyncTasks on a paused executor that settle() drains.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static EventsServer server;
	static int users;
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void resetApp() throws Exception {
		if (server == null) {
			server = EventsServer.start(0, new File("stubs/server"));
		}
		AppConfig.baseurl = server.baseUrl();
		AppConfig.tokenID = "";
		AppConfig.UserID = "";
		AppConfig.premiumUser = "";
		AppConfig.sharedpref = null;
		AppConfig.arr_event.clear();
		AppConfig.event_types_tag.clear();
		AppConfig.event_types_favs.clear();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void restoreExecutor() {
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** Runs the background work and the main looper until neither has anything left. */
	void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (background.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void click(View view) {
		view.performClick();
		settle();
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	<T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	String nextScreen(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	/** The alert shown last, progress dialogs left aside, or null. */
	static AlertDialog latestAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	static String alertMessage() {
		AlertDialog alert = latestAlert();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The first view of that class inside a row, whose views all carry the row's index as id. */
	static <T extends View> T child(View row, Class<T> type) {
		if (type.isInstance(row)) {
			return type.cast(row);
		}
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			T found = child(((ViewGroup) row).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** A server on 127.0.0.1 that answers every call with this JSON: its base URL. */
	static String reply(String json) throws Exception {
		final byte[] body = json.getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** A new account on the server, signed in as the app would be: its id, the token and prefs. */
	JSONObject signedInUser() throws Exception {
		String email = "user" + (++users) + "@mail.example";
		AppConfig.tokenID = ConstantMethods.getJSONfromURL_get(AppConfig.baseurl + "token").getString("token");
		String body = new JSONObject().put("email", email).put("password", "secret").toString();
		ConstantMethods.getJSONfromURL_post(AppConfig.baseurl + "user/" + AppConfig.tokenID + "/add", body);
		AppConfig.UserID = ConstantMethods.getJSONfromURL_post(AppConfig.baseurl + "login/" + AppConfig.tokenID, body)
				.getString("id");
		return server.user(email);
	}
}
