/*
 * Signs a user in and sends them to the right home screen. onCreate sets up shared AppConfig state
 * and wires the reset, signup and login controls. The login button checks the fields and then
 * starts a chain of background tasks: getToken when no token is held, then login_asyntask, then
 * getevents_asyntask. Each task starts the next from its onPostExecute, so each step runs only
 * after the previous result is back on the UI thread. Results pass between the tasks, and to other
 * screens, through static AppConfig fields and the app's private shared preferences.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends Activity{

	Button subscribe_btn;
	EditText email,password;
	TextView signup;
	/**
	 * Filled on each login click and read later by login_asyntask in the background, so they hold
	 * the values from the most recent click.
	 */
	String email_str,pwd_str;
	/**
	 * One progress dialog shared by login_asyntask and getevents_asyntask; each shows it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog sub1_dialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		// Stored globally because the login and event tasks save the user id and premium flag to
		// this same preferences file through AppConfig.prefeditor.
		AppConfig.sharedpref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		AppConfig.fontawe = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		// Filled only when empty, so opening this screen again does not append the event type
		// names a second time.
		if (AppConfig.arr_event.isEmpty()) {
			AppConfig.arr_event.addAll(Arrays.asList(getResources().getStringArray(R.array.event_types)));
		}
		
		sub1_dialog = new ProgressDialog(this);
		
		email=(EditText)findViewById(R.id.subscribe_email);
		email.setTypeface(AppConfig.face);
		
		password=(EditText)findViewById(R.id.subscribe_password);
		password.setTypeface(AppConfig.face);
		
		TextView resetpwd_btn=(TextView)findViewById(R.id.subscribe_resetpwd);
		resetpwd_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent my=new Intent(Subscribe.this,ResetPwd.class);
				startActivity(my);
				// Finishing removes the login screen from the back stack, so back from ResetPwd
				// does not return here; the signup button below does the same.
				finish();
				
			}
		});
		
		signup = (TextView)findViewById(R.id.subscribe_signup);
		signup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent signup1 = new Intent(Subscribe.this,Signup.class);
				startActivity(signup1);
				finish();

			}
		});
				
		
		subscribe_btn=(Button)findViewById(R.id.subscribe_button);
		subscribe_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Checks run in this order: empty email, email format, empty password, then
				// network. The first failure shows its alert and stops, so a blank email reports
				// missing fields before any format check.
				email_str=email.getText().toString();
				pwd_str=password.getText().toString();
				
				if(email_str.length()>0)
				{
					if(ConstantMethods.isEmailValid(email_str))
					{
						if(pwd_str.length()>0)
						{
							if(ConstantMethods.isNetworkAvailable(Subscribe.this))
							{
								// A token is needed before logging in; fetch one first if missing
								if(AppConfig.tokenID.length()>0){
									new login_asyntask().execute();
								}
								else{
									new getToken().execute();
								}
							}
							else
							{
								ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),Subscribe.this,"OK");
							}
						}
						else
						{
							ConstantMethods.alertbox("Alert", "Email / Password is missing",Subscribe.this,"Retry");
						}
					}
					else{
						ConstantMethods.alertbox("Alert", "Please enter a valid E-Mail format",Subscribe.this,"Retry");
					}
				}
				else
				{
					ConstantMethods.alertbox("Alert", "Email / Password is missing",Subscribe.this,"Retry");
				}
			}
		});	
		
	}
	
	/**
	 * Fetches a session token with a GET on the token endpoint, stores it in AppConfig.tokenID and
	 * then starts the login.
	 */
	class getToken extends AsyncTask<Void, Void, Void>
	{
		JSONObject jobject;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				jobject=ConstantMethods.getJSONfromURL_get(AppConfig.baseurl+"token");
				
				if(jobject!=null)
				{
					// A response without a token key throws JSONException, which is caught. In
					// that case jobject is non-null but tokenID stays empty, and onPostExecute
					// reports a network error.
					AppConfig.tokenID=jobject.getString("token");
				}
				
			} catch (JSONException exp) {
				exp.printStackTrace();	
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
			if(jobject!=null)
			{
				// login_asyntask reads tokenID when it is constructed, so it is created only here,
				// after the token was stored.
				if(AppConfig.tokenID.length()>0){
					new login_asyntask().execute();
				}
				else{
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),Subscribe.this,"OK");
				}
			}
			else{
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),Subscribe.this,"OK");
			}
		}
	}
	
	/**
	 * Posts the email and password as JSON to the login endpoint. On success it saves the user id
	 * and premium flag, then starts getevents_asyntask.
	 */
	class login_asyntask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built when the task object is created on the UI thread, so AppConfig.tokenID must
		 * already be set; both callers check its length first.
		 */
		String url = AppConfig.baseurl+"login/"+AppConfig.tokenID;
		JSONObject jobj;
		
		@Override
		protected void onPreExecute() {
		
			sub1_dialog.setMessage("Please wait...");
			sub1_dialog.setIndeterminate(true);
			sub1_dialog.setCancelable(false);
			sub1_dialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				JSONObject reqObj=new JSONObject();
				reqObj.put("email", email_str);
				reqObj.put("password", pwd_str);
				
				jobj=ConstantMethods.getJSONfromURL_post(url, reqObj.toString());
				
				if(jobj!=null)
				{
					// UserID and premiumUser are written only when status is true. A false status
					// leaves the earlier values untouched, and onPostExecute shows the server
					// message.
					if(jobj.getBoolean("status")){
						
						AppConfig.UserID=jobj.getString("id");
						AppConfig.premiumUser=jobj.getString("is_premium");
					}
				}
			} catch (JSONException exp) {
				exp.printStackTrace();	
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			sub1_dialog.dismiss();
			if(jobj!=null)
			{
				try {
					if(jobj.getBoolean("status")){
						
						// commit writes the preferences synchronously, so userid and ispremium are
						// stored before the events task is started.
						AppConfig.prefeditor=AppConfig.sharedpref.edit();
						AppConfig.prefeditor.putString("userid", AppConfig.UserID);
						AppConfig.prefeditor.putString("ispremium", AppConfig.premiumUser);
						AppConfig.prefeditor.commit();
					
						if(ConstantMethods.isNetworkAvailable(Subscribe.this))
						{
							// getevents_asyntask builds its URL from AppConfig.UserID at
							// construction, which is why it is created only after the id was set
							// in doInBackground.
							new getevents_asyntask().execute();
						}
						
					}
					else
					{
						// A missing message key throws JSONException, which is caught below, so no
						// dialog appears in that case.
						AlertDialog.Builder alert = new AlertDialog.Builder(Subscribe.this);
						alert.setMessage(jobj.getString("message"));
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
						AlertDialog showAlert = alert.create();
						showAlert.show();
					}
				} catch (JSONException exp) {
					exp.printStackTrace();
				}	
			}
			else
			{
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), Subscribe.this,"OK");
			}
		}		
	}
	/**
	 * Loads the user's chosen event types, favorites and premium flag, then opens Homelistact or
	 * HomeMainact.
	 */
	private class getevents_asyntask extends AsyncTask<Void, Void, Void>
	{
		String url =AppConfig.baseurl+"user/"+AppConfig.tokenID+"/get/"+AppConfig.UserID;
		JSONObject jobs = null;
		@Override
		protected void onPreExecute() {
			
			// Both lists are cleared before each fetch, so they hold only this response's entries.
			AppConfig.event_types_tag.clear();
			AppConfig.event_types_favs.clear();
			
			sub1_dialog.setMessage("Please wait...");
			sub1_dialog.setIndeterminate(true);
			sub1_dialog.setCancelable(false);
			sub1_dialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				jobs = ConstantMethods.getJSONfromURL_get(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			sub1_dialog.dismiss();

			
			if(jobs!=null)
			{
				
				try {
					JSONArray jarr1 = jobs.getJSONArray("event_types");
					JSONArray favs = jobs.getJSONArray("favorites");
					for (int i = 0; i < favs.length(); i++) {
						AppConfig.event_types_favs.add(favs.getString(i));
					}
					// The premium flag from this response replaces the one saved at login, both in
					// memory and in preferences.
					AppConfig.premiumUser=jobs.getString("is_premium");
					AppConfig.prefeditor=AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("ispremium", AppConfig.premiumUser);
					AppConfig.prefeditor.commit();
					
					if(jarr1!=null)
					{
						for(int i=0;i<jarr1.length();i++)
						{
							AppConfig.event_types_tag.add(jarr1.get(i).toString());
						}
						
						// Users with chosen event types go straight to the list screen
						if(jarr1.length()>0)
						{
							AppConfig.choose_list_flag="good";
						}
						else
						{
							AppConfig.choose_list_flag="bad";
						}
					}
				} catch (JSONException exp) {
					exp.printStackTrace();
					// A missing key or a wrong type sends the user to HomeMainact, as if no event
					// types were chosen.
					AppConfig.choose_list_flag="bad";
				}
				
				// After parsing, the screen changes only while the network is available; otherwise
				// the user stays here and sees an alert.
				if(ConstantMethods.isNetworkAvailable(Subscribe.this))
				{
					// Example: an event_types array with two entries sets the flag to "good" and
					// opens Homelistact; an empty array sets it to "bad" and opens HomeMainact.
					if(AppConfig.choose_list_flag.equals("good"))
					{
						Intent my=new Intent(Subscribe.this,Homelistact.class);
						startActivity(my);
						finish();
					}
					else
					{
						Intent my=new Intent(Subscribe.this,HomeMainact.class);
						startActivity(my);
						finish();
					}
				}
				else
				{
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), Subscribe.this,"OK");
				}
				
			}
			else
			{
				// A null response still lets the user in: the flag is set to "bad" and HomeMainact
				// opens without a network check.
				sub1_dialog.dismiss();
				AppConfig.choose_list_flag="bad";
				Intent my=new Intent(Subscribe.this,HomeMainact.class);
				startActivity(my);
				finish();
			}
		}
	}
	
	/**
	 * Back asks for confirmation: OK finishes this activity, and Cancel only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Alert");
		alert.setMessage("Are you sure you want to Exit from the App");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		    	try
		    	{
		    		finish();
		    	}
		    	catch (Exception e) {
		    		e.printStackTrace();
				}
		    }
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

		     @Override
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 dialog.dismiss();
		     }
		});

		AlertDialog showAlert = alert.create();
		showAlert.show();
	}
}
