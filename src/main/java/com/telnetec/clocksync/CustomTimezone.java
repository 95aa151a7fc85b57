/*
 * Holds the zone table read from the class-path resource res/raw/timezonelist.txt, one
 * tab-separated line per zone, and exposes the fields of one selected line. Every constructor and
 * getListOfTimezone reread the file, and setTimezone must run before the getters are used.
 */
package com.telnetec.clocksync;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomTimezone {
	private String[][] timezone;
	private boolean dst;
	private long gmt;
	private String city;
	private String area;
	private String country;
	private String display_digit;

	public CustomTimezone() {
		loadTimezone();
	}

	public CustomTimezone(int position) {
		loadTimezone();
		setTimezone(position);
	}

	public void loadTimezone() {
		final String file = "res/raw/timezonelist.txt";
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(file);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			int i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String arr[] = byteArrayOutputStream.toString().split("\n");
		// Fixed at 64 lines of 6 fields: a longer file or a line with more fields throws
		// ArrayIndexOutOfBoundsException, and missing fields stay null.
		timezone = new String[64][6];
		for (int j = 0; j < arr.length; j++) {
			String arr2[] = arr[j].split("\t");
			for (int k = 0; k < arr2.length; k++) {
				timezone[j][k] = arr2[k];
			}
		}
	}

	@SuppressLint("NewApi")
	public void setTimezone(int position) {
		city = timezone[position][0];
		display_digit = timezone[position][1];
		country = timezone[position][2];
		String gmtInString;
		if (timezone[position][3].startsWith("+"))
			gmtInString = timezone[position][3].substring(1);
		else
			gmtInString = timezone[position][3];
		// Hours to milliseconds, e.g. "+5.5" becomes 5.5 × 3600000 = 19800000 and "-3" becomes
		// -10800000.
		gmt = (long) (Double.parseDouble(gmtInString) * 60 * 60 * 1000);
		// Only the exact text TRUE sets the flag.
		dst = "TRUE".equals(timezone[position][4]);
		area = timezone[position][5];
	}

	public String getCity() {
		return city;
	}

	public String getDisplay_digit() {
		return display_digit;
	}

	public String getCountry() {
		return country;
	}

	public long getGmt() {
		return gmt;
	}

	public boolean getDst() {
		return dst;
	}

	public String getArea() {
		// Reduces the area to the keyword DstChecker matches on; any other text is returned
		// unchanged.
		if (area.contains("North American"))
			return "North American";
		else if (area.contains("South American"))
			return "South American";
		else if (area.contains("Australia"))
			return "Australia";
		else if (area.contains("Europe"))
			return "Europe";
		else if (area.contains("New Zealand"))
			return "New Zealand";
		else if (area.contains("Mexico"))
			return "Mexico";
		else
			return area;
	}

	public String[][] getListOfTimezone() {
		loadTimezone();
		return timezone;
	}

}
