/*
 * Shows the promotional-code text held in AppConfig.PromoCode. onCreate builds the shared
 * innerlayout and, on first creation only, adds PromCodeFragment, which stores its TextViews in
 * the hosting activity's fields and picks which one shows the text. selectItem routes drawer
 * positions to other screens, a logout prompt or an account-delete confirmation;
 * unsubscribe_asyntask signs the user out only when the reply's status is 1. Back press asks
 * before leaving when this is the only activity in the task, and otherwise finishes.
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
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PromoCode extends Activity
{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	public static int flag = 0;
	public static FragmentManager fragmentManager;
	/**
	 * Built in onCreate; selectItem hides it while a popup is open and shows it again when the
	 * popup is declined or its action fails.
	 */
	static LinearLayout innerlayout;
	/**
	 * Set true when a popup's No button reopens the drawer, and false whenever selectItem closes
	 * it.
	 */
	static boolean dtoggle = false;
	static String flagVal = "0";

	private ArrayList<String> menu_list = new ArrayList<String>();
	private ArrayList<Integer> menu_img = new ArrayList<Integer>();
	private ListviewAdapter lvadapter;
	private ViewGroup actionBarLayout;
	Button btnPromo;
	/**
	 * Filled by PromCodeFragment.onCreateView from its inflated layout.
	 */
	TextView txtTitle, txtinvalid, txtvalid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		// Created before the fragment is added, so selectItem's popups always have a layout to
		// hide and show.
		innerlayout = new LinearLayout(this);
		// On recreation the framework restores the fragment itself, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null)
		{
			Fragment fragment = new PromCodeFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	@SuppressLint("ValidFragment")
	public static class PromCodeFragment extends Fragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{

			View rootView = inflater.inflate(R.layout.activity_promo_code, container, false);
			// The cast requires PromoCode as the host; any other activity would throw
			// ClassCastException here.
			PromoCode activity = (PromoCode) getActivity();
			activity.txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
			TextView txtvalid = activity.txtvalid = (TextView) rootView.findViewById(R.id.txtvalid);
			TextView txtinvalid = activity.txtinvalid = (TextView) rootView.findViewById(R.id.txtinvalid);

			// AppConfig.PromoCode must be non-null. Text containing the fixed no-code sentence
			// goes to txtinvalid; anything else, e.g. "SAVE10", goes to txtvalid.
			if (AppConfig.PromoCode.contains("There is no promotional code for this event."))
			{
				txtinvalid.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
				txtvalid.setVisibility(View.INVISIBLE);
				txtinvalid.setText(AppConfig.PromoCode);

			}
			else
			{
				txtinvalid.setVisibility(View.INVISIBLE);
				txtvalid.setVisibility(View.VISIBLE);

				txtvalid.setText(AppConfig.PromoCode);
			}
			return rootView;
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
	 * Positions 0 to 9 each have a branch; any other position only runs the final check-and-close
	 * block. Popup buttons for 8 and 9 act after this method has already closed the drawer.
	 */
	private void selectItem(int position)
	{
		if (position == 0)
		{
			Intent in = new Intent(PromoCode.this, ChangeCredentials.class);
			startActivity(in);
		}
		else if (position == 1)
		{
			Intent in = new Intent(PromoCode.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/event/search");
			startActivity(in);
		}
		else if (position == 2)
		{
			Intent in = new Intent(PromoCode.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/contact");
			startActivity(in);
		}
		else if (position == 3)
		{
			flag = 0;
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent in = new Intent(PromoCode.this, HomeMainact.class);
			startActivity(in);
		}
		else if (position == 4)
		{
			Intent in = new Intent(PromoCode.this, Favoritesmainact.class);
			startActivity(in);
		}
		else if (position == 6)
		{
			Intent in = new Intent(PromoCode.this, SocialMedia.class);
			startActivity(in);

		}
		else if (position == 7)
		{
			// Opens the avatar screen without checking the premium flag.
			Intent in = new Intent(PromoCode.this, AvatarActivity.class);
			startActivity(in);
		}
		else if (position == 8)
		{

			final Dialog dialog = new Dialog(PromoCode.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			innerlayout.setVisibility(View.INVISIBLE);
			Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					AppConfig.UserID = "";
					AppConfig.prefeditor = AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", AppConfig.UserID);
					AppConfig.prefeditor.commit();
					Intent my = new Intent(PromoCode.this, Subscribe.class);
					// Clears the whole task and also finishes this activity, so back cannot return
					// to signed-in screens.
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);
					finish();
				}
			});

			Button no = (Button) dialog.findViewById(R.id.logout_nobtn);

			no.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					innerlayout.setVisibility(View.VISIBLE);
					dtoggle = true;
					// Runs after selectItem has closed the drawer, so declining reopens it.
					mDrawerLayout.openDrawer(mDrawerList);

				}
			});

			dialog.show();

		}
		else if (position == 5)
		{
			Intent in = new Intent(PromoCode.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/how");
			startActivity(in);
		}
		else if (position == 9)
		{
			final Dialog dialog = new Dialog(PromoCode.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			innerlayout.setVisibility(View.INVISIBLE);
			Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

					boolean check = ConstantMethods.isNetworkAvailable(PromoCode.this);
					if (check)
					{

						// An AsyncTask can execute only once, so each confirmation builds a new
						// one.
						new unsubscribe_asyntask().execute();
					}
					else
					{
						innerlayout.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
								PromoCode.this, "OK");

					}

				}
			});

			Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);

			no.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					dtoggle = true;
					mDrawerLayout.openDrawer(mDrawerList);
					innerlayout.setVisibility(View.VISIBLE);

				}
			});
			dialog.show();
		}
		// Position 1 leaves the drawer open and the item unchecked; every other position checks
		// the item and closes the drawer.
		if (position != 1)
		{
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * Sends the account-delete request and, once the server has deleted the account, signs the
	 * user out.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built at construction, so the token and user ID current at confirmation time are used.
		 */
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID + "/delete/" + AppConfig.UserID;
		/**
		 * Stays 0 when the request throws, returns null or lacks an int "status", which
		 * onPostExecute treats as failure.
		 */
		int status = 0;
		private ProgressDialog h2_dialog = new ProgressDialog(PromoCode.this);

		@Override
		protected void onPreExecute()
		{
			h2_dialog.setMessage("Please wait...");
			h2_dialog.setIndeterminate(true);
			h2_dialog.setCancelable(false);
			h2_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);

				if (jobj != null)
				{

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

			// Only a deleted account (status 1) signs the user out.
			if (status != 1)
			{
				// Restores the layout that the confirmation popup hid before reporting the error.
				innerlayout.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error), PromoCode.this, "OK");
				return;
			}
			// Signs out by storing an empty user ID, then opens the subscribe screen and finishes
			// only this activity.
			AppConfig.UserID = "";
			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", AppConfig.UserID);
			AppConfig.prefeditor.commit();
			Intent my = new Intent(PromoCode.this, Subscribe.class);
			startActivity(my);
			finish();
		}

	}

	@Override
	public void onBackPressed()
	{
		try
		{

			ActivityManager am = null;

			am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			// Element 0 is read as the current task; an empty list throws and ends in the catch
			// below.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

			// Ask before leaving when this is the only activity left in the task
			if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(getClass().getName()))
			{
				ConstantMethods.backbtn_alert(this);

			}
			else
			{
				finish();
			}

		}
		catch (Exception e)
		{
			// Any failure leaves the activity open, since neither finish nor the prompt is
			// reached.
			e.printStackTrace();
		}
	}

}
