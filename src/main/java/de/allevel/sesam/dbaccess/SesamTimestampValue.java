/*
 * Holds a timestamp column value as separate date, time and nanosecond fields, filled directly or
 * by a SesamValueGetter. Each getter rebuilds a JDBC value through a Calendar in that calendar's
 * zone. getDate keeps the date at midnight, getTime keeps the time on the epoch date, and
 * getTimestamp keeps both plus the nanoseconds.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class SesamTimestampValue extends SesamDateTimeValue implements SesamColumn {
    private int m_year;
    private int m_month;
    private int m_day;
    private int m_hour;
    private int m_minute;
    private int m_second;
    private int m_fraction;

    void setValue(int year, int month, int day, int hour, int minute, int second, int nanos) {
        m_year = year;
        m_month = month;
        m_day = day;
        m_hour = hour;
        m_minute = minute;
        m_second = second;
        // nanos is stored as nanoseconds; Timestamp.setNanos later rejects values outside 0 to
        // 999999999 with IllegalArgumentException.
        m_fraction = nanos;
        m_isNull = false;
    }

    public void setValue(SesamValueGetter getter, byte[] buffer, int offset) throws SQLException {
        m_isNull = false;
        getter.getTimestampValue(this, buffer, offset);
    }

    public String getString() throws SQLException {
        if (m_isNull)
            return null;
        else
            return getTimestamp().toString();
    }

    public Date getDate() throws SQLException {
        if (m_isNull)
            return null;
        else
            return getDate(Calendar.getInstance());
    }

    public Date getDate(Calendar calendar) throws SQLException {
        if (m_isNull)
            return null;
        else {
            // The month goes to calendar.set as given, and Calendar months are zero-based, so
            // m_month must be 0 for January.
            calendar.set(m_year, m_month, m_day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new Date(calendar.getTime().getTime());
        }
    }

    public Time getTime() throws SQLException {
        if (m_isNull)
            return null;
        else
            return getTime(Calendar.getInstance());
    }

    public Time getTime(Calendar calendar) throws SQLException {
        if (m_isNull)
            return null;
        else {
            calendar.set(1970, 0, 1, m_hour, m_minute, m_second);
            calendar.set(Calendar.MILLISECOND, 0);
            return new Time(calendar.getTime().getTime());
        }
    }

    public Timestamp getTimestamp() throws SQLException {
        if (m_isNull)
            return null;
        else
            return getTimestamp(Calendar.getInstance());
    }

    public Timestamp getTimestamp(Calendar calendar) throws SQLException {
        if (m_isNull)
            return null;
        else {
            calendar.set(m_year, m_month, m_day, m_hour, m_minute, m_second);
            Timestamp timestamp = new Timestamp(calendar.getTime().getTime());
            // calendar.set leaves MILLISECOND as it was, but setNanos replaces the whole
            // fractional second, so those leftover milliseconds never reach the result.
            timestamp.setNanos(m_fraction);
            return timestamp;
        }
    }

    public Object getObject() throws SQLException {
        return getTimestamp();
    }
}
