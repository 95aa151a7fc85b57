/*
 * Checks DstChecker.CheckIfInDst for each region key in the current year. It probes one day on
 * either side of each season's start and end Sunday, so the hour of the switch never matters.
 */
package com.telnetec.clocksync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DstCheckerTest {
	private final DstChecker checker = new DstChecker();
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	private static Date noon(LocalDate day) {
		// Noon in the JVM's zone keeps the instant on the intended calendar day, whatever that
		// zone is.
		return Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	/** The nth Sunday of a month of this year; -1 is the last. */
	private LocalDate sunday(int month, int nth) {
		// dayOfWeekInMonth with -1 picks the month's last Sunday. If 1 March is a Sunday,
		// sunday(3, 2) is 8 March.
		return LocalDate.of(year, month, 1)
				.with(TemporalAdjusters.dayOfWeekInMonth(nth, DayOfWeek.SUNDAY));
	}

	/** Off the day before the start, on the day after; on the day before the end, off after. */
	private void assertSeason(String area, LocalDate start, LocalDate end) {
		assertFalse(area + " before " + start, checker.CheckIfInDst(area, noon(start.minusDays(1))));
		assertTrue(area + " after " + start, checker.CheckIfInDst(area, noon(start.plusDays(1))));
		assertTrue(area + " before " + end, checker.CheckIfInDst(area, noon(end.minusDays(1))));
		assertFalse(area + " after " + end, checker.CheckIfInDst(area, noon(end.plusDays(1))));
	}

	@Test
	public void northernSeasonsLieWithinTheYear() {
		assertSeason("North American", sunday(3, 2), sunday(11, 1));
		assertSeason("Europe", sunday(3, -1), sunday(10, -1));
		assertSeason("Mexico", sunday(4, 1), sunday(10, -1));
	}

	@Test
	public void southernSeasonsEndInAprilAndStartAgainInSpring() {
		// Here the end falls before the start in the year. The season runs from January to early
		// April and again from the spring Sunday onward, and the same four probes still hold.
		assertSeason("Australia", sunday(10, 1), sunday(4, 1));
		assertSeason("New Zealand", sunday(9, -1), sunday(4, 1));
	}

	@Test
	public void unknownAreaIsNeverInDst() {
		assertFalse(checker.CheckIfInDst("Asia", noon(LocalDate.of(year, 1, 15))));
		assertFalse(checker.CheckIfInDst("Asia", noon(LocalDate.of(year, 7, 15))));
	}
}
