/*
 * Adapter that fills each list row with a saved zone's city, date, 12-hour time and weekday. These
 * come from the current instant shifted to that zone plus the row's own minute offset, and the
 * city is marked DST when DstChecker reports summer time for the zone's area. Row views are reused
 * through a ViewHolder kept in the view's tag, and each row gets a BitmapWorkerTask to load its
 * picture.
 */
package com.telnetec.clocksync;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CustomList extends ArrayAdapter<RowItem> {
	Context context;
	public static final String PREFS_NAME = "MyPrefsFile";

	private class ViewHolder {
		AsyncTask task;
		ImageView btnCellImage;
		TextView lblCellDate;
		TextView lblCellTime;
		TextView lblCellFlag;
		TextView lblCellWeek;
	}

	public CustomList(Context context, int resourceId, List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowItem rowItem = getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.tablecell, null);
			holder = new ViewHolder();

			holder.lblCellDate = convertView.findViewById(R.id.lblCellDate);
			holder.lblCellTime = convertView.findViewById(R.id.lblCellTime);
			holder.lblCellFlag = convertView.findViewById(R.id.lblCellFlag);
			holder.lblCellWeek = convertView.findViewById(R.id.lblCellWeek);
			holder.btnCellImage = convertView.findViewById(R.id.btnCellImage);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// a recycled view may still be loading the image of its previous row
			holder.task.cancel(true);
		}

		// The task only sets its bitmap if this tag still matches, so a reused view never shows an
		// older row's image.
		holder.btnCellImage.setTag(rowItem.getImageName());
		BitmapWorkerTask task = new BitmapWorkerTask(position,
				rowItem.getImageName(), holder.btnCellImage);
		holder.task = task;
		holder.btnCellImage.setImageResource(android.R.drawable.ic_menu_add);

		Date mydate = Calendar.getInstance().getTime();

		CustomTimezone timezone = new CustomTimezone(rowItem.gettimezoneId());
		long targetTimezoneOffset = timezone.getGmt();
		// Dates are formatted in the device zone, so the shift is target offset minus device
		// offset, less an hour while the device is in DST; e.g. a +8 h target from a device at +0
		// h in summer gives 8 − 0 − 1 = 7 h, which formatting turns back into +8 h.
		long offset = targetTimezoneOffset
				- TimeZone.getDefault().getRawOffset();

		if (TimeZone.getDefault().inDaylightTime(new Date()))
			offset -= 60L * 60L * 1000L;

		// The row's stored minutes are added on top, e.g. 5 minutes adds 300000 ms.
		Date displayDate = new Date(mydate.getTime() + offset
				+ rowItem.getoffset() * 60L * 1000L);

		holder.lblCellFlag.setText(timezone.getCity());
		DstChecker dstChecker = new DstChecker();
		if (dstChecker.CheckIfInDst(timezone.getArea(),displayDate)){
			displayDate.setHours(displayDate.getHours()+1);
			holder.lblCellFlag.setText(timezone.getCity()+"\n(DST)");
		}
		SimpleDateFormat f = new SimpleDateFormat("d MMM");
		holder.lblCellDate.setText(f.format(displayDate));

		SimpleDateFormat f1 = new SimpleDateFormat("hh: mm a");
		holder.lblCellTime.setText(f1.format(displayDate));

		SimpleDateFormat f2 = new SimpleDateFormat("EEEE");
		holder.lblCellWeek.setText(f2.format(displayDate));

		// Rows added without a picture carry the literal name "null"; for them the task is created
		// but never run.
		if (!rowItem.getImageName().equals("null")) {
			task.execute(position);
		}
		return convertView;
	}
}
