/*
 * Drives the Signup, ResetPwd and ChangeCredentials screens against the EventsServer started by
 * AppTestBase. Each test fills fields by view id, clicks the action and checks three things: the
 * latest alert or toast, the account as the server holds it, and the next screen started. Because
 * click settles the background executor and the main looper, the request and its reply have
 * finished by the time each assertion runs.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.ingram.mse.R;

import constants.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign up, reset password and change credentials, with their checks. */
public class AccountTest extends AppTestBase {

	/**
	 * A fresh Signup screen per call: the four fields are filled before the click, so a failed
	 * check leaves no state behind for the next call.
	 */
	private Signup signup(String email, String cnfemail, String password, String cnfpassword) {
		Signup screen = start(Signup.class);
		type(screen, R.id.signup_email, email);
		type(screen, R.id.signup_cnfemail, cnfemail);
		type(screen, R.id.signup_password, password);
		type(screen, R.id.signup_cnfpassword, cnfpassword);
		click(screen.findViewById(R.id.signup_button));
		return screen;
	}

	private void pressOk() {
		click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void signUpCreatesTheAccountThenReturnsToLogin() throws Exception {
		// A mixed-case address with a lower-case confirmation is accepted, and the account is
		// expected under the lower-case address.
		Signup screen = signup("New@Mail.example", "new@mail.example", "pw1", "pw1");
		assertEquals("Thanks for your subscription, Please check your mail for activation", alertMessage());
		assertEquals("pw1", server.user("new@mail.example").getString("password"));
		pressOk();
		assertEquals(Subscribe.class.getName(), nextScreen(screen));

		// The same address a second time is refused by the server.
		signup("new@mail.example", "new@mail.example", "pw2", "pw2");
		assertEquals("This email is already registered", alertMessage());
	}

	@Test
	public void signUpChecksEachFieldInOrder() {
		signup("", "", "", "");
		assertEquals("Email is missing/ Mismatched", alertMessage());
		signup("bad", "bad", "a", "a");
		assertEquals("Please enter a valid E-Mail format", alertMessage());
		signup("a@mail.example", "b@mail.example", "a", "a");
		assertEquals("Email does not match. Please try again", alertMessage());
		signup("a@mail.example", "a@mail.example", "a", "");
		assertEquals("Password / Confirm Password is missing", alertMessage());
		signup("a@mail.example", "a@mail.example", "a", "b");
		assertEquals("Password does not match. Please try again", alertMessage());
		// None of these failed checks may reach the server.
		assertNull(server.user("a@mail.example"));
	}

	@Test
	public void resetPasswordSetsAndMailsANewOneThenReturnsToLogin() throws Exception {
		JSONObject user = signedInUser();
		ResetPwd screen = start(ResetPwd.class);
		type(screen, R.id.resetpwd_email, user.getString("email"));
		click(screen.findViewById(R.id.resetpwd_submit));

		// The newest sent mail: [0] is the recipient and [1] the body, which must equal the
		// password now stored.
		String[] mail = server.sentMails.get(server.sentMails.size() - 1);
		assertEquals(user.getString("email"), mail[0]);
		assertEquals(mail[1], user.getString("password"));
		pressOk();
		assertEquals(Subscribe.class.getName(), nextScreen(screen));

		// The same screen is reused after OK, for an unknown address and then a malformed one.
		type(screen, R.id.resetpwd_email, "nobody@mail.example");
		click(screen.findViewById(R.id.resetpwd_submit));
		assertEquals("No account uses this email", alertMessage());
		type(screen, R.id.resetpwd_email, "nobody");
		click(screen.findViewById(R.id.resetpwd_submit));
		assertEquals("Please enter a valid E-Mail format", alertMessage());
	}

	private ChangeCredentials change(String email, String cnfemail, String password, String cnfpassword) {
		ChangeCredentials screen = start(ChangeCredentials.class);
		type(screen, R.id.changecredentials_email, email);
		type(screen, R.id.changecredentials_conemail, cnfemail);
		type(screen, R.id.changecredentials_password, password);
		type(screen, R.id.changecredentials_confirmpwd, cnfpassword);
		click(screen.findViewById(R.id.changecredentials_changebtn));
		return screen;
	}

	@Test
	public void changeCredentialsSavesEmailAndPasswordThenSignsOut() throws Exception {
		JSONObject user = signedInUser();
		ChangeCredentials screen = change("moved@mail.example", "moved@mail.example", "newpw", "newpw");
		assertEquals("moved@mail.example", user.getString("email"));
		assertEquals("newpw", user.getString("password"));
		assertEquals("Your changes were saved", ShadowToast.getTextOfLatestToast());
		// The fallback "x" tells a missing key apart from the empty userid that signing out
		// stores.
		assertEquals("", AppConfig.sharedpref.getString("userid", "x"));
		assertEquals(Subscribe.class.getName(), nextScreen(screen));
	}

	@Test
	public void changeCredentialsSendsOnlyWhatWasFilledAndChecksIt() throws Exception {
		JSONObject user = signedInUser();
		String email = user.getString("email");
		// Empty email fields send only the password, leaving the email unchanged.
		change("", "", "pw2", "pw2");
		assertEquals("pw2", user.getString("password"));
		assertEquals(email, user.getString("email"));

		change("x@mail.example", "y@mail.example", "", "");
		assertEquals("Emails do not match. Please try again.", alertMessage());
		change("", "", "pw3", "pw4");
		assertEquals("Passwords do not match, Please try again.", alertMessage());
		// Both passwords match but the email format fails, so nothing is sent and the password
		// stays "pw2".
		change("nope", "nope", "pw3", "pw3");
		assertEquals("Please enter a valid E-Mail format", alertMessage());
		assertEquals("pw2", user.getString("password"));

		// A second account signs in, so the first account's email is already taken.
		signedInUser();
		change(email, email, "", "");
		assertEquals("This email is already registered", alertMessage());
		assertNotNull(server.user(email));
	}
}
