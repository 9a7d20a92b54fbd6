/*
 * Holds a time-of-day column value as hour, minute and second, filled directly or by a
 * SesamValueGetter reading a buffer. getTime(Calendar) builds the java.sql.Time on the epoch date
 * in the calendar's zone, and the other getters derive from it. getString formats it, getTimestamp
 * wraps the same instant with zero nanos, and date requests are refused with SQLSTATE 07006.
 */
package de.allevel.sesam.dbaccess;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class SesamTimeValue extends SesamDateTimeValue implements SesamColumn {
    private int m_hour;
    private int m_minute;
    private int m_second;

    void setValue(int hour, int minute, int second) {
        m_hour = hour;
        m_minute = minute;
        m_second = second;
        m_isNull = false;
    }

    public void setValue(SesamValueGetter getter, byte[] buffer, int offset) throws SQLException {
        // m_isNull is cleared before the getter fills the fields from buffer at offset.
        m_isNull = false;
        getter.getTimeValue(this, buffer, offset);
    }

    public String getString() throws SQLException {
        if (m_isNull)
            return null;
        else
            return getTime().toString();
    }

    public Date getDate() throws SQLException {
        conversionError("getDate", "07006");
        return null;
    }

    public Date getDate(Calendar calendar) throws SQLException {
        conversionError("getDate", "07006");
        return null;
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
            // Calendar months are zero-based, so 0 pins the date to 1 January 1970. Clearing
            // MILLISECOND keeps the calendar's leftover milliseconds out of the result, so
            // 13:05:09 becomes exactly that wall-clock time in the calendar's zone.
            calendar.set(1970, 0, 1, m_hour, m_minute, m_second);
            calendar.set(Calendar.MILLISECOND, 0);
            return new Time(calendar.getTime().getTime());
        }
    }

    public Timestamp getTimestamp() throws SQLException {
        if (m_isNull)
            return null;
        else
            return timeToTimestamp(getTime());
    }

    public Timestamp getTimestamp(Calendar calendar) throws SQLException {
        if (m_isNull)
            return null;
        else
            return timeToTimestamp(getTime(calendar));
    }

    public Object getObject() throws SQLException {
        return getTime();
    }

    private Timestamp timeToTimestamp(Time time) throws SQLException {
        if (m_isNull)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // This has the same instant as the Time, so the timestamp keeps the 1970 epoch date; only
        // the nanos are forced to zero.
        Timestamp timestamp = new Timestamp(calendar.getTime().getTime());
        timestamp.setNanos(0);
        if (traceOn())
            println(16, "timeToTimestamp: <-- " + timestamp.toString());
        return timestamp;
    }

    Timestamp timeToTimestamp(Time time, Calendar calendar) throws SQLException {
        Calendar now = Calendar.getInstance(calendar.getTimeZone());
        calendar.setTime(time);
        // Unlike the private overload, this moves the time onto today's date as seen in the
        // calendar's time zone.
        calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        Timestamp timestamp = new Timestamp(calendar.getTime().getTime());
        timestamp.setNanos(0);
        if (traceOn())
            println(16, "timeToTimestampC: <-- " + timestamp.toString());
        return timestamp;
    }
}
