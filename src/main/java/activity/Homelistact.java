/*
 * Fetches the events near AppConfig.currentLat/currentLng and lists them. onCreate starts
 * eventlist_asyntask when a network is available; its background step fills five parallel lists
 * from the reply, and onPostExecute, on the UI thread, builds one inflated row per index through
 * add_eventlist. A row click hands the event's id and url to Homedetailsact through AppConfig
 * statics. The header and Back come from HomeMainact's static helpers.
 */
package activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
 * The events around AppConfig.currentLat/currentLng, one row each with its thumb, title and
 * distance; a row opens the event's details.
 */
public class Homelistact extends Activity {

	/**
	 * The container that add_eventlist fills with rows.
	 */
	LinearLayout innerlayout;
	ProgressDialog h2_dialog;
	/**
	 * Parallel lists: index i describes one event in each.
	 */
	ArrayList<String> event_ids = new ArrayList<String>();
	ArrayList<String> event_thumbs = new ArrayList<String>();
	ArrayList<String> event_titles = new ArrayList<String>();
	ArrayList<String> event_urls = new ArrayList<String>();
	ArrayList<Double> event_distances = new ArrayList<Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homelist);
		HomeMainact.setHeader(this);
		h2_dialog = new ProgressDialog(this);
		innerlayout = (LinearLayout) findViewById(R.id.home_innerlist);

		if (ConstantMethods.isNetworkAvailable(this)) {
			new eventlist_asyntask().execute();
		} else {
			ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), this, "OK");
		}
	}

	@Override
	public void onBackPressed() {
		HomeMainact.onHomeBack(this);
	}

	private void add_eventlist() {
		// Cleared first, so a repeated call rebuilds the list instead of appending duplicate rows.
		innerlayout.removeAllViews();
		LayoutInflater li = LayoutInflater.from(this);
		for (int i = 0; i < event_ids.size(); i++) {
			// Inflated against innerlayout for its layout params but not attached; addView below
			// attaches it.
			View row = li.inflate(R.layout.homelist_row, innerlayout, false);
			SmartImageView thumb = (SmartImageView) row.findViewById(R.id.homelist_thumb);
			// fit() scales the picture to the thumb view's measured size.
			Picasso.with(this).load(event_thumbs.get(i)).fit().into(thumb);
			((TextView) row.findViewById(R.id.homelist_title)).setText(event_titles.get(i));
			((TextView) row.findViewById(R.id.homelist_distance)).setText(event_distances.get(i) + " km");

			// A final copy of the index, so each row's listener reads its own event.
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ConstantMethods.isNetworkAvailable(Homelistact.this)) {
						// Hands the chosen event over through AppConfig statics rather than intent
						// extras.
						AppConfig.detailsID = event_ids.get(index);
						AppConfig.detailsmainurl = event_urls.get(index);
						startActivity(new Intent(Homelistact.this, Homedetailsact.class));
					} else {
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
								Homelistact.this, "OK");
					}
				}
			});
			innerlayout.addView(row);
		}
	}

	private class eventlist_asyntask extends AsyncTask<Void, Void, Void> {
		/**
		 * Fixed when the task is created, using the position AppConfig holds at that moment.
		 */
		String url = AppConfig.baseurl + "events/" + AppConfig.tokenID + "/" + AppConfig.currentLat + "/"
				+ AppConfig.currentLng + "/50/100/0/" + AppConfig.UserID + "/km";
		JSONObject jobj;

		@Override
		protected void onPreExecute() {
			h2_dialog.setMessage("Please wait...");
			h2_dialog.setIndeterminate(true);
			h2_dialog.setCancelable(false);
			h2_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				jobj = ConstantMethods.getJSONfromURL_get(url);
				// The lists are filled only for a true status; on false, onPostExecute shows the
				// server's message.
				if (jobj != null && jobj.getBoolean("status")) {
					JSONArray events = jobj.getJSONArray("events");
					for (int p = 0; p < events.length(); p++) {
						JSONObject event = events.getJSONObject(p);
						// Rounded to two decimals, as TopFiftyActivity rounds distances.
						double distance = Math.round(event.getDouble("distance") * 100) / 100.0;
						// All five values are read before any list grows, so an event missing a
						// key throws before adding anything and the lists stay aligned; earlier
						// events are kept and later ones skipped.
						String id = event.getString("event_id"), thumb = event.getString("thumb"),
								title = event.getString("title"), url = event.getString("url");
						event_ids.add(id);
						event_thumbs.add(thumb);
						event_titles.add(title);
						event_urls.add(url);
						event_distances.add(distance);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			h2_dialog.dismiss();
			try {
				if (jobj == null) {
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error),
							Homelistact.this, "OK");
				} else if (jobj.getBoolean("status")) {
					// The lists were filled in doInBackground, which AsyncTask runs before
					// onPostExecute; an empty events array gives an empty list.
					add_eventlist();
				} else {
					ConstantMethods.alertbox("Alert", jobj.getString("message"), Homelistact.this, "OK");
				}
			} catch (Exception e) {
				// A reply without a boolean status ends here, with no rows and no alert.
				e.printStackTrace();
			}
		}
	}
}
