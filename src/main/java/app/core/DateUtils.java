/*
 * Static date helpers that convert between "dd/MM/yyyy" text in the in-ID locale and "yyyy-MM-dd
 * HH:mm" text, and compute today, yesterday and month boundaries from the device calendar. Each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
  /**
   * Reads value as "dd/MM/yyyy HH:mm" through parseLocalDateTime and rewrites the same moment as
   * "yyyy-MM-dd HH:mm".
   */
  public static String convertDateTime(String value)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    return format.format(parseLocalDateTime(value));
  }
  
  public static String firstDayOfLastMonth()
  {
    Calendar calendar = Calendar.getInstance();
    // Subtracting from January rolls the year back.
    calendar.add(Calendar.MONTH, -1);
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    return formatDate(calendar.getTime());
  }
  
  // value is "dd/MM/yyyy"
  public static String firstDayOfMonth(String value)
  {
    // Only the month and year fields are read and the day field is ignored; fewer than three
    // parts, or non-digit fields, throw.
    String[] parts = value.split("/");
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, Integer.parseInt(parts[2]));
    calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    return formatDate(calendar.getTime());
  }
  
  public static String formatDate(Date date)
  {
    return new SimpleDateFormat("dd/MM/yyyy", new Locale("in", "ID")).format(date);
  }
  
  public static String formatDateTime(Date date)
  {
    return new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("in", "ID")).format(date);
  }
  
  public static String formatLongDate(Date date)
  {
    return new SimpleDateFormat("dd MMMM yyyy", new Locale("in", "ID")).format(date);
  }
  
  public static String lastDayOfMonth(String value)
  {
    String[] parts = value.split("/");
    Calendar calendar = Calendar.getInstance();
    // The day is reset to 1 first so that today's day cannot overflow a shorter target month. For
    // example, day 31 in a 30-day month would otherwise roll into the next month before the
    // maximum is read.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.YEAR, Integer.parseInt(parts[2]));
    calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    return formatDate(calendar.getTime());
  }
  
  public static Date parseIsoDateTime(String value)
  {
    try
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
      return format.parse(value);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    // Null is returned when value does not match "yyyy-MM-dd HH:mm"; the stack trace is printed
    // first.
    return null;
  }
  
  public static Date parseLocalDateTime(String value)
  {
    try
    {
      SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("in", "ID"));
      return format.parse(value);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static String now()
  {
    return formatDateTime(Calendar.getInstance().getTime());
  }
  
  public static String today()
  {
    return formatDate(Calendar.getInstance().getTime());
  }
  
  public static String yesterday()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, -1);
    return formatDate(calendar.getTime());
  }
}
