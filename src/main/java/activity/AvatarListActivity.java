/*
 * Hosts a screen that shows a grid-layout fragment beside a side drawer menu of ten entries, where
 * the tapped position picks the action. onCreate loads the premium flag from shared preferences
 * into AppConfig, fills the parallel label and icon lists the drawer adapter reads, installs a
 * custom action bar whose button toggles the drawer, and adds the fragment on first creation.
 * selectItem routes each tap to another activity, a web page or a confirm dialog. Logout clears
 * the stored user id directly, while unsubscribe runs a background request and clears it only when
 * the server answers with status 1.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvatarListActivity extends Activity
{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ViewGroup actionBarLayout;
	LinearLayout lineList;
	/**
	 * Static and reassigned on every onCreate, so it always refers to the manager of the most
	 * recently created instance.
	 */
	public static FragmentManager fragmentManager;
	/**
	 * Hidden while a logout or unsubscribe dialog is up and shown again on "no" or on failure; it
	 * is created in onCreate, so selectItem relies on onCreate having run first.
	 */
	static LinearLayout innerlayout;
	/**
	 * Kept parallel with menu_img: index i of each list describes the same drawer row, and that
	 * index is the position selectItem receives.
	 */
	private ArrayList<String> menu_list = new ArrayList<String>();
	/**
	 * Public and static; within this class it is only reset to 0 when Event Types is chosen.
	 */
	public static int flag=0;
	/**
	 * Records whether the drawer is taken to be open. No drawer listener is set here, so only the
	 * toggle button and selectItem update it.
	 */
	static boolean dtoggle = false;
	private ArrayList<Integer> menu_img = new ArrayList<Integer>();
	private ListviewAdapter lvadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		fragmentManager = getFragmentManager();

		// Must be assigned before the next line reads it; the empty-string default means the user
		// is treated as non-premium, since selectItem compares the value with "1".
		AppConfig.sharedpref = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		AppConfig.premiumUser=AppConfig.sharedpref.getString("ispremium", "");

		// Insertion order fixes the positions 0 to 9 that selectItem branches on; reordering
		// entries means changing both lists and selectItem together.
		menu_list.add("Change Credentials");
		menu_img.add(R.drawable.msg_icon);
		
		menu_list.add("City Search");
		menu_img.add(R.drawable.city);
		
		menu_list.add("Contact");
		menu_img.add(R.drawable.contact_icon);	
	
		menu_list.add("Event Types");
		menu_img.add(R.drawable.list_icon);
		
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
		menu_img.add(R.drawable.unsubscribe_icon);		

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		lineList = (LinearLayout) findViewById(R.id.left_list);
		

		lvadapter = new ListviewAdapter(AvatarListActivity.this, menu_list,
				menu_img);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);	
		

		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());	

		
		// Inflated with no parent, so the layout params are set explicitly below before the view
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

		ImageButton drawerToggle = (ImageButton) actionBarLayout.findViewById(R.id.appbar_settings);
		drawerToggle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Flips dtoggle and opens or closes the drawer to match; a first tap with dtoggle
				// false opens it.
				if(dtoggle)
				{
					dtoggle = false;

					mDrawerLayout.closeDrawer(lineList);
				}
				else
				{
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}

			}	
		});		

		innerlayout = new LinearLayout(this);
		// After a recreation the fragment manager restores the previous fragment, and replacing it
		// again would throw that restored one away.
		if (savedInstanceState == null)
		{
			fragmentManager.beginTransaction().replace(R.id.content_frame, new AvatarListFragment()).commit();
		}
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}

	
	/**
	 * Maps a drawer position to an action; for example position 7 with premiumUser "1" opens
	 * AvatarActivity, and with any other value opens PayForPremiumActivity.
	 */
	private void selectItem(int position)
	{

		if (position == 0)
		{
			// Change Credential Menu

			Intent in = new Intent(AvatarListActivity.this,ChangeCredentials.class);
			startActivity(in);
		}
		else if (position == 1)
		{
			// City Search Menu
			
			Intent in = new Intent(AvatarListActivity.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://partyhub.example/event/search");
			startActivity(in);

		}
		else  if (position == 2)
		{
			// Contact Menu
			
			Intent in = new Intent(AvatarListActivity.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://partyhub.example/contact");
			startActivity(in);

		}
		else if (position == 3)
		{
			// Event Types Menu
			flag=0;
			// Position 3 checks the item and closes the drawer here, and the common block at the
			// end of the method does the same again.
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
			
			Intent in=new Intent(AvatarListActivity.this,HomeMainact.class);
			startActivity(in);
		}
		else
		{
			// After Favorites starts, the following chain tests 6, 7, 8, 5 and 9, none of which
			// matches, so no second action runs.
			if(position==4)
			{
				// Favorites menu
				
				Intent in=new Intent(AvatarListActivity.this,Favoritesmainact.class);
				startActivity(in);
			}
			
				 if (position == 6)
			{
				// Social Media Menu

				
				Intent in = new Intent(AvatarListActivity.this,SocialMedia.class);
				startActivity(in);

			}
			else if (position == 7)
			{

				// Reads the value cached in onCreate, so a premium change made elsewhere is only
				// seen here after AppConfig.premiumUser is updated.
				if(AppConfig.premiumUser.equalsIgnoreCase("1"))
				{
					// Avatar Menu
					Intent in = new Intent(AvatarListActivity.this,AvatarActivity.class);
					startActivity(in);
					
				}
				else
				{
				
					Intent in = new Intent(AvatarListActivity.this,PayForPremiumActivity.class);
					startActivity(in);
				}
			}

			else if (position == 8)
			{
				// Logout Menu

				final Dialog dialog = new Dialog(AvatarListActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.logout_popup);
				// Neither back nor an outside touch dismisses the dialog, so only the yes and no
				// buttons close it.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);	
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				innerlayout.setVisibility(View.INVISIBLE);
				Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
				yes.setOnClickListener(new OnClickListener()
				{				
					@Override
					public void onClick(View arg0)
					{
						dialog.dismiss();

						// Clears both the in-memory id and the stored one, so a later launch finds
						// no saved user.
						AppConfig.UserID = "";

						AppConfig.prefeditor = AppConfig.sharedpref.edit();
						AppConfig.prefeditor.putString("userid", "");
						AppConfig.prefeditor.commit();

						Intent my = new Intent(AvatarListActivity.this,
								Subscribe.class);
						// Starting Subscribe in a cleared task removes this list from the back
						// stack, so back cannot return to it.
						my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(my);

						finish();

					}
				});
				Button no = (Button) dialog.findViewById(R.id.logout_nobtn);
				no.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View arg0)
					{
						dialog.dismiss();
						innerlayout.setVisibility(View.VISIBLE);
						// Reopens the drawer because the common block below already closed it when
						// the item was tapped.
						dtoggle = true;
						mDrawerLayout.openDrawer(lineList);
					}
				});
				dialog.show();				
			}
			else if (position == 5)
			{
				// List Event Menu
				
				Intent in = new Intent(AvatarListActivity.this, WebLoadActivity.class);
				in.putExtra("loadflag", "https://partyhub.example/how");
				startActivity(in);
			}
			else if (position == 9)
			{
				// Unsubscribe Menu

				final Dialog dialog = new Dialog(AvatarListActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.unsubscribe_popup);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				innerlayout.setVisibility(View.INVISIBLE);
				Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
				yes.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View arg0)
					{
						dialog.dismiss();

						// The request only starts when a network is reported; otherwise the layout
						// is shown again and an alert explains the failure.
						if (ConstantMethods.isNetworkAvailable( AvatarListActivity.this))
						{
							new unsubscribe_asyntask().execute();
						}
						else
						{
							innerlayout.setVisibility(View.VISIBLE);
							ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), AvatarListActivity.this, "OK");
						}

					}
				});

				Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);
				no.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View arg0)
					{
						dialog.dismiss();
						dtoggle = true;
						mDrawerLayout.openDrawer(lineList);
						innerlayout.setVisibility(View.VISIBLE);
					}
				});
				dialog.show();				
			}									
		}
		// Every position except 1 marks the row checked and closes the drawer after its action
		// runs; for 8 and 9 this happens right after dialog.show, so the drawer closes behind the
		// dialog.
		if(position!=1)
		{	
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
		}
	}
	
	
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Built when the task object is created, which happens on the yes tap, so it uses the
		 * token and user id current at that moment.
		 */
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID
				+ "/delete/" + AppConfig.UserID;
		/**
		 * Stays 0 if the request throws, returns null or lacks a status, and onPostExecute treats
		 * any value other than 1 as failure.
		 */
		int status = 0;

		/**
		 * Created in a field initializer, so it is made on the UI thread where the task is
		 * constructed.
		 */
		ProgressDialog h2_dialog = new ProgressDialog(
				AvatarListActivity.this);

		@Override
		protected void onPreExecute()
		{
			h2_dialog.setMessage("Please wait...");
			h2_dialog.setIndeterminate(true);
			h2_dialog.setCancelable(false);
			h2_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);
				if (jobj != null)
				{
					// getInt throws if the key is missing; the catch below leaves status at 0.
					status = jobj.getInt("status");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			h2_dialog.dismiss();
			// The local login is cleared only once the server has deleted the account.
			if (status != 1)
			{
				innerlayout.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error), AvatarListActivity.this, "OK");
				return;
			}
			AppConfig.UserID = "";

			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", "");
			AppConfig.prefeditor.commit();

			// Unlike logout, no task-clearing flags are set; finish removes only this activity.
			Intent my = new Intent(AvatarListActivity.this, Subscribe.class);
			startActivity(my);

			finish();
		}

	}

	
	@Override
	public void onBackPressed()
	{
		try
		{
			// Inspects the front task: if this activity is the only one in it and sits on top, a
			// confirm alert is shown instead of closing.
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

			// An empty task list throws here, and the catch only prints it, so that back press
			// does nothing.
			if (taskList.get(0).numActivities == 1
					&& taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()))
			{
				ConstantMethods.backbtn_alert(AvatarListActivity.this);
			}
			else
			{
				finish();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}
	
	/**
	 * Only inflates the grid layout; attachToRoot is false because the fragment manager attaches
	 * the returned view into content_frame itself.
	 */
	@SuppressLint("ValidFragment")
	public static class AvatarListFragment extends Fragment
	{
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(
					R.layout.activity_avatar_grid, container,
					false);


			return rootView;
		}
	}
}
