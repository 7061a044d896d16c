/*
 * Drives the navigation drawer shared by many screens by clicking its rows by position and then
 * answering the popup that follows. Row 8 asks to log out, row 9 to unsubscribe, and row 7 is
 * Upload Avatar. Assertions read the global AppConfig user fields, the stored userid preference,
 * the test server's user records and the next started activity. The back key test fakes the task
 * list in ActivityManager so that a screen counts as the task's last one.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log out, unsubscribe, the avatar list screen, the back key, and the premium gate of the drawer's
 * Upload Avatar item.
 */
public class DrawerTest extends AppTestBase {

	/**
	 * Passes position as both position and id, then lets queued work run so the popup or next
	 * screen exists before the test goes on.
	 */
	private void choose(Activity screen, int position) {
		((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		settle();
	}

	/**
	 * Clicks a button inside the most recently shown dialog, so it must follow the choose call
	 * that opened that dialog.
	 */
	private void answer(int button) {
		Dialog popup = ShadowDialog.getLatestDialog();
		click(popup.findViewById(button));
	}

	/** Draws the screen frame by frame until its drawer has opened, as a device would. */
	private static boolean drawerOpens(Activity screen) {
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		// The bitmap only gives the decor view something to draw into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// Each pass draws one frame and advances the main looper 16 ms, roughly one frame at 60
		// Hz; the 100-frame cap, 1.6 s, makes a drawer that never opens fail rather than loop
		// forever.
		for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
			screen.getWindow().getDecorView().draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	@Test
	public void logoutClearsTheUserAndTheTask() throws Exception {
		signedInUser();
		start(Subscribe.class);
		// The userid preference is stored first so the test can see logout empty it.
		AppConfig.sharedpref.edit().putString("userid", AppConfig.UserID).commit();
		TopFiftyActivity screen = start(TopFiftyActivity.class);

		// Answering No keeps the user, and the drawer still opens with the screen's inner layout
		// shown.
		choose(screen, 8);
		answer(R.id.logout_nobtn);
		assertTrue(drawerOpens(screen));
		assertEquals(View.VISIBLE, screen.innerlayout.getVisibility());

		choose(screen, 8);
		answer(R.id.logout_yesbtn);
		// Yes empties both the global id and the stored one; the default "x" shows the key holds
		// an empty string rather than being absent.
		assertEquals("", AppConfig.UserID);
		assertEquals("", AppConfig.sharedpref.getString("userid", "x"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Subscribe.class.getName(), next.getComponent().getClassName());
		// These flags start a new task and clear the old one, so back from the login screen cannot
		// return here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test
	public void avatarListShowsItsFragmentAndUnsubscribeDeletesTheAccount() throws Exception {
		JSONObject user = signedInUser();
		start(Subscribe.class);
		AvatarListActivity screen = start(AvatarListActivity.class);
		// The fragment placed in content_frame contains a TextView reading Avatars.
		assertEquals("Avatars", child(screen.findViewById(R.id.content_frame), TextView.class).getText().toString());

		choose(screen, 9);
		answer(R.id.unsubscribe_yesbtn);
		// Once the account is deleted, the test server no longer finds the user by email.
		assertNull(server.user(user.getString("email")));
		assertEquals("", AppConfig.UserID);
		assertEquals(Subscribe.class.getName(), nextScreen(screen));
	}

	@Test
	public void unsubscribeThatTheServerRefusesKeepsTheUserSignedIn() throws Exception {
		signedInUser();
		start(Subscribe.class);
		String id = AppConfig.UserID;
		AppConfig.sharedpref.edit().putString("userid", id).commit();
		// Deleting the account up front makes every later unsubscribe request fail, so each
		// screen's error path runs.
		ConstantMethods.getJSONfromURL_get(AppConfig.baseurl + "user/" + AppConfig.tokenID + "/delete/" + id);
		// Every screen in this array hosts the drawer; all are given the loadflag extra, which
		// WebLoadActivity uses for its page.
		Class<?>[] screens = { WebLoadActivity.class, AvatarActivity.class, ChangeCredentials.class,
				AvatarListActivity.class, Homedetailsact.class, Favoritesdetailsact.class, Favoritesmainact.class,
				TopFiftyActivity.class };
		for (Class<?> type : screens) {
			Activity screen = start(type.asSubclass(Activity.class),
					new Intent().putExtra("loadflag", "https://portal.example/how"));
			choose(screen, 9);
			answer(R.id.unsubscribe_yesbtn);
			// A refused request shows the error, keeps both user ids, starts nothing and leaves
			// the screen open.
			assertEquals(string(R.string.unsubscribe_error), alertMessage());
			assertEquals(id, AppConfig.UserID);
			assertEquals(id, AppConfig.sharedpref.getString("userid", ""));
			assertNull(nextScreen(screen));
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void unsubscribeFromChangeCredentialsLeavesTheScreen() throws Exception {
		signedInUser();
		start(Subscribe.class);
		ChangeCredentials screen = start(ChangeCredentials.class);
		choose(screen, 9);
		answer(R.id.unsubscribe_yesbtn);
		assertEquals(Subscribe.class.getName(), nextScreen(screen));
		// On success this screen opens the login screen and also finishes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void uploadAvatarOpensThePremiumPageUnlessTheServerSaysPremium() throws Exception {
		JSONObject user = signedInUser();
		Subscribe login = start(Subscribe.class);
		// A stored ispremium of "0" sends Upload Avatar to the premium page.
		AppConfig.sharedpref.edit().putString("ispremium", "0").commit();
		Favoritesmainact screen = start(Favoritesmainact.class);
		choose(screen, 7);
		assertEquals(PayForPremiumActivity.class.getName(), nextScreen(screen));

		// The server's record turns premium, and a fresh login on the still-open login screen
		// picks that up, after which Upload Avatar opens the avatar screen.
		user.put("is_premium", "1");
		type(login, R.id.subscribe_email, user.getString("email"));
		type(login, R.id.subscribe_password, "secret");
		click(login.findViewById(R.id.subscribe_button));
		screen = start(Favoritesmainact.class);
		choose(screen, 7);
		assertEquals(AvatarActivity.class.getName(), nextScreen(screen));
	}

	@Test
	public void backAsksOnlyOnTheTasksLastScreen() {
		WebLoadActivity screen = start(WebLoadActivity.class,
				new Intent().putExtra("loadflag", "https://portal.example/how"));
		// One task holding one activity, with this screen on top, makes it the task's last screen.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		task.topActivity = new ComponentName(screen, WebLoadActivity.class);
		ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));

		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals("Are you sure you want to Exit from the App", alertMessage());
		// The negative button closes the alert without finishing; a second back followed by the
		// positive button finishes the screen.
		click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(screen.isFinishing());

		Homelistact home = start(Homelistact.class);
		// Moving the fake top activity to the home list makes that screen the last one instead.
		task.topActivity = new ComponentName(home, Homelistact.class);
		// Keeping the current alert lets the test prove that back raises a new one.
		AlertDialog asked = latestAlert();
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertNotSame(asked, latestAlert());
		assertEquals("Are you sure you want to Exit from the App", alertMessage());

		// With two activities in the task, back on another screen finishes it without asking.
		task.numActivities = 2;
		TopFiftyActivity other = start(TopFiftyActivity.class);
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
