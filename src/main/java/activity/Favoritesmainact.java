/*
 * Shows the signed-in user's favorite events in a fragment, with a side drawer menu that leads to
 * the app's other screens. onCreate copies the saved preferences into AppConfig, builds the drawer
 * and a custom action bar, and adds favmainFragment on first creation. The fragment runs
 * getFavorite to download the favorites reply. getFavorite2 then parses that reply into five
 * parallel static lists, and add_favevents builds one row per entry from them. Tapping a row's
 * favorite button removes that event from AppConfig.event_types_favs, and unFavorite posts what
 * remains and then reloads through getFavorite. The views and lists are static fields shared by
 * the activity and its fragment, so the activity's dialogs and tasks can hide and restore the
 * fragment's views.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ingram.mse.R;
import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Picasso;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the drawer and action bar, and maps drawer rows to screens or dialogs in selectItem.
 */
public class Favoritesmainact extends FragmentActivity {
	ViewGroup actionBarLayout;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	LinearLayout lineList;
	ListviewAdapter lvadapter;
	/**
	 * menu_list and menu_img are parallel lists: index i of each describes drawer row i.
	 * selectItem's position numbers depend on the order in which onCreate adds the items.
	 */
	ArrayList<String> menu_list = new ArrayList<String>();
	ArrayList<Integer> menu_img = new ArrayList<Integer>();
	/**
	 * Reassigned by every onCreate, so it holds the manager of the most recently created instance.
	 */
	public static FragmentManager fragmentManager;
	public static int flag = 0;
	/**
	 * Records whether code last opened the drawer. Only the toggle button, selectItem and the
	 * dialog "No" handlers change it; drawer gestures do not.
	 */
	boolean dtoggle = false;
	RelativeLayout drawerToggle;
	Fragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		//---get shared pref and premium user value
		AppConfig.sharedpref = getSharedPreferences(
				getPackageName(),
				Context.MODE_PRIVATE);
		AppConfig.premiumUser = AppConfig.sharedpref.getString("ispremium", "");

