/*
 * Checks how CustomTimezone reads rows of res/raw/timezonelist.txt: hour offsets become
 * milliseconds, the area shrinks to DstChecker's keys, and each row's DST flag agrees with those
 * keys.
 */
package com.telnetec.clocksync;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CustomTimezoneTest {

	/** The row of a city in res/raw/timezonelist.txt. */
	static int row(String city) {
		String[][] timezones = new CustomTimezone().getListOfTimezone();
		// The loop has no upper bound. Rows past the file's end have a null city, which equals()
		// skips, so a city that is not in the list runs off the array and throws.
		for (int i = 0;; i++)
			if (city.equals(timezones[i][0]))
				return i;
	}

	@Test
	public void gmtOffsetInHoursBecomesMilliseconds() {
		// The offset in hours times 3,600,000 ms gives the expected value: 5.5 becomes 19,800,000
		// and -3.5 becomes -12,600,000.
		assertEquals(19800000L, new CustomTimezone(row("New Delhi")).getGmt()); // "+5.5"
		assertEquals(-12600000L, new CustomTimezone(row("St. John's")).getGmt()); // "-3.5"
	}

	@Test
	public void areaReducesToTheDstCheckersKey() {
		assertEquals("Europe", new CustomTimezone(row("Paris")).getArea()); // "Central Europe"
		assertEquals("North American", new CustomTimezone(row("Chicago")).getArea());
		assertEquals("Asia", new CustomTimezone(row("Tokyo")).getArea());
	}

	@Test
	public void everyRowsDstFlagMatchesARegionRule() {
		List<String> keys = Arrays.asList("North American", "South American", "Australia",
				"Europe", "New Zealand", "Mexico");
		for (int i = 0; i < 64; i++) {
			CustomTimezone timezone = new CustomTimezone(i);
			assertEquals(timezone.getCity(), timezone.getDst(), keys.contains(timezone.getArea()));
		}
	}
}
