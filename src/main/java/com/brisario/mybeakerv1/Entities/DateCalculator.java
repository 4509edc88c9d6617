/*
 * Converts epoch-millisecond values to and from "yyyy-MM-dd HH:mm:ss" text in the default time
 * zone, either shifting a timestamp back by a millisecond count or formatting one for display.
 */
package com.brisario.mybeakerv1.Entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCalculator {

    /**
     * Formatting and re-parsing at second resolution drops the sub-second part: c = 10500 with
     * input "200" gives 10300, which is returned as "10000"; input must parse as an int, and null
     * comes back only on a ParseException.
     */
    public String subtract_milliseconds_from_date_in_java(String input, Long c) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar timeOfMeasurement = Calendar.getInstance();
        timeOfMeasurement.setTimeInMillis(Converters.toCalendar(Converters.fromTimestamp(c)).getTimeInMillis());
        timeOfMeasurement.add(Calendar.MILLISECOND,  -Integer.parseInt(input));//int milliseconds -> move back
        String formatedDate = dateFormatter.format(timeOfMeasurement.getTime());//2015-09-16 13:51:03 is the format: yyyy-MM-dd HH:mm:ss

        //date to unix millisec

        try {
            Date d = dateFormatter.parse(formatedDate);
            long milliseconds = d.getTime();
            String s = String.valueOf(milliseconds);
            return s;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
    public String dateToString(String input) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d = new Date(Long.valueOf(input));
        return dateFormatter.format(d);
    }
}
