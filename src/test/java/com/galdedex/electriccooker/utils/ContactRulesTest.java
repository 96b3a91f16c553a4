/*
 * Checks the static helpers of Contact and TimeFormatt with JUnit: the phone and e-mail checks,
 * the password digest, splitting of "hh:mm" and temperature text, and the consistency of the
 * parallel program tables, where index i of every table must describe the same cooker program.
 */
package com.galdedex.electriccooker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules the account and cooking screens rest on: input checks, password hash, time/temp parsing, program tables. */
public class ContactRulesTest {

    @Test
    public void accountChecksAndPasswordHash() {
        // Only the 11-digit number starting with 1 passes; a missing digit or a leading 2 fails.
        assertTrue(Contact.isMobileNO("13812345678"));
        assertFalse(Contact.isMobileNO("1381234567"));
        assertFalse(Contact.isMobileNO("23812345678"));
        assertTrue(Contact.checkEmail("li.ming@example.com"));
        assertFalse(Contact.checkEmail("li.ming@example"));
        // The expected value is the plain lowercase hex MD5 of "123456", so the hash adds no salt.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Contact.md5ForPwd("123456"));
    }

    @Test
    public void timeAndTemperatureText() {
        assertEquals(5, Contact.timeStr2Hour("05:07"));
        assertEquals(7, Contact.timeStr2Minute("05:07"));
        // Empty text must give 0 rather than an exception.
        assertEquals(0, Contact.timeStr2Hour(""));
        assertEquals(50, Contact.tempStr2Int("50°"));
        assertEquals(50, Contact.tempStr2Int("50"));
        // "90" is read as minutes: 90 = 1 h 30 min, so the hour comes back as "01" and the minute
        // as "30", each padded to two digits.
        assertEquals("01", TimeFormatt.hourTime("90"));
        assertEquals("30", TimeFormatt.minuteTime("90"));
    }

    @Test
    public void programTablesCoverEveryCookerProgram() {
        assertEquals("DIY", Contact.PROGRAM_NAMES[13]);
        for (String[] table : new String[][]{Contact.PROGRAM_NAMES_EN, Contact.PROGRAM_TIMES, Contact.PROGRAM_TEMP,
                Contact.PROGRAM_MIN_TIMES_INTERVAL, Contact.PROGRAM_MAX_TIMES_INTERVAL}) {
            assertEquals(Contact.PROGRAM_NAMES.length, table.length);
        }
        assertTrue(Contact.PROGRAM_NAMES.length >= 23);
        // Each program's default time must lie inside its own min..max window, and its default
        // temperature must parse above 0.
        for (int i = 0; i < Contact.PROGRAM_NAMES.length; i++) {
            int time = minutes(Contact.PROGRAM_TIMES[i]);
            assertTrue("program " + i, minutes(Contact.PROGRAM_MIN_TIMES_INTERVAL[i]) <= time);
            assertTrue("program " + i, time <= minutes(Contact.PROGRAM_MAX_TIMES_INTERVAL[i]));
            assertTrue("program " + i, Contact.tempStr2Int(Contact.PROGRAM_TEMP[i]) > 0);
        }
    }

    /**
     * Turns "hh:mm" into minutes so that times compare as numbers, e.g. "01:30" gives 1*60+30 =
     * 90.
     */
    private static int minutes(String hhmm) {
        return Contact.timeStr2Hour(hhmm) * 60 + Contact.timeStr2Minute(hhmm);
    }
}
