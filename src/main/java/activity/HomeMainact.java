/*
 * Builds one checkbox per entry of the event_types array, with the icon at the same index, and
 * checks it when AppConfig.event_types_tag already holds that label. Save first checks the
 * network, then savetypes_asyntask reads the checked labels on the UI thread, posts them in the
 * background and, on a true status, copies them into AppConfig.event_types_tag and moves on to
 * Homelistact. The static setHeader and onHomeBack are also called by Homelistact, so header
 * navigation and back behave the same on both pages.
 */
package activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "Event Types" screen: the eight types with their icons, the user's own checked. Save
 * stores the checked ones on the server and opens the events list.
 */
public class HomeMainact extends Activity {

	/**
	 * In the order of the event_types string-array.
	 */
	static final int[] type_icons = { R.drawable.glass_icon_normal, R.drawable.cd_icon_normal,
			R.drawable.cup_icon_normal, R.drawable.hour_icon_normal, R.drawable.network_normal,
			R.drawable.mike_icon_normal, R.drawable.ballon_icon_normal, R.drawable.horn_icon_normal };

	/**
	 * Filled in the same order as event_types; savetypes_asyntask reads their checked state only
	 * when Save starts the task.
	 */
	ArrayList<CheckBox> type_boxes = new ArrayList<CheckBox>();
	/**
	 * One dialog for every save: onPreExecute shows it and onPostExecute dismisses it.
	 */
	ProgressDialog h1_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homemainpage);
		setHeader(this);
		h1_dialog = new ProgressDialog(this);

		LinearLayout list = (LinearLayout) findViewById(R.id.eventtypes_list);
		String[] types = getResources().getStringArray(R.array.event_types);
		for (int i = 0; i < types.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(types[i]);
			box.setCompoundDrawablesWithIntrinsicBounds(type_icons[i], 0, 0, 0);
			// A box is checked when any stored tag equals its label ignoring case, so a stored
			// "music" checks "Music"; a duplicate tag only checks it again.
			for (String tag : AppConfig.event_types_tag) {
				if (tag.equalsIgnoreCase(types[i])) {
					box.setChecked(true);
				}
			}
			type_boxes.add(box);
			list.addView(box);
		}

		findViewById(R.id.eventtypes_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only the alert appears and no request is made.
				if (ConstantMethods.isNetworkAvailable(HomeMainact.this)) {
					new savetypes_asyntask().execute();
				} else {
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
							HomeMainact.this, "OK");
				}
			}
		});
	}

	/**
	 * The header buttons of the home pages: event types, events list and top 50, each replacing
	 * the current screen.
	 */
	static void setHeader(final Activity activity) {
		int[] buttons = { R.id.home_events, R.id.home_list, R.id.home_details };
		// Index-aligned with buttons: home_events opens HomeMainact, home_list opens Homelistact,
		// home_details opens TopFiftyActivity; pressing the current page's own button starts a
		// fresh copy of it.
		final Class<?>[] screens = { HomeMainact.class, Homelistact.class, TopFiftyActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A final copy per pass, so each listener keeps its own target class rather than the
			// loop index.
			final Class<?> screen = screens[i];
			activity.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, screen));
					// Finishing the caller makes header navigation replace the page instead of
					// stacking pages in the task.
					activity.finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		onHomeBack(this);
	}

	/**
	 * Back on a home page, as on TopFiftyActivity: asks through backbtn_alert when the page is
	 * its task's only activity, and otherwise finishes.
	 */
	static void onHomeBack(Activity activity) {
		try {
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first entry is inspected: a count of one with this class on top means Back
			// would leave the app, so the exit question is asked.
			List<RunningTaskInfo> taskList = am.getRunningTasks(10);
			if (taskList.get(0).numActivities == 1
					&& taskList.get(0).topActivity.getClassName().equals(activity.getClass().getName())) {
				ConstantMethods.backbtn_alert(activity);
			} else {
				activity.finish();
			}
		} catch (Exception ex) {
			// On any failure here neither the alert nor finish runs, so Back has no visible
			// effect.
			ex.printStackTrace();
		}
	}

	private class savetypes_asyntask extends AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task object is created, at the Save click, from the AppConfig values at
		 * that moment.
		 */
		String url = AppConfig.baseurl + "user/" + AppConfig.tokenID + "/save/" + AppConfig.UserID;
		ArrayList<String> chosen = new ArrayList<String>();
		JSONObject jobj;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background work, so the request holds the boxes as
			// they were at the click.
			for (CheckBox box : type_boxes) {
				if (box.isChecked()) {
					chosen.add(box.getText().toString());
				}
			}
			h1_dialog.setMessage("Please wait...");
			h1_dialog.setIndeterminate(true);
			h1_dialog.setCancelable(false);
			h1_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject reqObj = new JSONObject();
				// The body is {"event_types":[...]}; with nothing checked it carries an empty
				// array.
				reqObj.put("event_types", new JSONArray(chosen));
				jobj = ConstantMethods.getJSONfromURL_post(url, reqObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			h1_dialog.dismiss();
			try {
				// A null reply means the request or its JSON parse failed in ConstantMethods.
				if (jobj == null) {
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
							HomeMainact.this, "OK");
				} else if (jobj.getBoolean("status")) {
					// The local tags change only after the server confirms, so the next onCreate
					// checks exactly the saved set.
					AppConfig.event_types_tag.clear();
					AppConfig.event_types_tag.addAll(chosen);
					startActivity(new Intent(HomeMainact.this, Homelistact.class));
					finish();
				} else {
					ConstantMethods.alertbox("Alert", jobj.getString("message"), HomeMainact.this, "OK");
				}
			} catch (Exception e) {
				// A reply without a boolean status lands here: the dialog is already gone and the
				// page stays with no alert.
				e.printStackTrace();
			}
		}
	}
}
