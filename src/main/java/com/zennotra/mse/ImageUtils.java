package com.zennotra.mse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
	/** Longest side, in pixels, that decodeFile keeps. */
	private static final int MAX_SIDE = 1024;

	/**
	 * The image at path, decoded at the largest power-of-two reduction that still keeps its
	 * longest side at MAX_SIDE or above, or whole when it is smaller.
	 */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int longest = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes bitmap as a JPEG beside the file at path, under the name "stored_" plus that file's
	 * name, with that file's EXIF orientation, and returns the written file's path.
	 */
	public static String store_img(Bitmap bitmap, String path) throws Exception {
		File source = new File(path);
		File stored = new File(source.getParentFile(), "stored_" + source.getName());
		FileOutputStream out = new FileOutputStream(stored);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(stored.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return stored.getPath();
	}
}
