/*
 * Decodes a row's PNG from the Telnetec folder on external storage off the UI thread, then puts it
 * into an ImageView held only weakly so the view can still be collected; CustomList starts one per
 * row and cancels it when the row view is reused.
 */
package com.telnetec.clocksync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;
	private String imageName;

	public BitmapWorkerTask(int position, String imageName, ImageView btnCellImage) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		imageViewReference = new WeakReference<ImageView>(btnCellImage);
		this.imageName = imageName;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(Integer... params) {

		if (!this.isCancelled()) {
			File image = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "/Telnetec/" + imageName + ".png");
			Log.e("Kin", "PathToLoad" + image.getPath());
			// decodeFile yields null when the file is absent or cannot be decoded, and
			// onPostExecute then leaves the placeholder image in place.
			return BitmapFactory.decodeFile(image.getAbsolutePath());
		}
		return null;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (!this.isCancelled() && imageViewReference != null
				&& bitmap != null) {
			final ImageView imageView = imageViewReference.get();

			// == compares references, so only a view still tagged with the same String object that
			// created this task gets the bitmap.
			if (imageView != null && imageName == imageView.getTag()) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	
}
