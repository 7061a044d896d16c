/*
 * Shows the events returned by the server's top endpoint as a scrollable list of image rows with
 * favourite hearts, under a navigation drawer of account and site actions. onCreate builds the
 * drawer and a custom action bar and adds TopFiftyFragment. The fragment's onCreateView hands its
 * list containers to the activity and starts the Topfifty task, whose onPostExecute calls
 * add_eventlist to inflate one row per event. Rows are driven by parallel lists (Topid, TopTitle,
 * TopImg, TopFav) that share one index, and favourites are mirrored into the shared
 * AppConfig.event_types_favs list, which saveFavorites posts whole.
 */
package activity;

import adapter.ListviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.widget.TextView;

import com.ingram.mse.R;
import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Picasso;

import constants.AppConfig;
import constants.ConstantMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopFiftyActivity extends Activity {
    private ListviewAdapter lvadapter;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    /**
     * menu_list and menu_img are filled in step, so index i holds the text and the icon of one
     * drawer entry, and that index is the position selectItem receives.
     */
    private ArrayList<String> menu_list = new ArrayList<String>();
    private ArrayList<Integer> menu_img = new ArrayList<Integer>();
    private ViewGroup actionBarLayout;
    ListView Listfifty;
    LinearLayout	      innerlayout;
    ViewGroup outterlayout;
    /**
     * Static, so every instance of this activity shares it; eventlist_asyn2 fills favevents_ids
     * and favevents_url in the same order, one pair per event.
     */
    static ArrayList<String> favevents_ids = new ArrayList<String>();

    static ArrayList<String> favevents_url = new ArrayList<String>();
    /**
     * metrix is always the last path segment of the eventlist_asyn2 URL; eventId is set by the
     * fragment from the first dropdown entry and stays null when that list is empty.
     */
    String metrix = "km", eventId;
    LinearLayout lineList;
    /**
     * Public and static, reassigned in every onCreate, so it always refers to the manager of the
     * most recently created instance.
     */
    public static FragmentManager fragmentManager;
     /**
      * Scratch fields overwritten on every iteration of the Topfifty parse loop; after parsing
      * they hold the last event's values, and only id, title and abspath are copied into the
      * lists.
      */
     String id, title, urltilte, start, end, path, clicks, impressions, country,
            region, citys, basescore, score, relpath, abspath, order, src;
     /**
      * TopTitle, Topid, TopFav and TopImg are parallel: entry i of each describes the same event,
      * and add_eventlist uses i as the row's view id to find it again on click.
      */
     ArrayList<String> TopTitle = new ArrayList<String>();
     ArrayList<String> Topid = new ArrayList<String>();
    ArrayList<String> TopFav = new ArrayList<String>();

     private ArrayList<String> TopImg = new ArrayList<String>();
    /**
     * Reset to 0 when the Event Types entry is chosen.
     */
    public static int flag = 0;
    /**
     * Static and changed only by the action-bar button, selectItem and the dialog buttons, so it
     * records which way the button last moved the drawer rather than reading the drawer's real
     * state.
     */
    static boolean dtoggle = false;
    String ep_eventtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getFragmentManager();

        // Preferences are loaded into AppConfig statics here; premiumUser is read once at creation
        // and later decides which screen the Upload Avatar entry opens.
        AppConfig.sharedpref = getSharedPreferences(this.getPackageName(),
                Context.MODE_PRIVATE);
        AppConfig.premiumUser = AppConfig.sharedpref.getString("ispremium", "");

        // The order of these adds fixes the positions 0 to 9 that selectItem matches on; inserting
        // or moving an entry shifts every later position and breaks that mapping.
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

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        // Set the adapter for the list view
        mDrawerList.setAdapter(lvadapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Inflated without a parent, so the layout params are set explicitly below before it
        // becomes the action bar's custom view.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.appbar, null);

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.color.Transparent));

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        actionBarLayout.setLayoutParams(lps);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(actionBarLayout);

        // A placeholder; TopFiftyFragment replaces it with the container that actually holds the
        // rows, and the dialog branches of selectItem hide and show whichever one is current.
        innerlayout = new LinearLayout(this);

        ImageButton drawerToggle = (ImageButton) actionBarLayout
                .findViewById(R.id.appbar_settings);

        drawerToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips dtoggle and opens or closes the drawer to match, so two taps open then
                // close it.
                if (dtoggle == true) {

                    dtoggle = false;
                    mDrawerLayout.closeDrawer(lineList);
                } else {

                    dtoggle = true;
                    mDrawerLayout.openDrawer(lineList);
                }

            }
        });

        // Only on first creation; after recreation the FragmentManager restores the existing
        // fragment, so skipping this avoids building a fresh one and fetching again.
        if (savedInstanceState == null) {

            Fragment fragment = new TopFiftyFragment();


            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        }

    }

    /**
     * The click listener for ListView in the navigation drawer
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
     * position equals the menu_list index. After the matching branch, every position except 1
     * marks the item checked and closes the drawer. For 8 and 9 the dialog is already shown when
     * the drawer closes, and their No buttons reopen it.
     */
    private void selectItem(int position) {
        if (position == 0) {
            Intent in = new Intent(TopFiftyActivity.this,ChangeCredentials.class);
            startActivity(in);

        } else if (position == 1) {
            // WebLoadActivity receives the page to load in the "loadflag" extra, as do positions 2
            // and 5.
            Intent in = new Intent(this,WebLoadActivity.class);
            in.putExtra("loadflag", "https://eventsite.example/event/search");
            startActivity(in);
        }else if (position == 2) {
            Intent in = new Intent(this,WebLoadActivity.class);
            in.putExtra("loadflag", "https://eventsite.example/contact");
            startActivity(in);
        }
        else if (position == 3) {



            flag = 0;

            // setting current position of item
            mDrawerList.setItemChecked(position, true);
            dtoggle = false;

            mDrawerLayout.closeDrawer(lineList);
            Intent in = new Intent(
                    TopFiftyActivity.this,
                    HomeMainact.class);



            startActivity(in);
            // finish after startActivity so this screen is removed from the back stack instead of
            // staying under HomeMainact.
            finish();

        } else if (position == 4) {

            Intent in = new Intent(
                    TopFiftyActivity.this,
                    Favoritesmainact.class);

            startActivity(in);
            finish();

        }

        else if (position == 6) {

            Intent in = new Intent(
                    TopFiftyActivity.this,
                    SocialMedia.class);

            startActivity(in);
            finish();

        }
        else if (position == 7) {

            // Case-insensitive match on the string "1"; any other value, including the "" default
            // when the preference is missing, leads to the premium purchase screen.
            if (AppConfig.premiumUser.equalsIgnoreCase("1")) {

                Intent in = new Intent(
                        TopFiftyActivity.this,
                        AvatarActivity.class);
                startActivity(in);
            } else {

                Intent in = new Intent(
                        TopFiftyActivity.this,
                        PayForPremiumActivity.class);
                startActivity(in);

            }


        } else if (position == 8) {
            // Non-cancelable and not dismissed by outside touches, so the dialog closes only
            // through its Yes or No button.
            final Dialog dialog = new Dialog(TopFiftyActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.logout_popup);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Hides the list while the dialog is up; No restores it, Yes leaves the activity.
            innerlayout.setVisibility(View.INVISIBLE);
            Button yes = (Button) dialog.findViewById(R.id.logout_yesbtn);
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the user id in memory and in preferences; commit writes
                    // synchronously, so the cleared value is stored before Subscribe starts.
                    AppConfig.UserID = "";
                    AppConfig.prefeditor = AppConfig.sharedpref.edit();
                    AppConfig.prefeditor.putString("userid", "");
                    AppConfig.prefeditor.commit();

                    Intent my = new Intent(TopFiftyActivity.this,
                            Subscribe.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // pressing back on Subscribe cannot return to a logged-in screen.
                    my.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(my);
                    finish();

                }
            });
            Button no = (Button) dialog.findViewById(R.id.logout_nobtn);
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    innerlayout.setVisibility(View.VISIBLE);
                    // Sets dtoggle to true to match the drawer being reopened after the common
                    // tail of selectItem closed it.
                    dtoggle = true;
                    mDrawerLayout.openDrawer(lineList);

                }
            });
            dialog.show();

        } else if (position == 5) {

            // The entry labelled "List Event" opens a web page through WebLoadActivity.
            Intent in = new Intent(this, WebLoadActivity.class);
            in.putExtra("loadflag", "https://eventsite.example/how");
            startActivity(in);

        }
        else if (position == 9) {
            final Dialog dialog = new Dialog(TopFiftyActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.unsubscribe_popup);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            innerlayout.setVisibility(View.INVISIBLE);
            Button yes = (Button) dialog.findViewById(R.id.unsubscribe_yesbtn);
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // The network is checked before the request; without it the list is shown
                    // again and an alert explains the failure.
                    if (ConstantMethods.isNetworkAvailable(TopFiftyActivity.this)) {
                        new unsubscribe_asyntask().execute();

                    } else {
                        innerlayout.setVisibility(View.VISIBLE);
                        ConstantMethods.alertbox(
                                "Alert",
                                getResources().getString(
                                        R.string.network_error),
                                TopFiftyActivity.this, "OK");
                    }
                }
            });
            Button no = (Button) dialog.findViewById(R.id.unsubscribe_nobtn);
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dtoggle = true;
                    mDrawerLayout.openDrawer(lineList);
                    innerlayout.setVisibility(View.VISIBLE);

                }
            });
            dialog.show();

        }

        // Common tail for the branches above; position 1 is the one case where the drawer stays
        // open and unchecked.
        if (position != 1) {
            mDrawerList.setItemChecked(position, true);

            dtoggle = false;
            mDrawerLayout.closeDrawer(lineList);
        }
    }

    /**
     * Inflates the top-list layout and passes its ListView and row container to the hosting
     * TopFiftyActivity through its fields, replaces the activity's innerlayout with a new vertical
     * one, wires the three navigation controls and starts the Topfifty fetch when a network is
     * available.
     */
    @SuppressLint("ValidFragment")
    public static class TopFiftyFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.topfifty, container,
                    false);
            // The cast requires the host to be a TopFiftyActivity; the fields set below are those
            // add_eventlist later fills.
            TopFiftyActivity activity = (TopFiftyActivity) getActivity();
            activity.Listfifty = (ListView) rootView.findViewById(R.id.topfifty);
            activity.outterlayout = (ViewGroup) rootView.findViewById(R.id.home_innerlist);
            // This new container replaces the one made in onCreate; add_eventlist fills it and
            // attaches it to outterlayout.
            activity.innerlayout = new LinearLayout(getActivity());
            activity.innerlayout.setOrientation(LinearLayout.VERTICAL);

            ImageButton home_events = (ImageButton) rootView.findViewById(R.id.home_events);
            home_events.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent in = new Intent(getActivity(), HomeMainact.class);
                    startActivity(in);
                    getActivity().finish();

                }
            });
            ImageButton home_lists = (ImageButton) rootView.findViewById(R.id.home_list);
            home_lists.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent in = new Intent(getActivity(), Homelistact.class);
                    startActivity(in);
                    getActivity().finish();

                }
            });
            TextView home_det = (TextView) rootView.findViewById(R.id.home_details);

            home_det.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Restarts this same activity and finishes the current one, so the list is
                    // fetched and built again from scratch.
                    Intent my = new Intent(getActivity(), TopFiftyActivity.class);
                    startActivity(my);
                    getActivity().finish();
                }

            });
            // set data from local dropdown
            if (AppConfig.dropdownevent_id.size() > 0) {
                activity.eventId = AppConfig.dropdownevent_id.get(0);
            }
            if (ConstantMethods.isNetworkAvailable(activity)) {
                // Topfifty is a non-static inner class, so it is created through the activity
                // instance it will update.
                activity.new Topfifty().execute();

            } else {
                ConstantMethods.alertbox("Alert",
                        getResources().getString(R.string.network_error),
                        activity, "OK");
            }
            return rootView;
        }

    }

    @Override
    public void onBackPressed() {
        // exit
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground
            // task.
            List<RunningTaskInfo> taskList = am.getRunningTasks(10);
            // When this activity is the only one in the foreground task and sits on top, back asks
            // to confirm leaving through backbtn_alert; otherwise it just finishes. Any exception,
            // such as from getRunningTasks or an empty task list, is printed and back then does
            // nothing.
            if (taskList.get(0).numActivities == 1
                    && taskList.get(0).topActivity.getClassName().equals(
                    this.getClass().getName())) {
                ConstantMethods.backbtn_alert(this);

            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class unsubscribe_asyntask extends
            AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created, which happens on the Yes click, so it uses the
         * token and user id current at that moment.
         */
        String urlString = AppConfig.baseurl + "user/"
                + AppConfig.tokenID
                + "/delete/"
                + AppConfig.UserID;

        /**
         * Stays 0 when the request throws or returns null, which sends onPostExecute down its
         * error branch.
         */
        int status = 0;
        ProgressDialog h2_dialog = new ProgressDialog(
                TopFiftyActivity.this);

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
                JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);
                if (jobj != null) {
                    status = jobj.getInt("status");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * The user is logged out locally only once the server has deleted the account (status 1).
         * Unlike logout, no task-clearing flags are set here.
         */
        @Override
        protected void onPostExecute(Void result) {

            h2_dialog.dismiss();
            if (status != 1) {
                innerlayout.setVisibility(View.VISIBLE);
                ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error),
                        TopFiftyActivity.this, "OK");
                return;
            }



            AppConfig.UserID = "";

            AppConfig.prefeditor = AppConfig.sharedpref.edit();
            AppConfig.prefeditor.putString("userid", "");
            AppConfig.prefeditor.commit();

            Intent my = new Intent(
                    TopFiftyActivity.this,
                    Subscribe.class);

            startActivity(my);
            finish();
        }
    }

    /**
     * Rebuilds the visible rows from the parallel lists: removes old rows, inflates one row per
     * event, binds image, title and heart, and attaches the container to outterlayout.
     */
    private void add_eventlist() {

        if (innerlayout.getChildCount() > 0) {
            innerlayout.removeAllViews();
        }
        LayoutInflater li = LayoutInflater.from(TopFiftyActivity.this);
        // Driven by TopImg's size; the other three lists are read at the same index i.
        for (int i = 0; i < TopImg.size(); i++) {

            final View view = li.inflate(
                    R.layout.activity_top_fifty_adapter, null);
            // The row and its image, heart and title all get id i. Each child is looked up by its
            // layout id before setId overwrites it, and the click handlers below read i back
            // through v.getId().
            view.setId(i);
            SmartImageView favs_img = (SmartImageView) view.findViewById(R.id.imgtop);
            Picasso.with(TopFiftyActivity.this).load(TopImg.get(i)).fit()
                    .into(favs_img);
            favs_img.setId(i);


            ImageButton TopHeart = (ImageButton) view.findViewById(R.id.TopHeart);

            TopHeart.setId(i);


            // "0" shows the empty heart; any other value shows the filled one.
            if (TopFav.get(i).equalsIgnoreCase("0")) {
                TopHeart.setBackgroundResource(R.drawable.heart_icon_normal);
            } else {
                TopHeart.setBackgroundResource(R.drawable.heart_icon_active);
            }
            TopHeart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ConstantMethods.isNetworkAvailable(TopFiftyActivity.this)) {
                        // The heart's id is the row index, so TopFav and Topid are read for that
                        // row's event.
                        if (TopFav.get(v.getId()).equalsIgnoreCase("1")) {

                            v.setBackgroundResource(R.drawable.heart_icon_normal);
                            // Removing and then adding at the same index replaces the entry in
                            // place, keeping the four lists aligned.
                            TopFav.remove(v.getId());
                            TopFav.add(v.getId(), "0");

                            String unfavoriteID = Topid.get(v.getId());

                            // Takes the event's id out of the shared favorites list before the
                            // whole list is posted.
                            for (int i = 0; i < AppConfig.event_types_favs.size(); i++) {
                                if (unfavoriteID.equalsIgnoreCase(AppConfig.event_types_favs.get(i))) {
                                    AppConfig.event_types_favs.remove(i);

                                }

                            }
                            // Both branches send the whole current favorites list through
                            // saveFavorites, not just the changed id. Adding and removing therefore
                            // share the same request.
                            new saveFavorites().execute();
                        } else {


                            v.setBackgroundResource(R.drawable.heart_icon_active);
                            TopFav.remove(v.getId());
                            TopFav.add(v.getId(), "1");
                            // Appends the id to the shared favorites list; saveFavorites then
                            // posts that full list.
                            AppConfig.event_types_favs.add(Topid.get(v.getId()));
                            new saveFavorites().execute();
                        }

                    } else {
                        ConstantMethods.alertbox(
                                "Alert",
                                getResources().getString(
                                        R.string.network_error),
                                TopFiftyActivity.this, "OK");
                    }
                }
            });

            TextView TxtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TxtTitle.setId(i);


            TxtTitle.setText(TopTitle.get(i));

            // Opening details also requires a network; without one only an alert is shown.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ConstantMethods.isNetworkAvailable(TopFiftyActivity.this)) {
                        // The selected event is handed to Homedetailsact through AppConfig
                        // statics, not Intent extras. They must be set before startActivity.
                        AppConfig.detailsID = Topid.get(v.getId());
                        AppConfig.detailsmainurl = TopImg.get(v.getId());

                        Intent in = new Intent(TopFiftyActivity.this,
                                Homedetailsact.class);
                        startActivity(in);
                    } else {
                        ConstantMethods.alertbox(
                                "Alert",
                                getResources().getString(R.string.network_error),
                                TopFiftyActivity.this, "OK");
                    }
                }
            });
            innerlayout.addView(view);

        }
        // Attaches the filled container to the fragment's layout.
        outterlayout.addView(innerlayout);
    }

    /**
     * Fetches the top events, clears and refills the parallel lists in the background, then builds
     * the rows in onPostExecute while a non-cancelable progress dialog blocks input.
     */
    private class Topfifty extends AsyncTask<String, Void, String> {
        ProgressDialog f1_dialog = new ProgressDialog(
                TopFiftyActivity.this);
        /**
         * Built at construction with the token current then; the trailing segment is the fixed 50.
         */
        String urlString = AppConfig.baseurl + "top/" + AppConfig.tokenID + "/50";

        JSONArray jsonarr;

        @Override
        protected void onPreExecute() {

            // Topid, TopImg and TopTitle are cleared only when Topid already has entries, so a
            // second run starts them from empty.
            if (Topid.size()> 0) {

               Topid.clear();

                TopImg.clear();

               TopTitle.clear();

            }
            f1_dialog.setMessage("Please wait...");
            f1_dialog.setIndeterminate(true);
            f1_dialog.setCancelable(false);
            f1_dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);
                if (jobj != null) {
                    // Here status is read as a boolean, while unsubscribe_asyntask reads its status
                    // as an int.
                    boolean status = jobj.getBoolean("status");
                    if (status == true) {

                        jsonarr = jobj
                                .getJSONArray("events");
                        for (int p = 0; p < jsonarr.length(); p++) {

                            boolean added = false;
                            // Topid gets the id before the title and image are read, so if a later
                            // key is missing the thrown exception ends the loop with Topid one
                            // entry longer than TopImg; add_eventlist iterates by TopImg's size.
                            id = jsonarr.getJSONObject(p).getString("id");
                            Topid.add(id);
                            // Gives the event one TopFav entry when its id appears at most once in
                            // the favorites. Example with favorites ["7","9"]: id "9" adds "1" at
                            // d=1; id "3" reaches the last index unmatched and adds "0".
                            for (int d = 0; d < AppConfig.event_types_favs
                                    .size(); d++) {

                                if (id.equalsIgnoreCase(AppConfig.event_types_favs
                                        .get(d))) {


                                    TopFav.add("1");
                                    added = true;


                                }
                                if (d == AppConfig.event_types_favs.size() - 1
                                        && !added) {

                                    added = true;
                                    TopFav.add("0");
                                }
                            }
                            // With no favorites the loop above adds nothing, so this adds the "0"
                            // that keeps TopFav aligned.
                            if (AppConfig.event_types_favs
                                    .size() == 0) {
                                TopFav.add("0");

                            }
                            title = jsonarr.getJSONObject(p).getString("title");
                            TopTitle.add(title);

                            urltilte = jsonarr.getJSONObject(p)
                                    .getString("url_title");
                            start = jsonarr.getJSONObject(p).getString("start");
                            end = jsonarr.getJSONObject(p).getString("end");
                            path = jsonarr.getJSONObject(p).getString("path");
                            clicks = jsonarr.getJSONObject(p).getString("clicks");
                            impressions = jsonarr.getJSONObject(p).getString(
                                    "impressions");
                            country = jsonarr.getJSONObject(p).getString(
                                    "country");
                            region = jsonarr.getJSONObject(p).getString(
                                    "region");
                            citys = jsonarr.getJSONObject(p).getString(
                                    "city");
                            basescore = jsonarr.getJSONObject(p).getString(
                                    "base_score");
                            score = jsonarr.getJSONObject(p).getString(
                                    "score");
                            relpath = jsonarr.getJSONObject(p).getString(
                                    "rel_path");
                            abspath = jsonarr.getJSONObject(p)
                                    .getString("abs_path");

                            // Only the absolute image path is kept; it is both the row image and,
                            // on click, the details image URL.
                            TopImg.add(abspath);

                            order = jsonarr.getJSONObject(p).getString("order");
                            src = jsonarr.getJSONObject(p).getString("src");

                        }
                    }

                }

            } catch (Exception ex) {

            }

            // The result is always null; onPostExecute reads only the lists.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            f1_dialog.dismiss();

            try {

                // Any exception while building rows is printed, leaving the rows added so far on
                // screen.
                add_eventlist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests nearby events for the current location, with eventId as an optional path segment,
     * and fills the static favevents_ids and favevents_url lists.
     */
    private class eventlist_asyn2 extends
            AsyncTask<Void, Void, Void> {
        /**
         * This initial URL is replaced in doInBackground, which chooses the form by whether
         * eventId is empty.
         */
        String url = AppConfig.baseurl + "events/" + AppConfig.tokenID + "/"
                + AppConfig.currentLat + "/" + AppConfig.currentLng
                + "/50/100/0/" + AppConfig.UserID + "/"
                + eventId + "/" + metrix;
        JSONArray jsonarr;

        JSONObject eventlist_jobj;

        @Override
        protected void onPreExecute() {


            if (favevents_ids.size() > 0) {

                favevents_ids.clear();

                favevents_url.clear();

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // With eventId "12" the path ends ".../50/100/0/<user>/12/km"; with an empty eventId
            // the segment is dropped and it ends ".../50/100/0/<user>/km".
            if (eventId.length() > 0) {
                url = AppConfig.baseurl + "events/" + AppConfig.tokenID + "/"
                        + AppConfig.currentLat + "/" + AppConfig.currentLng
                        + "/50/100/0/" + AppConfig.UserID + "/"
                        + eventId + "/" + metrix;
            } else {

                url = AppConfig.baseurl + "events/" + AppConfig.tokenID + "/"
                        + AppConfig.currentLat + "/" + AppConfig.currentLng
                        + "/50/100/0/" + AppConfig.UserID + "/"
                        + metrix;
            }
            try {

                // On failure eventlist_jobj stays null and the parsing block below is skipped.
                eventlist_jobj = ConstantMethods.getJSONfromURL_get(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (eventlist_jobj != null) {
                    boolean status = eventlist_jobj.getBoolean("status");
                    if (status == true) {
                        jsonarr = eventlist_jobj.getJSONArray("events");
                        for (int p = 0; p < jsonarr.length(); p++) {
                            String eventid = jsonarr.getJSONObject(p).getString(
                                    "event_id");

                            favevents_ids.add(eventid);

                            String thumbnail_image = jsonarr.getJSONObject(p)
                                    .getString("thumb");
                            String title = jsonarr.getJSONObject(p).getString("title");
                            String url = jsonarr.getJSONObject(p).getString("url");
                            favevents_url.add(url);

                            String dist = jsonarr.getJSONObject(p).getString(
                                    "distance");
                            // Rounds the distance to two decimals: "3.14159" becomes 314.159 after
                            // multiplying, Math.round gives 314, and dividing gives 3.14.
                            double number = Double.valueOf(dist);
                            double d = (double) Math.round(number * 100) / 100;

                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            int jarr_length = favevents_ids.size();

            try {
                if (eventlist_jobj != null) {
                    boolean status = eventlist_jobj.getBoolean("status");
                    // A true status needs nothing here; a false one shows the server's "message"
                    // text in an alert.
                    if (status == true) {

                    } else {
                        String msg = eventlist_jobj.getString("message");
                        ConstantMethods.alertbox("Alert", msg,
                                TopFiftyActivity.this, "OK");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // add_eventlist runs only when reading the response throws, for example on a
                // missing "message" key.
                add_eventlist();
            }

        }
    }
    /**
     * Posts the entire AppConfig.event_types_favs list as the user's favorites, showing a
     * non-cancelable progress dialog for the whole request.
     */
    private class saveFavorites extends
            AsyncTask<Void, Void, Void> {

        String url = AppConfig.baseurl + "user/"
                + AppConfig.tokenID
                + "/save/"
                + AppConfig.UserID;

        String jsondata;
        ProgressDialog h21_dialog = new ProgressDialog(
                TopFiftyActivity.this);

        JSONObject unfavs;

        @Override
        protected void onPreExecute() {

            h21_dialog.setMessage("Please wait...");
            h21_dialog.setIndeterminate(true);
            h21_dialog.setCancelable(false);
            h21_dialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // builds the favorites JSON body from the saved ids
                for (int h = 0; h < AppConfig.event_types_favs
                        .size(); h++) {

                    // A single id yields {"favorites":["a"]}; for ["a","b","c"], h=0 opens with
                    // ["a", the middle step appends ,"b" and the last closes with ,"c"]} to give
                    // {"favorites":["a","b","c"]}.
                    if (AppConfig.event_types_favs
                            .size() == 1) {

                        jsondata = "{\"favorites\":" + "[\""
                                + AppConfig.event_types_favs.get(h)
                                + "\"" + "]}";

                    } else if (h == 0) {
                        jsondata = "{\"favorites\":" + "[\""
                                + AppConfig.event_types_favs.get(h)
                                + "\"";

                    } else if (h == AppConfig.event_types_favs
                            .size() - 1) {
                        jsondata = jsondata + ","
                                + "\""
                                + AppConfig.event_types_favs.get(h)
                                + "\"]}";
                    } else {
                        jsondata = jsondata
                                + ","
                                + "\""
                                + AppConfig.event_types_favs.get(h)
                                + "\"";
                    }

                }
                // With no favorites the loop never runs, so an empty array is sent and every
                // favourite on the server is replaced by none.
                if (AppConfig.event_types_favs
                        .size() == 0) {
                    jsondata = "{\"favorites\":" + "[]}";
                }
                // POSTs the built string; a failure here or in building it leaves unfavs null.
                unfavs = ConstantMethods.getJSONfromURL_post(url,
                        jsondata);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed in both cases; a null response also shows the network error
            // alert.
            if (unfavs != null) {
                h21_dialog.dismiss();

            }else{
                h21_dialog.dismiss();
                ConstantMethods
                .alertbox("Alert",
                        getResources().getString(
                                R.string.network_error),
                        TopFiftyActivity.this, "OK");
            }
        }
    }
}
