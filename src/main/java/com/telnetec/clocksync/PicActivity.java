package com.telnetec.clocksync;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the device's camera app for a photo of the synced clock, saves it as
 * <external storage>/Telnetec/<imageName>.png (where BitmapWorkerTask reads it) and hands
 * {position, imageName} back to MainActivity.
 */
public class PicActivity extends Activity {
	static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity is already waiting for the camera.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
					REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		int position = extras.getInt("position");
		// new for each photo, named after the clock's timezone id
		String imageName = extras.getInt("id") + "_" + System.currentTimeMillis();
		Bitmap photo = data.getParcelableExtra("data");
		File dir = new File(Environment.getExternalStorageDirectory(), "Telnetec");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, imageName + ".png"));
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("Kin", "Cannot save " + imageName, e);
			// MainActivity takes -1 as "no new image"
			position = -1;
		}
		Bundle result = new Bundle();
		result.putInt("position", position);
		result.putString("imageName", imageName);
		setResult(RESULT_OK, new Intent().putExtra("data", result));
		finish();
	}
}
