/*
 * Shows a web page inside a WebView, with a side drawer menu for account and navigation actions.
 * onCreate reads the page URL from the starting intent into the static flagVal, builds the drawer
 * and a custom action bar, and adds WebLoadFragment. That fragment's onCreateView hands the
 * WebView and innerlayout back to this activity and loads flagVal. Drawer clicks reach selectItem,
 * which loads another URL into that WebView, starts another screen, or asks to log out or
 * unsubscribe; unsubscribing runs unsubscribe_asyntask against the server. Login state lives in
 * static AppConfig fields and the app's private shared preferences.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebLoadActivity extends Activity {

	/**
	 * Static, so it is shared by all instances and reassigned by each onCreate.
	 */
	public static FragmentManager fragmentManager;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * menu_list and menu_img are filled in step, so index i gives both the label and the icon that
	 * ListviewAdapter shows for row i.
	 */
	private ArrayList<String> menu_list=new ArrayList<String>();
	private ArrayList<Integer> menu_img=new ArrayList<Integer>();
	private ListviewAdapter lvadapter;

	private ViewGroup actionBarLayout; 
	/**
	 * Public and static; this class only resets it to 0 when Event Types is chosen.
	 */
	static public int flag=0;
	/**
	 * Static state of the drawer toggle: true after the action bar button opened the drawer, and
	 * reset to false whenever this class closes it.
	 */
	static boolean dtoggle=false;
	WebView webview;
	ProgressDialog sub1_dialog;
	// URL to load, passed in through the "loadflag" extra
	static String flagVal="0";
	LinearLayout lineList,innerlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		Bundle b=getIntent().getExtras();
		// Expects extras holding a "loadflag" string with the URL; it is kept in the static field
		// that the fragment loads.
		flagVal=b.getString("loadflag");
		
		AppConfig.sharedpref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// A missing preference gives an empty string, which selectItem treats as not premium.
		AppConfig.premiumUser=AppConfig.sharedpref.getString("ispremium", "");
		
		fragmentManager = getFragmentManager();
		sub1_dialog = new ProgressDialog(this);
				
		
		menu_list.add("Change Credentials"); menu_img.add(R.drawable.msg_icon);
		menu_list.add("City Search");menu_img.add(R.drawable.city);
		menu_list.add("Contact");menu_img.add(R.drawable.contact_icon);
		menu_list.add("Event Types");menu_img.add(R.drawable.event_types);
		menu_list.add("Favorites");menu_img.add(R.drawable.favorite_icon);
		menu_list.add("List Event");menu_img.add(R.drawable.listevent);
		menu_list.add("Social Media"); menu_img.add(R.drawable.star_icon);
		menu_list.add("Upload Avatar"); menu_img.add(R.drawable.upload_menu);
		menu_list.add("Logout"); menu_img.add(R.drawable.logout);
		menu_list.add("Unsubscribe"); menu_img.add(R.drawable.unsubscribe);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		lineList= (LinearLayout)findViewById(R.id.left_list);
		
		lvadapter = new ListviewAdapter(this,menu_list,menu_img);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Because it is inflated without a parent, its layout params are set by hand before it
		// becomes the custom action bar view.
		actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.appbar, null);


		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);


		ImageButton drawerToggle=(ImageButton)actionBarLayout.findViewById(R.id.appbar_settings);
		drawerToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(dtoggle)
				{
					dtoggle=false;
					mDrawerLayout.closeDrawer(lineList);
				}
				else
				{
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
				}
			}

		});
		

		// On recreation the framework restores the existing fragment, so a new one is added only
		// on first creation. This fragment sets webview and innerlayout, which selectItem needs.
		if (savedInstanceState == null) {
			Fragment fragment =  new WebLoadFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
		

		
	}
	


	// Positions follow the order of menu_list
	private void selectItem(int position) {
			
		// Each position either loads a page into webview (1, 2, 5), starts another activity (0, 3,
		// 4, 6, 7) or opens a confirmation dialog (8, 9). webview and innerlayout come from
		// WebLoadFragment, so its view must exist before a menu click.
		if(position==0)
		{
			Intent in=new Intent(WebLoadActivity.this,ChangeCredentials.class);
			startActivity(in);
		}
		else if(position==1)
		{
			try
			{
				webview.loadUrl("https://portal.example/event/search");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(position==2)
		{
			try
			{
				webview.loadUrl("https://portal.example/contact");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(position==3)
		{
			// Event Types closes the drawer itself before starting HomeMainact; the shared block
			// at the end repeats the same steps.
			flag=0;
			mDrawerList.setItemChecked(position, true);
			dtoggle=false;
			mDrawerLayout.closeDrawer(lineList);
			
				Intent in = new Intent(WebLoadActivity.this, HomeMainact.class);
				startActivity(in);

		}
		else if(position==4)
		{
			
			Intent in=new Intent(WebLoadActivity.this,Favoritesmainact.class);
			startActivity(in);
		}
		else if(position==6)
		{
			Intent in=new Intent(WebLoadActivity.this,SocialMedia.class);
			startActivity(in);
		}
		else if(position==7)
		{
			// "1" in any letter case opens AvatarActivity; any other value, including the empty
			// default, opens PayForPremiumActivity.
			if(AppConfig.premiumUser.equalsIgnoreCase("1")) {
				Intent in = new Intent(WebLoadActivity.this, AvatarActivity.class);
				startActivity(in);
			}
			else{
				Intent in = new Intent(WebLoadActivity.this, PayForPremiumActivity.class);
				startActivity(in);
			}
		}
		else if(position==8)
		{
			// Back and outside touches cannot dismiss this dialog, so only Yes or No end it.
			// innerlayout stays hidden while it is open.
			final Dialog dialog=new Dialog(WebLoadActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);	
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			innerlayout.setVisibility(View.INVISIBLE);
			
			Button yes=(Button)dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					
					AppConfig.UserID="";
					
					// Only userid is cleared in preferences; the premium flag and the token are
					// left as they are.
					AppConfig.prefeditor=AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", AppConfig.UserID);
					AppConfig.prefeditor.commit();
					
					
	    			Intent my = new Intent(WebLoadActivity.this, Subscribe.class);
	    			// NEW_TASK with CLEAR_TASK drops every activity of the current task, so back
	    			// from the login screen cannot return here.
	    			my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    			startActivity(my);
					
				}
			});
			Button no=(Button)dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cancelling restores innerlayout and reopens the drawer, which the shared
					// block below closed when the dialog appeared.
					dialog.dismiss();
					innerlayout.setVisibility(View.VISIBLE);
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			});
			dialog.show();
			
		}
		else if(position==5)
		{
			try
			{
				webview.loadUrl("https://portal.example/how");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(position==9)
		{
			final Dialog dialog=new Dialog(WebLoadActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);	
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			innerlayout.setVisibility(View.INVISIBLE);
			
			Button yes=(Button)dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					
					// The account is deleted only when a connection is available; otherwise
					// innerlayout is restored and an alert is shown.
					if(ConstantMethods.isNetworkAvailable(WebLoadActivity.this))
					{
						new unsubscribe_asyntask().execute();
					}
					else
					{
						innerlayout.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), WebLoadActivity.this,"OK");
					}
				}
			});
			Button no=(Button)dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
					innerlayout.setVisibility(View.VISIBLE);
				}
			});
			dialog.show();
		}
		
		// dialog.show() returns at once, so for 8 and 9 this closes the drawer while the dialog is
		// still up. Position 1 leaves the drawer open and unchecked.
		if(position!=1){
			mDrawerList.setItemChecked(position, true);
			dtoggle=false;
			mDrawerLayout.closeDrawer(lineList);
		}

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
		}
	}
	
	
	/**
	 * Requests deletion of the current user through a GET. On status 1 it clears the stored user
	 * id and returns to Subscribe.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built at construction from the current tokenID and UserID, so the id must still be set
		 * when the Yes button creates this task.
		 */
		String urlString=AppConfig.baseurl+"user/"+AppConfig.tokenID+"/delete/"+AppConfig.UserID;
		/**
		 * Starts at 0 and stays there when the response is null or parsing throws, which sends
		 * onPostExecute down the error path.
		 */
		int status=0;
		ProgressDialog h2_dialog=new ProgressDialog(WebLoadActivity.this);

		@Override
		protected void onPreExecute() {
			
			h2_dialog.setMessage("Please wait...");
			h2_dialog.setIndeterminate(true);
			h2_dialog.setCancelable(false);
			h2_dialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
				JSONObject jobj=ConstantMethods.getJSONfromURL_get(urlString);
				
				if(jobj!=null)
				{
					status=jobj.getInt("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) { 
			h2_dialog.dismiss();
				// Example: a response {"status":1} goes on to sign out. Status 0, a missing key or
				// no response shows unsubscribe_error and keeps the user here.
				if(status!=1)
				{
					innerlayout.setVisibility(View.VISIBLE);
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error), WebLoadActivity.this,"OK");
					return;
				}
				AppConfig.UserID="";
				
				AppConfig.prefeditor=AppConfig.sharedpref.edit();
				AppConfig.prefeditor.putString("userid", "");
				AppConfig.prefeditor.commit();
			
				
				// Unlike logout, this starts Subscribe without clearing the task and only finishes
				// this activity.
				Intent my=new Intent(WebLoadActivity.this,Subscribe.class);
				startActivity(my);
				finish();
			
		}
		
	}
	
	
	/**
	 * Must be hosted by WebLoadActivity, since onCreateView casts its activity and writes into its
	 * fields.
	 */
	@SuppressLint("ValidFragment")
	public static class WebLoadFragment extends Fragment {
			
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.weblayout, container, false);
			final WebLoadActivity activity = (WebLoadActivity) getActivity();
			
			// A fresh layout is created each time the view is created and assigned to the
			// activity, which hides and shows it around the logout and unsubscribe dialogs.
			activity.innerlayout=new LinearLayout(getActivity());
			activity.innerlayout.setOrientation(LinearLayout.VERTICAL);

			activity.webview=(WebView)rootView.findViewById(R.id.loadweb);
			activity.webview.getSettings().setJavaScriptEnabled(true);
			activity.webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			final AlertDialog alertDialog =
					new AlertDialog.Builder(getActivity()).create();

			// The activity's progress dialog stays up until onPageFinished runs for the first
			// page.
			activity.sub1_dialog.setMessage("Please wait...");
			activity.sub1_dialog.setIndeterminate(true);
			activity.sub1_dialog.setCancelable(false);
			activity.sub1_dialog.show();

			activity.webview.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in the same view and returning true keeps navigation inside
					// this WebView instead of handing links to another app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished fires for every page, so the isShowing check makes later page
					// loads skip the dismiss.
					if(activity.sub1_dialog.isShowing())
					activity.sub1_dialog.dismiss();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					// Each error is reported twice: as a toast, and in one AlertDialog that is
					// reused for every error and whose OK button only closes it.
					Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
					alertDialog.setTitle("Error");
					alertDialog.setMessage(description);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();
				}
				
			});
			// flagVal is static, so this loads the URL from the most recent
			// WebLoadActivity.onCreate.
			activity.webview.loadUrl(flagVal); 



			return rootView;
		}
	}
	
	/**
	 * Back confirms exit through ConstantMethods.backbtn_alert only when this activity is the only
	 * one in the front task; otherwise it just finishes.
	 */
	@Override
	public void onBackPressed() {
		
		try
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			
		    // Only the first entry, the task currently in front, is examined; if any step here
		    // throws, the back press has no effect.
		    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
		    
	        // Ask before leaving when this is the last activity in the task
	        if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals( this.getClass().getName())) 
	        {
	        	ConstantMethods.backbtn_alert(WebLoadActivity.this);
	        	
	        } else {
	        	finish();
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
