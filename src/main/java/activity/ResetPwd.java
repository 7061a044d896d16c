/*
 * Lets a user request a password reset: a valid address starts reset_asyntask, which sends a GET
 * request ending in that address and reads the JSON reply. The shared r1_dialog, created once in
 * onCreate, covers each request. A true status shows the local alertbox, whose OK returns to
 * Subscribe; any other reply only shows a message and keeps the user here. Back also goes to
 * Subscribe.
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

public class ResetPwd extends Activity {
	EditText email;
	String email_str;
	ProgressDialog r1_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		r1_dialog = new ProgressDialog(this);
		email = (EditText) findViewById(R.id.resetpwd_email);
		email.setTypeface(AppConfig.face);
		Button btn = (Button) findViewById(R.id.resetpwd_submit);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read on each click, so the task constructed afterwards builds its URL from the
				// current text.
				email_str = email.getText().toString();
				// Checks run in the order empty, format, network; the first failure shows its own
				// alert and nothing is sent.
				if (email_str.length() > 0) {

					if (ConstantMethods.isEmailValid(email_str)) {
						if (ConstantMethods.isNetworkAvailable(ResetPwd.this)) {
							new reset_asyntask().execute();
						} else {
							ConstantMethods.alertbox(
									"Alert",
									getResources().getString(
											R.string.network_error),
									ResetPwd.this, "OK");
						}
					} else {
						ConstantMethods
								.alertbox("Alert",
										"Please enter a valid E-Mail format",
										ResetPwd.this, "Retry");

					}
				} else {
					ConstantMethods.alertbox("Alert", "Email is missing",
							ResetPwd.this, "Retry");
				}
			}
		});
	}

	/**
	 * Unlike the ConstantMethods alerts, its only button leaves this screen: it dismisses the
	 * dialog, starts Subscribe and finishes this activity, so it is used only after a successful
	 * reset.
	 */
	public void alertbox(String title, String mymessage, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mymessage);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						Intent my = new Intent(ResetPwd.this, Subscribe.class);
						startActivity(my);
						finish();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	class reset_asyntask extends AsyncTask<Void, Void, Void> {
		String url = AppConfig.baseurl + "user/" + AppConfig.tokenID
				+ "/reset/" + email_str;
		JSONObject jobj;

		protected void onPreExecute() {

			r1_dialog.setMessage("Please wait...");
			r1_dialog.setIndeterminate(true);
			r1_dialog.setCancelable(false);
			r1_dialog.show();
		}

		protected Void doInBackground(Void... arg0) {

			try {
				// Any exception leaves jobj null, which onPostExecute reports as a network error.
				jobj = ConstantMethods.getJSONfromURL_get(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			r1_dialog.dismiss();
			if (jobj != null) {
				try {
					// If status is absent, getBoolean throws into the catch below and no alert is
					// shown.
					boolean status = jobj.getBoolean("status");
					if (status == true) {
						alertbox("Alert",
								"Your password reset was successfull , Please check your email for new Password",
								ResetPwd.this);

					} else {
						ConstantMethods.alertbox("Alert",
								jobj.getString("message"), ResetPwd.this, "OK");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ConstantMethods
						.alertbox("Alert",
								getResources().getString(R.string.network_error),
								ResetPwd.this, "OK");
			}

		}
	}

	@Override
	public void onBackPressed() {
		Intent my = new Intent(ResetPwd.this, Subscribe.class);
		startActivity(my);
		finish();
	}

	
}
