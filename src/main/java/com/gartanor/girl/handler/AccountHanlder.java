/*
 * Colors calendar days by where they fall relative to a period start day, using the cycle length
 * and period length stored by parse.
 */
package com.gartanor.girl.handler;

import android.graphics.Color;

import java.util.Calendar;

/**
 * Shared static state: parse must run before getDayColor, or every offset below is zero.
 */
public class AccountHanlder {
	public static int yuejing_start = 0;
	public static int anquan_days_yuejing = 0;
	public static int continue_days = 0;
	public static int average_days = 0;
	public static int anquan_color = Color.rgb(0xff, 0xf0, 0x57);
	public static int weixian_color=Color.rgb(0xff, 0x58, 0x50);
	public static int yuejing_color=Color.rgb(0x59, 0xbf, 0xff);
	public static int blank_color=Color.rgb(0xff, 0xff, 0xff);

	/**
	 * Stores the cycle and period lengths and takes the start day of the month.
	 * anquan_days_yuejing is what remains of the cycle after the period and the 10-day and 9-day
	 * bands, e.g. 28 - 10 - 9 - 5 = 4 days.
	 */
	public static void parse(Calendar now_month, Calendar start_date,int continue_days,int average_days) {
		
		AccountHanlder.continue_days=continue_days;
		AccountHanlder.average_days=average_days;
		//安全期日子
		anquan_days_yuejing = average_days - 10 - 9 - continue_days;	
		//本月月经起始日
		yuejing_start=start_date.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns the color of the first band, checked top to bottom, that holds the day; a
	 * non-numeric or "0" string gives blank. With start 10, period 5 and cycle 28, days 1-9 are
	 * anquan, 10-14 yuejing, 15-18 anquan, 19-28 weixian and 29 onward anquan. With start 25, day
	 * 1 is yuejing from the previous cycle, days 2-5 are anquan, 6-15 weixian and 16-24 anquan.
	 */
	public static int getDayColor(String day_s) {
		int day = 0;
		try {
			day = Integer.parseInt(day_s);
		} catch (Exception e) {
			day = 0;
		}
		if (day == 0)
			return blank_color;
		if (day >= yuejing_start -average_days-9 &&day < yuejing_start -average_days)
			return anquan_color;
		if (day >= yuejing_start -average_days && day < yuejing_start -average_days+continue_days)
			return yuejing_color;
		if (day >= yuejing_start -24 && day < yuejing_start -19)
			return anquan_color;
		if (day >= yuejing_start -19 && day < yuejing_start -9)
			return weixian_color;
		if (day >= yuejing_start -9 && day < yuejing_start)
			return anquan_color;
		if (day >= yuejing_start  && day <  yuejing_start+continue_days)
			return yuejing_color;
		if (day >= yuejing_start +continue_days && day < yuejing_start +continue_days+ anquan_days_yuejing)
			return anquan_color;
		if (day >= yuejing_start +continue_days+anquan_days_yuejing && day < yuejing_start +continue_days+anquan_days_yuejing+10)
			return weixian_color;
		if (day >= yuejing_start +continue_days+anquan_days_yuejing+10 && day < yuejing_start +continue_days+anquan_days_yuejing+19)
			return anquan_color;
		if (day >= average_days+yuejing_start  && day <  average_days+yuejing_start +continue_days)
			return yuejing_color;
		if (day >= average_days+yuejing_start+continue_days && day < average_days+yuejing_start+continue_days + anquan_days_yuejing)
			return anquan_color;
		return blank_color;
	}
}
