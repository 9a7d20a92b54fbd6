package de.allevel.sesam.dbaccess;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

final class SesamStringValue extends SesamFloatValue implements SesamColumn {

    public String getString() throws SQLException {
        return m_value;
    }

    public Date getDate() throws SQLException {
        if (m_isNull)
            return null;
        try {
            return Date.valueOf(m_value.trim());
        } catch (IllegalArgumentException illegalargumentexception) {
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
	            calendar.setTime(Date.valueOf(m_value.trim()));
	            return new Date (calendar.getTime().getTime());
	        } catch (IllegalArgumentException illegalargumentexception) {
	            conversionError("getDate", "22007", "Date format must be yyyy-mm-dd");
	        }
	        return null;
        }
    }

    public Time getTime() throws SQLException {
        if (m_isNull)
            return null;
        try {
            return Time.valueOf(checkTimeValue(m_value.trim()));
        } catch (IllegalArgumentException illegalargumentexception) {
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
	            calendar.setTime(Time.valueOf(checkTimeValue(m_value.trim())));
	            return new Time(calendar.getTime().getTime());
	        } catch (IllegalArgumentException illegalargumentexception) {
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
        } catch (IllegalArgumentException illegalargumentexception) {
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
	        } catch (IllegalArgumentException illegalargumentexception) {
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
        String s = "Time format must be hh:mm:ss.fff";
        int i = 0;
        int j = 0;
        int k = 0;
        short word0 = 0;
        short word1 = 0;
        short word2 = 0;
        if (str == null)
            conversionError("checkTimeValue", "22007", s);
        str = str.trim();
        i = str.indexOf(':');
        j = str.indexOf(':', i + 1);
        k = str.indexOf('.', j + 1);
        if ((i > 0) & (j > 0) & (k > 0) & (j < str.length() - 1))
            try
            {
                word0 = Short.parseShort(str.substring(0, i));
                word1 = Short.parseShort(str.substring(i + 1, j));
                word2 = Short.parseShort(str.substring(j + 1, k));
                String s1 = str.substring(k + 1);
                if ((word0 < 0) || (word0 > 23) || (word1 < 0) || (word1 > 59) || (word2 < 0) || (word2 > 61))
                    conversionError("checkTimeValue", "420C8");
                if (s1.length() != 3)
                    conversionError("checkTimeValue", "22007", s);
                if (!Character.isDigit(s1.charAt(0)))
                    conversionError("checkTimeValue", "22007", s);
            }
            catch (NumberFormatException numberformatexception)
            {
                conversionError("checkTimeValue", "22007", s);
            }
        else
            conversionError("checkTimeValue", "22007", s);
        if (traceOn())
            println(16, "checkTimeValue <-- <" + str + ">");
        return str.substring(0, k);
    }

    String checkTimestampValue(String str)
        throws SQLException
    {
        String s = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fff";
        if (str == null)
            conversionError("checkTimestampValue", "22007", s);
        str = str.trim();
        int i = str.indexOf(' ');
        if (i > 0)
            try
            {
                String s1 = str.substring(0, i);
                String s2 = str.substring(i + 1);
                if (s2 == null)
                    conversionError("checkTimestampValue", "22007", s);
                int l = 0;
                int i1 = 0;
                int j1 = 0;
                int k1 = 0;
                short word0 = 0;
                short word1 = 0;
                short word2 = 0;
                short word3 = 0;
                short word4 = 0;
                short word5 = 0;
                int k = s1.indexOf('-');
                l = s1.indexOf('-', k + 1);
                if ((k < 0) || (l < 0))
                    conversionError("checkTimestampValue", "22007", s);
                i1 = s2.indexOf(':');
                j1 = s2.indexOf(':', i1 + 1);
                k1 = s2.indexOf('.', j1 + 1);
                word0 = Short.parseShort(str.substring(0, k));
                word1 = Short.parseShort(str.substring(k + 1, l));
                word2 = Short.parseShort(str.substring(l + 1, i));
                // The time positions are relative to s2, the part after the blank.
                word3 = Short.parseShort(s2.substring(0, i1));
                word4 = Short.parseShort(s2.substring(i1 + 1, j1));
                word5 = Short.parseShort(s2.substring(j1 + 1, k1));
                String s4 = s2.substring(k1 + 1);
                if ((word0 < 1) || (word0 > 9999) || (word1 < 1) || (word1 > 12) || (word2 < 1) || (word2 > 31) || (word3 < 0) || (word3 > 23) || (word4 < 0) || (word4 > 59) || (word5 < 0) || (word5 > 61))
                    conversionError("checkTimestampValue", "420C8");
                if (s4.length() != 3)
                    conversionError("checkTimestampValue", "22007", s);
                if (!Character.isDigit(s4.charAt(0)))
                    conversionError("checkTimestampValue", "22007", s);
                if (traceOn())
                    println(16, "checkTimestampValue <-- <" + str + ">");
            }
            catch (SQLException sqlexception)
            {
                throw sqlexception;
            }
            catch (Exception exception)
            {
                conversionError("checkTimestampValue", "22007", s);
            }
        else
            conversionError("checkTimestampValue", "22007", s);
        return str;
    }

    protected void conversionError(String s, String s1, String s2)
        throws SQLException {
        SesamMsg.error(null, (new StringBuffer()).append(getClass().getName()).append(".").append(s).toString(), s1, (new StringBuffer()).append("(").append(s2).append(")").toString());
    }
}
