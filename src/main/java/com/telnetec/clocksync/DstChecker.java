/*
 * Decides whether a date lies inside a zone's daylight-saving season using fixed per-area rules:
 * start and end month, which Sunday counted from the month's first or last day, and hour. The
 * season bounds are built for the current year with nthSunday, which moves one shared Calendar,
 * and areas with no rule are never in DST.
 */
package com.telnetec.clocksync;

import java.util.Calendar;
import java.util.Date;

public class DstChecker {

	public boolean CheckIfInDst(String Area, Date targetDate) {
		int dstStartMonth = 0, dstStartSunday = 0, dstStartHour = 0, dstEndMonth = 0, dstEndSunday = 0, dstEndHour = 0;
		boolean dstStartforwarding = false, dstEndforwarding = false;
		// E.g. North and South American: second Sunday of March to first Sunday of November;
		// Europe counts backward, so its season runs from the last Sunday of March to the last
		// Sunday of October.
		if (Area.contains("North American") || Area.contains("South American")) {
			dstStartMonth = 3;
			dstStartSunday = 2;
			dstStartHour = 2;
			dstStartforwarding = true;
			dstEndMonth = 11;
			dstEndSunday = 1;
			dstEndHour = 2;
			dstEndforwarding = true;
		} else if (Area.contains("Australia")) {
			dstStartMonth = 10;
			dstStartSunday = 1;
			dstStartHour = 2;
			dstStartforwarding = true;
			dstEndMonth = 4;
			dstEndSunday = 1;
			dstEndHour = 2;
			dstEndforwarding = true;
		} else if (Area.contains("Europe")) {
			dstStartMonth = 3;
			dstStartSunday = 1;
			dstStartHour = 2;
			dstStartforwarding = false;
			dstEndMonth = 10;
			dstEndSunday = 1;
			dstEndHour = 2;
			dstEndforwarding = false;
		} else if (Area.contains("New Zealand")) {
			dstStartMonth = 9;
			dstStartSunday = 1;
			dstStartHour = 2;
			dstStartforwarding = false;
			dstEndMonth = 4;
			dstEndSunday = 1;
			dstEndHour = 2;
			dstEndforwarding = true;
		} else if (Area.contains("Mexico")) {
			dstStartMonth = 4;
			dstStartSunday = 1;
			dstStartHour = 2;
			dstStartforwarding = true;
			dstEndMonth = 10;
			dstEndSunday = 1;
			dstEndHour = 2;
			dstEndforwarding = false;
		} else
			return false;

		// set calendar
		Calendar calendar = Calendar.getInstance();
		// Day 1 first, so today's 31st cannot push a 30-day start month into the next month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, dstStartMonth - 1);
		calendar.set(Calendar.HOUR_OF_DAY, dstStartHour);
		calendar = nthSunday(calendar, dstStartSunday, dstStartforwarding);

		Date StartDate = calendar.getTime();
		calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, dstEndMonth - 1);
		calendar.set(Calendar.HOUR_OF_DAY, dstEndHour);
		// Seasons ending in an earlier month than they start, as for Australia and New Zealand,
		// end in the following year.
		if (dstEndMonth < dstStartMonth)
			calendar.add(Calendar.YEAR, 1);
		calendar = nthSunday(calendar, dstEndSunday, dstEndforwarding);

		Date EndDate = calendar.getTime();

		// A season that began last year runs until this year's end date.
		if (dstEndMonth < dstStartMonth) {
			// Moving back a year and recounting gives this year's end, so dates from January up to
			// it also count.
			calendar.add(Calendar.YEAR, -1);
			if (targetDate.before(nthSunday(calendar, dstEndSunday, dstEndforwarding).getTime()))
				return true;
		}

		// Both bounds are exclusive: the exact start or end instant returns false.
		if (targetDate.after(StartDate) && targetDate.before(EndDate))
			return true;
		else
			return false;
	}

	public Calendar NextSunday() {
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK);
		while (day != Calendar.SUNDAY) {
			now.add(Calendar.DATE, 1);
			day = now.get(Calendar.DAY_OF_WEEK);
		}
		return now;
	}

	/**
	 * Mutates and returns the given Calendar, changing only the day; e.g. counting forward for the
	 * second Sunday in a month whose 1st is a Wednesday stops on the 12th.
	 */
	public Calendar nthSunday(Calendar calWithYearMonth, int numOfSunday, boolean forwardChecking) {
		int step, sundayCounter = 0;
		if (forwardChecking) {
			calWithYearMonth.set(Calendar.DAY_OF_MONTH, 1);
			step = 1;
		} else {
			calWithYearMonth.set(Calendar.DAY_OF_MONTH,
					calWithYearMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
			step = -1;
		}
		while (true) {
			if (calWithYearMonth.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				sundayCounter++;
			if (sundayCounter == numOfSunday)
				return calWithYearMonth;
			calWithYearMonth.add(Calendar.DAY_OF_MONTH, step);

		}
	}
}
