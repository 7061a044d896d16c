/*
 * Shows the full profile of one event, inside a screen that has a navigation drawer and a custom
 * action bar. On first creation the activity adds favdetFragment. The fragment inflates the page
 * and stores its views in static fields, then runs Details_asyntasks, which fetches the profile
 * JSON into eventprofile_jobj. That task then starts Details_asyntasks2, which parses the JSON
 * into the static ep_ strings and fills the views, adding one row per event type. Drawer taps go
 * to selectItem, which opens other screens or shows logout and unsubscribe popups; confirming
 * unsubscribe runs unsubscribe_asyntask.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ingram.mse.R;
import com.loopj.android.image.SmartImageView;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favoritesdetailsact extends FragmentActivity {

	ListviewAdapter lvadapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * menu_list and menu_img are parallel lists: entry i of one belongs with entry i of the other,
	 * and i is the position that selectItem receives.
	 */
	ArrayList<String> menu_list = new ArrayList<String>();
	ArrayList<Integer> menu_img = new ArrayList<Integer>();
	/**
	 * Set to true when the action bar button or a popup's No button opens the drawer, and to false
	 * when the drawer is closed through this class; the toggle button reads it to decide whether
	 * to open or close.
	 */
	boolean dtoggle = false;

	RelativeLayout drawerToggle;
	public static FragmentManager fragmentManager;
	Fragment fragment = null;
	ViewGroup actionBarLayout;
	LinearLayout lineList;

	/**
	 * These statics are shared by the activity and the static nested fragment, and point at the
	 * views of the fragment view created most recently. selectItem positions 8 and 9 and
	 * unsubscribe_asyntask use favs_mainll, so the fragment view must exist by then.
	 */
	static LinearLayout favs_mainll;
	static ProgressDialog eventDialog;
	static SmartImageView favprofile_thumb;
	static TextView favprofile_title, favprofile_desc, favprofile_bitly,
	favprofile_address, favprofile_startend, favprofile_types,
	favprofile_org, favprofile_linktxt1;
	static String ep_thumb, ep_title, ep_desc, ep_bitly, ep_start, ep_end,
	ep_city, ep_region, ep_country, ep_street, ep_eventtype,
	ep_organizer;
	static JSONObject eventprofile_jobj;
	static LinearLayout favprofile_addtagsll;
	/**
	 * Index s here pairs with index s of AppConfig.arr_event when event-type rows pick their icon;
	 * onCreateView refills it with eight drawables.
	 */
	static ArrayList<Integer> arr_event_selimgs = new ArrayList<Integer>();
	public static int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		fragmentManager = getFragmentManager();

		// Reads "ispremium" with "" as the default, so a missing key counts as not premium in
		// selectItem position 7.
		AppConfig.sharedpref = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		AppConfig.premiumUser = AppConfig.sharedpref.getString("ispremium", "");

		// The order of these adds fixes the positions that selectItem handles: 0 Change
		// Credentials through 9 Unsubscribe, with position 8 being Logout.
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

		// assigning drawer menu
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		lineList = (LinearLayout) findViewById(R.id.left_list);

		lvadapter = new ListviewAdapter(this, menu_list, menu_img);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// actionbar layout
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.appbar, null);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);

		ImageButton drawerToggle = (ImageButton) actionBarLayout
		.findViewById(R.id.appbar_settings);
		drawerToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips dtoggle and the drawer together, so the next tap does the opposite action.
				if (dtoggle) {
					dtoggle = false;
					mDrawerLayout.closeDrawer(lineList);
				} else {
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			}
		});

		// On recreation the FragmentManager restores the existing fragment, and adding another
		// would stack a second copy in content_frame.
		if (savedInstanceState == null) {
			fragment = new favdetFragment();
			fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment).commit();
		}

	}

	/**
	 * Calls finish after the default back handling, so the activity is ended even when super has
	 * only popped something.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The class is static with a public no-argument constructor, so the framework can recreate it;
	 * it reaches the activity's state only through the static fields.
	 */
	@SuppressLint("ValidFragment")
	public static class favdetFragment extends Fragment {

		public favdetFragment() {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.favdetailspage, container,
					false);

			favs_mainll = (LinearLayout)rootView.findViewById(R.id.favs_mainll);
			
			// A new dialog for each view. Details_asyntasks shows it, and either its failure path
			// or Details_asyntasks2 dismisses it.
			eventDialog = new ProgressDialog(getActivity());

			// Cleared first so that a repeated onCreateView keeps exactly eight entries instead of
			// appending more, which keeps the indices lined up with AppConfig.arr_event.
			arr_event_selimgs.clear();
			arr_event_selimgs.add(R.drawable.glass_icon_normal);
			arr_event_selimgs.add(R.drawable.cd_icon_normal);
			arr_event_selimgs.add(R.drawable.cup_icon_normal);
			arr_event_selimgs.add(R.drawable.hour_icon_normal);
			arr_event_selimgs.add(R.drawable.network_normal);
			arr_event_selimgs.add(R.drawable.mike_icon_normal);
			arr_event_selimgs.add(R.drawable.ballon_icon_normal);
			arr_event_selimgs.add(R.drawable.horn_icon_normal);

			ImageButton home_events = (ImageButton) rootView
			.findViewById(R.id.home_events);
			// Each bottom bar button starts another screen and finishes the host activity, so this
			// page does not stay on the back stack.
			home_events.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), HomeMainact.class);
					startActivity(in);
					getActivity().finish();
				}
			});
			ImageButton home_lists = (ImageButton) rootView
			.findViewById(R.id.home_list);
			home_lists.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent in = new Intent(getActivity(), Homelistact.class);
					startActivity(in);
					getActivity().finish();

				}
			});
			TextView home_det = (TextView) rootView
			.findViewById(R.id.home_details);
			home_det.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent my = new Intent(getActivity(),
							TopFiftyActivity.class);
					startActivity(my);
					getActivity().finish();
				}
			});

			ScrollView fav_detaild_scroll = (ScrollView) rootView
					.findViewById(R.id.fav_detaild_scroll);
			fav_detaild_scroll.setVisibility(View.VISIBLE);

			favprofile_thumb = (SmartImageView) rootView
					.findViewById(R.id.favprofile_thumb);
			favprofile_title = (TextView) rootView
					.findViewById(R.id.favprofile_title);
			favprofile_desc = (TextView) rootView
					.findViewById(R.id.favprofile_desc);
			favprofile_bitly = (TextView) rootView
					.findViewById(R.id.favprofile_bitly);
			favprofile_address = (TextView) rootView
					.findViewById(R.id.favprofile_address);

			favprofile_address.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Uses the address text as shown, encoded so that spaces and commas survive in
					// the query: "Main St,Paris" becomes "Main%20St%2CParis".
					String maps = "http://maps.google.co.in/maps?q="
							+ Uri.encode(favprofile_address.getText().toString().trim());
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(maps));
					startActivity(i);

				}
			});

			favprofile_startend = (TextView) rootView
					.findViewById(R.id.favprofile_startend);
			favprofile_types = (TextView) rootView
					.findViewById(R.id.favprofile_eventtype);
			favprofile_org = (TextView) rootView
					.findViewById(R.id.favprofile_organizer);
			TextView favprofile_contentprovider = (TextView) rootView
					.findViewById(R.id.favprofile_contentprovider);
			favprofile_contentprovider.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String links = "http://www.app.example/contact";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(links));
					startActivity(i);
				}
			});
			TextView favprofile_imgtxt1 = (TextView) rootView
					.findViewById(R.id.favprofile_imgtxt1);
			// These escaped characters render as icons only because the AppConfig.fontawe typeface
			// is set just before.
			favprofile_imgtxt1.setTypeface(AppConfig.fontawe);
			favprofile_imgtxt1.setText("\uf0c1");
			favprofile_linktxt1 = (TextView) rootView
					.findViewById(R.id.favprofile_linktxt1);
			TextView favprofile_imgtxt2 = (TextView) rootView
					.findViewById(R.id.favprofile_imgtxt2);
			favprofile_imgtxt2.setTypeface(AppConfig.fontawe);
			favprofile_imgtxt2.setText("\uf0c1");
			TextView favprofile_imgtxt3 = (TextView) rootView
					.findViewById(R.id.favprofile_imgtxt3);
			favprofile_imgtxt3.setTypeface(AppConfig.fontawe);
			favprofile_imgtxt3.setText("\uf041");
			TextView favprofile_imgtxt4 = (TextView) rootView
					.findViewById(R.id.favprofile_imgtxt4);
			favprofile_imgtxt4.setTypeface(AppConfig.fontawe);
			favprofile_imgtxt4.setText("\uf073");
			favprofile_addtagsll = (LinearLayout) rootView
					.findViewById(R.id.favprofile_addtagsll);
			TextView favprofile_imgtxt5 = (TextView) rootView
					.findViewById(R.id.favprofile_imgtxt5);
			favprofile_imgtxt5.setTypeface(AppConfig.fontawe);
			favprofile_imgtxt5.setText("\uf007");

			/*********** getting details page json object *************/

			if (ConstantMethods.isNetworkAvailable(getActivity())) {
				new Details_asyntasks().execute();
			} else {
				ConstantMethods.alertbox("Alert", getResources().getString(
						R.string.network_error), getActivity(), "OK");
			}

			return rootView;
		}
		
		/**
		 * The URL is built when the task object is constructed, so it uses the tokenID and
		 * detailsID held at that moment.
		 */
		private class Details_asyntasks extends AsyncTask<Void, Void, Void> {

			String urlString = AppConfig.baseurl + "profile/"
					+ AppConfig.tokenID + "/" + AppConfig.detailsID;

			@Override
			protected void onPreExecute() {
				// The check avoids calling show again on a dialog that is already up.
				if (!eventDialog.isShowing()) {
					eventDialog.setMessage("Please wait...");
					eventDialog.setIndeterminate(true);
					eventDialog.setCancelable(false);
					eventDialog.show();
				}

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The result goes into the static eventprofile_jobj, which onPostExecute
					// checks and Details_asyntasks2 reads.
					eventprofile_jobj = ConstantMethods
							.getJSONfromURL_get(urlString);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// A fragment whose screen was left meanwhile has no window or resources to use.
				if (!isAdded()) {
					return;
				}
				// With a profile in hand, this task leaves the dialog showing and
				// Details_asyntasks2 dismisses it; otherwise it is dismissed here before the
				// alert.
				if (eventprofile_jobj != null) {
					new Details_asyntasks2().execute();
				} else {
					eventDialog.dismiss();
					ConstantMethods.alertbox("Alert", getResources()
							.getString(R.string.network_error),
							getActivity(), "OK");
				}

			}
		}
		
		/**
		 * Parses on the background thread and touches views only in onPostExecute. retStr stays ""
		 * unless parsing reaches event_types.
		 */
		private class Details_asyntasks2 extends
		AsyncTask<String, Void, String> {

			String retStr = "";
			
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {

				// Cleared first, so that no value of the event viewed before is shown again.
				ep_thumb = null;
				ep_organizer = ep_title = ep_desc = ep_bitly = ep_start = ep_end = ep_city = ep_region
						= ep_country = ep_street = ep_eventtype = "";
				try {
					if (eventprofile_jobj != null) {
						JSONObject ep_jobj = eventprofile_jobj
								.getJSONObject("event");
						// getString throws when a key is missing, which skips the remaining
						// fields; those stay empty.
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
						JSONArray ep_jarray = ep_jobj
								.getJSONArray("event_types");
						// JSONArray.toString yields text such as ["Music - Live","DJ"]. Stripping
						// quotes and brackets leaves Music - Live,DJ, which becomes retStr, and
						// the loop joins it as ep_eventtype "Music - Live/DJ". Any backslash
						// escapes that toString adds stay in this text, and a value that contains
						// a comma is split into two.
						String jsonText = ep_jarray.toString().replace("\"", "")
								.replace("[", "").replace("]", "");
						String[] eventTypes = jsonText.split(",");
						retStr = jsonText;
						for (int i = 0; i < eventTypes.length; i++) {

							if (i == 0) {
								ep_eventtype = eventTypes[0];
							} else {
								ep_eventtype = ep_eventtype + "/"
										+ eventTypes[i];
							}
						}

					}

				} catch (Exception e) {

				}
				// An empty array, or a failure before event_types, returns "", and "".split(",")
				// gives one empty element, so onPostExecute still adds one tag row with no text.
				return retStr;
			}

			@Override
			protected void onPostExecute(String result) {
				eventDialog.dismiss();
				try {

					// Fills the views from the static strings. Html.fromHtml renders any markup in
					// the description, and exceptions thrown while filling are caught and printed.
					favprofile_thumb.setImageUrl(ep_thumb);
					favprofile_title.setText(ep_title);
					favprofile_desc.setText(Html.fromHtml(ep_desc));
					favprofile_bitly.setText(ep_bitly);
					// The four parts are joined with commas even when they are empty, so a profile
					// that has no address shows ",,,".
					favprofile_address.setText(ep_street + "," + ep_city + ","
							+ ep_region + "," + ep_country);
					favprofile_startend.setText(ep_start + " to " + ep_end);
					favprofile_types.setText("Performances : " + ep_eventtype);
					favprofile_org.setText(ep_organizer);
					favprofile_linktxt1.setText(AppConfig.detailsmainurl);

					// Old rows are removed first, so that a second run does not append a second
					// set.
					favprofile_addtagsll.removeAllViews();

					String[] tags = result.split(",");

					for (int i = 0; i < tags.length; i++) {

						View views = getActivity().getLayoutInflater().inflate(
								R.layout.eventdet_innerll, null);
						// Row ids are simply 0 to n-1, following the tag order.
						views.setId(i);
						
						String tagText = tags[i];
						tagText = tagText.replaceAll("\\\\", "");

						ImageView eventprofile_innertxt1 = (ImageView) views
								.findViewById(R.id.eventprofile_innertxt1);

						// The text before the first "-", trimmed, is compared without regard to
						// case against each AppConfig.arr_event entry. For "Music - Live" the key
						// is "Music", and a match at index s sets drawable s. A match at an index
						// past seven throws from get and stops the remaining rows. With no match,
						// the icon keeps its layout background.
						String[] parts = tagText.split("-");
						for (int s = 0; s < AppConfig.arr_event.size(); s++) {
							if (parts[0].trim().equalsIgnoreCase(
									AppConfig.arr_event.get(s))) {
								eventprofile_innertxt1
										.setBackgroundResource(arr_event_selimgs
												.get(s));
							}
						}
						TextView eventprofile_innertxt2 = (TextView) views
								.findViewById(R.id.eventprofile_innertxt2);
						eventprofile_innertxt2.setText(tagText);
						favprofile_addtagsll.addView(views);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * position is the index into menu_list, so entries are matched by position and not by label.
	 * After the branch, every position except 1 marks the item as checked and closes the drawer.
	 */
	private void selectItem(int position) {

		if (position == 0) {
			Intent in = new Intent(this, ChangeCredentials.class);
			startActivity(in);


		} 
		else if (position == 1) {

			Intent in = new Intent(this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://app.example/event/search");
			startActivity(in);

		} else if (position == 2) {
			Intent in = new Intent(this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://app.example/contact");
			startActivity(in);

		} else if (position == 3) {
			// Besides the common step at the end, this branch resets the shared flag and closes
			// the drawer itself before starting HomeMainact.
			flag = 0;
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
			Intent in = new Intent(this, HomeMainact.class);
			startActivity(in);
		}

		else if (position == 4) {
			Intent in = new Intent(this, Favoritesmainact.class);
			startActivity(in);
			
		}
		
		else if (position == 6) {

			Intent in = new Intent(this, SocialMedia.class);
			startActivity(in);
			
		}
		else if (position == 7) {

			// Premium access needs the stored "ispremium" value to equal "1" in any case; every
			// other value, including the "" default, leads to PayForPremiumActivity.
			if(AppConfig.premiumUser.equalsIgnoreCase("1")){
			Intent in = new Intent(this, AvatarActivity.class);
			startActivity(in);
			}else{
				Intent in = new Intent(this, PayForPremiumActivity.class);
				startActivity(in);
			}
			
		}
		else if (position == 8) {

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(
							android.graphics.Color.TRANSPARENT));
			// The page content is hidden while the popup is up, and the No button shows it again.
			favs_mainll.setVisibility(View.INVISIBLE);

			Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Clears the user id both in memory and in shared preferences. NEW_TASK with
					// CLEAR_TASK removes the existing activities, so Back cannot return to a
					// signed-in screen.
					AppConfig.UserID = "";
					AppConfig.prefeditor = AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", "");
					AppConfig.prefeditor.commit();

					Intent my = new Intent(Favoritesdetailsact.this,
							Subscribe.class);
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);

				}
			});
			Button no = (Button) dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					favs_mainll.setVisibility(View.VISIBLE);
					// The common step after dialog.show closes the drawer, so No reopens it and
					// sets dtoggle to match.
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);

				}
			});
			dialog.show();
		}

		else if (position == 5) {
			Intent in = new Intent(this, WebLoadActivity.class);
			in.putExtra("loadflag", "https://app.example/how");
			startActivity(in);

		}
		else if (position == 9) {

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(
							android.graphics.Color.TRANSPARENT));
			favs_mainll.setVisibility(View.INVISIBLE);

			Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

					// On no network, the page is made visible again before the alert, since the
					// popup had hidden it.
					if (ConstantMethods
							.isNetworkAvailable(Favoritesdetailsact.this)) {
						new unsubscribe_asyntask().execute();
					} else {
						favs_mainll.setVisibility(View.VISIBLE);
						ConstantMethods
						.alertbox(
								"Alert",
								getResources().getString(
										R.string.network_error),
										Favoritesdetailsact.this, "OK");
					}
				}
			});
			Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
					favs_mainll.setVisibility(View.VISIBLE);

				}
			});
			dialog.show();
		}
		// Position 1 skips this step, which leaves the drawer and dtoggle as they were.
		if(position!=1){
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
		}

	}

	/**
	 * Forwards every drawer tap to selectItem with the tapped position.
	 */
	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			selectItem(position);
		}
	}

	/**
	 * Calls the delete endpoint for the current user and, once the account is deleted, clears the
	 * stored user id and goes to Subscribe.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog and the URL are both built when the task is constructed, so the URL holds the
		 * UserID at that moment.
		 */
		ProgressDialog subscribeDialog = new ProgressDialog(
				Favoritesdetailsact.this);
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID
				+ "/delete/" + AppConfig.UserID;
		int status = 0;

		@Override
		protected void onPreExecute() {
			subscribeDialog.setMessage("Please wait...");
			subscribeDialog.setIndeterminate(true);
			subscribeDialog.setCancelable(false);
			subscribeDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				JSONObject jobj = ConstantMethods
						.getJSONfromURL_get(urlString);
				// status stays 0 when the request returns null, when the key is missing, or on any
				// exception, and onPostExecute treats all of these as failure.
				if (jobj != null) {
					status = jobj.getInt("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Only a deleted account (status 1) signs the user out; a failed request or a
			// refusal keeps them here.
			subscribeDialog.dismiss();
			if (status != 1) {
				favs_mainll.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error),
						Favoritesdetailsact.this, "OK");
				return;
			}
			// Unlike logout, no task flags are set here: only this activity is finished when
			// Subscribe starts.
			AppConfig.UserID = "";
			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", "");
			AppConfig.prefeditor.commit();
			Intent my = new Intent(Favoritesdetailsact.this, Subscribe.class);
			startActivity(my);
			finish();

		}
	}
}
