package com.telnetec.clocksync;

/**
 * One saved clock: the name of its photo ("null" while it has none), its row in
 * res/raw/timezonelist.txt and its minute offset.
 */
public class RowItem {
	private String imageName;
	private int timezoneId;
	private int offset;

	public RowItem(String imageName, int timezoneId, int offset) {
		this.imageName = imageName;
		this.timezoneId = timezoneId;
		this.offset = offset;
	}

	public String getImageName() {
		return imageName;
	}

	public int gettimezoneId() {
		return timezoneId;
	}

	public int getoffset() {
		return offset;
	}
}
