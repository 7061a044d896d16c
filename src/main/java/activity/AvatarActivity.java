/*
 * Runs the avatar screen. It has a navigation drawer with ten entries, an action-bar button that
 * opens and closes the drawer, and a fragment that shows the current avatar and lets the user
 * choose a new one. Tapping the image checks storage permission on API 23 and later, then offers
 * the camera or the gallery. The result handler stores the chosen file path in Avatar_img and
 * previews it with Picasso, and the upload button sends that file through AddImageAsync.
 * Background tasks fetch the existing avatar URL when the fragment is created and delete the
 * account on unsubscribe. The fragment writes its views into the activity's fields, so those
 * fields are null until its onCreateView has run.
 */
package activity;

import adapter.ListviewAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ingram.mse.R;
import com.loopj.android.image.SmartImageView;
import com.zennotra.mse.ExifUtil;
import com.zennotra.mse.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import constants.AppConfig;
import constants.ConstantMethods;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance and reassigned in each onCreate.
	 */
	public static FragmentManager fragmentManager;
	/**
	 * Only written here, reset to 0 when "Event Types" is chosen.
	 */
	public static int flag=0;
	/**
	 * Records whether the drawer was last opened by this code. It is static, so every instance of
	 * the activity shares it; the toggle button, selectItem and the dialog buttons update it.
	 */
	static boolean dtoggle = false;
	
	private ViewGroup actionBarLayout;
	/**
	 * Filesystem path of the image chosen for upload; empty means nothing is chosen. The upload
	 * button refuses to run while it is empty, and it is cleared after every upload attempt and
	 * after a failed gallery pick.
	 */
	String Avatar_img="";
	/**
	 * Created by AvatarFragment. It is hidden while the logout or unsubscribe dialog is up and
	 * shown again when the user backs out.
	 */
	LinearLayout innerlayout;
	private static final int REQUEST_STORAGE = 10;
	SmartImageView imgAvatar;
	TextView txtUpload;
	Button upload;
	Target saveFileTarget;
	/**
	 * Built once at construction from the AppConfig values of that moment, so later changes to the
	 * token or user id do not reach this instance.
	 */
	String imgurl = AppConfig.baseurl+ "upload/" + AppConfig.tokenID + "/"+ AppConfig.UserID;
	LinearLayout lineList;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;	
	
	/**
	 * Parallel lists: index i of both describes drawer row i, and selectItem dispatches on that
	 * same index, so reordering the rows means changing all three together.
	 */
	private ArrayList<String> menu_list = new ArrayList<>();
	private ArrayList<Integer> menu_img = new ArrayList<>();
	private ListviewAdapter lvadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		fragmentManager = getFragmentManager();
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerList = (ListView)findViewById(R.id.left_drawer);
		lineList = (LinearLayout)findViewById(R.id.left_list);
		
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
		
		lvadapter = new ListviewAdapter(this, menu_list, menu_img);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerList.setAdapter(lvadapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// Inflated with no parent, so its layout params are set explicitly below before it becomes
		// the custom action-bar view.
		actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.appbar, null);	
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.Transparent));
		getActionBar().setDisplayShowCustomEnabled(true);
		// LinearLayout.LayoutParams, through the import above, filling the bar in both directions.
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);	
		actionBarLayout.setLayoutParams(lps);
		getActionBar().setCustomView(actionBarLayout);
		final ImageButton drawerToggle = (ImageButton)actionBarLayout.findViewById(R.id.appbar_settings);
		drawerToggle.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flips dtoggle and moves the drawer to match, so repeated taps alternate between
				// open and closed.
				if (dtoggle) {
					dtoggle = false;
					mDrawerLayout.closeDrawer(lineList);
				}
				else {
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}				
			}
		});		
		
		// On recreation the fragment manager restores AvatarFragment by itself, so it is added
		// only on first creation to avoid a second copy.
		if(savedInstanceState == null)
		{
			Fragment fragment = new AvatarFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}
	
	/**
	 * Forwards the tapped row's position to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			selectItem(position);
		}
	}
	
	/**
	 * Positions follow the order of menu_list, e.g. tapping "Favorites" gives position 4 and opens
	 * Favoritesmainact. Rows 1, 2 and 5 open WebLoadActivity with the page address in the
	 * "loadflag" extra, while rows 8 and 9 show confirmation dialogs instead of leaving.
	 */
	private void selectItem(int position) {
		if (position==0) {
			Intent in = new Intent(AvatarActivity.this,ChangeCredentials.class);
			startActivity(in);
		}
		else if(position==1)
		{
			Intent in = new Intent(AvatarActivity.this,WebLoadActivity.class);
			in.putExtra("loadflag", "https://portal.example/event/search");
			startActivity(in);
		}
		else if(position==2)
		{
			Intent in = new Intent(AvatarActivity.this,WebLoadActivity.class);
			in.putExtra("loadflag", "https://portal.example/contact");
			startActivity(in);
		}
		else if (position==3) 
		{
			// Also closes the drawer here, and the shared block at the end of the method does the
			// same again.
			flag=0;
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
			Intent in = new Intent(AvatarActivity.this,HomeMainact.class);
			startActivity(in);
		}
		else if (position==4) 
		{
			Intent in = new Intent(AvatarActivity.this,Favoritesmainact.class);
			startActivity(in);
		}
		else if (position==6) 
		{
			Intent in = new Intent(AvatarActivity.this,SocialMedia.class);
			startActivity(in);
		}
		else if (position==7) 
		{
			// "Upload Avatar" starts a fresh copy of this screen and finishes the current one, so
			// the new instance begins with an empty Avatar_img.
			Intent in = new Intent(AvatarActivity.this,AvatarActivity.class);
			startActivity(in);
			finish();
		}
		else if (position==8) 
		{
			// Not cancellable by back or an outside touch, so only the yes and no buttons close
			// it.
			final Dialog dialog = new Dialog(AvatarActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.logout_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
			innerlayout.setVisibility(View.INVISIBLE);
			
			Button yes = (Button)dialog.findViewById(R.id.logout_yesbtn);
			yes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clears the user id both in memory and in the "userid" preference. The
					// CLEAR_TASK and NEW_TASK flags then remove every activity in the task, this
					// one included, before Subscribe starts.
					AppConfig.UserID = "";
					AppConfig.prefeditor = AppConfig.sharedpref.edit();
					AppConfig.prefeditor.putString("userid", "");
					AppConfig.prefeditor.commit();
					
					Intent my = new Intent(AvatarActivity.this,Subscribe.class);
					my.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(my);
				}
			});
			Button no = (Button)dialog.findViewById(R.id.logout_nobtn);
			no.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View v) {
					// Reopens the drawer, because the shared block at the end of selectItem closed
					// it when the dialog appeared.
					dialog.dismiss();
					innerlayout.setVisibility(View.VISIBLE);
					dtoggle = true;
					mDrawerLayout.openDrawer(lineList);
				}
			});
			dialog.show();
		}
		else if (position==5) 
		{
			// Position 5 is the "List Event" row.
			Intent in = new Intent(AvatarActivity.this,WebLoadActivity.class);
			in.putExtra("loadflag", "https://portal.example/how");
			startActivity(in);
		}
		else if (position==9) 
		{
			final Dialog dialog = new Dialog(AvatarActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unsubscribe_popup);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			innerlayout.setVisibility(View.INVISIBLE);
			
			Button yes = (Button)dialog.findViewById(R.id.unsubscribe_yesbtn);
			yes.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The account is deleted only when a network is available. Otherwise the inner
					// layout is restored and an alert is shown.
					if(ConstantMethods.isNetworkAvailable(AvatarActivity.this))
					{
						new unsubscribe_asyntask().execute();
					}
					else
					{
						innerlayout.setVisibility(View.VISIBLE);
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), AvatarActivity.this, "OK");
					}
				}
			});
			Button no = (Button)dialog.findViewById(R.id.unsubscribe_nobtn);
			no.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dtoggle=true;
					mDrawerLayout.openDrawer(lineList);
					innerlayout.setVisibility(View.VISIBLE);
				}
			});
			dialog.show();
		}
		
		// Runs for every position except 1, including those that show a dialog, so the drawer
		// closes behind it. Position 1 leaves the drawer open and dtoggle unchanged.
		if (position!=1) {
			mDrawerList.setItemChecked(position, true);
			dtoggle = false;
			mDrawerLayout.closeDrawer(lineList);
		}
	}
	
	@Override
	public void onBackPressed() {
		try {
			 // The first entry of the list is the task this activity runs in.
			 List < ActivityManager.RunningTaskInfo > taskList = ( (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE ) ).getRunningTasks( 10 );
	
			 // Ask before leaving when this is the only activity left in the task
			 if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals( this.getClass().getName() ))
			 {
			      ConstantMethods.backbtn_alert(AvatarActivity.this);
			 }
			 else
			 {
				 finish();
			 }
		} catch (Exception e) {
			// If reading the task list throws, only the trace is printed and the activity stays
			// open.
			e.printStackTrace();
		}
	}
        
    /**
     * Called from the fragment only on API 23 and later, and only when either storage permission
     * is missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
    	// Both branches issue the same request under REQUEST_STORAGE, which
    	// onRequestPermissionsResult matches.
    	if ((ActivityCompat.checkSelfPermission(AvatarActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(AvatarActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(PERMISSIONS_STORAGE, REQUEST_STORAGE);
		}
		else {
			requestPermissions(PERMISSIONS_STORAGE, REQUEST_STORAGE);
		}	
	}
	
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode == REQUEST_STORAGE) {
			// Only grantResults[0] is checked. Given the order of PERMISSIONS_STORAGE, that is
			// READ_EXTERNAL_STORAGE.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Opens the chooser right after the grant, so the user does not need to tap the
				// image again.
				capture_options();
			}
			else {
				Toast.makeText(AvatarActivity.this, "Read and Write External Storage permission was NOT granted.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// Any other request code also shows this toast before being handed to the superclass.
			Toast.makeText(AvatarActivity.this, "Read and Write External Storage permission was NOT granted.", Toast.LENGTH_SHORT).show();
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 100 fully in memory. These bytes, not the quality-75
	 * cache copy, are what the upload sends.
	 */
	public static byte[] convertBitmaptoByteArray(Bitmap b)
	{
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();

	    b.compress(CompressFormat.JPEG, 100 ,stream);
	    return stream.toByteArray();
	}

	/**
	 * Item 0 starts the camera under request code 1, item 1 the gallery under request code 2, and
	 * item 2 is Cancel.
	 */
	protected void capture_options() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(AvatarActivity.this);
		final CharSequence[] items = { "Take Photo", "Choose From Library","Cancel" };
		builder.setTitle("Select a option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					photo_capture();
				} else if (item == 1) {
					AddImageLibrary();
				}  else {
					builder.create().dismiss();
				}
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Set by photo_capture and read back by onActivityResult when the camera returns.
	 */
	Uri mCapturedImageURI;
	File file;
	String photoPath;

	protected void photo_capture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named by the current time in milliseconds, e.g. "<millis>.jpg" in the external storage
		// root. The path is kept in photoPath for the result handler.
		file = new File(Environment.getExternalStorageDirectory(),String.valueOf(System.currentTimeMillis()) + ".jpg");
		photoPath = String.valueOf(file);
		mCapturedImageURI = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		// Request code 1 selects the camera branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	protected void AddImageLibrary() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Request code 2 selects the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled capture or pick leaves Avatar_img unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
					// ImageUtils.store_img returns the path that becomes Avatar_img. If any step
					// throws, only the trace is printed and Avatar_img keeps its earlier value.
					Bitmap btm = ImageUtils.decodeFile(photoPath);
					String file_name = ImageUtils.store_img(btm, photoPath);
					// Removes the view's background before Picasso loads the 150 by 150 preview.
					imgAvatar.setBackgroundDrawable(null);
					Avatar_img = file_name;					
					Picasso.with(AvatarActivity.this).load(new File(Avatar_img)).resize(150, 150).into(imgAvatar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2) {
				Cursor cursor = null;
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					cursor = getContentResolver().query(selectedImage,	filePathColumn, null, null, null);
					// Relies on the DATA column holding a filesystem path, since the upload later
					// opens Avatar_img with File and BitmapFactory. On any failure here the cursor
					// is closed, the path cleared and the user asked to choose a photo.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String pathInput = cursor.getString(columnIndex);
					cursor.close();
					Avatar_img = pathInput;					
					imgAvatar.setBackgroundDrawable(null);
					Picasso.with(AvatarActivity.this).load(new File(Avatar_img)).resize(150, 150).into(imgAvatar);
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
					}
					Avatar_img = "";
					ConstantMethods.alertbox("Alert", getResources().getString(R.string.upload_error), AvatarActivity.this, "OK");
				}
			}
		}
	}
	
	String getFilename(Uri uri) {
		String scheme = uri.getScheme();
		String fileName = "";
		if (scheme.equals("file")) {
			fileName = uri.getLastPathSegment();
		} else if (scheme.equals("content")) {
			String[] proj = { MediaStore.Images.Media.TITLE };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,null);
			if (cursor != null && cursor.getCount() != 0) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				cursor.moveToFirst();
				fileName = cursor.getString(columnIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileName;
	}
	
    /**
     * Takes the upload URL as its first argument and hands the server's message, or "Upload
     * Failed", to onPostExecute on the main thread.
     */
    class AddImageAsync extends AsyncTask<String, String, String>
    {
    	ProgressDialog dialog =new ProgressDialog(AvatarActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!dialog.isShowing())
			{
				dialog.setMessage("Uploading Please Wait....");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}				
		}
		
    	@SuppressWarnings("resource")
		@Override
    	protected String doInBackground(String...aurl) {
    		// "no hit" is not JSON, so if the request throws, parsing fails below and "Upload
    		// Failed" is returned.
    		String data = "no hit";
    		try {
    			HttpClient client = new HttpClient(aurl[0]);
    			client.connectForMultipart();
    			
    			// The rotated JPEG at quality 75 goes to the app's cache under the chosen file's
    			// name; the chosen file, for a gallery pick the user's own picture, stays as it is.
    			File file = new File(Avatar_img);    			
    			getFilename(Uri.fromFile(file));
    			// Rotate according to the EXIF orientation and store a copy before sending
    			Bitmap myBitmap = BitmapFactory.decodeFile(Avatar_img);    			
    			Bitmap orientedBitmap = ExifUtil.rotateBitmap(Avatar_img, myBitmap);
    			FileOutputStream ostream = new FileOutputStream(new File(getCacheDir(), file.getName()));
    			orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
    			ostream.close();
    			// The form field is "fileName" and the sent name is "avatar." plus the chosen
    			// file's extension, e.g. /sdcard/123.jpg is sent as avatar.jpg.
    			client.addFilePart("fileName", "avatar."+getFileExtension(file),convertBitmaptoByteArray(orientedBitmap));
    			client.finishMultipart();
    			data = client.getResponse();
    		} catch (Throwable t) {
    			t.printStackTrace();
    		}
    		String responseData = "Upload Failed";
    		JSONObject jsonObject;
    		try {
    			jsonObject = new JSONObject(data);
    			// The server's message is used whenever a "status" key exists, whatever its value.
    			// Without that key the result stays "Upload Failed".
    			if (jsonObject.has("status")) {
    				responseData = jsonObject.getString("message");
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return responseData;
    	}

		@Override
		protected void onPostExecute(String message) { 
			// Shows the message and clears Avatar_img, so sending again requires a new pick. A
			// case-sensitive "success" substring in the message also opens HomeMainact, without
			// finishing this activity.
			if(dialog.isShowing())
				dialog.dismiss();
			ConstantMethods.alertbox("Alert", message, AvatarActivity.this, "OK");
			Avatar_img = "";
			if(message.contains("success"))
			{
				Intent in = new Intent(AvatarActivity.this,HomeMainact.class);
				startActivity(in);			
			}			
		}
    }

    /**
     * Returns the text after the last dot, e.g. "photo.jpeg" gives "jpeg". With no dot,
     * lastIndexOf returns -1 and the whole name comes back, so "photo" gives "photo".
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        String s = "";
        try {
        	s = name.substring(name.lastIndexOf(".")+1);
		} catch (Exception e) {
		}        
        return  s;
    }
    
    /**
     * A static nested class, so that the system can recreate it; it sets the view fields of the
     * activity it is attached to.
     */
    @SuppressLint("ValidFragment")
	public static class AvatarFragment extends Fragment {
    	
    	/**
    	 * After it returns, the activity's imgAvatar, upload, txtUpload and innerlayout fields are
    	 * set, which the click handlers and the fetch task rely on.
    	 */
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		
    		View rootView = inflater.inflate(R.layout.activity_avatar, container, false);
    		final AvatarActivity activity = (AvatarActivity) getActivity();
    		
    		final SmartImageView imgAvatar = activity.imgAvatar = (SmartImageView)rootView.findViewById(R.id.imgAvatar);
    		Button upload = activity.upload = (Button)rootView.findViewById(R.id.upload);
    		TextView txtUpload = activity.txtUpload = (TextView)rootView.findViewById(R.id.txtUpload);    		
    		
    		txtUpload.setVisibility(View.VISIBLE);
    		
    		// A new layout is created each time the view is built, replacing any earlier one held
    		// by the activity.
    		activity.innerlayout = new LinearLayout(getActivity());
    		activity.innerlayout.setOrientation(LinearLayout.VERTICAL);
    		
    		imgAvatar.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Below API 23 permissions are granted at install, so the chooser opens
    				// directly.
    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    					activity.capture_options();
    				}
    				else {
    					if ((ActivityCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
    						activity.capture_options();
    					} else {
    						activity.requestStoragePermission();
    					}
    				}
    			}
    		});
    		
    		upload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ConstantMethods.isNetworkAvailable(getActivity()))
					{
						// Both checks are needed: the server avatar loaded at start fills the
						// image view but not Avatar_img, so an upload needs a fresh pick.
						if(imgAvatar.getDrawable()!=null && activity.Avatar_img.length()>0)
		    			{
							activity.new AddImageAsync().execute(activity.imgurl);
		    			}
		    			else
		    			{
		    				ConstantMethods.alertbox("Alert", getResources().getString(R.string.upload_error), getActivity(), "OK");
		    			}
					}
					else
					{
						ConstantMethods.alertbox("Alert", getResources().getString(R.string.network_error), getActivity(), "OK");
					}
				}
			});
    		
    		// The current avatar is fetched only when a network is available. Otherwise the image
    		// view keeps what its layout shows.
    		if(ConstantMethods.isNetworkAvailable(activity))
    		{
    			activity.new getavatar_asyntask().execute();
    		}
    		return rootView;	
    	}
    }
    
    /**
     * Written by getavatar_asyntask on its background thread and read in its onPostExecute.
     */
    private String avatarImage = "";
    
    private class getavatar_asyntask extends AsyncTask<Void, Void, Void>
    {
    	
    	/**
    	 * Built when the task is constructed, from the current AppConfig values.
    	 */
    	String url = AppConfig.baseurl + "user/"+AppConfig.tokenID+"/get/"+AppConfig.UserID;
    	JSONObject jobs = null;
        
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any failure, a null response included, is caught and leaves avatarImage as it
				// was.
				jobs=ConstantMethods.getJSONfromURL_get(url);
				if(jobs.has("avatar"))
				{
					avatarImage = jobs.getString("avatar");					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(avatarImage.length()>0)
				{
					// imgAvatar was set by the fragment before it started this task, and the URL
					// is read again from the same response.
					Picasso.with(AvatarActivity.this).load(jobs.getString("avatar")).resize(150, 150).into(imgAvatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
				
    }
    
    class unsubscribe_asyntask extends AsyncTask<Void, Void, Void>
    {
		/**
		 * The account is deleted through a GET request to this address.
		 */
		String urlString = AppConfig.baseurl + "user/"+AppConfig.tokenID+"/delete/"+AppConfig.UserID;
		int status=0;
		ProgressDialog h2_dialog = new ProgressDialog(AvatarActivity.this);
	
		@Override
		protected void onPreExecute() 
		{
			h2_dialog.setMessage("Please wait...");
			h2_dialog.setIndeterminate(true);
			h2_dialog.setCancelable(false);
			h2_dialog.show();
		}
			
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				
				JSONObject jobj = ConstantMethods.getJSONfromURL_get(urlString);
				if(jobj!=null)
				{
					// Stays 0 when the request fails or returns null. onPostExecute counts only 1
					// as success.
					status=jobj.getInt("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Local sign-out runs only once the server has deleted the account.
			h2_dialog.dismiss();
			if (status != 1) {
				innerlayout.setVisibility(View.VISIBLE);
				ConstantMethods.alertbox("Alert", getResources().getString(R.string.unsubscribe_error), AvatarActivity.this, "OK");
				return;
			}
			// Same sign-out as logout, but Subscribe starts without the clear-task flags, and only
			// this activity is finished.
			AppConfig.UserID = "";
			AppConfig.prefeditor = AppConfig.sharedpref.edit();
			AppConfig.prefeditor.putString("userid", "");
			AppConfig.prefeditor.commit();
			
			Intent my = new Intent(AvatarActivity.this,Subscribe.class);
	        startActivity(my);
	        finish();
		}
    }
}