		// Rows 0 to 9 in this order: selectItem's branches must be renumbered if an item is
		// inserted or moved.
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
		lineList = (LinearLayout) findViewById(R.id.left_list);
		lvadapter = new ListviewAdapter(this, menu_list, menu_img);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		LayoutInflater mInflater = getLayoutInflater();
		// The bar is inflated without a parent, so its layout params are set explicitly below
		// before it becomes the custom view.
		actionBarLayout = (ViewGroup) mInflater.inflate(R.layout.appbar, null);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);

		ImageButton drawerToggle = (ImageButton) actionBarLayout
				.findViewById(R.id.appbar_settings);

		// Opens or closes the drawer panel according to dtoggle, then flips the flag.
		drawerToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dtoggle == true) {
					dtoggle = false;
					mDrawerLayout.closeDrawer(lineList);
				} else {
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}

			}
		});

		// Adds the fragment only on first creation; after a recreation the fragment manager
		// restores the existing fragment, so no second copy is stacked.
		if (savedInstanceState == null) {
			fragment = new favmainFragment();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Passes the tapped row position to selectItem.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {

			selectItem(position);

		}
	}

	/**
	 * Runs the action of drawer row `position`, numbered as in menu_list: 0 Change Credentials
	 * through 9 Unsubscribe. After the matching branch, every position except 1 marks the row
	 * checked and closes the drawer.
	 */
	private void selectItem(int position) {
		if (position == 0) {
			Intent in = new Intent(Favoritesmainact.this,
					ChangeCredentials.class);
			startActivity(in);
		} else if (position == 1) {

			Intent in = new Intent(Favoritesmainact.this,
					WebLoadActivity.class);
			// WebLoadActivity receives the page address under the "loadflag" extra; positions 2
			// and 5 use the same key.
			in.putExtra("loadflag", "https://gatherings.example/event/search");
			startActivity(in);
		} else if (position == 2) {

			Intent in = new Intent(Favoritesmainact.this,
					WebLoadActivity.class);
			in.putExtra("loadflag", "https://gatherings.example/contact");
			startActivity(in);
		} else if (position == 3) {
			// Event Types resets the shared flag and opens HomeMainact without finishing this
			// activity.
			flag = 0;

			mDrawerList.setItemChecked(position, true);

			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);

			Intent in = new Intent(Favoritesmainact.this, HomeMainact.class);
			startActivity(in);

		} else if (position == 4) {
			// Starts a new instance and finishes this one, so the favorites fragment is rebuilt
			// and reloaded.
			Intent in = new Intent(Favoritesmainact.this, Favoritesmainact.class);
			startActivity(in);
			finish();
		} else if (position == 6) {
			Intent in = new Intent(Favoritesmainact.this, SocialMedia.class);
			startActivity(in);

		} else if (position == 7) {
			// Only the value "1", compared without case, counts as premium; any other value,
			// including empty, leads to the payment screen.
			if (AppConfig.premiumUser.equalsIgnoreCase("1")) {
				Intent in = new Intent(Favoritesmainact.this,
						AvatarActivity.class);
				startActivity(in);
			} else {
				Intent in = new Intent(Favoritesmainact.this,
						PayForPremiumActivity.class);
				startActivity(in);

			}
		} else if (position == 8) {
			// The logout dialog can't be cancelled by back or an outside touch, so only its two
			// buttons close it. The fragment's list and header stay hidden while it is up.
			final Dialog dialog = new Dialog(Favoritesmainact.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			outterlayout.setVisibility(View.INVISIBLE);
			textView8.setVisibility(View.INVISIBLE);
			Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clears the user id both in memory and in the preferences, then starts
					// Subscribe with NEW_TASK and CLEAR_TASK so the current back stack is dropped.
					AppConfig.UserID="";
					AppConfig.prefeditor=AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", "");
					AppConfig.prefeditor.commit();
					Intent my = new Intent(Favoritesmainact.this,
							Subscribe.class);
					my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(my);
				}
			});
			Button no = (Button) dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					outterlayout.setVisibility(View.VISIBLE);
					textView8.setVisibility(View.VISIBLE);

					// The drawer is reopened because selectItem closes it right after showing this
					// dialog.
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			});
			dialog.show();
		} else if (position == 5) {
			// Position 5, List Event, opens a web page.
			Intent in = new Intent(Favoritesmainact.this,
					WebLoadActivity.class);
			in.putExtra("loadflag", "https://gatherings.example/how");
			startActivity(in);
		} else if (position == 9) {
			// The unsubscribe dialog follows the same pattern as logout: only its buttons close
			// it, and the fragment's views stay hidden until a path restores them.
			final Dialog dialog = new Dialog(Favoritesmainact.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			outterlayout.setVisibility(View.INVISIBLE);
			textView8.setVisibility(View.INVISIBLE);
			Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The delete request needs the network. Without it the dialog is already gone,
					// so the hidden views are restored here before the alert.
					if (ConstantMethods.isNetworkAvailable(Favoritesmainact.this)) {
						new unsubscribe_asyntask().execute();
					} else {
						outterlayout.setVisibility(View.VISIBLE);
						textView8.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox(
								"Alert",
								getResources().getString(R.string.network_error),
								Favoritesmainact.this, "OK");
					}
				}
			});
			Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
					outterlayout.setVisibility(View.VISIBLE);
					textView8.setVisibility(View.VISIBLE);
					
				}
			});
			dialog.show();
		}
		// Position 1 leaves the drawer and checked row as they are; every other handled position
		// closes the drawer and resets dtoggle.
		if (position != 1) {
		mDrawerList.setItemChecked(position, true);
		dtoggle = false;
		mDrawerLayout.closeDrawer(lineList);
		}
	}

	/**
	 * Set in favmainFragment.onCreateView and read by the activity's dialogs and tasks. They refer
	 * to the views of the most recently created fragment.
	 */
	static LinearLayout nofav_ll;
	static ScrollView sv;
	static ViewGroup outterlayout;
	static LinearLayout innerlayout;
	static ProgressDialog favoritesDialog;
	static JSONObject jobj;
	static TextView textView8;
	/**
	 * Five parallel lists: index i of each describes the same favorite event. getFavorite2 appends
	 * to all of them together, so their sizes stay equal.
	 */
	static ArrayList<String> favevents_imgs = new ArrayList<String>();
	static ArrayList<String> favevents_id = new ArrayList<String>();
	static ArrayList<String> favevents_names = new ArrayList<String>();
	static ArrayList<String> favevents_end = new ArrayList<String>();
	static ArrayList<String> favevents_url = new ArrayList<String>();

	@SuppressLint("ValidFragment")
	public static class favmainFragment extends Fragment {

		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.favmainpage, container,
					false);
			// The one progress dialog shared by getFavorite, getFavorite2 and unFavorite while
			// they chain into each other.
			favoritesDialog = new ProgressDialog(getActivity());
			sv = (ScrollView) rootView.findViewById(R.id.favs_scrollView);
			outterlayout = (ViewGroup) rootView.findViewById(R.id.favs_outterlayout);
			// Created in code and added to the outer layout; add_favevents fills it with one row
			// per favorite.
			innerlayout = new LinearLayout(getActivity());
			innerlayout.setOrientation(LinearLayout.VERTICAL);
			outterlayout.addView(innerlayout);

			nofav_ll = (LinearLayout) rootView
					.findViewById(R.id.favs_nofavslayout);
			// Stays hidden until getFavorite2 finds no entries.
			nofav_ll.setVisibility(View.GONE);
			textView8=(TextView)rootView.findViewById(R.id.textView8);
			textView8.setVisibility(View.VISIBLE);
			ImageButton home_events = (ImageButton) rootView
					.findViewById(R.id.home_events);
			// Each bottom button starts its target screen and finishes this activity.
			home_events.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), HomeMainact.class);
					startActivity(in);
					getActivity().finish();
				}
			});
			ImageButton home_lists = (ImageButton) rootView
					.findViewById(R.id.home_list);
			home_lists.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent in = new Intent(getActivity(), Homelistact.class);
					startActivity(in);
					getActivity().finish();
				}
			});
			TextView home_det = (TextView) rootView
					.findViewById(R.id.home_details);
			home_det.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent my = new Intent(getActivity(), TopFiftyActivity.class);
					startActivity(my);
					getActivity().finish();
				}
			});

			if (ConstantMethods.isNetworkAvailable(getActivity())) {
				// Loading starts only with network; the argument is stored in getFavorite.text.
				new getFavorite().execute("begin");
			} else {
				ConstantMethods.alertbox("Alert", getResources().getString(
						R.string.network_error), getActivity(), "OK");
			}

			return rootView;
		}

		/**
		 * Rebuilds the rows from the five lists. Clearing first keeps a reload from duplicating
		 * rows. Each row and its child views get id i, the list index, and the click handlers read
		 * it back through v.getId(): tapping the third row reads favevents_id.get(2).
		 */
		private void add_favevents() {
			innerlayout.removeAllViews();
			for (int i = 0; i < favevents_imgs.size(); i++) {
				View v = getActivity().getLayoutInflater().inflate(
						R.layout.fav_innerlayout, null);
				v.setId(i);
				SmartImageView favs_img = (SmartImageView) v
						.findViewById(R.id.fav_inner_eventimg);
				Picasso.with(getActivity()).load(favevents_imgs.get(i)).fit()
						.into(favs_img);
				favs_img.setId(i);
				ImageButton favsevents_favs = (ImageButton) v
						.findViewById(R.id.fav_inner_favbtn);
				favsevents_favs.setId(i);
				// Removes each entry of AppConfig.event_types_favs that matches this event's id,
				// ignoring case. After a removal, i is decremented so the element that shifted
				// into that slot is checked too. The post starts when the index reaches the last
				// element or the list becomes empty. Example: with [a,b] and b tapped, i=1
				// matches, b is removed, i becomes 0, and 0 equals size-1, so unFavorite runs
				// once.
				favsevents_favs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ConstantMethods.isNetworkAvailable(getActivity())) {
							String unfavoriteID=favevents_id.get(v.getId());
							for(int i=0;i<AppConfig.event_types_favs.size();i++){
								if(unfavoriteID.equalsIgnoreCase(AppConfig.event_types_favs.get(i))){
									AppConfig.event_types_favs.remove(i);
									i--;
								}
								if(i==AppConfig.event_types_favs.size()-1){
									new unFavorite().execute();
								}else if(AppConfig.event_types_favs.size()==0){
									new unFavorite().execute();
								}
							}
						} else {
							ConstantMethods.alertbox(
									"Alert",
									getResources().getString(R.string.network_error),
									getActivity(), "OK");
						}
					}
				});

				TextView favs_name = (TextView) v
						.findViewById(R.id.fav_inner_eventname);
				favs_name.setText(favevents_names.get(i));
				favs_name.setId(i);

				TextView fav_inner_eventend = (TextView) v
						.findViewById(R.id.fav_inner_eventend);
				fav_inner_eventend.setId(i);
				fav_inner_eventend.setText(" " + favevents_end.get(i));
				// Stores the event's id and address in AppConfig, which is where
				// Favoritesdetailsact is handed them, then opens it.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ConstantMethods.isNetworkAvailable(getActivity())) {
							AppConfig.detailsID = favevents_id.get(v.getId());
							AppConfig.detailsmainurl = favevents_url.get(v
									.getId());
							Intent in = new Intent(getActivity(), Favoritesdetailsact.class);
							startActivity(in);
						} else {
							ConstantMethods.alertbox(
									"Alert",
									getResources().getString(R.string.network_error),
									getActivity(), "OK");
						}
					}
				});

				innerlayout.addView(v);
			}

		}

		/**
		 * Downloads the favorites reply into the shared jobj and hands it to getFavorite2;
		 * unFavorite also starts it to reload.
		 */
		private class getFavorite extends AsyncTask<String, Void, String> {
			String url, text = "";

			@Override
			protected void onPreExecute() {

				// Shown only if not already up, since unFavorite calls this task while the shared
				// dialog is still showing.
				if (!favoritesDialog.isShowing()) {
					favoritesDialog.setMessage("Please wait...");
					favoritesDialog.setIndeterminate(true);
					favoritesDialog.setCancelable(false);
					favoritesDialog.show();
				}

			}

			@Override
			protected String doInBackground(String... params) {
				String tmpstr = "";
				text = params[0];
				// Reset first, so a failed request or parse leaves jobj null instead of holding
				// the previous reply.
				jobj = null;
				try {
					// The address is built from the base address, the token id and the current
					// user id.
					url = AppConfig.baseurl + "favorites/" + AppConfig.tokenID
							+ "/" + AppConfig.UserID;
					tmpstr = ConstantMethods.getstrfromURL_get(url);
					// An HTML reply becomes an empty object. It parses, but getFavorite2 finds no
					// "status", so the empty-favorites panel is shown.
					if (tmpstr.contains("<html>")) {
						tmpstr = "{}";
					}
					jobj = new JSONObject(tmpstr);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return tmpstr;
			}

			@Override
			protected void onPostExecute(String s) {
				// A fragment whose screen was left meanwhile has no window or resources to use.
				if (!isAdded()) {
					return;
				}
				// jobj is null when this request or its parse failed; the reply of an earlier load
				// is not reused.
				if (jobj != null) {
					new getFavorite2().execute();

				} else {
					favoritesDialog.dismiss();
					ConstantMethods.alertbox("Alert", getResources().getString(
							R.string.network_error), getActivity(), "OK");

				}

			}
		}

		/**
		 * Parses jobj into the five lists on a background thread, then shows either the rows or
		 * the empty panel.
		 */
		private class getFavorite2 extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				// Clears the lists before parsing so a reload replaces the entries rather than
				// appending to them. Checking one list is enough because all five have the same
				// size.
				if (favevents_id.size() > 0) {
					favevents_imgs.clear();
					favevents_id.clear();
					favevents_names.clear();
					favevents_end.clear();
					favevents_url.clear();
				}

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					boolean status;
					// A missing or false "status" leaves the lists empty.
					if (jobj != null && jobj.has("status")) {
						status = jobj.getBoolean("status");
						if (status) {
							JSONArray favorites = jobj.getJSONArray("favorites");
							// Each entry is read whole, then appended to all five lists in the same
							// order, so index d refers to the same event in each list. An entry
							// missing a field ends the parse before it adds anything.
							for (int d = 0; d < favorites.length(); d++) {
								String id = favorites.getJSONObject(d).getString(
										"event_id");
								String thumb = favorites.getJSONObject(d).getString(
										"thumb");
								String title = favorites.getJSONObject(d).getString(
										"title");
								String url = favorites.getJSONObject(d).getString(
										"url");
								String end = favorites.getJSONObject(d).getString(
										"end");
								favevents_id.add(id);
								favevents_imgs.add(thumb);
								favevents_names.add(title);
								favevents_url.add(url);
								favevents_end.add(end);
							}
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void sresult) {
				// Ends the loading state for getFavorite, getFavorite2 and unFavorite.
				favoritesDialog.dismiss();
				if (favevents_id.size() > 0) {
					sv.setVisibility(View.VISIBLE);
					nofav_ll.setVisibility(View.GONE);
					add_favevents();

				} else {
					sv.setVisibility(View.GONE);
					nofav_ll.setVisibility(View.VISIBLE);
				}
				try {
					if (jobj != null) {
						// A false status shows the server's "message". A reply without "status"
						// throws here and is only logged.
						boolean status = jobj.getBoolean("status");

						if (!status) {
							ConstantMethods.alertbox("Alert",
									jobj.getString("message"), getActivity(), "OK");
						}
					}
				} catch (Exception exp) {
					exp.printStackTrace();
				}

			}

		}
		/**
		 * Posts the remaining favorites and then reloads the list, so the screen shows what the
		 * server now holds.
		 */
		private class unFavorite extends AsyncTask<Void, Void, Void> {
			JSONObject unfavs;
			String jsondata;
			/**
			 * Built when the task is constructed, so it uses the token and user id current at that
			 * moment.
			 */
			String url = AppConfig.baseurl + "user/"
					+ AppConfig.tokenID + "/save/"
					+ AppConfig.UserID;

			@Override
			protected void onPreExecute() {
				favoritesDialog.setMessage("Please wait...");
				favoritesDialog.setIndeterminate(true);
				favoritesDialog.setCancelable(false);
				favoritesDialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Build the remaining favorites as a JSON body by hand
					for (int h = 0; h < AppConfig.event_types_favs.size(); h++) {
						// Example: [x,y,z] gives {"favorites":["x","y","z"]}. The first entry
						// opens the array, middle entries append ,"id", and the last one closes
						// it. A single entry takes this branch and closes the array at once.
						if (AppConfig.event_types_favs.size() == 1) {
							jsondata = "{\"favorites\":[\""
									+ AppConfig.event_types_favs.get(h)
									+ "\"]}";
						} else {
							if (h == 0) {
								jsondata = "{\"favorites\":[\""
										+ AppConfig.event_types_favs.get(h)
										+ "\"";
							} else {
								if (h == AppConfig.event_types_favs.size() - 1) {
									jsondata = jsondata
											+ ",\""
											+ AppConfig.event_types_favs
													.get(h) + "\"]}";
								} else {
									jsondata = jsondata
											+ ",\""
											+ AppConfig.event_types_favs
													.get(h) + "\"";
								}

							}

						}
					}
					// An empty list skips the loop, so the body is set to an empty array here.
					if (AppConfig.event_types_favs.size() == 0) {
						jsondata = "{\"favorites\":[]}";

					}
					unfavs = ConstantMethods.getJSONfromURL_post(url,
							jsondata);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// The reload runs whatever the post returned, passing "end" as its argument.
				new getFavorite().execute("end");

			}

		}
	}
	/**
	 * An inner class, so it can start activities and finish this one. It asks the server to delete
	 * the account; a reply status of 1 means success.
	 */
	class unsubscribe_asyntask extends AsyncTask<Void, Void, Void> {
		int status = 0;
		/**
		 * Built when the task is constructed, from the user id current at that moment.
		 */
		String urlString = AppConfig.baseurl + "user/" + AppConfig.tokenID
				+ "/delete/" + AppConfig.UserID;
		ProgressDialog progressDialog = new ProgressDialog(Favoritesmainact.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This local jobj shadows the static field, so the favorites reply stays
				// unchanged.
				JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);
				if (jobj != null) {
					// status stays 0 when the reply is null or the request throws, and
					// onPostExecute treats that as failure.
					status = jobj.getInt("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Local credentials are cleared only once the server has deleted the account.
			if (status != 1) {
				outterlayout.setVisibility(View.VISIBLE);
				textView8.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error),
						Favoritesmainact.this, "OK");
				return;
			}
	// After a successful delete, clears the user id in memory and in the preferences, opens
	// Subscribe and finishes this activity.
	AppConfig.UserID="";
	AppConfig.prefeditor=AppConfig.sharedpref.edit();
	AppConfig.prefeditor.putString("userid", "");
	AppConfig.prefeditor.commit();
	Intent my = new Intent(Favoritesmainact.this,
			Subscribe.class);
	startActivity(my);
	finish();

		}

	}
}
