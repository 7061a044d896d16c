/*
 * Runs AvatarActivity's camera and gallery paths under native graphics, so bitmaps are real
 * decoded pixels. MediaScanner is registered under MediaStore.AUTHORITY: call turns a path into a
 * file Uri, and query hands back the picked path. writePhoto makes a 40x20 JPEG tagged ROTATE_90,
 * so an upload that comes back 20 wide and 40 tall shows the photo was turned upright first.
 * Picasso delivers pictures on its own threads, so awaitPicture polls while advancing the main
 * looper's clock.
 */
package activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ingram.mse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The avatar screen shows the current avatar and uploads a new photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestBase {

	/**
	 * Picasso loads on its own threads and hands the picture over after a delay on the app's
	 * clock: wait, a few seconds at most, with the clock moving on.
	 */
	private static void awaitPicture(ImageView view) throws InterruptedException {
		// At most 250 rounds of 20 ms of real sleep, about five seconds, before the assertion
		// fails.
		for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			// Moving the looper clock 50 ms per round lets Picasso's delayed handover run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertNotNull(view.getDrawable());
	}

	/** A 40x20 photo whose EXIF says it was taken turned by 90 degrees. */
	static void writePhoto(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A blank bitmap: only its size and the orientation tag matter to the tests.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// ROTATE_90 means an upright copy is 20 wide and 40 tall.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
	}

	/**
	 * The device's media scanner, which the framework asks to turn the camera's file:// output
	 * into a content Uri; this one keeps the file Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		/** The file path of the photo that the gallery hands back. */
		static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever path arrives in arg comes back as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row holding picked, whichever Uri was asked for.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { picked });
			return rows;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aTakenPhotoIsUploadedUprightAndShownNextTime() throws Exception {
		JSONObject user = signedInUser();
		start(Subscribe.class);
		// Storage permissions are granted before the screen starts, so it can reach the photo
		// files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registered before the screen starts, so its media calls reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AvatarActivity screen = start(AvatarActivity.class);
		ImageView avatar = (ImageView) screen.findViewById(R.id.imgAvatar);

		click(avatar);
		// Item 0 of the chooser is the camera; item 1 is the gallery.
		shadowOf((AlertDialog) latestAlert()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the path the screen put in EXTRA_OUTPUT, as a camera app would.
		writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result intent is empty, so the screen must read the photo from its own output path.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		awaitPicture(avatar);

		click(screen.findViewById(R.id.upload));
		assertEquals("Your avatar was uploaded successfully", alertMessage());
		assertEquals(HomeMainact.class.getName(), nextScreen(screen));
		// The server stores the avatar's URL on the account; the uploaded image is fetched back
		// from it.
		InputStream stored = new URL(user.getString("avatar")).openStream();
		Bitmap uploaded = BitmapFactory.decodeStream(stored);
		stored.close();
		// 40x20 with ROTATE_90 coming back as 20x40 shows the rotation was applied before upload.
		assertEquals(20, uploaded.getWidth());
		assertEquals(40, uploaded.getHeight());

		// A fresh screen must load the stored avatar by itself.
		screen = start(AvatarActivity.class);
		awaitPicture((ImageView) screen.findViewById(R.id.imgAvatar));
	}

	@Test
	public void aPickedPhotoIsUploadedAndTheUsersFileKept() throws Exception {
		signedInUser();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
		writePhoto(photo);
		// The bytes are copied before the upload and compared afterwards, so any change to the
		// user's own file fails the test.
		byte[] original = Files.readAllBytes(photo.toPath());
		MediaScanner.picked = photo.getPath();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AvatarActivity screen = start(AvatarActivity.class);

		click(screen.findViewById(R.id.imgAvatar));
		shadowOf((AlertDialog) latestAlert()).clickOnItem(1);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		// MediaScanner answers any query with picked, so this only needs to be a content Uri.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		awaitPicture((ImageView) screen.findViewById(R.id.imgAvatar));
		click(screen.findViewById(R.id.upload));
		assertEquals("Your avatar was uploaded successfully", alertMessage());
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void uploadWithoutAPhotoAsksForOne() throws Exception {
		signedInUser();
		AvatarActivity screen = start(AvatarActivity.class);
		// Upload before any photo is chosen must ask for one instead of sending a request.
		click(screen.findViewById(R.id.upload));
		assertEquals(string(R.string.upload_error), alertMessage());
	}
}
