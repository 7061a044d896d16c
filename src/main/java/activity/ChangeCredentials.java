/*
 * Runs a screen where the signed-in user changes their email, password or both, inside a
 * side-drawer menu. onCreate loads the premium flag from preferences, fills the drawer's label and
 * icon lists and installs a custom action bar whose button toggles the drawer. It also adds the
 * form fragment on first creation. selectItem handles drawer taps: it opens other activities or
 * web pages, or shows logout and unsubscribe confirmation dialogs. The fragment's validation picks
 * a mode that its save task reads to build the request, and a successful save or unsubscribe
 * clears the stored user id and opens Subscribe.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends the support FragmentActivity but uses the platform Fragment and FragmentManager, so the
 * form fragment goes through getFragmentManager rather than the support manager.
 */
public class ChangeCredentials extends FragmentActivity{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	/**
	 * Static, so it holds the manager from whichever instance ran onCreate last.
	 */
	public static FragmentManager fragmentManager;
	Fragment fragment = null;

	ListviewAdapter lvadapter;

	/**
	 * menu_list and menu_img are parallel: index i in both describes one drawer row, and
	 * selectItem dispatches on that same index, so rows must be added to both lists in matching
	 * order.
	 */
	ArrayList<String> menu_list=new ArrayList<String>();
	ArrayList<Integer> menu_img=new ArrayList<Integer>();
	public static int flag=0;
	/**
	 * Records whether the drawer is taken to be open. The settings button flips it, selectItem
	 * clears it, and the dialog No buttons set it; the button reads this flag rather than asking
	 * the DrawerLayout.
	 */
	boolean dtoggle=false;
	RelativeLayout drawerToggle;
	LinearLayout lineList;
	ViewGroup actionBarLayout;

	/**
	 * Static so that the static nested fragment, which cannot reach this activity's instance
	 * fields, can hand over its root layout. It is assigned in onCreateView, so it refers to the
	 * most recently inflated form; the dialogs hide it and show it again.
	 */
	static LinearLayout changecred_mainll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();

		// Preferences file is named after the package. The premium flag is read once here, so a
		// change made while this activity is alive is not seen until it is recreated.
		AppConfig.sharedpref=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		AppConfig.premiumUser=AppConfig.sharedpref.getString("ispremium", "");

