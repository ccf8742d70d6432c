/*
 * Text forms of geographic angles: decimal degrees, as GPS fixes and bearings give them, and the
 * transmitter data's coordinate text, both turned into degrees, minutes and seconds.
 */
package com.valradex;

public class GeografyTranslations
    {
    /**
     * Decimal degrees to degrees, minutes and whole seconds, e.g. 48.154167 gives 48°09'15".
     * Rounding to the nearest second carries into minutes and degrees, and a negative value keeps
     * its minus sign.
     */
    public static String convertDoubleToDegreeMinuteSecond(double value)
        {
        long totalSeconds = Math.round(Math.abs(value) * 3600);
        String sign = (value < 0 && totalSeconds > 0) ? "-" : "";
        return sign + (totalSeconds / 3600) + (char)0x00B0 + String.format("%02d'%02d\"", (totalSeconds / 60) % 60, totalSeconds % 60);
        }

    /**
     * The transmitter data's coordinate text, whole degrees, the hemisphere letter, then two digits
     * of minutes and two of seconds, e.g. 48N0915, to 48°09'15"N.
     */
    public static String convertFormatXMLtextToDegreeMinuteSecond(String text)
        {
        int i = 0;
        while ("NSEW".indexOf(text.charAt(i)) < 0)
            i++;
        return Integer.parseInt(text.substring(0, i)) + "" + (char)0x00B0 + text.substring(i + 1, i + 3) + "'" + text.substring(i + 3, i + 5) + "\"" + text.charAt(i);
        }
    }
