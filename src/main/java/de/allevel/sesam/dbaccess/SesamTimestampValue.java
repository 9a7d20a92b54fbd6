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

    void setValue(int i, int j, int k, int l, int i1, int j1, int k1) {
        m_year = i;
        m_month = j;
        m_day = k;
        m_hour = l;
        m_minute = i1;
        m_second = j1;
        m_fraction = k1;
        m_isNull = false;
    }

    public void setValue(SesamValueGetter sesamvaluegetter, byte[] data, int i) throws SQLException {
        m_isNull = false;
        sesamvaluegetter.getTimestampValue(this, data, i);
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
            calendar.set(m_year, m_month, m_day, 0, 0, 0);
            calendar.set(14, 0);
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
            calendar.set(14, 0);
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
            timestamp.setNanos(m_fraction);
            return timestamp;
        }
    }

    public Object getObject() throws SQLException {
        return getTimestamp();
    }
}
