/*
 * Converts dates between Date, Calendar and several string layouts, and splits formatted strings
 * back into fields. Day/month/year strings separated by '/' are parsed by getGregorianCalendar,
 * which feeds format and getDateString; year-month-day strings separated by '-' go through the
 * ...US getters and format(String); the time getters read the layout that getSharableDate writes.
 * Other methods build timestamp suffixes, measure calendar differences, step a Calendar to a
 * weekday, and turn millisecond durations into h:m:s text, which getRemainTime reuses for a
 * time-left estimate. Every method is static, and the only field is a constant class name.
 */
package net.fenletix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import net.fenletix.text.ReplaceText;

public final class DateUtils {

	private static final String className = DateUtils.class.getName();
	
	/**
	 * Uses the pattern dd-MM-yyyy with the default locale and time zone. A new SimpleDateFormat is
	 * built on each call, so no formatter instance is shared between threads.
	 */
	public static String fromDateToString(Date date) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

            String dateString = formatter.format(date);

            return dateString;
	}

	/**
	 * Gives the same output as the java.util.Date overload, because java.sql.Date is a subclass of
	 * it.
	 */
	public static String fromDateToString(java.sql.Date date) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

            String dateString = formatter.format(date);

            return dateString;
	}
        
	/**
	 * The caller's pattern goes straight to SimpleDateFormat, which throws
	 * IllegalArgumentException if the pattern is invalid.
	 */
	public static String fromDateToString(Date date, String format) {
            SimpleDateFormat formatter = new SimpleDateFormat(format);

            String dateString = formatter.format(date);

            return dateString;
	}

        /**
         * Writes day/month/year, a space, a colon-separated 24-hour time and three-digit
         * milliseconds after a dot. The getHours/Minutes/Seconds/MSecondsFromDateTime getters
         * split this layout. Locale.ENGLISH keeps the text from varying with the device's default
         * locale.
         */
        public static String getSharableDate(Date date) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.ENGLISH);

            String dateString = formatter.format(date);

            return dateString;
        }
        
        /**
         * Any failure, including null or malformed input, is caught and produces null, so callers
         * must check the result.
         */
        public static Date getFromSharableDate(String dateStr) {
            Date date = null;
            
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSSS", Locale.ENGLISH);
                date = dateFormat.parse(dateStr);
            }	catch (Throwable e) {
            }
            
            return date;
        }
        
	public static String fromDateToString(java.sql.Date date, String format) {
            SimpleDateFormat formatter = new SimpleDateFormat(format);

            String dateString = formatter.format(date);

            return dateString;
	}

	/**
	 * Expects a day/month/year string split on '/'. It is parsed into a calendar, reduced to a
	 * midnight Date, then rendered with the given pattern, so time fields in the pattern print as
	 * zero. Null or empty input comes back unchanged.
	 */
	public static String format(String toChange, String format) {
            String changed = null;

            if (toChange != null && !"".equals(toChange)) {
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                Date date = getDateFromCalendar(getGregorianCalendar(toChange));

                changed = formatter.format(date);
            }
            else {
                changed = toChange;
            }

            return changed;
	}

	/**
	 * The deprecated Date(int, int, int) constructor counts years from 1900 and months from 0,
	 * which is why 1900 is subtracted. Calendar.MONTH is already 0-based, so it passes through as
	 * is. Only year, month and day survive, and the result is midnight in the default time zone.
	 */
	public static Date getDateFromCalendar(Calendar calendar) {
            int year = calendar.get(Calendar.YEAR);

            year-=1900;

            Date date = new Date(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            return date;
	}

	/**
	 * Reads year, month and day split on '-' and writes dd/mm/yyyy, padding a one-digit day or
	 * month, so day token 5 and month token 3 become "05/03/" followed by the year. Fewer than
	 * three tokens throw NoSuchElementException; any extra tokens are ignored.
	 */
	public static String format(String toChange) {
            StringTokenizer tokens = new StringTokenizer(toChange, "-");
            StringBuilder changed = new StringBuilder();
            String year = tokens.nextToken();
            String month = tokens.nextToken();
            String day = tokens.nextToken();

            if (day.length() == 1) {
                changed.append("0");
            }
            changed.append(day);
            changed.append("/");
            if (month.length() == 1) {
                changed.append("0");
            }
            changed.append(month);
            changed.append("/");
            changed.append(year);

            return changed.toString();
	}

	/**
	 * Reads day/month/year split on '/' and writes the fields in reverse order with no separator
	 * (yyyymmdd). Day and month are padded to two digits, so with four-digit years the strings
	 * sort in date order.
	 */
	public static String format4DB(String toChange) {
            StringTokenizer tokens = new StringTokenizer(toChange, "/");
            StringBuilder changed = new StringBuilder();
            String day = tokens.nextToken();
            String month = tokens.nextToken();
            String year = tokens.nextToken();

            changed.append(year);
            if (month.length() == 1) {
                changed.append("0");
            }
            changed.append(month);
            if (day.length() == 1) {
                changed.append("0");
            }
            changed.append(day);

            return changed.toString();
	}

	/**
	 * Takes the same input as format4DB but keeps the field order, switches the separator to '-'
	 * and pads day and month. The year is copied as it is.
	 */
	public static String formatAddLeadingZero(String toChange) {
            StringTokenizer tokens = new StringTokenizer(toChange, "/");
            StringBuilder completed = new StringBuilder();
            String day = tokens.nextToken();
            String month = tokens.nextToken();
            String year = tokens.nextToken();

            if (day.length() == 1) {
                completed.append("0");
            }
            completed.append(day);
            completed.append("-");
            if (month.length() == 1) {
                completed.append("0");
            }
            completed.append(month);
            completed.append("-");
            completed.append(year);

            return completed.toString();
	}

	/**
	 * getMonthDay is called without padding, so the zero is added here. getMonth already maps the
	 * 0-based month to 1–12.
	 */
	public static String getDateString(GregorianCalendar gregorian) {
            StringBuilder dateString = new StringBuilder();
            String day = getMonthDay(gregorian);
            String month = getMonth(gregorian);

            if (day.length() == 1) {
                dateString.append("0");
            }
            dateString.append(day);
            dateString.append("/");
            if (month.length() == 1) {
                dateString.append("0");
            }
            dateString.append(month);
            dateString.append("/");
            dateString.append(getYear(gregorian));

            return dateString.toString();
	}

	public static GregorianCalendar getGregorianCalendar(String dateString) {
            return getGregorianCalendar(dateString, "/");
	}

	/**
	 * Tokens are read in day, month, year order. A missing token throws NoSuchElementException and
	 * a non-numeric one throws NumberFormatException.
	 */
	public static GregorianCalendar getGregorianCalendar(String dateString, String separator) {
            StringTokenizer tokenizer = new StringTokenizer(dateString, separator);
            int day = Integer.valueOf(tokenizer.nextToken());
            int month = Integer.valueOf(tokenizer.nextToken());
            int year = Integer.valueOf(tokenizer.nextToken());
            // The new calendar starts at the current instant, and set replaces only year, month
            // and day. The hour, minute, second and millisecond of the moment of the call
            // therefore remain.
            GregorianCalendar gregorian = new GregorianCalendar();

            // Calendar months are 0-based, so month token 1 becomes JANUARY (0). The calendar is
            // lenient by default, so a value such as day 31 in a 30-day month rolls into the next
            // month instead of failing.
            gregorian.set(year, month - 1, day);
            // This affects only week-based fields such as WEEK_OF_YEAR. DAY_OF_WEEK values stay
            // SUNDAY=1 through SATURDAY=7.
            gregorian.setFirstDayOfWeek(Calendar.MONDAY);
            return gregorian;
	}

	public static GregorianCalendar getGregorianCalendar() {
            return new GregorianCalendar();
	}

        public static String getMonthDay(GregorianCalendar gregorian) {
            return getMonthDay(gregorian, false);
        }
    
	/**
	 * With leadingZero set, days 1–9 gain a zero (5 becomes "05"). Days 10–31 are returned
	 * unchanged.
	 */
	public static String getMonthDay(GregorianCalendar gregorian, boolean leadingZero) {
            int monthDay = gregorian.get(Calendar.DAY_OF_MONTH);
            
            if (leadingZero && monthDay < 10) {
                return String.valueOf("0"+monthDay);
            }
            else {
                return String.valueOf(monthDay);
            }
	}

	/**
	 * Returns the Calendar constant as text, from "1" for Sunday to "7" for Saturday, whatever
	 * first day of the week has been set.
	 */
	public static String getWeekDay(GregorianCalendar gregorian) {
            return String.valueOf(gregorian.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Adds one because Calendar.MONTH runs from 0 to 11. No padding is applied.
	 */
	public static String getMonth(GregorianCalendar gregorian) {
            return String.valueOf(gregorian.get(Calendar.MONTH) + 1);
	}

	public static String getYear(GregorianCalendar gregorian) {
            return String.valueOf(gregorian.get(Calendar.YEAR));
	}

	/**
	 * For year-month-day split by '-', the day is everything after the last dash. With no dash,
	 * lastIndexOf gives -1 and the whole string is returned.
	 */
	public static String getDayFromDateUS(String date) {
            String day = null;
            int index1 = date.lastIndexOf("-");

            day = date.substring(index1 + 1);

            return day;
	}

	/**
	 * The month lies between the first and last dash. With only one dash both indexes are equal,
	 * so begin exceeds end and substring throws.
	 */
	public static String getMonthFromDateUS(String date) {
            String month = null;
            int index1 = date.indexOf("-");
            int index2 = date.lastIndexOf("-");

            month = date.substring(index1 + 1, index2);

            return month;
	}

	/**
	 * The year is the text before the first dash. With no dash, substring(0, -1) throws.
	 */
	public static String getYearFromDateUS(String date) {
            String year = null;
            int index1 = date.indexOf("-");

            year = date.substring(0, index1);

            return year;
	}

	public static String getDayFromDate(String date) {
            String day = null;
            int index1 = date.indexOf("/");

            day = date.substring(0, index1);

            return day;
	}

	/**
	 * The month lies between the first and last slash, so the input needs at least two slashes.
	 */
	public static String getMonthFromDate(String date) {
            String month = null;
            int index1 = date.indexOf("/");
            int index2 = date.lastIndexOf("/");

            month = date.substring(index1 + 1, index2);

            return month;
	}

	/**
	 * The year is the text after the last slash, or the whole string if there is no slash.
	 */
	public static String getYearFromDate(String date) {
            String year = null;
            int index1 = date.lastIndexOf("/");

            year = date.substring(index1 + 1);

            return year;
	}

	/**
	 * Hours run from just after the first space to the next colon and are padded to two digits, so
	 * "d/m/y 9:05:07.123" yields "09". With no space, the read starts at index 0.
	 */
	public static String getHoursFromDateTime(String dateTime) {
            String hours = null;
            int index1 = dateTime.indexOf(" ");
            int index2 = dateTime.indexOf(":", index1);

            hours = dateTime.substring(index1 + 1, index2);

            if (hours.length() < 2) {
                hours = "0" + hours;
            }

            return hours;
	}

	/**
	 * Minutes lie between the first and last colon, so the date part must contain no colon and the
	 * time must have exactly two colons.
	 */
	public static String getMinutesFromDateTime(String dateTime) {
            String minutes = null;
            int index1 = dateTime.indexOf(":");
            int index2 = dateTime.lastIndexOf(":");

            minutes = dateTime.substring(index1 + 1, index2);

            if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }

            return minutes;
	}

	/**
	 * Seconds run from the last colon to the last dot, so a millisecond part after a dot is
	 * required. Without one, lastIndexOf gives -1 and substring throws.
	 */
	public static String getSecondsFromDateTime(String dateTime) {
            String seconds = null;
            int index1 = dateTime.lastIndexOf(":");
            int index2 = dateTime.lastIndexOf(".");

            seconds = dateTime.substring(index1 + 1, index2);

            if (seconds.length() < 2) {
                seconds = "0" + seconds;
            }

            return seconds;
	}

	/**
	 * Returns everything after the last dot, unpadded. With no dot, the whole string comes back.
	 */
	public static String getMSecondsFromDateTime(String dateTime) {
            String mSeconds = null;
            int index1 = dateTime.lastIndexOf(".");

            mSeconds = dateTime.substring(index1 + 1);

            return mSeconds;
	}

	/**
	 * Subtracts dates field by field with borrowing, like subtraction by hand. It returns {days,
	 * months, years, reverseOrder}, where reverseOrder is 1 only when g2 is strictly after g1.
	 * Time of day only decides which argument counts as later.
	 */
	public static int[] elapsed(GregorianCalendar g1, GregorianCalendar g2) { 
            int reverseOrder = 0;
            GregorianCalendar gc2, gc1;

            // Working on clones leaves the callers' calendars untouched. The later date goes into
            // gc2 so the overall difference is never negative.
            if (g2.after(g1)) { 
                gc2 = (GregorianCalendar) g2.clone(); 
                gc1 = (GregorianCalendar) g1.clone(); 
                reverseOrder = 1;
            }
            else {
                gc2 = (GregorianCalendar) g1.clone(); 
                gc1 = (GregorianCalendar) g2.clone(); 
            }

            int gc1Day = gc1.get(Calendar.DAY_OF_MONTH);
            int gc1Month = gc1.get(Calendar.MONTH) + 1;
            int gc1Year = gc1.get(Calendar.YEAR);
            int gc2Day = gc2.get(Calendar.DAY_OF_MONTH);
            int gc2Month = gc2.get(Calendar.MONTH) + 1; 
            int gc2Year = gc2.get(Calendar.YEAR);

            int days = 0;
            int months = 0;
            int years = 0;

            years = gc2Year - gc1Year; 
            months = gc2Month - gc1Month; 

            // Borrows a year when the later month number is smaller. For example, month 2 minus
            // month 11 gives -9, which becomes 3 months and one year fewer.
            if (months < 0) { 
                months = 12 + months; 
                years -= 1; 
		} 

            days = gc2Day - gc1Day; 

            if (days < 0) { 

                // The borrow uses the length of the earlier date's month. From day 28 of a 30-day
                // month to day 3 of the next month, days = 3 - 28 = -25, plus 30 gives 5, and the
                // month difference of 1 drops to 0.
                int maxMonthDays = gc1.getActualMaximum(Calendar.DAY_OF_MONTH);

                days = maxMonthDays + days; 

                // Borrowing a month can push months below zero, which in turn borrows a year.
                if (--months < 0) { 
                    months = 12 + months; 
                    years -= 1; 
                } 
            } 

            int[] result = new int[] { days, months, years, reverseOrder };

            return result; 
	}

	public static final String getTimeExtension() {
            Calendar calendar = Calendar.getInstance();

            return getExtension(calendar);
	}

	public static final String getTimeExtension(long date) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(new Date(date));

            return getExtension(calendar);
	}

	/**
	 * Builds ".yyyy-MM-dd.HH-mm-ss" on a 24-hour clock, padding every field except the year to two
	 * digits. transformDate relies on the leading dot and on the single dot between date and time.
	 */
	private static String getExtension(Calendar calendar) {
            StringBuilder extension = new StringBuilder();

            extension.append(".");
            extension.append(String.valueOf(calendar.get(Calendar.YEAR)));
            extension.append("-");

            int month = calendar.get(Calendar.MONTH) + 1;

            if (month < 10) {
                extension.append("0");
            }

            extension.append(String.valueOf(month));
            extension.append("-");

            int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (day < 10) {
                extension.append("0");
            }

            extension.append(String.valueOf(day));
            extension.append(".");

            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (hour < 10) {
                extension.append("0");
            }
			
            extension.append(String.valueOf(hour));
            extension.append("-");

            int minute = calendar.get(Calendar.MINUTE);

            if (minute < 10) {
                extension.append("0");
            }

            extension.append(String.valueOf(minute));
            extension.append("-");

            int second = calendar.get(Calendar.SECOND);

            if (second < 10) {
                extension.append("0");
            }

            extension.append(String.valueOf(second));

            return extension.toString();
	}

	/**
	 *  Gets the timeExtension by parameter.
	 *
         * @param dateTime the time in milliseconds as a string
	 * @return The timeExtension string array first position: time, second position: date.
	 */		
	public static String[] transformDate(String dateTime) {
            String[] newFormat = {"", ""};
            // Long.valueOf throws NumberFormatException for non-numeric text.
            String timeDate = getTimeExtension(Long.valueOf(dateTime).longValue());
            // The last dot is the one between date and time, because the date part uses dashes.
            int dotPosition = timeDate.lastIndexOf(".");
            // The time part is then passed to ReplaceText.replace with "-" and ":".
            String time = timeDate.substring(dotPosition + 1);

            newFormat[0] = ReplaceText.replace(time, "-", ":");
            // Starts at index 1 to drop the leading dot, leaving yyyy-MM-dd.
            newFormat[1] = timeDate.substring(1, dotPosition);

            return newFormat;
	}	
	
	/**
	 * Gets the date & time of the system.
	 *
	 * @return The date & time String.
	 */	
    public static String getDateAndTime() {
		// Produces yyyy-MM-dd HH:mm:ss,SSS for the current moment on a 24-hour clock.
		Calendar calendar = GregorianCalendar.getInstance();
		StringBuilder extension = new StringBuilder();
		
		extension.append(String.valueOf(calendar.get(Calendar.YEAR)));
		extension.append("-");
		
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			extension.append("0");
		}
		
		extension.append(String.valueOf(month));
		extension.append("-");
			
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			extension.append("0");
		}
			
		extension.append(String.valueOf(day));
		extension.append(" ");
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			extension.append("0");
		}
			
		extension.append(String.valueOf(hour));
		extension.append(":");
			
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 10) {
			extension.append("0");
		}
			
		extension.append(String.valueOf(minute));
		extension.append(":");
			
		int second = calendar.get(Calendar.SECOND);
		
			
		if (second < 10) {
			extension.append("0");
		}
			
		extension.append(String.valueOf(second));
		extension.append(",");
		
		int msecond = calendar.get(Calendar.MILLISECOND);
		// Pads milliseconds to three digits: 7 becomes "007", 42 becomes "042", and values of 100
		// or more are unchanged.
		if (msecond < 100) {
			extension.append(msecond < 10 ? "00" : "0");
		}
		extension.append(String.valueOf(msecond));
		
		return extension.toString();
    } 
    
    /**
    * Moves a date to a target day.
    *
    * @param date2Change The date to apply the changes.
    * @param targetDay The day we want to go.
    * @param step 1 for moving to the future, -1 for moving to the past.
    * @return The flag for actual changes of the date.
    */		    
    public static boolean move(Calendar date2Change, int targetDay, int step) {
        // Moves the calendar in place by step days until DAY_OF_WEEK equals targetDay, which takes
        // at most six steps when step is 1 or -1. targetDay must be a Calendar day constant from 1
        // to 7, and step must not be zero or a multiple of seven, or the loop never ends.
        boolean hasBeenChanged = false;
        int date2ChangeDay = date2Change.get(Calendar.DAY_OF_WEEK);
        
        while (date2ChangeDay != targetDay) {
            date2Change.add(Calendar.DATE, step);
            date2ChangeDay = date2Change.get(Calendar.DAY_OF_WEEK);
            hasBeenChanged = true;
        }
        
        return hasBeenChanged;
    }    
    
    /**
    * Moves a date to a target reference date.
    *
    * @param date2Change The date to apply the changes.
    * @param targetDate is target reference date.
    * @param step 1 for moving to the future, -1 for moving to the past.
    * @return The flag for actual changes of the date.
    */		    
    public static boolean move(Calendar date2Change, Calendar targetDate, int step) {
        // Only the target's weekday is used; its date and time are ignored.
        int targetDay = targetDate.get(Calendar.DAY_OF_WEEK);

        return move(date2Change, targetDay, step);
    }        
    
    /**
    * Transforms milliseconds to viewable hrs/mins/secs.
    *
    * 
    * @param milliseconds is time in millisecs
    * @param level Level means formation; when hours or minutes are zero, a level above 2 still shows "00:" for hours and a level above 1 still shows "00:" for minutes.
    * @param leadingZero means adding a zero in front of every calculated.
    * @return The transformed-viewable to human-eye time .
    */		    
    public static String ms2ViewTime(int milliseconds, int level, boolean leadingZero) {
        // Integer division splits the duration: 3,725,000 ms gives 1 hour, 2 minutes and 5
        // seconds. Hours are not wrapped at 24.
        int seconds = (milliseconds/1000)%60;
        int minutes = (milliseconds/60000)%60;
        int hours = (milliseconds/3600000);
        StringBuilder text = new StringBuilder();
        
        // Hours are written only when non-zero, unless level is above 2. With leadingZero, a
        // single digit gains a zero.
        if (hours > 0) {
            if (hours < 10 && leadingZero) {
                text.append("0");
            }
            
            text.append(hours);
            text.append(":");
        }
        else {
            if (level > 2) {
                text.append("00:");
            }
        }
        
        // Minutes are also written whenever hours are, so 3,600,000 ms prints "01:00:00". When
        // both are zero, a level above 1 still forces "00:".
        if (minutes > 0 || hours > 0) {
            if (minutes < 10 && leadingZero) {
                text.append("0");
            }
            
            text.append(minutes);
            text.append(":");
        }
        else {
            if (level > 1) {
                text.append("00:");
            }
        }

        // Seconds are always written. At level 1, 65,000 ms gives "01:05" and 5,000 ms gives "05";
        // at level 3, 65,000 ms gives "00:01:05".
        if (seconds < 10 && leadingZero) {
            text.append("0");
        }        
        
        text.append(seconds);
        
        return text.toString();
    }
    
    /**
    * Transforms milliseconds to viewable hrs/mins/secs.
    *
    * 
    * @param milliseconds is time in millisecs
    * @param level Level means formation; when hours or minutes are zero, a level above 2 still shows "00:" for hours and a level above 1 still shows "00:" for minutes.
    * @return The transformed-viewable to human-eye time .
    */		        
    public static String ms2ViewTime(int milliseconds, int level) {
        return DateUtils.ms2ViewTime(milliseconds, level, true);
    }

    /**
    * Gets the remain time.
    *
    * @param currentTransferPercent the current transfer percent
    * @param startTime the start time
    * @return The remain time.
    */		  
    public static String getRemainTime(double currentTransferPercent, Date startTime) {
            // Returns null when progress is not positive, startTime is null or no time has passed
            // yet. Returns an empty string when the estimate is under one second.
            String transferStr = null;

            if (currentTransferPercent > 0 && startTime != null) {
                Date now = new Date();
                double currentDiffTime = now.getTime() - startTime.getTime();

                if (currentDiffTime > 0) {
                    // Extrapolates linearly: 60,000 ms spent at 40% gives a total of 150,000 ms
                    // and 90,000 ms still to go. Progress above 100 makes the total smaller than
                    // the time already spent, and Math.max clamps that to 0.
                    double totalTransferTime = (currentDiffTime*100/currentTransferPercent);
                    double transferTime2Go = Math.max((totalTransferTime - currentDiffTime), 0);
                    StringBuilder transferSB = new StringBuilder();

                    if (transferTime2Go >= 1) {

                        // Uses level 1 with no padding, so 90,000 ms gives "1:30" and 3,725,000 ms
                        // gives "1:2:5".
                        String transferTime2GoStr = DateUtils.ms2ViewTime((int)transferTime2Go, 1, false);

                        // With two separators the first field is hours (h:m:s), not only m:s
                        int countDoubleDots = transferTime2GoStr.split(":").length-1;

                        // With two colons the first one becomes "h ", so "1:2:5" turns into "1h
                        // 2:5" before the remaining colon is handled.
                        if (countDoubleDots >= 2) {
                            int index1 = transferTime2GoStr.indexOf(":");
                            transferTime2GoStr = transferTime2GoStr.substring(0, index1) + "h " + transferTime2GoStr.substring(index1+1);
                        }

                        // The remaining colon, between minutes and seconds, is passed to
                        // ReplaceText.replace with "m ", and the seconds unit is appended
                        // afterwards.
                        transferTime2GoStr = ReplaceText.replace(transferTime2GoStr, ":", "m ");

                        // Under one second, ms2ViewTime at level 1 yields "0" with no colon, so
                        // nothing is appended and the result stays empty.
                        if (!"0".equals(transferTime2GoStr)) {
                            transferSB.append(transferTime2GoStr);
                            transferSB.append("s");
                        }
                    }

                    transferStr = transferSB.toString();
                }
            }

            return transferStr;
    }
}
