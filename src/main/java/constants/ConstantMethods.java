package constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Helpers shared by every screen: input checks, alerts and the HTTP calls to the API.
 */
public class ConstantMethods {

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * One button, which only closes the alert.
	 */
	public static void alertbox(String title, String mymessage, Context context, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mymessage);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The exit question of a screen that is the last in its task: OK finishes it, Cancel stays.
	 */
	public static void backbtn_alert(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Alert");
		alert.setMessage("Are you sure you want to Exit from the App");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				activity.finish();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * The reply parsed as JSON, or null when the request or the parse fails.
	 */
	public static JSONObject getJSONfromURL_get(String url) {
		try {
			return new JSONObject(request(url, null));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts jsonBody as application/json; the reply parsed as JSON, or null on any failure.
	 */
	public static JSONObject getJSONfromURL_post(String url, String jsonBody) {
		try {
			return new JSONObject(request(url, jsonBody));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The reply body as text, or "" when the request fails.
	 */
	public static String getstrfromURL_get(String url) {
		try {
			return request(url, null);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A GET, or a POST of body when it is not null.
	 */
	private static String request(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = con.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
