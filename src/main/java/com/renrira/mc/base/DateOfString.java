package com.renrira.mc.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateOfString {

    /** Parses text with the given pattern, or returns null when it doesn't match. */
    public static Date StringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
