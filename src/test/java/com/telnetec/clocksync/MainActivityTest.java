/*
 * Drives MainActivity under Robolectric the way a user would: launching, stepping the global
 * offset, adding clocks through TimezoneList, deleting by long press and syncing a photo through
 * PicActivity. The tests seed and read the activity's own SharedPreferences, so saveRows must run
 * before launch() for its rows to load. The main looper is paused, so idle() follows each click or
 * result, and results of started activities are handed back by hand with receiveResult.
 */
package com.telnetec.clocksync;

import static com.telnetec.clocksync.CustomTimezoneTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);

	/** Starts the app as the launcher does, its once-a-second timer stopped. */
	private static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// t is a java.util.Timer. Cancelling it stops ticks from redrawing views while a test
		// asserts.
		main.t.cancel();
		idle();
		return main;
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including the clock updates that the
		// timer posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves clocks as the app does: pairs of timezone row and minute offset, no photo. */
	private void saveRows(int... rowsAndOffsets) {
		SharedPreferences.Editor editor = prefs.edit();
		// Each clock takes two ints. saveRows(r, 5, s, -3) stores numOfListItem 2, id0 r, offset0
		// 5, id1 s, offset1 -3, and "null" as both image names.
		editor.putInt("numOfListItem", rowsAndOffsets.length / 2);
		for (int i = 0; i < rowsAndOffsets.length / 2; i++)
			editor.putInt("id" + i, rowsAndOffsets[2 * i])
					.putInt("offset" + i, rowsAndOffsets[2 * i + 1])
					.putString("image" + i, "null");
		// commit() writes synchronously, so the next launch reads these rows.
		editor.commit();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsTodayATickingClockAndNoOffset() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity main = controller.get();
		String time = text(main, R.id.lblCellTime);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(main, R.id.lblDate));
		assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("+0 Min", text(main, R.id.lblOffsetTime));
		// Waiting more than a second means the seconds field must differ once idle() runs the
		// timer's update.
		Thread.sleep(1500);
		idle();
		assertNotEquals(time, text(main, R.id.lblCellTime));
		controller.destroy();
		// Timer.schedule throws IllegalStateException on a cancelled timer, which shows that
		// destroy stopped it.
		try {
			main.t.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("timer still running after destroy");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void offsetStepsByAMinuteAndIsKept() {
		MainActivity main = launch();
		main.btnUp.performClick();
		main.btnUp.performClick();
		assertEquals("+2 Mins", text(main, R.id.lblOffsetTime));
		// 0 + 2 - 3 = -1. One minute prints "Min" and two print "Mins".
		for (int i = 0; i < 3; i++)
			main.btnDown.performClick();
		assertEquals("-1 Min", text(main, R.id.lblOffsetTime));
		// A fresh launch still showing -1 shows that the offset was stored, not only displayed.
		assertEquals("-1 Min", text(launch(), R.id.lblOffsetTime));
	}

	@Test
	public void rowsShowTheirZonesTimePlusTheirOffset() {
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		TimeZone newYork = TimeZone.getTimeZone("America/New_York");
		// Requiring DST both a day before and a day after keeps the choice away from a switch
		// date. Otherwise Sydney serves as the city in DST.
		boolean northernSummer = newYork.inDaylightTime(new Date(now - day))
				&& newYork.inDaylightTime(new Date(now + day));
		String dstCity = northernSummer ? "New York" : "Sydney";
		saveRows(row("Tokyo"), 5, row(dstCity), -3);
		ListView list = launch().list;
		assertRow(list.getChildAt(0), "Tokyo", "Asia/Tokyo", 5);
		assertRow(list.getChildAt(1), dstCity + "\n(DST)",
				northernSummer ? "America/New_York" : "Australia/Sydney", -3);
	}

	@Test
	public void minuteRefreshKeepsTheListWhereItWas() {
		// Twenty Tokyo clocks, all with offset 0, make the list long enough to scroll.
		int[] rows = new int[40];
		for (int i = 0; i < rows.length; i += 2)
			rows[i] = row("Tokyo");
		saveRows(rows);
		MainActivity main = launch();
		main.list.setSelectionFromTop(10, -5);
		idle();
		// a zone that puts the clock just past a whole minute
		TimeZone zone = TimeZone.getDefault();
		// The raw offset is 200 - (now % 60000) ms, which puts local time 200 ms past a whole
		// minute. For example, if now % 60000 is 45000, the offset is -44800 and the local clock
		// reads 200 ms into a minute.
		TimeZone.setDefault(new SimpleTimeZone(200 - (int) (System.currentTimeMillis() % 60000), "X"));
		try {
			main.timeUpdate();
		} finally {
			// Restoring the zone in finally keeps later tests from inheritingthe shifted zone.
			TimeZone.setDefault(zone);
		}
		idle();
		assertEquals(10, main.list.getFirstVisiblePosition());
		assertEquals(-5, main.list.getChildAt(0).getTop());
	}

	private static void assertRow(View row, String flag, String zone, int offset) {
		assertEquals(flag, text(row, R.id.lblCellFlag));
		String shown = text(row, R.id.lblCellDate) + "|" + text(row, R.id.lblCellTime) + "|"
				+ text(row, R.id.lblCellWeek);
		// "hh: mm", space included, matches the row's time text, and Locale.ENGLISH fixes the
		// month and weekday names.
		SimpleDateFormat format = new SimpleDateFormat("d MMM|hh: mm a|EEEE", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		// Offsets are in minutes, so an offset of 5 adds 300,000 ms.
		long expected = System.currentTimeMillis() + offset * 60000L;
		// the row may have been drawn in the minute before
		assertTrue(shown, shown.equals(format.format(new Date(expected)))
				|| shown.equals(format.format(new Date(expected - 60000L))));
	}

	@Test
	public void longPressAsksAndDeleteRemovesOnlyThatRow() {
		saveRows(row("Tokyo"), 0, row("Dubai"), 0, row("Lagos"), 0);
		MainActivity main = launch();
		longPress(main.list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm", shadowOf(dialog).getTitle());
		// Cancel on Dubai's dialog must leave all three clocks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, main.list.getCount());

		longPress(main.list, 1);
		// Confirming deletes Dubai. Lagos moves up to row 1 and the saved keys are renumbered, so
		// id1 now holds Lagos's row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		assertEquals(2, main.list.getCount());
		assertEquals("Lagos", text(main.list.getChildAt(1), R.id.lblCellFlag));
		assertEquals(2, prefs.getInt("numOfListItem", 0));
		assertEquals(row("Lagos"), prefs.getInt("id1", -1));
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly, passing the position as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position),
				position, position);
		idle();
	}

	@Test
	public void addAppendsThePickedTimezoneWithTheGlobalOffset() throws Exception {
		MainActivity main = launch();
		// The global offset becomes 1 before any pick, and each new clock copies it, which is why
		// offset1 is 1.
		main.btnUp.performClick();
		pick(main, row("Tokyo"));
		pick(main, row("Lagos"));
		// Back leaves the picker's result as RESULT_CANCELED, so no third clock is added.
		pick(main, -1);
		assertEquals(2, prefs.getInt("numOfListItem", 0));
		assertEquals(row("Tokyo"), prefs.getInt("id0", -1));
		assertEquals(row("Lagos"), prefs.getInt("id1", -1));
		assertEquals(1, prefs.getInt("offset1", 0));
		assertEquals("Tokyo", text(main.list.getChildAt(0), R.id.lblCellFlag));
		assertEquals("Lagos", text(main.list.getChildAt(1), R.id.lblCellFlag));
	}

	/** Taps Add and picks a row of the picker; -1 leaves it with Back. */
	private static void pick(MainActivity main, int position) throws Exception {
		main.btnAdd.performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Request code 1 is the timezone picker; the clock tap uses 2.
		assertEquals(1, started.requestCode);
		TimezoneList picker = Robolectric.buildActivity(TimezoneList.class, started.intent)
				.setup().get();
		// setContentView placed the ListView directly in android.R.id.content, so it is that
		// frame's first child.
		ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0);
		InputStream file = MainActivityTest.class.getClassLoader()
				.getResourceAsStream("res/raw/timezonelist.txt");
		// The \A delimiter reads the whole file as one token. Its line count must equal the
		// picker's rows, so no line is dropped.
		assertEquals(new Scanner(file).useDelimiter("\\A").next().split("\n").length,
				list.getCount());
		if (position < 0)
			picker.onBackPressed();
		else
			list.performItemClick(null, position, position);
		// The picker's result reaches MainActivity only through this hand-off.
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idle();
	}

	/**
	 * Native graphics gives Bitmap.sameAs real pixels to compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingAClockSavesItsPhotoAndShowsIt() throws Exception {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks wait in this executor until runAll(), so the row can be checked after its
		// image loads.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The global offset is 3. Each sync carries it in the "offset" extra, and the tapped clock
		// stores it even when the camera is cancelled.
		prefs.edit().putInt("offsetMinute", 3).commit();
		saveRows(row("Tokyo"), 0, row("Lagos"), 0);
		MainActivity main = launch();
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);

		sync(main, Activity.RESULT_CANCELED, null);
		assertEquals(3, prefs.getInt("offset1", 0));
		assertEquals("null", prefs.getString("image1", ""));

		// a file where the folder should be: the photo cannot be written
		File folder = new File(Environment.getExternalStorageDirectory(), "Telnetec");
		// With a plain file named Telnetec, mkdirs fails and the FileOutputStream throws.
		// PicActivity then returns position -1, so image1 stays "null".
		assertTrue(folder.createNewFile());
		sync(main, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("null", prefs.getString("image1", ""));
		assertTrue(folder.delete());

		// This time the write succeeds, and image1 holds the new name, whose .png exists in the
		// folder.
		sync(main, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String imageName = prefs.getString("image1", "null");
		assertTrue(new File(folder, imageName + ".png").exists());
		// runAll releases the image load, and idle() delivers its result to row 1.
		tasks.runAll();
		idle();
		assertTrue(shows(main.list.getChildAt(1), photo));
		assertTrue(!shows(main.list.getChildAt(0), photo));

		// A relaunch announces the last sync in a toast.
		launch();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Last Sync Date: "));
	}

	/** Taps the second clock, and the camera answers PicActivity with the given result. */
	private static void sync(MainActivity main, int resultCode, Intent camera) {
		main.list.performItemClick(main.list.getChildAt(1), 1, 1);
		assertEquals(main.getString(R.string.toast_enter_picactivity),
				ShadowToast.getTextOfLatestToast());
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		// The clock's timezone id, its list position and the global offset travel to PicActivity.
		assertEquals(3, started.intent.getIntExtra("offset", 0));
		assertEquals(row("Lagos"), started.intent.getIntExtra("id", -1));
		assertEquals(1, started.intent.getIntExtra("position", -1));
		PicActivity pic = Robolectric.buildActivity(PicActivity.class, started.intent).setup()
				.get();
		// With no saved state, PicActivity's onCreate asks for a camera capture at once.
		Intent capture = shadowOf(pic).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera's reply makes PicActivity save the photo or cancel, and either way it must
		// finish.
		shadowOf(pic).receiveResult(capture, resultCode, camera);
		assertTrue(pic.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(pic).getResultCode(),
				shadowOf(pic).getResultIntent());
		idle();
	}

	private static boolean shows(View row, Bitmap photo) {
		Drawable image = ((ImageView) row.findViewById(R.id.btnCellImage)).getDrawable();
		// Any drawable other than a BitmapDrawable with equal size and pixels counts as not
		// showing the photo.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().sameAs(photo);
	}
}
