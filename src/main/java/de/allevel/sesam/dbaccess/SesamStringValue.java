/*
 * Holds a column value as text and converts it on request to JDBC date, time and timestamp types.
 * Each getter returns null for SQL NULL, trims the text and parses it with a java.sql valueOf
 * method. Parse failures go through conversionError with SQLSTATE 22007 and a format hint. getTime
 * first runs checkTimeValue, which enforces hh:mm:ss.fff and strips the fraction, because
 * Time.valueOf takes only hh:mm:ss.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

final class SesamStringValue extends SesamFloatValue implements SesamColumn {

    /**
     * Returns the text without looking at m_isNull.
     */
    public String getString() throws SQLException {
        return m_value;
    }

    public Date getDate() throws SQLException {
        if (m_isNull)
            return null;
        try {
            // Date.valueOf expects yyyy-[m]m-[d]d; any other form throws IllegalArgumentException,
            // which becomes SQLSTATE 22007.
            return Date.valueOf(m_value.trim());
        } catch (IllegalArgumentException e) {
            conversionError("getDate", "22007", "Date format must be yyyy-mm-dd");
        }
        return null;
    }

    public Date getDate(Calendar calendar) throws SQLException {
        if (m_isNull) {
            return null;
        }
        else {
	        try {
	            // Loading the parsed date into the calendar and reading it back keeps the same
	            // instant, so the result equals getDate(); the caller's calendar is left holding
	            // that value.
	            calendar.setTime(Date.valueOf(m_value.trim()));
	            return new Date (calendar.getTime().getTime());
	        } catch (IllegalArgumentException e) {
	            conversionError("getDate", "22007", "Date format must be yyyy-mm-dd");
	        }
	        return null;
        }
    }

    public Time getTime() throws SQLException {
        if (m_isNull)
            return null;
        try {
            // checkTimeValue turns 12:30:45.123 into 12:30:45, the form Time.valueOf parses; a
            // value without a three-character fraction is rejected before this.
            return Time.valueOf(checkTimeValue(m_value.trim()));
        } catch (IllegalArgumentException e) {
            conversionError("getTime", "22007", "Time format must be hh:mm:ss.fff");
        }
        return null;
    }

    public Time getTime(Calendar calendar) throws SQLException {
        if (m_isNull){
        	return null;
        }
        else {
	        try {
	            // As in getDate(Calendar), the instant is unchanged and the calendar keeps it.
	            calendar.setTime(Time.valueOf(checkTimeValue(m_value.trim())));
	            return new Time(calendar.getTime().getTime());
	        } catch (IllegalArgumentException e) {
	            conversionError("getTime", "22007", "Time format must be hh:mm:ss.fff");
	        }
	        return null;
    	}
    }

    public Timestamp getTimestamp() throws SQLException {
        if (m_isNull)
            return null;
        try {
            return Timestamp.valueOf(m_value.trim());
        } catch (IllegalArgumentException e) {
            conversionError("getTimestamp", "22007", "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff");
        }
        return null;
    }

    public Timestamp getTimestamp(Calendar calendar) throws SQLException {
        if (m_isNull){
        	return null;
        }
        else {
	        try {
	            calendar.setTime(Timestamp.valueOf(m_value.trim()));
	            return new Timestamp(calendar.getTime().getTime());
	        } catch (IllegalArgumentException e) {
	            conversionError("getTimestamp", "22007", "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff");
	        }
	        return null;
    	}
    }

    public Object getObject()
            throws SQLException {
        return getString();
    }

    // Validates hh:mm:ss.fff and returns the value without the fraction
    String checkTimeValue(String str) throws SQLException
    {
        if (traceOn())
            println(16, "checkTimeValue --> <" + str + ">");
        String errstr = "Time format must be hh:mm:ss.fff";
        int pos1 = 0;
        int pos2 = 0;
        int pos3 = 0;
        short hours = 0;
        short minutes = 0;
        short seconds = 0;
        if (str == null)
            conversionError("checkTimeValue", "22007", errstr);
        str = str.trim();
        // For 12:30:45.123, pos1 is 2, pos2 is 5 and pos3 is 8; each search starts after the
        // previous separator, and a missing one gives -1 and fails the test below.
        pos1 = str.indexOf(':');
        pos2 = str.indexOf(':', pos1 + 1);
        pos3 = str.indexOf('.', pos2 + 1);
        if ((pos1 > 0) & (pos2 > 0) & (pos3 > 0) & (pos2 < str.length() - 1))
            try
            {
                hours = Short.parseShort(str.substring(0, pos1));
                minutes = Short.parseShort(str.substring(pos1 + 1, pos2));
                seconds = Short.parseShort(str.substring(pos2 + 1, pos3));
                String millis = str.substring(pos3 + 1);
                // Allowed ranges are hours 0 to 23, minutes 0 to 59 and seconds 0 to 61; a number
                // out of range reports SQLSTATE 420C8 instead of 22007.
                if ((hours < 0) || (hours > 23) || (minutes < 0) || (minutes > 59) || (seconds < 0) || (seconds > 61))
                    conversionError("checkTimeValue", "420C8");
                // The fraction must be exactly three characters, the first a digit.
                if (millis.length() != 3)
                    conversionError("checkTimeValue", "22007", errstr);
                if (!Character.isDigit(millis.charAt(0)))
                    conversionError("checkTimeValue", "22007", errstr);
            }
            catch (NumberFormatException e)
            {
                conversionError("checkTimeValue", "22007", errstr);
            }
        else
            conversionError("checkTimeValue", "22007", errstr);
        if (traceOn())
            println(16, "checkTimeValue <-- <" + str + ">");
        // Only hh:mm:ss is returned; the fraction is checked and then dropped.
        return str.substring(0, pos3);
    }

    /**
     * Validates yyyy-mm-dd hh:mm:ss.fff and returns the trimmed input unchanged; date and time are
     * split at the first blank.
     */
    String checkTimestampValue(String str)
        throws SQLException
    {
        String errstr = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fff";
        if (str == null)
            conversionError("checkTimestampValue", "22007", errstr);
        str = str.trim();
        int pos0 = str.indexOf(' ');
        if (pos0 > 0)
            try
            {
                String tstr1 = str.substring(0, pos0);
                String tstr2 = str.substring(pos0 + 1);
                if (tstr2 == null)
                    conversionError("checkTimestampValue", "22007", errstr);
                int pos2 = 0;
                int pos3 = 0;
                int pos4 = 0;
                int pos5 = 0;
                short years = 0;
                short months = 0;
                short days = 0;
                short hours = 0;
                short minutes = 0;
                short seconds = 0;
                // tstr1 starts at position 0 of str, so the positions found in it also index str,
                // as the date substrings below use.
                int pos1 = tstr1.indexOf('-');
                pos2 = tstr1.indexOf('-', pos1 + 1);
                if ((pos1 < 0) || (pos2 < 0))
                    conversionError("checkTimestampValue", "22007", errstr);
                // A missing colon or dot leaves -1, and the substring calls then throw
                // StringIndexOutOfBoundsException, which the general catch turns into 22007.
                pos3 = tstr2.indexOf(':');
                pos4 = tstr2.indexOf(':', pos3 + 1);
                pos5 = tstr2.indexOf('.', pos4 + 1);
                years = Short.parseShort(str.substring(0, pos1));
                months = Short.parseShort(str.substring(pos1 + 1, pos2));
                days = Short.parseShort(str.substring(pos2 + 1, pos0));
                // The time positions are relative to tstr2, the part after the blank.
                hours = Short.parseShort(tstr2.substring(0, pos3));
                minutes = Short.parseShort(tstr2.substring(pos3 + 1, pos4));
                seconds = Short.parseShort(tstr2.substring(pos4 + 1, pos5));
                String millis = tstr2.substring(pos5 + 1);
                // Years must be 1 to 9999, months 1 to 12 and days 1 to 31; time ranges match
                // checkTimeValue.
                if ((years < 1) || (years > 9999) || (months < 1) || (months > 12) || (days < 1) || (days > 31) || (hours < 0) || (hours > 23) || (minutes < 0) || (minutes > 59) || (seconds < 0) || (seconds > 61))
                    conversionError("checkTimestampValue", "420C8");
                if (millis.length() != 3)
                    conversionError("checkTimestampValue", "22007", errstr);
                if (!Character.isDigit(millis.charAt(0)))
                    conversionError("checkTimestampValue", "22007", errstr);
                if (traceOn())
                    println(16, "checkTimestampValue <-- <" + str + ">");
            }
            catch (SQLException e)
            {
                // An SQLException raised by the checks above, such as the 420C8 range error,
                // passes on unchanged instead of being rewritten as 22007.
                throw e;
            }
            catch (Exception e)
            {
                conversionError("checkTimestampValue", "22007", errstr);
            }
        else
            conversionError("checkTimestampValue", "22007", errstr);
        return str;
    }

    protected void conversionError(String from, String sqlState, String detail)
        throws SQLException {
        // The source reads as runtime class name, a dot and the method, and the detail is wrapped
        // in parentheses, as in SesamStringValue.getDate with (Date format must be yyyy-mm-dd).
        SesamMsg.error(null, (new StringBuffer()).append(getClass().getName()).append(".").append(from).toString(), sqlState, (new StringBuffer()).append("(").append(detail).append(")").toString());
    }
}
