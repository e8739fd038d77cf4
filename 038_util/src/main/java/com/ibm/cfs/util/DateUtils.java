/*
 * Counts calendar days between two dates by cutting each to its yyyy-MM-dd day in the default time
 * zone, then dividing the millisecond gap by one day.
 */
package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * 
     * @param dateLater
     *            the later date
     * @param dateBefore
     *            the earlier date
     * @return number of calendar days between the two dates
     */
    public static int daysBetween(Date dateLater, Date dateBefore) {
        if ((dateLater == null) || (dateBefore == null)) {
            throw new IllegalArgumentException(MESSAGES.getString("date.parameter.is.null"));
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting and re-parsing drops the time of day, so 23:59 and 00:01 the next day
            // give 1.
            Date after = sf.parse(sf.format(dateLater));
            Date before = sf.parse(sf.format(dateBefore));
            // Rounding absorbs 23- or 25-hour daylight-saving days: 23/24 ≈ 0.958 rounds to 1.
            return (int) Math.round((after.getTime() - before.getTime()) / 1000.0 / 60 / 60 / 24);
        }
        catch (ParseException e) {
            // A parse failure returns 0, the same as two equal dates.
            return 0;
        }
    }

}
