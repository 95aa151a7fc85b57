/*
 * Shows the device date and time, a global minute offset changed by the up and down buttons, and a
 * list of saved zones. Zones are kept as three parallel arrays of zone ids, per-row offsets and
 * image names, stored in SharedPreferences under indexed keys; every add, delete or edit rewrites
 * them with saveData and rebuilds the adapter with listUpdate. TimezoneList returns new zones as
 * request 1, and a tapped row opens PicActivity as request 2, whose result may set the row's image
 * name and the last sync date. init must run first since the timer and readData use the views.
 */
package com.telnetec.clocksync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SurfaceHolder.Callback, AdapterView.OnItemLongClickListener {
	/**
	 * Length of ids, offsets and imageNames; the arrays are left null when readData finds zero
	 * items.
	 */
	int numOfListItem;
	/**
	 * Global offset in minutes, shown in the header and copied into a row when it is added or
	 * tapped.
	 */
	int offsetMinute;
	int[] ids;
	int[] offsets;
	String imageNames[];
	String lastNotifyDate;
	Calendar c;
	Date d;
	Calendar off_c;
	Date off_d;
	TextView lblDate, lblTime, lblOffsetTime;
	List<RowItem> rowItems;
	ListView list;
	ImageButton btnAdd, btnUp, btnDown;
	Timer t;
	public static final String PREFS_NAME = "MyPrefsFile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Force English
		String languageToLoad = "en";
		// English is set as default and on the resources before setContentView, so layouts and the
		// SimpleDateFormat month and weekday names use it.
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activity_main);
		
		// definitions
		init();

		// schdule update
		schduleUpdate();

		// read data
		readData();

		// initialize labels
		timeUpdate();

		// show last notify dates
		showLastNotifyDate();
	}

	public void init() {
		lblDate = findViewById(R.id.lblDate);
		lblTime = findViewById(R.id.lblCellTime);
		lblOffsetTime = findViewById(R.id.lblOffsetTime);
		btnUp = findViewById(R.id.btnUp);
		btnDown = findViewById(R.id.btnDown);
		btnAdd = findViewById(R.id.btnAdd);
		list = findViewById(R.id.syncList);

		btnUp.setOnClickListener(this);
		btnDown.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// the timer thread would outlive the screen and keep updating its views
		t.cancel();
		super.onDestroy();
	}

	public void schduleUpdate() {
		timeUpdate();

		// schedule time update every one second
		t = new Timer();
		// Fixed-rate task firing every 1000 ms after a 1000 ms delay; it runs on the timer's own
		// thread, so the view update is posted to the UI thread.
		t.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						timeUpdate();
					}

				});
			}

		}, 1000, 1000);
	}

	public void readData() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		numOfListItem = settings.getInt("numOfListItem", 0);
		offsetMinute = settings.getInt("offsetMinute", 0);
		// Stored keys run id0, offset0, image0 up to the count minus one; with zero items no
		// arrays are built and the list stays unset.
		if (numOfListItem > 0) {
			ids = new int[numOfListItem];
			offsets = new int[numOfListItem];
			imageNames = new String[numOfListItem];

			for (int i = 0; i < numOfListItem; i++) {
				ids[i] = settings.getInt("id" + i, 0);
				offsets[i] = settings.getInt("offset" + i, 0);
				imageNames[i] = settings.getString("image" + i, "");
			}
			listUpdate();
		}
		lastNotifyDate = settings.getString("lastNotifyDate", "");
	}

	public void saveData() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("offsetMinute", offsetMinute);
		editor.putInt("numOfListItem", numOfListItem);
		// Entries past the count, such as those left by a deletion, are not removed, but readData
		// never reads past the count.
		for (int i = 0; i < numOfListItem; i++) {
			editor.putInt("id" + i, ids[i]);
			editor.putInt("offset" + i, offsets[i]);
			editor.putString("image" + i, imageNames[i]);
		}
		editor.putString("lastNotifyDate", lastNotifyDate);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void listUpdate() {
		// A new adapter is built each time, so every caller gets rows reflecting the current
		// arrays and offsets.
		rowItems = new ArrayList<RowItem>();
		for (int i = 0; i < numOfListItem; i++) {
			RowItem item = new RowItem(imageNames[i], ids[i], offsets[i]);
			rowItems.add(item);
		}
		CustomList adapter = new CustomList(this, R.layout.timezonecell,
				rowItems);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
	}

	public void timeUpdate() {

		c = Calendar.getInstance();

		d = c.getTime();
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
		lblDate.setText(s.format(d));
		SimpleDateFormat s1 = new SimpleDateFormat("HH:mm:ss");
		lblTime.setText(s1.format(d));

		// time line offset check
		String symbol = "";
		String s2 = "";
		// E.g. 0 shows "+0 Min", 5 shows "+5 Mins" and -1 shows "-1 Min"; negative numbers bring
		// their own sign.
		if (offsetMinute >= 0)
			symbol = "+";
		if (offsetMinute <= 1 && offsetMinute >= -1)
			s2 = " Min";
		else
			s2 = " Mins";
		lblOffsetTime.setText(symbol + offsetMinute + s2);

		// regular update of the custom list, once a minute
		if (c.get(Calendar.SECOND) == 0) {
			// A new adapter sends the list back to its top, so keep the first shown row and its top.
			int first = list.getFirstVisiblePosition();
			int top = list.getChildCount() == 0 ? 0 : list.getChildAt(0).getTop();
			listUpdate();
			list.setSelectionFromTop(first, top);
		}
	}

	public void showLastNotifyDate() {
		if (!lastNotifyDate.equals(""))
			Toast.makeText(this, lastNotifyDate, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnUp) {
			// Only the global offset changes here; existing rows keep their stored offsets until
			// tapped.
			offsetMinute++;
			timeUpdate();
			saveData();
		} else if (v.getId() == R.id.btnDown) {
			offsetMinute--;
			timeUpdate();
			saveData();
		} else if (v.getId() == R.id.btnAdd) {

			Intent intent = new Intent();
			intent.setClass(this, TimezoneList.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			// A missing extra yields zone 0.
			int idGot = data.getIntExtra("timezoneNum", 0);
			//Debug
			Log.e("idGot", ""+idGot);
			
			// grow the arrays by one
			numOfListItem++;
			// When the arrays are still null the copy loop below runs zero times, so they are
			// never read.
			int newids[] = new int[numOfListItem];
			String newimageName[] = new String[numOfListItem];
			int newoffsets[] = new int[numOfListItem];

			// copy the old elements
			for (int i = 0; i < numOfListItem - 1; i++) {
				newids[i] = ids[i];
				newimageName[i] = imageNames[i];
				newoffsets[i] = offsets[i];
			}
			// initialize last element
			newids[numOfListItem - 1] = idGot;
			// The literal "null" tells CustomList not to start an image load for this row.
			newimageName[numOfListItem - 1] = "null";
			newoffsets[numOfListItem - 1] = offsetMinute;
			// replace the old arrays
			ids = newids;
			imageNames = newimageName;
			offsets = newoffsets;
			saveData();
			listUpdate();
			// scroll to last item
			list.setSelection(numOfListItem - 1);
		} else if (resultCode == RESULT_OK && requestCode == 2) {

			// Set last Notified date
			SimpleDateFormat f = new SimpleDateFormat("dd MMMMMM yyyy");
			Calendar c = Calendar.getInstance();
			// Written by saveData and shown as a toast on the next onCreate.
			lastNotifyDate = "Last Sync Date: " + f.format(c.getTime());
			// PicActivity returns a bundle under "data"; a position of -1 updates no row, and the
			// new date then stays in memory until the next saveData.
			Bundle extras = data.getBundleExtra("data");
			int inEditingPosition = extras.getInt("position");
			if (inEditingPosition != -1) {
				imageNames[inEditingPosition] = extras.getString("imageName");
				saveData();
				listUpdate();
				list.setSelection(inEditingPosition);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(this,
				getResources().getString(R.string.toast_enter_picactivity),
				Toast.LENGTH_SHORT).show();
		// The tapped row takes the current global offset, and it is persisted before PicActivity
		// opens with it.
		offsets[position] = offsetMinute;
		saveData();
		// Call picture activity
		Bundle bundle = new Bundle();
		bundle.putInt("offset", offsets[position]);
		bundle.putInt("id", ids[position]);
		bundle.putInt("position", position);
		Intent intent = new Intent(this, PicActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Log.e("Kin", "Long Clicked");
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
		dialog.setTitle("Confirm");
		dialog.setMessage("Are you sure to delete it?");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Not cancelable: only Delete or Back closes the dialog.
		dialog.setCancelable(false);
		dialog.setPositiveButton("Delete",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// shrink the arrays by one
						numOfListItem--;
						int newids[] = new int[numOfListItem];
						String newimageName[] = new String[numOfListItem];
						int newoffsets[] = new int[numOfListItem];

						// copy the old elements, skipping the deleted one
						int j = 0;
						// i counts filled slots and j old slots; at the deleted slot i steps back
						// so it is filled from the next old slot. E.g. deleting position 1 of
						// three rows copies old 0 and 2 into new 0 and 1.
						for (int i = 0; i < numOfListItem; i++) {
							if (j != position) {
								newids[i] = ids[j];
								newimageName[i] = imageNames[j];
								newoffsets[i] = offsets[j];
							} else
								i--;
							j++;
						}

						// replace the old arrays
						ids = newids;
						imageNames = newimageName;
						offsets = newoffsets;
						saveData();
						listUpdate();
					}
				});
		dialog.setNegativeButton("Back", null);
		dialog.show();

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
