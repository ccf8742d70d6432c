/*
 * Checks both angle formatters on fixed inputs: decimal degrees rounded to whole seconds, with
 * carry and sign, and the transmitter coordinate text with its hemisphere letter.
 */
package com.valradex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GeografyTranslationsTest
    {
    @Test
    public void decimalDegreesRoundToSecondsCarryAndKeepTheSign()
        {
        // 48.154167 × 3600 = 173355.0012, which rounds to 173355 s: 48° with 555 s left, that is
        // 9' 15".
        assertEquals("48\u00B009'15\"", GeografyTranslations.convertDoubleToDegreeMinuteSecond(48.154167));
        // 59.9999 seconds round up into the minute, and the last second of a degree into the degree.
        assertEquals("10\u00B001'00\"", GeografyTranslations.convertDoubleToDegreeMinuteSecond(10 + 59.9999 / 3600));
        // 10.99999 × 3600 = 39599.964, which rounds to 39600 s: exactly 11°.
        assertEquals("11\u00B000'00\"", GeografyTranslations.convertDoubleToDegreeMinuteSecond(10.99999));
        // 17.108333 × 3600 = 61589.9988, which rounds to 61590 s: 17°, 6', 30", and the minus sign
        // is kept.
        assertEquals("-17\u00B006'30\"", GeografyTranslations.convertDoubleToDegreeMinuteSecond(-17.108333));
        // 0.036 s rounds to 0, and with zero seconds no minus sign is printed.
        assertEquals("0\u00B000'00\"", GeografyTranslations.convertDoubleToDegreeMinuteSecond(-0.00001));
        }

    @Test
    public void transmitterCoordinateTextKeepsItsHemisphereLetter()
        {
        assertEquals("48\u00B009'15\"N", GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond("48N0915"));
        assertEquals("17\u00B006'30\"E", GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond("17E0630"));
        assertEquals("33\u00B052'07\"S", GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond("33S5207"));
        // The letter is found at index 3. parseInt turns "005" into 5, while the minute text "07"
        // is copied unchanged.
        assertEquals("5\u00B007'30\"W", GeografyTranslations.convertFormatXMLtextToDegreeMinuteSecond("005W0730"));
        }
    }
