/*
 * Holds application-wide mutable state as public static fields that any class can read or
 * overwrite. These cover session strings, typefaces, shared preferences and their editor, a
 * progress dialog, a GPS tracker, and lists of event names, ids and types. The typefaces,
 * preferences, dialog and tracker stay null until they are assigned.
 */
package constants;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.zennotra.mse.GPSTracker;

import java.util.ArrayList;

public class AppConfig {

	public static Typeface semiboldface;
	public static String tokenID = "", UserID = "", premiumUser = "",
			messages = "", Vip = "", Guest_list = "", BuyTickets = "",
			PromoCode = "";
	/**
	 * Fixed starting coordinates, kept until another value is assigned.
	 */
	public static double currentLat = 36.114647, currentLng = -115.172813;
	public static SharedPreferences sharedpref;
	public static ArrayList<String> arr_event = new ArrayList<>();
	public static ArrayList<String> event_types_favs = new ArrayList<>();
	public static ArrayList<String> event_types_tag = new ArrayList<>();

	public static SharedPreferences.Editor prefeditor;
	public static Typeface face;
	public static Typeface boldface;
	public static Typeface fontawe;
	public static String detailsmainurl = "", detailsID;

	public static String choose_list_flag = "";

	public static int back_press = 0;
	public static String back_checking_flag = "";

	public static ProgressDialog dialog;
	
	/*----- Store Dropdown Value and id -----*/
	public static ArrayList<String> dropdownevent_name = new ArrayList<>();
	public static ArrayList<String> dropdownevent_id = new ArrayList<>();
	
	public static GPSTracker gps;
	
	/*----Store Event id----*/
	public static ArrayList<String> event_ids = new ArrayList<>();
	

	/*---- URL ----*/
	public static String baseurl = "https://www.socialevents.example/api/";

}
