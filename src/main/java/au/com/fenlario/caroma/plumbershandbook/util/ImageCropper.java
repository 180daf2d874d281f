package au.com.fenlario.caroma.plumbershandbook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photos for the competition: a file for the camera to write, and a scaled JPEG copy of a photo
 * that is shown, stored and uploaded.
 */
public class ImageCropper {

	/** The longest side of a scaled copy, in pixels. */
	private static final int MAX_SIZE = 1024;

	/**
	 * A new file in the app's pictures folder for the camera to write.
	 */
	public static Uri getOutputMediaFileUri() {
		File dir = PlumbersHandbook.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * Writes a copy of the photo, scaled down to MAX_SIZE at most, into the app's files folder.
	 * Returns null when the photo can't be read.
	 */
	public static File Crop(Uri uri) {
		Bitmap bitmap;
		try (InputStream in = PlumbersHandbook.getContext().getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		File file = new File(PlumbersHandbook.getContext().getFilesDir(), "scaled_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			return null;
		}
		return file;
	}
}