		// Row order fixes the positions 0 to 9 that selectItem tests, so reordering these calls
		// changes what each tap does.
		menu_list.add("Change Credentials");
		menu_img.add(R.drawable.msg_icon);
		menu_list.add("City Search");
		menu_img.add(R.drawable.city);
		menu_list.add("Contact");
		menu_img.add(R.drawable.contact_icon);
		menu_list.add("Event Types");
		menu_img.add(R.drawable.event_types);
		menu_list.add("Favorites");
		menu_img.add(R.drawable.favorite_icon);
		menu_list.add("List Event");
		menu_img.add(R.drawable.listevent);
		menu_list.add("Social Media");
		menu_img.add(R.drawable.star_icon);
		menu_list.add("Upload Avatar");
		menu_img.add(R.drawable.upload_menu);
		menu_list.add("Logout");
		menu_img.add(R.drawable.logout);
		menu_list.add("Unsubscribe");
		menu_img.add(R.drawable.unsubscribe);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		lineList=(LinearLayout)findViewById(R.id.left_list);
		lvadapter = new ListviewAdapter(this,menu_list,menu_img);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);
		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Inflated with no parent, which is why its layout params are set by hand below before it
		// becomes the action bar's custom view.
		actionBarLayout =(ViewGroup)getLayoutInflater().inflate(R.layout.appbar, null);

		// Hides the stock home, title and logo and makes the bar transparent, so only the inflated
		// custom view shows.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);


		LayoutParams lps = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);

		ImageView logo = (ImageView) actionBarLayout.findViewById(R.id.appbar_logo);
		// INVISIBLE rather than GONE keeps the logo's space, so the rest of the bar layout does
		// not shift.
		logo.setVisibility(View.INVISIBLE);

		ImageButton drawerToggle = (ImageButton) actionBarLayout.findViewById(R.id.appbar_settings);
		drawerToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dtoggle==true){
					dtoggle=false;
					mDrawerLayout.closeDrawer(lineList);
				}
				else{
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
				}
			}
		});

		// Only on a fresh start: after recreation the framework restores the fragment already in
		// content_frame, and replacing it again would rebuild the form and lose its restored
		// state.
		if (savedInstanceState == null) {
			fragment = new ChangeCredentials_frag();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Dispatches on the row index set up in onCreate. Position 0 restarts this activity and
	 * finishes the current one, giving an empty form. Positions 1 and 2 pass a page address to
	 * WebLoadActivity under "loadflag", and 5 hands an address to whatever app handles
	 * ACTION_VIEW.
	 */
	private void selectItem(int position) {

		if(position==0){
			Intent in=new Intent(ChangeCredentials.this,ChangeCredentials.class);
			startActivity(in);
			finish();
		}
		else if(position==1){
			Intent in=new Intent(ChangeCredentials.this,WebLoadActivity.class);
			in.putExtra("loadflag", "https://events.example/event/search");
			startActivity(in);
		}
		else if(position==2){
			Intent in=new Intent(ChangeCredentials.this,WebLoadActivity.class);
			in.putExtra("loadflag", "https://events.example/contact");
			startActivity(in);
		}
		else if(position==3){

			flag=0;
			mDrawerList.setItemChecked(position, true);
			dtoggle=false;
			mDrawerLayout.closeDrawer(lineList);
			Intent in=new Intent(ChangeCredentials.this,HomeMainact.class);
			startActivity(in);

		}
		else if(position==4){
			Intent in=new Intent(ChangeCredentials.this,Favoritesmainact.class);
			startActivity(in);
		}
		else if(position==5){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/how")); 
			startActivity(browserIntent);
		}
		else if(position==6){
			Intent in=new Intent(ChangeCredentials.this,SocialMedia.class);
			startActivity(in);
		}
		else if(position==7){
			// premiumUser was read once in onCreate; only "1", in any case, opens the avatar
			// screen, and anything else, including the empty default, goes to the payment screen.
			if(AppConfig.premiumUser.equalsIgnoreCase("1")){
				Intent in=new Intent(ChangeCredentials.this,AvatarActivity.class);
				startActivity(in);
			}
			else{
				Intent in=new Intent(ChangeCredentials.this,PayForPremiumActivity.class);
				startActivity(in);
			}
		}
		else if(position==8){
			// The dialog cannot be cancelled by back or an outside touch, so the form stays hidden
			// until Yes or No is pressed.
			final Dialog dialog = new Dialog(ChangeCredentials.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			changecred_mainll.setVisibility(View.INVISIBLE);
			Button yes=(Button)dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					// Clears the user id both in memory and in preferences; commit writes
					// synchronously, so the cleared value is stored before the next screen starts.
					AppConfig.UserID="";

					AppConfig.prefeditor=AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", "");
					AppConfig.prefeditor.commit();
					Intent my=new Intent(ChangeCredentials.this,Subscribe.class);
					// NEW_TASK with CLEAR_TASK removes every activity in the task, so back from
					// Subscribe cannot return to signed-in screens.
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);
					finish();
				}
			});

			Button no=(Button)dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					changecred_mainll.setVisibility(View.VISIBLE);
					// Puts the user back in the open drawer they chose Logout from, and keeps
					// dtoggle in step with it.
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			});
			dialog.show();
		}
		else if(position==9){
			final Dialog dialog = new Dialog(ChangeCredentials.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			changecred_mainll.setVisibility(View.INVISIBLE);
			Button yes=(Button)dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The network check comes before the task starts; with no network, the form is
					// shown again and only an alert appears.
					if (ConstantMethods.isNetworkAvailable(ChangeCredentials.this)) {
						new unsubscribe_asyntask().execute();
					} else {
						changecred_mainll.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert",getResources().getString(R.string.network_error),ChangeCredentials.this,"OK");
					}
				}
			});

			Button no=(Button)dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
					changecred_mainll.setVisibility(View.VISIBLE);
				}
			});
			dialog.show();
		}

		// Every row except 1 is marked checked and closes the drawer, so tapping City Search
		// leaves the drawer open. For rows 8 and 9 the drawer closes behind the dialog, and the No
		// buttons reopen it.
		if(position!=1){
			mDrawerList.setItemChecked(position, true);
			dtoggle=false;
			mDrawerLayout.closeDrawer(lineList);
		}
	}

	@SuppressLint("ValidFragment")
	public static class ChangeCredentials_frag extends Fragment{

		EditText email,cnfemail,pwd,cnfpwd;
		Button change;
		// 3: email and password, 2: email only, 1: password only
		int check=0;
		/**
		 * Filled on the UI thread at each click and read later by save_asyntask on its background
		 * thread.
		 */
		String str_email,str_cnfemail,str_pwd,str_cnfpwd;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.changecredentials, container,false);
			changecred_mainll=(LinearLayout)rootView.findViewById(R.id.changecred_mainll);
			email=(EditText)rootView.findViewById(R.id.changecredentials_email);
			email.setTypeface(AppConfig.face);
			cnfemail=(EditText)rootView.findViewById(R.id.changecredentials_conemail);
			cnfemail.setTypeface(AppConfig.face);
			pwd=(EditText)rootView.findViewById(R.id.changecredentials_password);
			pwd.setTypeface(AppConfig.face);
			cnfpwd=(EditText)rootView.findViewById(R.id.changecredentials_confirmpwd);
			cnfpwd.setTypeface(AppConfig.face);
			change=(Button)rootView.findViewById(R.id.changecredentials_changebtn);

			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					str_email=email.getText().toString();
					str_cnfemail=cnfemail.getText().toString();
					str_pwd=pwd.getText().toString();
					str_cnfpwd=cnfpwd.getText().toString();

					if(str_email.length()>0 && str_pwd.length()>0){
						check=3;
					}else if(str_email.length()>0){
						check=2;
					}else if(str_pwd.length()>0){
						check=1;
					}
					if(check==3){
						if(ConstantMethods.isEmailValid(str_email)){
							if(str_cnfemail.length()>0){
								if(str_email.equalsIgnoreCase(str_cnfemail)){
									if(str_pwd.length()>0){
										if(str_cnfpwd.length()>0){
											if(str_pwd.equals(str_cnfpwd)){
												if (ConstantMethods.isNetworkAvailable(getActivity())) {
													new save_asyntask().execute();
												} else {
													ConstantMethods.alertbox("Alert",getResources().getString(R.string.network_error),getActivity(),"OK");
												}
											}else{
												ConstantMethods.alertbox("Alert","Passwords do not match, Please try again.",getActivity(),"Retry");
											}
										}
										else{
											ConstantMethods.alertbox("Alert","Passwords do not match, Please try again.",getActivity(),"Retry");
										}
									}
									else{
										ConstantMethods.alertbox("Alert","Passwords do not match, Please try again.",getActivity(),"Retry");
									}
								}else{
									ConstantMethods.alertbox("Alert","Emails do not match. Please try again.",getActivity(),"Retry");
								}
							}
							else{
								ConstantMethods.alertbox("Alert","Email id is not valid, Please try again",getActivity(),"Retry");
							}

						}
						else{
							ConstantMethods.alertbox("Alert","Please enter a valid E-Mail format",getActivity(),"Retry");
						}
					}

					else if(check==2){
						if(ConstantMethods.isEmailValid(str_email)){
							if(str_cnfemail.length()>0){
								if(str_email.equalsIgnoreCase(str_cnfemail)){
									if (ConstantMethods.isNetworkAvailable(getActivity())) {
										new save_asyntask().execute();
									} else {
										ConstantMethods.alertbox("Alert",getResources().getString(R.string.network_error),getActivity(),"OK");
									}
								}else{
									ConstantMethods.alertbox("Alert","Emails do not match. Please try again.",getActivity(),"Retry");
								}
							}
							else{
								ConstantMethods.alertbox("Alert","Emails do not match. Please try again.",getActivity(),"Retry");
							}
						}
						else{
							ConstantMethods.alertbox("Alert","Please enter a valid E-Mail format",getActivity(),"Retry");
						}
					}

					else if(check==1){
						if(str_cnfpwd.length()>0){
							if(str_pwd.equals(str_cnfpwd)){
								if (ConstantMethods.isNetworkAvailable(getActivity())) {
									new save_asyntask().execute();
								} else {
									ConstantMethods.alertbox("Alert",getResources().getString(R.string.network_error),getActivity(),"OK");
								}
							}else{
								ConstantMethods.alertbox("Alert","Passwords do not match, Please try again.",getActivity(),"Retry");
							}
						}
						else{
							ConstantMethods.alertbox("Alert","Passwords do not match, Please try again.",getActivity(),"Retry");
						}
					}
				}
			});
			return rootView;
		}

		/**
		 * A non-static inner class, so it reads the fragment's check and input strings directly.
		 * Its field initialisers run when the task is constructed, which fixes the URL and the
		 * dialog's context at that moment.
		 */
		class save_asyntask extends AsyncTask<Void, Void, Void> {
			JSONObject jobj;
			ProgressDialog c11_dialog = new ProgressDialog(getActivity());
			/**
			 * Put together from the base address, the token and the user id that AppConfig holds
			 * when the task is constructed.
			 */
			String url=AppConfig.baseurl+"user/"+AppConfig.tokenID+"/save/"+AppConfig.UserID;

			@Override
			protected void onPreExecute() {
				c11_dialog.setMessage("Please wait...");
				c11_dialog.setIndeterminate(true);
				c11_dialog.setCancelable(false);
				c11_dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {

					JSONObject reqObj = new JSONObject();
					// The body carries only the fields for the mode; with check=1 it is
					// {"password": "..."} with no email key.
					if(check==3){
						reqObj.put("email", str_email);
						reqObj.put("password", str_pwd);
					}else if(check==2){
						reqObj.put("email", str_email);
					}else if(check==1){
						reqObj.put("password", str_pwd);
					}

					// Any exception here leaves jobj null, which onPostExecute reports as a
					// network error.
					jobj=ConstantMethods.getJSONfromURL_post(url, reqObj.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A fragment whose screen was left or rebuilt meanwhile has no window to use.
				if(!isAdded()){
					return;
				}
				c11_dialog.dismiss();
				// Reset whatever the outcome, so the next click works out the mode again from the
				// fields.
				check=0;
				try{
					if(jobj!=null){
						// A true status shows the server's message, then signs the user out
						// locally and moves to Subscribe; a false status shows the server's
						// message and keeps the form.
						if(jobj.getBoolean("status")==true){

							Toast.makeText(getActivity(), jobj.getString("message"), Toast.LENGTH_LONG).show();

							AppConfig.UserID="";

							AppConfig.prefeditor=AppConfig.sharedpref.edit();
							AppConfig.prefeditor.putString("userid", "");
							AppConfig.prefeditor.commit();
							Intent my=new Intent(getActivity(),Subscribe.class);
							startActivity(my);
							getActivity().finish();
						}else{
							ConstantMethods.alertbox("Alert",jobj.getString("message"),getActivity(),"OK");
						}
					}else{
						ConstantMethods.alertbox("Alert",getResources().getString(R.string.network_error),getActivity(),"OK");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * An inner class of the activity, so onPostExecute can call startActivity and finish and
	 * change changecred_mainll directly. It deletes the account by a GET request to the delete
	 * path.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void> {
		String urlString=AppConfig.baseurl+"user/"+AppConfig.tokenID+"/delete/"+AppConfig.UserID;
		/**
		 * Stays 0 when the request fails, returns null or throws, which sends onPostExecute down
		 * the failure path.
		 */
		int status=0;
		ProgressDialog c1_dialog = new ProgressDialog(ChangeCredentials.this);

		@Override
		protected void onPreExecute() {
			c1_dialog.setMessage("Please wait...");
			c1_dialog.setIndeterminate(true);
			c1_dialog.setCancelable(false);
			c1_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// getInt throws when "status" is missing or not numeric; the catch below leaves
				// status at 0.
				JSONObject jobj=ConstantMethods.getJSONfromURL_get(urlString);
				if(jobj!=null){
					status=jobj.getInt("status");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			c1_dialog.dismiss();
			// Only a deleted account (status 1) signs the user out; anything else keeps them here.
			if(status!=1){
				changecred_mainll.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert",getResources().getString(R.string.unsubscribe_error),ChangeCredentials.this,"OK");
				return;
			}

			// Same local sign-out as logout: the user id is cleared in memory and in preferences
			// before Subscribe starts.
			AppConfig.UserID="";
			AppConfig.prefeditor=AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", "");
			AppConfig.prefeditor.commit();
			Intent my=new Intent(ChangeCredentials.this,Subscribe.class);
			startActivity(my);
			finish();
		}

	}

}
