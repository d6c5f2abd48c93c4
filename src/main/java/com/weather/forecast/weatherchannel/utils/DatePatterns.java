/*
 * Public array of twelve SimpleDateFormat patterns covering month, day and year orders with slash,
 * dash, dot and spelled-out month forms.
 */
package com.weather.forecast.weatherchannel.utils;

public class DatePatterns {
    public static String[] dateFormats = {"MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "MM-dd-yyyy", "dd-MM-yyyy",
            "yyyy-MM-dd", "dd.MM.yyyy", "yyyy.MM.dd", "MMM dd, yyyy", "dd MMM yyyy", "MMMM dd, yyyy", "dd MMMM yyyy"};
}
