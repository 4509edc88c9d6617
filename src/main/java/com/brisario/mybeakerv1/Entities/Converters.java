/*
 * Room applies the two annotated methods to map Date fields to INTEGER columns and back.
 * toCalendar is a plain helper that Room does not use.
 */
package com.brisario.mybeakerv1.Entities;

import android.arch.persistence.room.TypeConverter;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between epoch milliseconds, Date and Calendar. null stays null.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Calendar toCalendar(Date date) {
        // Uses the default time zone and locale. Unlike the converters, a null date throws here.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
