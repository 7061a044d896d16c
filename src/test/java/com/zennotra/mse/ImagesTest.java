/*
 * Writes small PNG and JPEG pictures into a temporary folder, decodes them with native Robolectric
 * graphics and checks the results pixel by pixel. It checks how ExifUtil turns or mirrors a bitmap
 * from the file's orientation tag, and how ImageUtils scales a decoded picture down and stores it
 * as a JPEG. Every picture is built by one helper, so each check knows exactly where each colour
 * starts.
 */
package com.zennotra.mse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ExifUtil's turn and ImageUtils' decoding and storing, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	/**
	 * Each test gets a fresh folder, and the folder is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 2x1 picture, red on the left and blue on the right, saved as PNG with an orientation. */
	private File photo(int orientation) throws Exception {
		// With two differently coloured pixels, any turn or mirror shows up as a change in size or
		// in which colour sits where.
		Bitmap pixels = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		pixels.setPixel(0, 0, Color.RED);
		pixels.setPixel(1, 0, Color.BLUE);
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Orientation 0 writes no tag at all, which is the "nothing to turn" case.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	private static Bitmap turned(File file) {
		// The bitmap is decoded as stored, and only rotateBitmap applies the tag read from the
		// same path.
		return ExifUtil.rotateBitmap(file.getPath(), BitmapFactory.decodeFile(file.getPath()));
	}

	@Test
	public void exifOrientationTurnsAndMirrorsThePicture() throws Exception {
		// A quarter turn makes the 2x1 row a 1x2 column: red, first on the left, ends up on top at
		// (0,0) and blue below it at (0,1).
		Bitmap quarter = turned(photo(ExifInterface.ORIENTATION_ROTATE_90));
		assertEquals(1, quarter.getWidth());
		assertEquals(Color.RED, quarter.getPixel(0, 0));
		assertEquals(Color.BLUE, quarter.getPixel(0, 1));

		Bitmap back = turned(photo(ExifInterface.ORIENTATION_ROTATE_270));
		// A 270 turn goes the other way, so blue ends up on top.
		assertEquals(Color.BLUE, back.getPixel(0, 0));

		Bitmap mirrored = turned(photo(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
		// A horizontal flip only swaps the two pixels, and the size stays 2x1.
		assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
		assertEquals(Color.RED, mirrored.getPixel(1, 0));
	}

	@Test
	public void nothingToTurnGivesTheSameBitmap() throws Exception {
		Bitmap plain = BitmapFactory.decodeFile(photo(0).getPath());
		// With no tag, the very same Bitmap instance is returned, not a copy.
		assertSame(plain, ExifUtil.rotateBitmap(photo(0).getPath(), plain));
		// A path with no file behind it also gives back the input bitmap rather than throwing.
		assertSame(plain, ExifUtil.rotateBitmap(new File(folder.getRoot(), "missing.jpg").getPath(), plain));
	}

	@Test
	public void largePicturesAreDecodedSmallerAndStoredAsJpegBesideTheSource() throws Exception {
		File big = folder.newFile("big.jpg");
		FileOutputStream out = new FileOutputStream(big);
		// The 3000x1000 source must come back halved, 1500x500, while the 2-pixel picture below
		// keeps its width.
		Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		Bitmap decoded = ImageUtils.decodeFile(big.getPath());
		assertEquals(1500, decoded.getWidth());
		assertEquals(500, decoded.getHeight());
		assertEquals(2, ImageUtils.decodeFile(photo(0).getPath()).getWidth());

		// The stored file lands in the source's folder, named with a stored_ prefix, and takes
		// over the source's ROTATE_90 tag.
		String stored = ImageUtils.store_img(decoded, photo(ExifInterface.ORIENTATION_ROTATE_90).getPath());
		assertTrue(new File(stored).getName().startsWith("stored_"));
		assertEquals(folder.getRoot(), new File(stored).getParentFile());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is read, which is enough to learn the type and the width.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(stored, bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(1500, bounds.outWidth);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
				new ExifInterface(stored).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
	}
}
