/*
 * Registers a new account: the submit click checks the two email fields and the two password
 * fields, then signup_asyntask posts an email and password JSON body to the add endpoint and reads
 * the reply. Each task creates its own progress dialog in onPreExecute and dismisses it in
 * onPostExecute. A true status shows the local alertbox, whose OK moves to Subscribe and finishes
 * this screen; a false status shows the server's message and a null reply a network error, leaving
 * the form in place. Back also goes to Subscribe.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Activity {
	EditText email, cnfemail, pwd, cnfpwd;
	Button submit;
	String str_email, str_cnfemail, str_pwd, str_cnfpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		email = (EditText) findViewById(R.id.signup_email);
		email.setTypeface(AppConfig.face);
		cnfemail = (EditText) findViewById(R.id.signup_cnfemail);
		cnfemail.setTypeface(AppConfig.face);
		pwd = (EditText) findViewById(R.id.signup_password);
		pwd.setTypeface(AppConfig.face);
		cnfpwd = (EditText) findViewById(R.id.signup_cnfpassword);
		cnfpwd.setTypeface(AppConfig.face);

		submit = (Button) findViewById(R.id.signup_button);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four fields are copied to shared fields here; the background task later
				// reads str_email and str_pwd from them.
				str_email = email.getText().toString();
				str_cnfemail = cnfemail.getText().toString();
				str_pwd = pwd.getText().toString();
				str_cnfpwd = cnfpwd.getText().toString();
				// Checks run as email present, email format, confirmation present and equal,
				// password present, confirmation present, passwords equal, network; only the first
				// failing check shows an alert.
				if (str_email.length() > 0) {

					if (ConstantMethods.isEmailValid(str_email)) {

						if (str_cnfemail.length() > 0) {
							if (str_email.equalsIgnoreCase(str_cnfemail)) {

								if (str_pwd.length() > 0) {
									if (str_cnfpwd.length() > 0) {
										if (str_pwd.equals(str_cnfpwd)) {

											if (ConstantMethods
													.isNetworkAvailable(Signup.this)) {
												new signup_asyntask().execute();
											} else {
												ConstantMethods
														.alertbox(
																"Alert",
																getResources()
																		.getString(
																				R.string.network_error),
																Signup.this,
																"OK");
											}

										} else {
											ConstantMethods.alertbox(
													"Alert",
													"Password does not match. Please try again",
													Signup.this, "Retry");
										}
									} else {
										ConstantMethods
												.alertbox(
														"Alert",
														"Password / Confirm Password is missing",
														Signup.this, "Retry");
									}
								} else {
									ConstantMethods
											.alertbox(
													"Alert",
													"Password / Confirm Password is missing",
													Signup.this, "Retry");
								}
							} else {
								ConstantMethods.alertbox("Alert",
										"Email does not match. Please try again",
										Signup.this, "Retry");
							}
						} else {
							ConstantMethods.alertbox("Alert",
									"Email does not match. Please try again",
									Signup.this, "Retry");
						}
					} else {
						ConstantMethods.alertbox("Alert",
								"Please enter a valid E-Mail format",
								Signup.this, "Retry");
					}
				} else {
					ConstantMethods.alertbox("Alert",
							"Email is missing/ Mismatched", Signup.this,
							"Retry");
				}
			}
		});
	}

	/**
	 * Its only button leaves the screen for Subscribe and finishes this activity; it is shown only
	 * after a successful signup.
	 */
	public void alertbox(String title, String mymessage, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mymessage);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						Intent my = new Intent(Signup.this, Subscribe.class);
						startActivity(my);
						finish();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	class signup_asyntask extends AsyncTask<Void, Void, Void> {

		/**
		 * Fixed endpoint baseurl + user/ + tokenID + /add; the credentials travel in the POST
		 * body, not the path.
		 */
		String url = AppConfig.baseurl + "user/" + AppConfig.tokenID + "/add";
		JSONObject jobj;
		ProgressDialog s1_dialog;

		protected void onPreExecute() {
			s1_dialog = new ProgressDialog(Signup.this);
			s1_dialog.setMessage("Please wait...");
			s1_dialog.setIndeterminate(true);
			s1_dialog.setCancelable(false);
			s1_dialog.show();
		}

		protected Void doInBackground(Void... arg0) {

			// The body has the keys email and password; if building it throws, the request is
			// skipped and jobj stays null.
			JSONObject jobj1 = new JSONObject();

			try {
				jobj1.put("email", str_email);
				jobj1.put("password", str_pwd);

				jobj = ConstantMethods.getJSONfromURL_post(url,
						jobj1.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			s1_dialog.dismiss();
			if (jobj != null) {
				try {
					// A reply without a boolean status, or a false one without message, throws
					// into the catch and no alert appears.
					boolean status = jobj.getBoolean("status");
					if (status == true) {
						alertbox("Alert",
								"Thanks for your subscription, Please check your mail for activation",
								Signup.this);

					} else {
						ConstantMethods.alertbox("Alert",
								jobj.getString("message"), Signup.this, "OK");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ConstantMethods
						.alertbox("Alert",
								getResources().getString(R.string.network_error),
								Signup.this, "OK");
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent my = new Intent(Signup.this, Subscribe.class);
		startActivity(my);
		finish();
	}
}
