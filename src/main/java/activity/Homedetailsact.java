/*
 * Shows one event's profile inside a screen with a side navigation drawer, and routes the drawer's
 * items to other screens, a logout and an account deletion. onCreate fills two parallel menu
 * lists, wires the drawer and a custom action bar button, and puts HomedetailsFragment in the
 * content frame on first start. The fragment fetches the profile JSON in Details_asyntask, which
 * then starts Details_asyntask2 to parse it into the static ep_ fields and copy them into the
 * static views. Many fields are static and shared across the activity, the fragment and the tasks.
 * home_details_ll, for example, is set by the fragment and hidden or shown by the logout and
 * unsubscribe dialogs, so the fragment view must exist before those items are chosen.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ingram.mse.R;
import com.loopj.android.image.SmartImageView;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Homedetailsact extends FragmentActivity
{
	/**
	 * Static so that the drawer handlers, dialog callbacks and tasks reach it; each onCreate
	 * overwrites it with the newest activity's view.
	 */
	static DrawerLayout mDrawerLayout; // Drawerlayout object declare
	static ListView mDrawerList; // Listview object declare
	/**
	 * menu_list and menu_img are parallel: entry i's label goes with entry i's icon. selectItem
	 * acts on that same index, so adding or reordering entries in onCreate needs matching changes
	 * there.
	 */
	ArrayList<String> menu_list = new ArrayList<String>(); // Arraylist declaring for listmenu
	ArrayList<Integer> menu_img = new ArrayList<Integer>(); // Arraylist declaring for listimages
	ListviewAdapter lvadapter; // custome adapter
	ViewGroup actionBarLayout; // actionbarlayout
	static LinearLayout home_details_ll; // fragment_parent layout id
	LinearLayout lineList; // this is listmenu container layout id
	Fragment fragment = null; // fragment shown on first start
	RelativeLayout drawerToggle; // Actionbarlayout object for click events

	public static FragmentManager fragmentManager; // shared fragment manager

	public static int flag = 0;
	/**
	 * Only this class changes it, and no drawer listener is registered. It records the last open
	 * or close requested here, and a drawer opened or closed some other way is not reflected in
	 * it.
	 */
	static boolean dtoggle = false;// toggle flag to open menu screen

	// ------------Event Details -----------------------
	static JSONObject eventprofile_jobj;
	/**
	 * Filled by Details_asyntask2 in the background and read in its onPostExecute; ep_thumb starts
	 * each parse as null, the rest as "".
	 */
	static String ep_organizer, ep_thumb, ep_title, ep_desc, ep_bitly, ep_street, ep_city, ep_region, ep_country,
			ep_start, ep_end, ep_eventtype;
	/**
	 * The icon at index s is used for the event type at index s of AppConfig.arr_event, so both
	 * lists must keep the same order.
	 */
	static ArrayList<Integer> event_selimgs = new ArrayList<Integer>();

	/**
	 * Shared by the fragment's tasks: Details_asyntask shows it, and Details_asyntask2 or the
	 * failure branch dismisses it.
	 */
	static ProgressDialog h31_dialog;

	// ---------------Description-------------------------------
	static TextView eventprofile_title, eventprofile_desc, eventprofile_bitly, eventprofile_address,
			eventprofile_startend, eventprofile_types, eventprofile_linktxt1, eventprofile_org;
	static LinearLayout eventprofile_addtagsll;
	static SmartImageView eventprofile_thumb;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();

		// AppConfig.sharedpref is assigned here and is later used by the logout and unsubscribe
		// paths.
		AppConfig.sharedpref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Defaults to "" when no value is stored; selectItem treats only "1" (any case) as
		// premium.
		AppConfig.premiumUser = AppConfig.sharedpref.getString("ispremium", "");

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
		// lineList is the drawer child given to openDrawer and closeDrawer, not the ListView
		// itself.
		lineList = (LinearLayout) findViewById(R.id.left_list);

		lvadapter = new ListviewAdapter(this, menu_list, menu_img);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setAdapter(lvadapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ------------Handled Actionbar---------------------------------
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.appbar, null);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);
		ImageButton drawerToggle = (ImageButton) actionBarLayout.findViewById(R.id.appbar_settings);

		drawerToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Flips dtoggle and opens or closes the drawer to match, so two presses in a row
				// open and then close it.
				if (dtoggle)
				{
					dtoggle = false;
					mDrawerLayout.closeDrawer(lineList);
				} else
				{
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			}
		});

		// -----------------Initially load first fragment---------------
		if (savedInstanceState == null)
		{
			fragment = new HomedetailsFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}

	}

	// ------------drawer menu item click metod----------------------------
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position is the tapped row's index in menu_list.
			selectItem(position);

		}
	}

	// -----------back pressed menthod-------------------
	@Override
	public void onBackPressed()
	{
		try
		{
			// Ends the activity directly without consulting the fragment back stack; the catch
			// only logs.
			finish();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// -------------------drawer item select method----------------------------
	private void selectItem(int position)
	{

		
		// Each position matches exactly one branch, so the order of the branches does not matter.
		// For example, position 7 ("Upload Avatar") opens AvatarActivity when premiumUser is "1"
		// and PayForPremiumActivity for any other value.
		if (position == 0)
		{
			Intent in = new Intent(Homedetailsact.this, ChangeCredentials.class);
			startActivity(in);
		} else if (position == 1)
		{
			Intent in = new Intent(Homedetailsact.this, WebLoadActivity.class);
			// The "loadflag" extra carries the page address that WebLoadActivity opens.
			in.putExtra("loadflag", "https://portal.example/event/search");
			startActivity(in);
		} else if (position == 2)
		{
			Intent in = new Intent(Homedetailsact.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://portal.example/contact");
			startActivity(in);
		} else if (position == 3)
		{
			// Resets flag, marks the row and closes the drawer before starting HomeMainact; the
			// common step at the end of the method then repeats the check and close.
			flag = 0;
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
			Intent in = new Intent(Homedetailsact.this, HomeMainact.class);
			startActivity(in);
		} else if (position == 4)
		{
			Intent in = new Intent(Homedetailsact.this, Favoritesmainact.class);
			startActivity(in);
		} else if (position == 6)
		{
			Intent in = new Intent(Homedetailsact.this, SocialMedia.class);
			startActivity(in);
		} else if (position == 7)
		{
			if(AppConfig.premiumUser.equalsIgnoreCase("1"))
			{
				Intent in = new Intent(Homedetailsact.this, AvatarActivity.class);
				startActivity(in);
			}
			else
			{
				Intent in = new Intent(Homedetailsact.this, PayForPremiumActivity.class);
				startActivity(in);
			}
			
		} else if (position == 8)
		{
			final Dialog dialog = new Dialog(Homedetailsact.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Hides the event content while the popup shows. This requires home_details_ll to have
			// been set already by the fragment's onCreateView.
			home_details_ll.setVisibility(View.INVISIBLE);

			Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

					// Logout clears the user id in memory and in preferences; commit writes it
					// synchronously before the next screen starts.
					AppConfig.UserID = "";
					AppConfig.prefeditor = AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", "");
					AppConfig.prefeditor.commit();

					Intent my = new Intent(Homedetailsact.this, Subscribe.class);
					// NEW_TASK together with CLEAR_TASK removes every activity in the task, so
					// back cannot return to a signed-in screen.
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);
				}
			});

			Button no = (Button) dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// The common step at the end of selectItem closed the drawer when this popup
					// opened, so No shows the content again and reopens the drawer.
					home_details_ll.setVisibility(View.VISIBLE);
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			});
			dialog.show();
		}

		// ---------------------------how it works---------------------------------
		else if (position == 5)
		{
			Intent in = new Intent(Homedetailsact.this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://portal.example/how");
			startActivity(in);

		} else if (position == 9)
		{
			final Dialog dialog = new Dialog(Homedetailsact.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			home_details_ll.setVisibility(View.INVISIBLE);

			Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Offline, no request is made and the hidden content is shown again before the
					// alert.
					if (ConstantMethods.isNetworkAvailable(Homedetailsact.this))
					{
						// The task reads AppConfig.tokenID and AppConfig.UserID into its URL when
						// it is constructed here.
						new unsubscribe_asyntask().execute();
					} else
					{
						home_details_ll.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert",
								Homedetailsact.this.getResources().getString(R.string.network_error),
								Homedetailsact.this, "OK");
					}
				}
			});

			Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
					home_details_ll.setVisibility(View.VISIBLE);
				}
			});
			dialog.show();
		}

		// Runs after every branch except position 1: it marks the row, resets dtoggle and closes
		// the drawer. Choosing "City Search" (1) starts WebLoadActivity and leaves the drawer and
		// dtoggle as they were.
		if (position != 1)
		{
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
		}
	}

	// --------------------------Fragment class------------------------
	@SuppressLint("ValidFragment")
	public static class HomedetailsFragment extends Fragment
	{

		/**
		 * Builds the profile view, stores its widgets in the outer class's static fields, wires
		 * the header and link clicks, and starts the fetch when a network is available.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.homedetailspage, container, false);

			// Set here and read by the activity's logout and unsubscribe flows and by
			// unsubscribe_asyntask.
			home_details_ll = (LinearLayout) rootView.findViewById(R.id.home_details_ll);

			// ---------------add arraylist naviagation icons----------------------------
			event_selimgs.add(R.drawable.glass_icon_normal);
			event_selimgs.add(R.drawable.cd_icon_normal);
			event_selimgs.add(R.drawable.cup_icon_normal);
			event_selimgs.add(R.drawable.hour_icon_normal);
			event_selimgs.add(R.drawable.network_normal);
			event_selimgs.add(R.drawable.mike_icon_normal);
			event_selimgs.add(R.drawable.ballon_icon_normal);
			event_selimgs.add(R.drawable.horn_icon_normal);

			// A new dialog is made on every view creation, so the tasks always use the one bound
			// to the current activity.
			h31_dialog = new ProgressDialog(getActivity());

			// --------------Header--------------------------------
			ImageButton home_events = (ImageButton) rootView.findViewById(R.id.home_events);
			home_events.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Each header button starts another screen and finishes the host activity, so
					// back does not return here.
					Intent in = new Intent(getActivity(), HomeMainact.class);
					startActivity(in);
					getActivity().finish();
				}
			});

			ImageButton home_lists = (ImageButton) rootView.findViewById(R.id.home_list);
			home_lists.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					Intent in = new Intent(getActivity(), Homelistact.class);
					startActivity(in);
					getActivity().finish();
				}
			});

			

			TextView home_det = (TextView) rootView.findViewById(R.id.home_details);
			home_det.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					Intent my = new Intent(getActivity(), TopFiftyActivity.class);
					startActivity(my);
					getActivity().finish();
				}
			});

			eventprofile_thumb = (SmartImageView) rootView.findViewById(R.id.eventprofile_thumb);
			eventprofile_title = (TextView) rootView.findViewById(R.id.eventprofile_title);

			eventprofile_desc = (TextView) rootView.findViewById(R.id.eventprofile_desc);
			eventprofile_bitly = (TextView) rootView.findViewById(R.id.eventprofile_bitly);

			eventprofile_address = (TextView) rootView.findViewById(R.id.eventprofile_address);
			eventprofile_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// The address text is URL-encoded so that its spaces and commas survive as one
					// query value. Details_asyntask2 builds that text as street, city, region and
					// country joined by commas.
					String maps = "http://maps.google.co.in/maps?q=" + Uri.encode(eventprofile_address.getText().toString().trim());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(maps));
					startActivity(i);
				}
			});

			eventprofile_startend = (TextView) rootView.findViewById(R.id.eventprofile_startend);
			eventprofile_types = (TextView) rootView.findViewById(R.id.eventprofile_eventtype);
			eventprofile_org = (TextView) rootView.findViewById(R.id.eventprofile_organizer);
			TextView eventprofile_contentprovider = (TextView) rootView
					.findViewById(R.id.eventprofile_contentprovider);
			eventprofile_contentprovider.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					String links = "http://www.portal.example/contact";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(links));
					startActivity(i);
				}
			});

			TextView eventprofile_imgtxt1 = (TextView) rootView.findViewById(R.id.eventprofile_imgtxt1);
			// Each of these labels shows one glyph character drawn in the AppConfig.fontawe
			// typeface.
			eventprofile_imgtxt1.setTypeface(AppConfig.fontawe);
			eventprofile_imgtxt1.setText("\uf0c1"); // link icon

			eventprofile_linktxt1 = (TextView) rootView.findViewById(R.id.eventprofile_linktxt1);

			TextView eventprofile_imgtxt2 = (TextView) rootView.findViewById(R.id.eventprofile_imgtxt2);
			eventprofile_imgtxt2.setTypeface(AppConfig.fontawe);
			eventprofile_imgtxt2.setText("\uf0c1"); // link icon

			TextView eventprofile_imgtxt3 = (TextView) rootView.findViewById(R.id.eventprofile_imgtxt3);
			eventprofile_imgtxt3.setTypeface(AppConfig.fontawe);
			eventprofile_imgtxt3.setText("\uf041"); // map marker icon

			TextView eventprofile_imgtxt4 = (TextView) rootView.findViewById(R.id.eventprofile_imgtxt4);
			eventprofile_imgtxt4.setTypeface(AppConfig.fontawe);
			eventprofile_imgtxt4.setText("\uf073"); // calendar icon

			eventprofile_addtagsll = (LinearLayout) rootView.findViewById(R.id.eventprofile_addtagsll);

			TextView eventprofile_imgtxt5 = (TextView) rootView.findViewById(R.id.eventprofile_imgtxt5);
			eventprofile_imgtxt5.setTypeface(AppConfig.fontawe);
			eventprofile_imgtxt5.setText("\uf007"); // user icon

			// Offline, only an alert is shown: no task runs, and the fields keep their layout
			// defaults.
			if (ConstantMethods.isNetworkAvailable(getActivity()))
			{

				new Details_asyntask().execute();

			} else
			{
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), getActivity(),
						"OK");
			}

			return rootView;
		}

		/**
		 * Parses the JSON that Details_asyntask stored in eventprofile_jobj and returns the
		 * comma-joined event types, which onPostExecute splits into tag rows.
		 */
		private class Details_asyntask2 extends AsyncTask<String, Void, String>
		{
			/**
			 * Stays "" when the object is null or parsing throws before jsonText is set.
			 * "".split(",") yields one empty element, so a single empty tag row is added.
			 */
			String returnValue = "";

			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected String doInBackground(String... params)
			{
				// Cleared first, so that no value of the event viewed before is shown again.
				ep_thumb = null;
				ep_organizer = ep_title = ep_desc = ep_bitly = ep_street = ep_city = ep_region = ep_country = ep_start
						= ep_end = ep_eventtype = "";
				try
				{
					if (eventprofile_jobj != null)
					{
						// Keys are read in this order, and getString throws on a missing key. The
						// catch then leaves every later field empty; ep_thumb stays null if
						// "organizer" or "thumb" is missing.
						JSONObject ep_jobj = eventprofile_jobj.getJSONObject("event");
						ep_organizer = ep_jobj.getString("organizer");
						ep_thumb = ep_jobj.getString("thumb");
						ep_title = ep_jobj.getString("title");
						ep_desc = ep_jobj.getString("description");
						ep_bitly = ep_jobj.getString("bitly");
						ep_start = ep_jobj.getString("start");
						ep_end = ep_jobj.getString("end");
						ep_city = ep_jobj.getString("city");
						ep_region = ep_jobj.getString("region");
						ep_country = ep_jobj.getString("country");
						ep_street = ep_jobj.getString("street");
						JSONArray ep_jarray = ep_jobj.getJSONArray("event_types");
						// The array's JSON text loses its quotes and brackets: ["Music","Comedy"]
						// becomes "Music,Comedy", which splits into two types. A comma inside a
						// type name also splits it.
						String jsonText = ep_jarray.toString().replace("\"", "").replace("[", "").replace("]", "");
						String[] eventTypes = jsonText.split(",");

						returnValue = jsonText;

						// join event types with "/"
						for (int i = 0; i < eventTypes.length; i++)
						{
							// Joins with "/": the types "Music" and "Comedy" give ep_eventtype
							// "Music/Comedy".
							if (i == 0)
							{
								ep_eventtype = eventTypes[0];
							} else
							{
								ep_eventtype = ep_eventtype + "/" + eventTypes[i];
							}
						}

					}

				} catch (Exception e)
				{
					// parsing errors are ignored
				}

				return returnValue;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// Dismisses the progress dialog shown by Details_asyntask, which stayed up while
				// this parse ran.
				h31_dialog.dismiss();

				try
				{
					eventprofile_thumb.setImageUrl(ep_thumb);
					eventprofile_title.setText(ep_title);

					// The description holds HTML markup, which Html.fromHtml turns into styled
					// text.
					eventprofile_desc.setText(Html.fromHtml(ep_desc));
					eventprofile_bitly.setText(ep_bitly);

					// The ep_ fields are static and cleared before each parse. After a parse that
					// fails partway, the fields it did not reach are empty.
					eventprofile_address.setText(ep_street + "," + ep_city + "," + ep_region + "," + ep_country);
					eventprofile_startend.setText(ep_start + " to " + ep_end);
					eventprofile_types.setText("Performances : " + ep_eventtype);
					eventprofile_org.setText(ep_organizer);
					// Shows AppConfig.detailsmainurl, not a value from the response.
					eventprofile_linktxt1.setText(AppConfig.detailsmainurl);

					// Cleared first so that a repeated run does not add a second copy of the tag
					// rows.
					eventprofile_addtagsll.removeAllViews();

					String[] tags = result.split(",");

					for (int i = 0; i < tags.length; i++)
					{
						View views = getActivity().getLayoutInflater().inflate(R.layout.eventdet_innerll, null);
						// Each row's id equals its index, from 0 to tags.length - 1.
						views.setId(i);
						// Backslashes are removed because they survive from the JSON text form of
						// the array that jsonText was cut from.
						String tagText = tags[i].replaceAll("\\\\", "");

						ImageView eventprofile_innertxt1 = (ImageView) views
								.findViewById(R.id.eventprofile_innertxt1);

						// Only the text before the first "-" is matched. For " Comedy - Standup",
						// parts[0] trims to "Comedy"; if arr_event.get(2) equals it ignoring case,
						// the third icon in event_selimgs is used. With no match, the row keeps
						// its layout background.
						String[] parts = tagText.split("-");

						for (int s = 0; s < AppConfig.arr_event.size(); s++)
						{
							if (parts[0].trim().equalsIgnoreCase(AppConfig.arr_event.get(s)))
							{
								eventprofile_innertxt1.setBackgroundResource(event_selimgs.get(s));
							}
						}

						TextView eventprofile_innertxt2 = (TextView) views.findViewById(R.id.eventprofile_innertxt2);
						eventprofile_innertxt2.setText(tagText);
						eventprofile_addtagsll.addView(views);
					}
				} catch (Exception e)
				{
					// Any failure while filling views is only logged, leaving the rows added
					// before it in place.
					e.printStackTrace();
				}

			}
		}

		/**
		 * Requests the top-50 endpoint. Then, whatever status holds, it clears the stored user id
		 * and opens TopFiftyActivity, finishing the host.
		 */
		private class Top50_asyntask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * Built when the task object is created, so AppConfig.baseurl and AppConfig.tokenID
			 * must already be set then.
			 */
			String urlString = AppConfig.baseurl + "top/" + AppConfig.tokenID + "/50";
			int status = 0;

			@Override
			protected void onPreExecute()
			{
				h31_dialog.setMessage("Please wait...");
				h31_dialog.setIndeterminate(true);
				h31_dialog.setCancelable(false);
				h31_dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);

					if (jobj != null)
					{
						status = jobj.getInt("status");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				h31_dialog.dismiss();

				AppConfig.UserID = "";
				AppConfig.prefeditor = AppConfig.sharedpref.edit();
				AppConfig.prefeditor.putString("userid", "");
				AppConfig.prefeditor.commit();

				Intent my = new Intent(getActivity(), TopFiftyActivity.class);
				startActivity(my);
				getActivity().finish();
			}

		}

		private class Details_asyntask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * AppConfig.detailsID picks the event. It is read at construction like the other
			 * parts, so it must be set before the fragment starts the task.
			 */
			String urlString = AppConfig.baseurl + "profile/" + AppConfig.tokenID + "/" + AppConfig.detailsID;

			@Override
			protected void onPreExecute()
			{
				// Shows the shared dialog only when it is not already showing.
				if (!h31_dialog.isShowing())
				{
					h31_dialog.setMessage("Please wait...");
					h31_dialog.setIndeterminate(true);
					h31_dialog.setCancelable(false);
					h31_dialog.show();
				}

			}

			@Override
			protected Void doInBackground(Void... params)
			{

				try
				{
					eventprofile_jobj = ConstantMethods.getJSONfromURL_get(urlString);

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// A fragment whose screen was left meanwhile has no window or resources to use.
				if (!isAdded())
				{
					return;
				}

				// When the response is not null, the parse task is chained and the dialog stays up
				// until it finishes. A null response dismisses the dialog and shows the network
				// alert.
				if (eventprofile_jobj != null)
				{
					new Details_asyntask2().execute();
				} else
				{
					h31_dialog.dismiss();
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), getActivity(),
							"OK");
				}

			}
		}
	}

	// deletes the user account and returns to the subscribe screen
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The URL captures AppConfig.UserID at construction, before the id is cleared on success.
		 */
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID + "/delete/" + AppConfig.UserID;
		/**
		 * Stays 0 when the response is null, lacks "status", or the request throws, and
		 * onPostExecute treats 0 as failure.
		 */
		int status = 0;
		/**
		 * A dialog of its own, bound to the activity, separate from the fragment's h31_dialog.
		 */
		ProgressDialog h3_dialog = new ProgressDialog(Homedetailsact.this);

		@Override
		protected void onPreExecute()
		{
			h3_dialog.setMessage("Please wait...");
			h3_dialog.setIndeterminate(true);
			h3_dialog.setCancelable(false);
			h3_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);

				if (jobj != null)
				{
					status = jobj.getInt("status");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The local session is cleared only once the server has deleted the account (status
			// 1); a failed request or a refusal keeps the user signed in.
			h3_dialog.dismiss();
			if (status != 1)
			{
				// Shows again the content hidden when the confirmation popup opened, then reports
				// the failure.
				home_details_ll.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error),
						Homedetailsact.this, "OK");
				return;
			}

			// Clears the user id in memory and in preferences, the same way as logout.
			AppConfig.UserID = "";
			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", "");
			AppConfig.prefeditor.commit();

			// Unlike logout, no task-clearing flags are set: only this activity finishes, and any
			// others below it in the task stay on the back stack.
			Intent my = new Intent(Homedetailsact.this, Subscribe.class);
			startActivity(my);
			finish();
		}

	}
}
