/*
 * Drives the login screen through login(), which types an email and password and clicks the
 * button. The tests then check the next screen and what login left in AppConfig and in
 * preferences. signedOutUser keeps the server's user record but empties the token and user id. The
 * error tests check the alert text and that no token or user id was set.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ingram.mse.R;

import constants.AppConfig;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Log in, its checks and its error paths. */
public class SubscribeTest extends AppTestBase {

	/**
	 * Each call starts a new login screen, so the alert read afterwards comes from this attempt.
	 */
	private Subscribe login(String email, String password) {
		Subscribe screen = start(Subscribe.class);
		type(screen, R.id.subscribe_email, email);
		type(screen, R.id.subscribe_password, password);
		click(screen.findViewById(R.id.subscribe_button));
		return screen;
	}

	/**
	 * The record from signedInUser stays on the server and is returned, while the app's global
	 * token and user id are blanked.
	 */
	private JSONObject signedOutUser() throws Exception {
		JSONObject user = signedInUser();
		AppConfig.tokenID = "";
		AppConfig.UserID = "";
		return user;
	}

	@Test
	public void loginWithChosenTypesOpensTheEventsList() throws Exception {
		JSONObject user = signedOutUser();
		user.put("event_types", new JSONArray().put("Music")).put("favorites", new JSONArray().put("102"));

		Subscribe screen = login(user.getString("email"), "secret");

		assertEquals(Homelistact.class.getName(), nextScreen(screen));
		assertEquals(user.getString("id"), AppConfig.sharedpref.getString("userid", ""));
		assertEquals(Arrays.asList("Music"), AppConfig.event_types_tag);
		assertEquals(Arrays.asList("102"), AppConfig.event_types_favs);
		// Login also fills the favorites list and arr_event, which ends with eight entries.
		assertEquals(8, AppConfig.arr_event.size());
	}

	@Test
	public void loginWithoutTypesOpensEventTypesAndKeepsNoTypesOfAnEarlierUser() throws Exception {
		JSONObject first = signedOutUser();
		// The first user has types and logs in first, so event_types_tag is filled before the
		// second login.
		first.put("event_types", new JSONArray().put("Music").put("Comedy"));
		JSONObject user = signedOutUser();
		login(first.getString("email"), "secret");
		AppConfig.UserID = "";

		Subscribe screen = login(user.getString("email"), "secret");
		assertEquals(HomeMainact.class.getName(), nextScreen(screen));
		// The second user has no types, so login goes to the chooser and the first user's types
		// are gone from event_types_tag.
		assertTrue(AppConfig.event_types_tag.isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		JSONObject user = signedOutUser();
		Subscribe screen = login(user.getString("email"), "wrong");
		// The alert shows the server's message text as given.
		assertEquals("Invalid email or password", alertMessage());
		assertNull(nextScreen(screen));
		assertEquals("", AppConfig.UserID);
	}

	@Test
	public void inputIsCheckedInOrderBeforeAnyRequest() {
		// Checks run in order: an empty email is reported before its format, and a bad format
		// before a missing password; the empty tokenID afterwards shows that none of the three
		// reached the server.
		login("", "secret");
		assertEquals("Email / Password is missing", alertMessage());
		login("not-an-address", "secret");
		assertEquals("Please enter a valid E-Mail format", alertMessage());
		login("someone@mail.example", "");
		assertEquals("Email / Password is missing", alertMessage());
		assertEquals("", AppConfig.tokenID);
	}

	@Test
	public void noNetworkUnreachableServerAndNonJsonReplyAllGiveTheNetworkError() {
		ConnectivityManager cm = (ConnectivityManager) start(Subscribe.class).getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the error appears; the saved network info is put back for the
		// cases that follow.
		shadowOf(cm).setActiveNetworkInfo(null);
		login("someone@mail.example", "secret");
		assertEquals(string(R.string.network_error), alertMessage());
		shadowOf(cm).setActiveNetworkInfo(connected);

		// A refused connection gives the same error.
		AppConfig.baseurl = "http://127.0.0.1:1/";
		login("someone@mail.example", "secret");
		assertEquals(string(R.string.network_error), alertMessage());

		// the server answers an image there, not JSON
		AppConfig.baseurl = server.baseUrl() + "thumbs/";
		login("someone@mail.example", "secret");
		assertEquals(string(R.string.network_error), alertMessage());
		// None of the three failures set a token.
		assertEquals("", AppConfig.tokenID);
	}

	@Test
	public void backAsksBeforeLeavingTheApp() {
		Subscribe screen = start(Subscribe.class);
		// On the login screen, back always asks before leaving.
		screen.onBackPressed();
		assertEquals("Are you sure you want to Exit from the App", alertMessage());
		click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(screen.isFinishing());
	}
}
