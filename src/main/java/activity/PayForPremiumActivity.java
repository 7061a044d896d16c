/*
 * Shows the premium-upgrade screen. onCreate loads the stored premium flag into AppConfig and, on
 * first creation only, puts a PremiumFragment in the content frame. The fragment's button checks
 * the network and runs Premium_async, which asks the server for an upgrade link; when the reply's
 * status is true, the prompt layout is swapped for a WebView that loads that link. Views and the
 * progress dialog sit in static fields, so the fragment and its callbacks reach whatever the
 * latest onCreate and onCreateView stored. selectItem routes drawer positions to other screens, a
 * logout prompt, or an account-delete task that signs the user out when the reply's status is 1.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForPremiumActivity extends FragmentActivity
{

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Static, so the value is shared by every instance; selectItem sets it back to 0 when position
	 * 3 is chosen.
	 */
	public static int flag = 0;
	public static FragmentManager fragmentManager;

	/**
	 * Created in onCreate and shared by Premium_async and its WebViewClient; a new onCreate
	 * replaces it, so it always belongs to the latest instance of this screen.
	 */
	static ProgressDialog sub1_dialog;
	static WebView webView;
	/**
	 * Filled by the fragment's onCreateView with a fresh LinearLayout; selectItem hides it while a
	 * popup is open and shows it again when the popup is declined or its action fails.
	 */
	static LinearLayout innerlayout;
	static RelativeLayout relprem, relweb;

	/**
	 * Set true when a popup's No button reopens the drawer, and false whenever selectItem closes
	 * it.
	 */
	static boolean dtoggle = false;

	private ArrayList<String> menu_list = new ArrayList<String>();
	private ArrayList<Integer> menu_img = new ArrayList<Integer>();
	private ListviewAdapter lvadapter;
	private ViewGroup actionBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		sub1_dialog = new ProgressDialog(this);

		// Must run before anything reads or edits AppConfig.sharedpref; the logout and delete
		// paths both write "userid" through it.
		AppConfig.sharedpref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Defaults to an empty string when no flag is stored; position 7 opens the avatar screen
		// only when this equals "1", ignoring case.
		AppConfig.premiumUser = AppConfig.sharedpref.getString("ispremium", "");
		// On recreation the framework restores the fragment itself, so adding it again here would
		// stack a second copy.
		if (savedInstanceState == null)
		{
			Fragment fragment = new PremiumFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the spinner's window from outliving this activity.
		sub1_dialog.dismiss();
		super.onDestroy();
	}

	@SuppressLint("ValidFragment")
	public static class PremiumFragment extends Fragment
	{
		/**
		 * Runs the upgrade request off the main thread; the spinner is shown before, and the reply
		 * decides between the WebView and an alert afterwards.
		 */
		private class Premium_async extends AsyncTask<Void, Void, Void>
		{

			/**
			 * Built when the task is constructed, i.e. at click time, so the current token and
			 * user ID are used: base + "upgrade/" + token + "/" + userId.
			 */
			String url = AppConfig.baseurl + "upgrade/" + AppConfig.tokenID + "/" + AppConfig.UserID;
			JSONObject jsonObject;
			String webUrl;

			@Override
			protected void onPreExecute()
			{
				sub1_dialog.setMessage("Please wait...");
				sub1_dialog.setIndeterminate(true);
				sub1_dialog.setCancelable(false);
				sub1_dialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0)
			{
				try
				{
					// A null reply leaves jsonObject null, which onPostExecute reports as a
					// network error; any exception is printed and swallowed here.
					jsonObject = ConstantMethods.getJSONfromURL_get(url);
					if (jsonObject != null)
					{
						webUrl = jsonObject.getString("upgrade_lnk");
					}
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}

				return null;
			}

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			protected void onPostExecute(Void result)
			{
				// A fragment that was detached meanwhile (screen left or rebuilt) shows nothing;
				// its screen's onDestroy has already dismissed the spinner.
				if (!isAdded())
				{
					return;
				}
				sub1_dialog.dismiss();
				if (jsonObject != null)
				{

					try
					{
						// A missing or non-boolean "status" throws JSONException and lands in the
						// catch below.
						if (jsonObject.getBoolean("status"))
						{
							relweb.setVisibility(View.VISIBLE);
							relprem.setVisibility(View.GONE);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
							// Built once, before the client is set, so onReceivedError can fill
							// and show this single dialog.
							final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

							// The spinner is shown again to cover the page load; onPageFinished
							// takes it down.
							sub1_dialog.setMessage("Please wait...");
							sub1_dialog.setIndeterminate(true);
							sub1_dialog.setCancelable(false);
							sub1_dialog.show();
							webView.setWebViewClient(new WebViewClient()
							{
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url)
								{
									// Loading the URL here and returning true keeps every
									// navigation inside this WebView instead of handing it to
									// another app.
									view.loadUrl(url);
									return true;
								}

								@Override
								public void onPageFinished(WebView view, final String url)
								{
									// onPageFinished fires for each page, including later
									// navigations, so the guard avoids dismissing a dialog that is
									// no longer showing.
									if (sub1_dialog.isShowing())
									{
										sub1_dialog.dismiss();
									}
								}

								@Override
								public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
								{
									// The error is shown twice, as a toast and in the alert
									// dialog.
									Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
									alertDialog.setTitle("Error");
									alertDialog.setMessage(description);
									alertDialog.setButton("OK", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// The OK button does nothing beyond the default
											// dismissal of the dialog.
											return;
										}
									});
									alertDialog.show();
								}
							});

							webView.loadUrl(webUrl);
						}
						else
						{
							// A false status keeps the upgrade prompt in view and reports an
							// invalid account.
							relweb.setVisibility(View.GONE);
							relprem.setVisibility(View.VISIBLE);
							ConstantMethods.alertbox("Alert", getResources().getString(R.string.Invalid_Account),
									getActivity(), "OK");
						}
					}
					catch (JSONException exp)
					{
						exp.printStackTrace();
					}
				}
				else
				{
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), getActivity(),
							"OK");
				}
			}
		}

		/**
		 * Static, so it holds the button from the most recently created view.
		 */
		static Button btnPremium;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.updatepremium, container, false);
			innerlayout = new LinearLayout(getActivity());
			innerlayout.setOrientation(LinearLayout.VERTICAL);

			btnPremium = (Button) rootView.findViewById(R.id.btnPremium);
			relprem = (RelativeLayout) rootView.findViewById(R.id.relPrem);
			webView = (WebView) rootView.findViewById(R.id.webPremium);
			relweb = (RelativeLayout) rootView.findViewById(R.id.relweb);

			btnPremium.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Without a network only the alert is shown and no request is made.
					boolean check = ConstantMethods.isNetworkAvailable(getActivity());
					if (check)
					{

						// An AsyncTask can execute only once, so each click builds a new one.
						new Premium_async().execute();
					}
					else
					{
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
								getActivity(), "OK");
					}
				}
			});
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
	 * block. Positions 8 and 9 show confirmation popups whose buttons act later, after this method
	 * has already closed the drawer.
	 */
	private void selectItem(int position)
	{
		if (position == 0)
		{

			Intent in = new Intent(PayForPremiumActivity.this, ChangeCredentials.class);
			startActivity(in);
		}
		else if (position == 1)
		{
			Intent in = new Intent(PayForPremiumActivity.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/event/search");
			startActivity(in);

		}
		else if (position == 2)
		{
			Intent in = new Intent(PayForPremiumActivity.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/contact");
			startActivity(in);
		}
		else if (position == 3)
		{
			flag = 0;
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent in = new Intent(PayForPremiumActivity.this, HomeMainact.class);
			startActivity(in);
		}
		else if (position == 4)
		{
			Intent in = new Intent(PayForPremiumActivity.this, Favoritesmainact.class);
			startActivity(in);
		}
		else if (position == 6)
		{
			Intent in = new Intent(PayForPremiumActivity.this, SocialMedia.class);
			startActivity(in);
		}
		else if (position == 7)
		{
			// With any other premium flag, this position only checks the item and closes the
			// drawer.
			if (AppConfig.premiumUser.equalsIgnoreCase("1"))
			{
				Intent in = new Intent(PayForPremiumActivity.this, AvatarActivity.class);
				startActivity(in);
			}

		}
		else if (position == 8)
		{
			// Not cancellable by back or outside touch, so only the Yes or No button closes it.
			final Dialog dialog = new Dialog(PayForPremiumActivity.this);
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
					// Clears the user ID in memory and stores the empty value under "userid".
					AppConfig.UserID = "";
					AppConfig.prefeditor = AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", AppConfig.UserID);
					AppConfig.prefeditor.commit();
					Intent my = new Intent(PayForPremiumActivity.this, Subscribe.class);
					// NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot
					// return to signed-in screens.
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);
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
					// This runs after selectItem has already closed the drawer, so declining
					// reopens it.
					mDrawerLayout.openDrawer(mDrawerList);

				}
			});

			dialog.show();

		}
		else if (position == 5)
		{
			Intent in = new Intent(PayForPremiumActivity.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://events-site.example/how");
			startActivity(in);
		}
		else if (position == 9)
		{

			final Dialog dialog = new Dialog(PayForPremiumActivity.this);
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

					// Without a network the popup is gone, the hidden layout is restored and only
					// an alert appears.
					boolean check = ConstantMethods.isNetworkAvailable(PayForPremiumActivity.this);
					if (check)
					{

						new unsubscribe_asyntask().execute();
					}
					else
					{
						innerlayout.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
								PayForPremiumActivity.this, "OK");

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
		// Position 1 leaves the drawer open and the item unchecked; every other position,
		// including unmatched ones, checks the item and closes the drawer.
		if (position != 1)
		{
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(mDrawerList);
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
				// The only activity left in the task hands off to the shared back-button prompt
				// instead of finishing.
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

	/**
	 * Sends the account-delete request and, once the server has deleted the account, signs the
	 * user out.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
	{
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID + "/delete/" + AppConfig.UserID;
		/**
		 * Stays 0 when the request throws, returns null or lacks an int "status", so onPostExecute
		 * treats those cases as failure.
		 */
		int status = 0;
		private ProgressDialog h2_dialog = new ProgressDialog(PayForPremiumActivity.this);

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
				// Restores the layout that the confirmation popup hid.
				innerlayout.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error),
						PayForPremiumActivity.this, "OK");
				return;
			}
			// Signs out by clearing and storing an empty user ID; unlike logout, only this
			// activity is finished, with no task-clearing flags.
			AppConfig.UserID = "";
			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", AppConfig.UserID);
			AppConfig.prefeditor.commit();
			Intent my = new Intent(PayForPremiumActivity.this, Subscribe.class);
			startActivity(my);
			finish();
		}

	}

}
